/*
 * Runs the payment screen for a date deposit: it shows the amount passed in the intent, then
 * fetches the order code and, after that, the user's wallet balance. Tapping pay opens a popup
 * where the user picks a method; the choice is kept in payWay. The wallet path checks that a pay
 * password exists and asks for it in a bottom dialog, while the Alipay and WeChat paths go
 * straight to the pay request. trystThirdPay posts orderCode, deposit, payWay and the password,
 * and then either hands the returned data to the payment SDK or shows a success dialog at once.
 * Closing that dialog returns result 10005 and finishes the screen.
 */
package pub.benxian.app.view.activity.invitee;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.app.base.DataConstants;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.uitl.BenXianUitls;
import pub.benxian.app.view.activity.SetPayPwdActivity;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.app.widget.password.PayPsdInputView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.http.request.RequestParams;
import pub.benxian.core.pay.alipay.Alipay;
import pub.benxian.core.pay.wechat.WXPay;
import pub.benxian.core.ui.dialog.DialogBuilder;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.ui.picker.PopWindowUtil;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

/**
 * Acts as the click listener for its own button and for every view in the payment and password
 * popups, and as the BenXianDialogs listener for closing the success dialog.
 */
public class InviteeDepositActivity extends BaseActivity implements View.OnClickListener, BenXianDialogs.OnBenXianDialogListener {
    private NavigationWitColorView invitee_deposit_bar;
    /**
     * Order id read from the intent extra "tyrstId" and used only for the order-info request.
     */
    private String tyrstId;
    /**
     * Amount in hundredths of a yuan, shown as deposit * 0.01 and sent unchanged as payCash; for
     * example 1999 is shown as 19.99.
     */
    private int deposit;
    private PopupWindow popupWindow;
    private TextView invitee_deposit_deposit;
    private View rootView;
    private ImageView pop_pay_dj_image, pop_pay_balance_image, pop_pay_ali_image, pop_pay_wechat_image;
    private Dialog dialog, pwdDialog;
    private BenXianDialogs benXianDialogs;
    /**
     * Wallet balance in the same hundredths unit. It stays 0 until getWealthCash succeeds, stays 0
     * if that call fails, and is read only when the payment popup is built.
     */
    private int balance;
    private PayPsdInputView pop_pwd_psd;
    /**
     * orderCode comes from getTrystOrderInfo and is needed by trystThirdPay. payWay is "GiftPay",
     * "WalletPay", "AliPay", "WxPay", or empty when nothing is chosen.
     */
    private String orderCode, payWay;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitee_deposit);
        initView();
    }

    private void initView() {
        tyrstId = getIntent().getStringExtra("tyrstId");
        // With no extra, the deposit defaults to 0 and the screen shows ￥ with 0 formatted by df.
        deposit = getIntent().getIntExtra("deposit", 0);
        benXianDialogs = new BenXianDialogs();
        // Registers this activity so that onClickDiagCancel runs when the payment-success dialog
        // is closed.
        benXianDialogs.setOnBenXianDialogListener(this);

        invitee_deposit_bar = findViewById(R.id.invitee_deposit_bar);
        invitee_deposit_bar.setTitle("约会支付清单");
        invitee_deposit_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                InviteeDepositActivity.this.finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        invitee_deposit_deposit = findViewById(R.id.invitee_deposit_deposit);
        invitee_deposit_deposit.setText("￥" + df.format(deposit * 0.01));

        findViewById(R.id.invitee_deposit_btn).setOnClickListener(this);

        // Starts the request chain: the order code arrives first, and its success callback then
        // loads the balance.
        getTrystOrderInfo(tyrstId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.invitee_deposit_btn:
                showPayPopWindow();
                break;
            // Each of the four method rows sets its own image to selected and the other three to
            // unselected, so only one check mark shows, and it records the matching payWay string.
            case R.id.pop_pay_dj_layout:
                pop_pay_dj_image.setImageResource(R.mipmap.coupon_select);
                pop_pay_balance_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_ali_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_wechat_image.setImageResource(R.mipmap.coupon_no_select);
                payWay = "GiftPay";
                break;
            case R.id.pop_pay_balance_layout:
                pop_pay_dj_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_balance_image.setImageResource(R.mipmap.coupon_select);
                pop_pay_ali_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_wechat_image.setImageResource(R.mipmap.coupon_no_select);
                payWay = "WalletPay";
                break;
            case R.id.pop_pay_ali_layout:
                pop_pay_dj_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_balance_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_ali_image.setImageResource(R.mipmap.coupon_select);
                pop_pay_wechat_image.setImageResource(R.mipmap.coupon_no_select);
                payWay = "AliPay";
                break;
            case R.id.pop_pay_wechat_layout:
                pop_pay_dj_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_balance_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_ali_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_wechat_image.setImageResource(R.mipmap.coupon_select);
                payWay = "WxPay";
                break;
            case R.id.pop_pay_btn:
                // Blocks payment until a method row has been tapped, because payWay is reset to
                // empty each time the popup opens or closes.
                if (StringUtils.isEmpty(payWay)){
                    ToastUtil.showToast(context,"选择支付方式");
                    return;
                }
                popupWindow.dismiss();
                Loader.showLoading(context, getApplication());
                // Only the wallet needs a password, so it first checks whether one is set. The
                // other methods pay at once with an empty password.
                if (payWay.equals("WalletPay")){
                    getIsSetPayPwd();
                }else {
                    trystThirdPay("");
                }
                break;
            case R.id.pop_pwd_close:
                pwdDialog.cancel();
                break;
            case R.id.pop_pwd_btn:
                // The password dialog needs exactly six characters; shorter input only shows a
                // toast and sends nothing.
                if (pop_pwd_psd.getText().length() < 6) {
                    ToastUtil.showToast(context, "密码长度为6位");
                    return;
                }
                Loader.showLoading(context, getApplication());
                hintKeyBoard();
                // The typed password is hashed with MD5 twice before sending, so the plain text
                // never goes into the request.
                String md5pwd = BenXianUitls.getMD5(BenXianUitls.getMD5(pop_pwd_psd.getText().toString()));
                trystThirdPay(md5pwd);
                break;
            case R.id.pop_pay_close:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Clears the choice so that reopening the popup does not reuse a method the user
                // abandoned.
                payWay = "";
                break;
            case R.id.pop_pwd_forget:
                // The forgot-password link opens SetPayPwdActivity with isSet true. The prompt
                // shown when no password is set opens it with isSet false.
                startActivity(new Intent(context, SetPayPwdActivity.class).putExtra("isSet", true));
                break;
        }
    }

    /**
     * Loads the order behind tyrstId and stores its orderCode. The screen cannot pay without the
     * order, so a failed load shows the server message and closes the activity.
     */
    private void getTrystOrderInfo(final String tyrstId) {
        RequestCenter.getTrystOrderInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                orderCode = jsonObject.getJSONObject("data").getString("orderCode");

                // The balance is requested only after the order code has arrived, and that call
                // stops the loader.
                getWealthCash();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException error = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, error.getEmsg().toString());

                finish();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, tyrstId);
    }

    private void getWealthCash() {
        RequestCenter.getWealthCash(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // The balance is read from data.cash of the response.
                int cash = jsonObject.getJSONObject("data").getInteger("cash");
                balance = cash;
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                // If the balance cannot be read, it is treated as 0, which disables the wallet row
                // for any deposit above zero.
                balance = 0;
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    private void showPayPopWindow() {
        // Resetting rootView and payWay makes every opening inflate a fresh layout with no method
        // selected, so the null check below always passes.
        rootView = null;
        payWay = "";
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.pop_pay, null);

            rootView.findViewById(R.id.pop_pay_close).setOnClickListener(this);

            RelativeLayout pop_pay_balance_layout = rootView.findViewById(R.id.pop_pay_balance_layout);
            pop_pay_balance_layout.setOnClickListener(this);
            RelativeLayout pop_pay_ali_layout = rootView.findViewById(R.id.pop_pay_ali_layout);
            pop_pay_ali_layout.setOnClickListener(this);
            RelativeLayout pop_pay_wechat_layout = rootView.findViewById(R.id.pop_pay_wechat_layout);
            pop_pay_wechat_layout.setOnClickListener(this);

            pop_pay_dj_image = rootView.findViewById(R.id.pop_pay_dj_image);
            pop_pay_balance_image = rootView.findViewById(R.id.pop_pay_balance_image);
            pop_pay_ali_image = rootView.findViewById(R.id.pop_pay_ali_image);
            pop_pay_wechat_image = rootView.findViewById(R.id.pop_pay_wechat_image);

            TextView pop_pay_dj_text = rootView.findViewById(R.id.pop_pay_dj_text);
            // The gift row's label is drawn in the grey colour also used for the disabled wallet
            // row.
            pop_pay_dj_text.setTextColor(getResources().getColor(R.color.color_999999));
            TextView pop_pay_balance_text = rootView.findViewById(R.id.pop_pay_balance_text);
            TextView pop_pay_btn = rootView.findViewById(R.id.pop_pay_btn);
            pop_pay_btn.setOnClickListener(this);
            pop_pay_btn.setText("支付￥" + df.format(deposit * 0.01));

            // The wallet row is disabled only when the deposit exceeds the balance. With deposit
            // 1999 and balance 1500 it shows 15.00 marked as insufficient; with a balance of 1999
            // it stays enabled.
            if (deposit > balance) {
                pop_pay_balance_layout.setEnabled(false);
                pop_pay_balance_text.setTextColor(getResources().getColor(R.color.color_999999));
                pop_pay_balance_text.setText("余额" + df.format(balance * 0.01) + " (余额不足)");
            } else {
                pop_pay_balance_layout.setEnabled(true);
                pop_pay_balance_text.setTextColor(getResources().getColor(R.color.color_202020));
                pop_pay_balance_text.setText("余额支付 (￥" + df.format(balance * 0.01) + ")");
            }
        }
        // The popup is rebuilt and assigned on each opening, so the dismiss calls in onClick act
        // on the latest one.
        popupWindow = new PopWindowUtil(this, rootView).show();
    }

    /**
     * Asks the server whether a wallet pay password exists. The boolean data field chooses between
     * the password dialog and a non-cancelable prompt that leads to setting one.
     */
    private void getIsSetPayPwd() {
        RequestCenter.getIsSetPayPwd(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                // A new Dialog is created before showPwdPopWindow because that method configures
                // pwdDialog and does not create it.
                if (jsonObject.getBoolean("data")) {
                    pwdDialog = new Dialog(context);
                    showPwdPopWindow();
                } else {
                    DialogBuilder builder = new DialogBuilder(activity);
                    builder.title("提示")
                            .message("支付需要使用余额,请先设置支付密码").sureText("去设置").cancelText("取消")
                            .setSureOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(context, SetPayPwdActivity.class).putExtra("isSet", false));
                                }
                            }).setCancelOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }).setCancelable(false).build().show();
                }

            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException error = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, error.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    /**
     * Builds the six-digit password dialog at the bottom of the screen. It cannot be dismissed by
     * back or an outside touch, so it closes only through its close button or a successful wallet
     * payment.
     */
    private void showPwdPopWindow() {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_pwd, null);
        view.findViewById(R.id.pop_pwd_close).setOnClickListener(this);
        pop_pwd_psd = view.findViewById(R.id.pop_pwd_psd);
        view.findViewById(R.id.pop_pwd_btn).setOnClickListener(this);
        view.findViewById(R.id.pop_pwd_forget).setOnClickListener(this);

        pwdDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Android requires window features to be requested before the dialog's content is set, so
        // this call must stay ahead of show and setContentView.
        pwdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //设置无标题
        pwdDialog.setCancelable(false);
        pwdDialog.setCanceledOnTouchOutside(false);
        pwdDialog.getWindow().setGravity(Gravity.BOTTOM); //密码框显示的位置
        pwdDialog.show();
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = pwdDialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // The width is set to the full display width after show, using the window attributes the
        // dialog then has.
        p.width = (int) (display.getWidth() * 1.0);   //宽度为屏幕宽度
        pwdDialog.getWindow().setAttributes(p);     //设置生效
        // The custom layout replaces the window content after sizing, so the input view found
        // above is the one read by the pay-confirm click.
        pwdDialog.getWindow().setContentView(view);
    }

    /**
     * Sends the payment for orderCode. walletPassword is the double-MD5 hash for the wallet and an
     * empty string for the other methods.
     */
    private void trystThirdPay(String walletPassword) {
        RequestParams params = new RequestParams();
        params.put("orderCode", orderCode);
        // The cents value is sent as text; a deposit of 1999 is sent as "1999".
        params.put("payCash", deposit + "");
        params.put("payWay", payWay);
        params.put("walletPassword", walletPassword);

        RequestCenter.trystPay(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());

                // For Alipay and WeChat, data is a payment string handed to the SDK, and success
                // is reported later by its callback. Any other payWay means the server has already
                // charged the wallet.
                if (payWay.equals("AliPay")) {
                    Loader.stopLoading();
                    aliPay(jsonObject.getString("data"));
                } else if (payWay.equals("WxPay")) {
                    Loader.stopLoading();
                    wechat(jsonObject.getString("data"));
                } else {
                    // Wallet success closes the password dialog, sets the shared refresh flag and
                    // shows the success dialog, whose closing ends the screen.
                    pwdDialog.cancel();
                    DataConstants.isRefreshAll = true;
                    Loader.stopLoading();
                    dialog = new Dialog(context);
                    benXianDialogs.showToastDialog(activity, dialog, R.mipmap.dialog_pay);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException error = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, error.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, params);

    }

    /**
     * Starts the Alipay flow with the server's payInfo. Only onSuccess sets the refresh flag and
     * shows the success dialog; the other outcomes only show a toast.
     */
    private void aliPay(String payInfo) {
        new Alipay(this, payInfo, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                DataConstants.isRefreshAll = true;
                Loader.stopLoading();
                dialog = new Dialog(context);
                benXianDialogs.showToastDialog(activity, dialog, R.mipmap.dialog_pay);
            }

            @Override
            public void onDealing() {
                ToastUtil.showToast(context, "支付处理中");
            }

            // Codes 1, 2 and 3 map to parse, pay-code and network messages; any other code gets a
            // generic payment error.
            @Override
            public void onError(int error_code) {
                switch (error_code) {
                    case 1:
                        ToastUtil.showToast(context, "支付失败:支付结果解析错误");
                        break;
                    case 3:
                        ToastUtil.showToast(context, "支付失败:网络连接错误");
                        break;
                    case 2:
                        ToastUtil.showToast(context, "支付错误:支付码支付失败");
                        break;
                    default:
                        ToastUtil.showToast(context, "支付错误");
                        break;
                }
            }

            @Override
            public void onCancel() {
                ToastUtil.showToast(context, "支付取消");
            }
        }).doPay();
    }

    /**
     * The WeChat SDK is initialised with the app id right before each payment, and then paid
     * through its singleton using the server's payInfo.
     */
    private void wechat(String payInfo) {
        WXPay.init(getApplicationContext(), "WECHAT_APP_ID_PLACEHOLDER");
        WXPay.getInstance().doPay(payInfo, new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                DataConstants.isRefreshAll = true;
                Loader.stopLoading();
                dialog = new Dialog(context);
                benXianDialogs.showToastDialog(activity, dialog, R.mipmap.dialog_pay);
            }

            @Override
            public void onError(int error_code) {
                // Codes 1 to 3 mean WeChat is missing or too old, a parameter error, and a failed
                // payment. Other codes show no message.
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

            @Override
            public void onCancel() {
                ToastUtil.showToast(context, "支付取消");
            }
        });
    }

    /**
     * Runs when the success dialog is closed: it returns result code 10005 with the launching
     * intent so the caller can refresh, then finishes.
     */
    @Override
    public void onClickDiagCancel() {
        dialog.cancel();
        setResult(10005, getIntent());
        finish();
    }
}
