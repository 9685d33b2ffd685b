/*
 * Runs the top-up screen: the user types an amount, taps the Alipay or WeChat Pay row, then
 * presses the recharge button. Each edit to the amount field passes through onTextChanged, which
 * keeps at most two decimals and a valid leading zero. The payment-row taps store the choice in
 * payWay and swap the two selection icons. The button checks the amount and payWay, converts the
 * amount to cents, shows a loader and sends the request. The server's "data" string is handed to
 * the matching payment SDK, and a successful payment sets PAY_CODE as the result and closes the
 * screen.
 */
package pub.benxian.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.app.base.DataConstants;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.pay.alipay.Alipay;
import pub.benxian.core.pay.wechat.WXPay;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

public class RechargeActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private EditText                 recharge_et;
    private NavigationWitColorView   recharge_bar;
    /**
     * Null until a payment row is tapped, then "AliPay" or "WxPay"; the recharge button refuses to
     * proceed while it is empty.
     */
    private String                   payWay;
    private ImageView                recharge_ali_img;
    private ImageView                recharge_wechat_img;


    @Override protected void
    onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initView();
    }

    private void
    initView() {
        recharge_bar = (NavigationWitColorView) this.findViewById(R.id.recharge_bar);
        recharge_bar.setTitle("余额充值");
        // Back closes the screen; the right-hand action does nothing.
        recharge_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override public void onBackClick() {
                finish();
            }

            @Override public void onRightClick() {

            }
        });

        recharge_et = (EditText) findViewById(R.id.recharge_et);
        // Registers the activity itself as watcher, so every edit, including the setText calls
        // inside onTextChanged, runs the amount rules again.
        recharge_et.addTextChangedListener(this);
        findViewById(R.id.recharge_btn).setOnClickListener(this);
        findViewById(R.id.recharge_ali_layout).setOnClickListener(this);
        findViewById(R.id.recharge_wechat_layout).setOnClickListener(this);

        recharge_ali_img = (ImageView) findViewById(R.id.recharge_ali_img);
        recharge_wechat_img = (ImageView) findViewById(R.id.recharge_wechat_img);
    }

    @Override public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Any tap within 500 ms of the last accepted tap is dropped, and this applies to the
        // payment rows as well as the recharge button.
        if (currentTime - lastClickTime < 500) {
            return;
        }
        lastClickTime = currentTime;
        switch (v.getId()) {
            case R.id.recharge_btn:
                if (StringUtils.isEmpty(recharge_et.getText().toString())) {
                    ToastUtil.showToast(context, "输入充值金额");
                    return;
                }
                if (StringUtils.isEmpty(payWay)) {
                    ToastUtil.showToast(context, "选择付款方式");
                    return;
                }
                // amount in cents
                int payMoney = (int) Math.round(Double.parseDouble(recharge_et.getText().toString()) * 100);
                // Inputs such as "0" or "0.00" produce 0 cents and are rejected here.
                if (payMoney <= 0) {
                    ToastUtil.showToast(context, "金额大于0");
                    return;
                }
                // The loader stays up until one of the three request callbacks stops it.
                Loader.showLoading(context, getApplication());
                recharge(payMoney);
                break;
            case R.id.recharge_ali_layout:
                payWay = "AliPay";
                recharge_ali_img.setImageResource(R.mipmap.coupon_select);
                recharge_wechat_img.setImageResource(R.mipmap.coupon_no_select);
                break;
            case R.id.recharge_wechat_layout:
                payWay = "WxPay";
                recharge_ali_img.setImageResource(R.mipmap.coupon_no_select);
                recharge_wechat_img.setImageResource(R.mipmap.coupon_select);
                break;
        }
    }

    private void
    recharge(int payMoney) {
        final String requestPayWay = payWay;
        // Sends the current pay way together with the amount in cents as a decimal string, for
        // example "1250".
        RequestCenter.recharge(new DisposeDataListener() {
            @Override public void onSuccess(Object data) {
                // The response body is parsed as JSON, and only its "data" string is passed on to
                // the SDK.
                JSONObject returnData = JSONObject.parseObject(data.toString());
                Loader.stopLoading();
                // The payment way chosen when the request was sent decides which SDK gets the
                // "data" string, even if the other row is tapped while waiting.
                if (requestPayWay.equals("AliPay")) {
                    aliPay(returnData.getString("data"));
                } else {
                    wechat(returnData.getString("data"));
                }
            }

            @Override public void onFailure(Object reasonObj) {
                // Failures are expected to carry an OkHttpException, and its message is shown as a
                // toast.
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, exception.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override public void onTokenInvald(Object errorObj) {
                Loader.stopLoading();
                // An invalid token stops the loader and shows the token dialog instead of a toast.
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, payWay, payMoney + "");
    }

    private void
    aliPay(String data) {
        Alipay alipay = new Alipay(this, data, new Alipay.AlipayResultCallBack() {
            @Override public void onSuccess() {
                ToastUtil.showToast(context, "支付成功");
                Intent intent = new Intent();
                // Sets PAY_CODE as the result code with an empty intent before closing the screen.
                setResult(DataConstants.PAY_CODE, intent);
                finish();
            }

            @Override public void onDealing() {
                ToastUtil.showToast(context, "支付处理中");
            }

            @Override
            public void onError(int error_code) {
                // Codes 1 to 3 get specific messages; any other code falls through to a generic
                // payment error.
                switch (error_code) {
                    case 1:
                        ToastUtil.showToast(context, "支付失败:支付结果解析错误");
                        break;
                    case 2:
                        ToastUtil.showToast(context, "支付错误:支付码支付失败");
                        break;
                    case 3:
                        ToastUtil.showToast(context, "支付失败:网络连接错误");
                        break;
                    default:
                        ToastUtil.showToast(context, "支付错误");
                }
            }

            @Override public void
            onCancel() {
                ToastUtil.showToast(context, "支付取消");
            }
        });
        alipay.doPay();
    }

    private void
    wechat(String data) {
        // The WeChat wrapper is initialised with the application context on each payment, before
        // getInstance is called.
        WXPay.init(getApplicationContext(), "YOUR_WECHAT_APP_ID");
        WXPay.getInstance().doPay(data, new WXPay.WXPayResultCallBack() {
            @Override public void onSuccess() {
                ToastUtil.showToast(context, "支付成功");
                Intent intent = new Intent();
                setResult(DataConstants.PAY_CODE, intent);
                finish();
            }

            @Override
            public void onError(int error_code) {
                // Unlike Alipay, this switch has no default branch and the callback has no
                // in-progress case, so codes outside 1 to 3 produce no toast.
                switch (error_code) {
                    case 1:
                        ToastUtil.showToast(context, "未安装微信或微信版本过低");
                        break;
                    case 2:
                        ToastUtil.showToast(context, "参数错误");
                        break;
                    case 3:
                        ToastUtil.showToast(context, "支付失败");
                        break;
                }
            }

            @Override public void
            onCancel() {
                ToastUtil.showToast(context, "支付取消");
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    // Keeps the amount well-formed: at most two decimals, "." becomes "0.", no leading zero before digits
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().contains(".")) {
            // Counts the characters after the dot. For "1.234", the dot is at index 1, so 5 - 1 -
            // 1 = 3 > 2 and the text is cut to "1.23" with the caret placed at the end.
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
                recharge_et.setText(s);
                recharge_et.setSelection(s.length());
            }
        }
        // A lone "." becomes "0." and the caret is placed after the dot at index 2.
        if (s.toString().trim().substring(0).equals(".")) {
            s = "0" + s;
            recharge_et.setText(s);
            recharge_et.setSelection(2);
        }
        // A leading zero may only be followed by a dot. "05" has "5" at index 1, so the text is
        // reset to "0" alone and the "5" is dropped rather than kept.
        if (s.toString().startsWith("0")
                && s.toString().trim().length() > 1) {
            if (!s.toString().substring(1, 2).equals(".")) {
                recharge_et.setText(s.subSequence(0, 1));
                recharge_et.setSelection(1);
                return;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
