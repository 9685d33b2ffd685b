/*
 * Pays the chat fee of a date, which opens the date's chat. The extra "inviteeId" holds the
 * tryst id, "dialogAmount" the fee in cents and "dialogConfirm" the text to confirm. The order is
 * created first, then paid from the wallet with the pay password or through Alipay; a paid order
 * finishes with result 1001.
 */
package pub.benxian.app.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.uitl.BenXianUitls;
import pub.benxian.app.widget.password.PayPsdInputView;
import pub.benxian.app.base.DataConstants;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.http.request.RequestParams;
import pub.benxian.core.pay.alipay.Alipay;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.system.ToastUtil;

/**
 * Is the click listener both for its own buttons and for the buttons of the password dialog it
 * inflates, so one switch handles all of them.
 */
public class PayDialogActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This is the id read from the "inviteeId" extra. It is sent with the order request as the
     * last argument.
     */
    private String tyrstId;
    /**
     * The fee in cents from the "dialogAmount" extra. It defaults to 0 when absent.
     */
    private int dialogAmount;
    /**
     * Both of these fields are replaced each time showPwdDialog runs. onClick therefore always
     * works on the dialog shown most recently.
     */
    private Dialog pwdDialog;
    private PayPsdInputView pop_pwd_psd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_dialog);
        tyrstId = getIntent().getStringExtra("inviteeId");
        dialogAmount = getIntent().getIntExtra("dialogAmount", 0);
        ((TextView) findViewById(R.id.pay_dialog_amount)).setText("沟通费 " + df.format(dialogAmount / 100.0) + " 元");
        ((TextView) findViewById(R.id.pay_dialog_confirm)).setText(getIntent().getStringExtra("dialogConfirm"));
        findViewById(R.id.pay_dialog_close).setOnClickListener(this);
        findViewById(R.id.pay_dialog_wallet).setOnClickListener(this);
        findViewById(R.id.pay_dialog_ali).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_dialog_close:
            case R.id.pop_pwd_close:
                // The close button inside the password dialog only dismisses that dialog and
                // leaves this screen open. The screen's own close button finishes the activity
                // with no result set.
                if (v.getId() == R.id.pop_pwd_close) pwdDialog.dismiss(); else finish();
                break;
            case R.id.pay_dialog_wallet:
                showPwdDialog();
                break;
            case R.id.pop_pwd_btn:
                // A password shorter than six digits only shows a toast. The dialog stays open for
                // more input.
                if (pop_pwd_psd.getText().length() < 6) {
                    ToastUtil.showToast(context, "请输入6位支付密码");
                    return;
                }
                // The dialog is dismissed before the request starts, so the loading indicator
                // shown by pay is not covered by it.
                pwdDialog.dismiss();
                pay("WalletPay", pop_pwd_psd.getText().toString());
                break;
            case R.id.pop_pwd_forget:
                // Opens the screen for setting the pay password. The password dialog stays open
                // behind it.
                startActivity(new Intent(context, SetPayPwdActivity.class));
                break;
            case R.id.pay_dialog_ali:
                // Alipay needs no password, so null keeps the password parameter out of the
                // request.
                pay("AliPay", null);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new bottom, full-width password dialog each time. It is not cancelable, so back or
     * an outside touch won't close it; only its close button or a valid submit will.
     */
    private void showPwdDialog() {
        pwdDialog = new Dialog(context);
        View view = getLayoutInflater().inflate(R.layout.pop_pwd, null);
        pop_pwd_psd = view.findViewById(R.id.pop_pwd_psd);
        view.findViewById(R.id.pop_pwd_close).setOnClickListener(this);
        view.findViewById(R.id.pop_pwd_btn).setOnClickListener(this);
        view.findViewById(R.id.pop_pwd_forget).setOnClickListener(this);
        pwdDialog.setContentView(view);
        pwdDialog.setCancelable(false);
        pwdDialog.getWindow().setGravity(Gravity.BOTTOM);
        pwdDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pwdDialog.show();
    }

    /** Creates the chat-fee order, then pays it the given way. */
    private void pay(final String payWay, final String password) {
        // The loader stays up through both requests. It is stopped after the pay request succeeds,
        // or in PayListener on any failure.
        Loader.showLoading(context, getApplication());
        RequestCenter.createDialogOrder(new PayListener() {
            @Override
            public void onSuccess(Object responseObj) {
                RequestParams params = new RequestParams();
                // The "data" field of the create response is taken as the order id for the pay
                // request.
                params.put("dialogOrderId", JSONObject.parseObject(responseObj.toString()).getString("data"));
                params.put("payWay", payWay);
                // The password is never sent as typed. It goes through BenXianUitls.getMD5 twice,
                // the second time on the first result.
                if (password != null) params.put("password", BenXianUitls.getMD5(BenXianUitls.getMD5(password)));
                RequestCenter.payDialogOrder(new PayListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        Loader.stopLoading();
                        if ("WalletPay".equals(payWay)) {
                            paid();
                        } else {
                            // For Alipay, the "data" of the pay response is the order string
                            // handed to the Alipay SDK.
                            aliPay(JSONObject.parseObject(responseObj.toString()).getString("data"));
                        }
                    }
                }, params);
            }
        }, String.valueOf(dialogAmount), tyrstId);
    }

    /**
     * Only onSuccess leaves the screen, through paid(). On pending, failure or cancel, a toast is
     * shown and the screen stays, so the user can pick a way again.
     */
    private void aliPay(String orderInfo) {
        new Alipay(this, orderInfo, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                paid();
            }

            @Override
            public void onDealing() {
                ToastUtil.showToast(context, "支付处理中...");
            }

            @Override
            public void onError(int code) {
                ToastUtil.showToast(context, "支付失败");
            }

            @Override
            public void onCancel() {
                ToastUtil.showToast(context, "支付取消");
            }
        }).doPay();
    }

    private void paid() {
        ToastUtil.showToast(context, "支付成功");
        // Sets DataConstants.RESULT_CODE so the caller's onActivityResult can tell that the fee
        // was paid. A close without paying finishes with no result set.
        setResult(DataConstants.RESULT_CODE);
        finish();
    }

    /**
     * Gives both requests the same failure handling, so each anonymous subclass only implements
     * onSuccess. onFailure casts reasonObj to OkHttpException to show its message.
     */
    private abstract class PayListener implements DisposeDataListener {

        @Override
        public void onFailure(Object reasonObj) {
            Loader.stopLoading();
            ToastUtil.showToast(context, ((OkHttpException) reasonObj).getEmsg().toString());
        }

        @Override
        public void onTokenInvald(Object reasonObj) {
            Loader.stopLoading();
            BenXianDialogs.showTokenInvaldDialog(activity);
        }
    }
}
