/*
 * Shows an appointment order passed in as JSON, then releases it on the server, takes payment and
 * can cancel it. initView fills the page from the "data" extra and chains requests: gift list
 * (when there is a gift), then wallet balance, which ends the loading spinner. The bottom button
 * either releases the order, which stores orderCode, sets isConfirm and opens the payment popup,
 * or opens that popup directly. The popup sets payWay. Wallet payment first checks for a payment
 * password and asks for it, then trystThirdPay runs. Alipay and WeChat hand the server's reply to
 * their SDKs. The fields data, orderCode, isConfirm, payWay and balance are shared by all these
 * steps.
 */
package pub.benxian.app.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import pub.benxian.app.R;
import pub.benxian.app.base.DataConstants;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.uitl.BenXianUitls;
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
 * 约会订单页面
 */

public class TrystOneOrderActivity extends BaseActivity implements View.OnClickListener, BenXianDialogs.OnBenXianDialogListener, BenXianDialogs.TowBtnDialogListener {

    /**
     * Title bar whose right-hand text opens the cancel-order confirmation.
     */
    private NavigationWitColorView tryst_order_bar;
    /**
     * Order JSON taken from the intent; money fields such as totalCost, trystDeposit and giftCost
     * are integers in hundredths, scaled by 0.01 for display and sent unscaled to the server.
     */
    private JSONObject data;
    /**
     * Dialog helper; this activity is registered as both of its listeners, so onClickDiagCancel,
     * onClickCancel and onClickSure are called back here.
     */
    private BenXianDialogs benXianDialogs;
    private TextView tryst_order_no_gift_layout;
    private RelativeLayout tryst_order_have_gift_layout;
    private ImageView tryst_order_have_gift_img;
    private TextView tryst_order_have_gift_name, tryst_order_tryst_number, tryst_order_gift_buy_number, tryst_order_gift_price, tryst_order_total_price_tv, tryst_order_deposit, tryst_order_btn;
    /**
     * cancelDialog is the cancel-order confirmation; dialog is the payment-success dialog that
     * onClickDiagCancel closes.
     */
    private Dialog cancelDialog, dialog;
    /**
     * False means the order has not been released yet, so the bottom button must release it before
     * payment; set to true after a successful release.
     */
    private boolean isConfirm = false;
    /**
     * Comes from the intent for an existing order, or from the release response; trystThirdPay
     * sends it.
     */
    private String orderCode;
    /**
     * Payment popup, replaced by each showPayPopWindow call and dismissed from onClick.
     */
    private PopupWindow popupWindow;
    private View rootView;
    /**
     * Payment token sent to the server: "GiftPay", "WalletPay", "AliPay" or "WxPay". Empty means
     * nothing is chosen, and the pay button then refuses to proceed.
     */
    private String payWay;
    /**
     * Selection marks in the payment popup; each selection case in onClick marks one of them and
     * clears the other three.
     */
    private ImageView pop_pay_dj_image, pop_pay_balance_image, pop_pay_ali_image, pop_pay_wechat_image;
    /**
     * Created in getIsSetPayPwd and configured by showPwdPopWindow; cancelled on close or after a
     * successful wallet payment.
     */
    private Dialog pwdDialog;
    /**
     * Wallet cash in hundredths from getWealthCash, or 0 after a failed fetch; compared with
     * totalCost to enable wallet payment.
     */
    private int balance;
    private PayPsdInputView pop_pwd_psd;
    /**
     * Image URL of the gift whose name matches giftName, found by getBaseGift.
     */
    private String giftImg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tryst_order);
        // Both branches of initView end in getWealthCash, whose callbacks stop this spinner;
        // getBaseGift's failure and token callbacks also stop it.
        Loader.showLoading(context, getApplication());
        initView();
    }

    private void initView() {
        // Every later read of data assumes this extra holds the order JSON.
        data = JSONObject.parseObject(getIntent().getStringExtra("data"));
        // A missing extra counts as a new order that still needs releasing.
        isConfirm = getIntent().getBooleanExtra("isConfirm", false);
        // May be null for a new order until trystReleaseOrder fills it in.
        orderCode = getIntent().getStringExtra("orderCode");

        benXianDialogs = new BenXianDialogs();
        benXianDialogs.setOnBenXianDialogListener(this);
        benXianDialogs.setTowBtnDialogListener(this);

        tryst_order_bar = (NavigationWitColorView) findViewById(R.id.tryst_order_bar);
        tryst_order_bar.setTitle("约会订单");
        tryst_order_bar.getRightView().setText("取消订单");
        tryst_order_bar.getRightView().setTextColor(Color.parseColor("#202020"));
        // Back only closes the page; the right-hand text asks for confirmation before anything is
        // cancelled.
        tryst_order_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                // A new dialog is made on each tap; onClickCancel and onClickSure both close this
                // instance.
                cancelDialog = new Dialog(context);
                benXianDialogs.showTowBtnDialog(activity, cancelDialog, "取消订单？", "", -1);
            }
        });

        tryst_order_no_gift_layout = (TextView) findViewById(R.id.tryst_order_no_gift_layout);
        tryst_order_have_gift_layout = (RelativeLayout) findViewById(R.id.tryst_order_have_gift_layout);
        tryst_order_have_gift_img = (ImageView) findViewById(R.id.tryst_order_have_gift_img);
        tryst_order_have_gift_name = (TextView) findViewById(R.id.tryst_order_have_gift_name);
        tryst_order_tryst_number = (TextView) findViewById(R.id.tryst_order_tryst_number);
        tryst_order_gift_buy_number = (TextView) findViewById(R.id.tryst_order_gift_buy_number);
        tryst_order_gift_price = (TextView) findViewById(R.id.tryst_order_gift_price);
        tryst_order_total_price_tv = (TextView) findViewById(R.id.tryst_order_total_price_tv);
        tryst_order_deposit = (TextView) findViewById(R.id.tryst_order_deposit);
        tryst_order_btn = (TextView) findViewById(R.id.tryst_order_btn);
        // One onClick handles this button and every view in the payment and password popups,
        // switching on the view id.
        tryst_order_btn.setOnClickListener(this);

        // The label depends on whether the order already exists on the server.
        if (isConfirm) {
            tryst_order_btn.setText("支付订单");
        } else {
            tryst_order_btn.setText("确认订单");
        }

        // totalCost is in hundredths: 2550 becomes 25.5, which df then formats.
        tryst_order_total_price_tv.setText("￥" + df.format(data.getInteger("totalCost") * 0.01));

        // trystDeposit must be present, because unboxing a null Integer into this int throws.
        int deposit = data.getInteger("trystDeposit");
        tryst_order_deposit.setText("￥" + df.format(deposit * 0.01));

        // With no gift name the gift row is hidden and the page goes straight to the balance
        // fetch; otherwise the gift lookup runs first and chains to that fetch.
        if (StringUtils.isEmpty(data.getString("giftName"))) {
            tryst_order_no_gift_layout.setVisibility(View.VISIBLE);
            tryst_order_have_gift_layout.setVisibility(View.GONE);
            getWealthCash();
        } else {
            tryst_order_no_gift_layout.setVisibility(View.GONE);
            tryst_order_have_gift_layout.setVisibility(View.VISIBLE);
            // For example, giftName "Rose" and giftNumber 3 show as "Rose  x3".
            tryst_order_have_gift_name.setText(data.getString("giftName") + "  x" + data.getString("giftNumber"));
            tryst_order_tryst_number.setText("约会人数          1");
            tryst_order_gift_buy_number.setText("实际购买          " + data.getString("giftBuyNumber"));
            tryst_order_gift_price.setText("￥" + df.format(data.getInteger("giftCost") * 0.01));

            // The order carries only the gift's name, so its image has to be looked up in the full
            // gift list.
            getBaseGift();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids from pop_pay and pop_pwd only reach here after showPayPopWindow or showPwdPopWindow
        // has inflated those layouts and set this listener.
        switch (v.getId()) {
            //选择支付方式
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
            // Clears the choice so that a closed popup leaves no method selected.
            case R.id.pop_pay_close:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                payWay = "";
                break;
            case R.id.pop_pay_btn:
                // With no method chosen, a toast asks for one and the popup stays open.
                if (StringUtils.isEmpty(payWay)) {
                    ToastUtil.showToast(context, "选择支付方式");
                    return;
                }
                // The spinner started here is stopped by the callbacks of getIsSetPayPwd or
                // trystThirdPay.
                popupWindow.dismiss();
                Loader.showLoading(context, getApplication());
                // Wallet payment needs a payment password, so the server is first asked whether
                // one exists; every other method pays at once with an empty password.
                if (payWay.equals("WalletPay")) {
                    getIsSetPayPwd();
                } else {
                    trystThirdPay("");
                }
                break;

            case R.id.pop_pwd_close:
                // Closes the password dialog without paying; payWay stays "WalletPay", so pressing
                // pay again repeats the check.
                pwdDialog.cancel();
                break;
            case R.id.pop_pwd_btn:
                // Fewer than six characters is rejected, matching the toast's six-digit rule.
                if (pop_pwd_psd.getText().length() < 6) {
                    ToastUtil.showToast(context, "密码长度为6位");
                    return;
                }
                Loader.showLoading(context, getApplication());
                hintKeyBoard();
                // The entered password is MD5-hashed twice, and only that hash is sent as
                // walletPassword.
                trystThirdPay(BenXianUitls.getMD5(BenXianUitls.getMD5(pop_pwd_psd.getText().toString())));
                break;
            case R.id.pop_pwd_forget:
                // isSet true opens the password screen for a user who already has a password,
                // unlike the false passed when none is set.
                startActivity(new Intent(context, SetPayPwdActivity.class).putExtra("isSet", true));
                break;

            case R.id.tryst_order_btn:
                // A released order goes straight to payment; a new one is released first, and the
                // release callback opens the popup.
                if (isConfirm) {
                    showPayPopWindow();
                } else {
                    Loader.showLoading(context, getApplication());
                    trystReleaseOrder();
                }
                break;
        }
    }

    /**
     * 获取礼物列表
     */
    private void getBaseGift() {
        // Runs only when the order has a gift; on success it loads the image and moves on to the
        // balance fetch.
        RequestCenter.getBaseGift(new DisposeDataListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject object = JSONObject.parseObject(response.toString());
                JSONArray array = object.getJSONArray("data");
                // Stops at the first entry whose name equals giftName; if none matches, giftImg
                // keeps its previous value.
                for (int i = 0; i < array.size(); i++) {
                    // Each entry must have a name, because equals is called on it.
                    if (array.getJSONObject(i).getString("name").equals(data.getString("giftName"))) {
                        giftImg = array.getJSONObject(i).getString("image");
                        break;
                    }
                }

                Glide.with(context)
                        .load(giftImg)
                        .into(tryst_order_have_gift_img);

                // Chained here so that one spinner covers both requests; getWealthCash stops it.
                getWealthCash();
            }

            @Override
            public void onFailure(Object response) {
                // The failure object is cast to OkHttpException to read its message, and the page
                // closes without fetching the balance.
                OkHttpException ex = (OkHttpException) response;
                ToastUtil.showToast(context, ex.getEmsg().toString());
                Loader.stopLoading();
                finish();
            }

            @Override
            public void onTokenInvald(Object response) {
                Loader.stopLoading();
                // The balance is not fetched once the token is rejected.
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    /**
     * 获取余额
     */
    private void getWealthCash() {
        RequestCenter.getWealthCash(new DisposeDataListener() {
            @Override
            public void onSuccess(Object response) {
                // This local data shadows the order field, which stays untouched.
                JSONObject data = JSONObject.parseObject(response.toString());
                JSONObject object = data.getJSONObject("data");
                // cash is in hundredths like totalCost; 5000 is shown as 50 by df.
                int cash = object.getInteger("cash");
                balance = cash;
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object response) {
                Loader.stopLoading();
                // A failed fetch leaves balance at 0, so wallet payment is disabled unless
                // totalCost is also 0, because 0 > 0 is false.
                balance = 0;
                OkHttpException ex = (OkHttpException) response;
                ToastUtil.showToast(context, ex.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object response) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    /**
     * 约会订单发布
     */
    private void trystReleaseOrder() {
        // The request body copies the order fields unchanged and fixes giftDeductNumber at 0.
        JSONObject json = new JSONObject();
        json.put("giftBuyNumber", data.getInteger("giftBuyNumber"));
        json.put("giftCost", data.getInteger("giftCost"));
        json.put("giftDeductNumber", 0);
        json.put("giftId", data.getString("giftId"));
        json.put("giftName", data.getString("giftName"));
        json.put("giftNumber", data.getInteger("giftNumber"));
        json.put("giftPrice", data.getInteger("giftPrice"));
        json.put("inviteeId", data.getString("inviteeId"));
        json.put("totalCost", data.getInteger("totalCost"));
        json.put("trystDeposit", data.getInteger("trystDeposit"));
        json.put("trystId", data.getString("trystId"));
        String result = JSON.toJSONString(json);

        RequestCenter.releaseSingleOrder(new DisposeDataListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject object = JSONObject.parseObject(response.toString());
                // The server's order code replaces any code from the intent and is used by
                // trystThirdPay.
                orderCode = object.getJSONObject("data").getString("orderCode");
                // Later presses of the bottom button skip the release; the shared isRefreshAll
                // flag is raised after the order changes.
                isConfirm = true;
                DataConstants.isRefreshAll = true;

                tryst_order_btn.setText("去支付");
                Loader.stopLoading();

                // Payment starts right after a successful release.
                showPayPopWindow();
            }

            @Override
            public void onFailure(Object response) {
                Loader.stopLoading();
                OkHttpException ex = (OkHttpException) response;
                ToastUtil.showToast(context, ex.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object response) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, result);
    }

    /**
     * 选择支付方式
     */
    private void showPayPopWindow() {
        // Clearing rootView makes the block below run on every call, so the popup is rebuilt with
        // the current balance and total, and the previous payWay is dropped.
        rootView = null;
        payWay = "";
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.pop_pay, null);

            ImageView pop_pay_close = (ImageView) rootView.findViewById(R.id.pop_pay_close);
            pop_pay_close.setOnClickListener(this);

            pop_pay_dj_image = (ImageView) rootView.findViewById(R.id.pop_pay_dj_image);
            pop_pay_balance_image = (ImageView) rootView.findViewById(R.id.pop_pay_balance_image);
            pop_pay_ali_image = (ImageView) rootView.findViewById(R.id.pop_pay_ali_image);
            pop_pay_wechat_image = (ImageView) rootView.findViewById(R.id.pop_pay_wechat_image);

            TextView pop_pay_balance_text = (TextView) rootView.findViewById(R.id.pop_pay_balance_text);
            TextView pop_pay_dj_text = (TextView) rootView.findViewById(R.id.pop_pay_dj_text);
            // The dj option text is drawn in the grey used for unavailable choices.
            pop_pay_dj_text.setTextColor(getResources().getColor(R.color.color_999999));

            RelativeLayout pop_pay_balance_layout = (RelativeLayout) rootView.findViewById(R.id.pop_pay_balance_layout);
            pop_pay_balance_layout.setOnClickListener(this);

            RelativeLayout pop_pay_ali_layout = (RelativeLayout) rootView.findViewById(R.id.pop_pay_ali_layout);
            pop_pay_ali_layout.setOnClickListener(this);

            RelativeLayout pop_pay_wechat_layout = (RelativeLayout) rootView.findViewById(R.id.pop_pay_wechat_layout);
            pop_pay_wechat_layout.setOnClickListener(this);

            TextView pop_pay_btn = (TextView) rootView.findViewById(R.id.pop_pay_btn);
            pop_pay_btn.setOnClickListener(this);
            // The pay button shows the total: a totalCost of 9900 reads "支付￥99" once df has
            // formatted it.
            pop_pay_btn.setText("支付￥" + df.format(data.getInteger("totalCost") * 0.01));

            // The wallet is disabled only when the total is greater than the balance. With a total
            // of 9900 and a balance of 5000 it is greyed and marked insufficient; equal amounts
            // are allowed.
            if (data.getInteger("totalCost") > balance) {
                pop_pay_balance_layout.setEnabled(false);
                pop_pay_balance_text.setTextColor(getResources().getColor(R.color.color_999999));
                pop_pay_balance_text.setText("余额" + df.format(balance * 0.01) + " (余额不足)");
            } else {
                pop_pay_balance_layout.setEnabled(true);
                pop_pay_balance_text.setTextColor(getResources().getColor(R.color.color_202020));
                pop_pay_balance_text.setText("余额支付 (￥" + df.format(balance * 0.01) + ")");
            }
        }

        // The PopupWindow returned by show is kept so that onClick can dismiss it.
        popupWindow = new PopWindowUtil(this, rootView).show();
    }

    /**
     * 获取是否设置了支付密码
     */
    private void getIsSetPayPwd() {
        // Reached only for wallet payment; the reply's boolean "data" says whether a payment
        // password exists.
        RequestCenter.getIsSetPayPwd(new DisposeDataListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject object = JSONObject.parseObject(response.toString());
                // The spinner stops before either the password dialog or the prompt appears.
                Loader.stopLoading();

                // A missing "data" value would throw when unboxed here.
                if (object.getBoolean("data")) {
                    // A fresh dialog is made each time, and showPwdPopWindow needs it to exist.
                    pwdDialog = new Dialog(context);
                    showPwdPopWindow();
                } else {//用户没有设置支付密码，提示
                    DialogBuilder builder = new DialogBuilder(activity);
                    builder.title("提示")
                            .message("支付需要使用余额,请先设置支付密码")
                            .sureText("去设置")
                            .cancelText("取消")
                            .setSureOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // isSet false opens the password screen in set-up mode;
                                    // payment does not continue from here.
                                    startActivity(new Intent(context, SetPayPwdActivity.class).putExtra("isSet", false));
                                }
                            })
                            .setCancelOnClickListener(new View.OnClickListener() {
                                // Cancelling takes no action, so no payment is attempted.
                                @Override
                                public void onClick(View view) {

                                }
                            }).setCancelable(false).build().show();
                }
            }

            @Override
            public void onFailure(Object response) {
                OkHttpException ex = (OkHttpException) response;
                ToastUtil.showToast(context, ex.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object response) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    /**
     * 输入支付密码
     */
    private void showPwdPopWindow() {
        // This local rootView shadows the field, so the payment popup's view is left alone.
        View rootView = LayoutInflater.from(activity).inflate(R.layout.pop_pwd, null);

        ImageView pop_pwd_close = (ImageView) rootView.findViewById(R.id.pop_pwd_close);
        pop_pwd_close.setOnClickListener(this);

        // Kept in a field so that the confirm case in onClick can read the entered password.
        pop_pwd_psd = (PayPsdInputView) rootView.findViewById(R.id.pop_pwd_psd);

        TextView pop_pwd_btn = (TextView) rootView.findViewById(R.id.pop_pwd_btn);
        pop_pwd_btn.setOnClickListener(this);

        View pop_pwd_forget = rootView.findViewById(R.id.pop_pwd_forget);
        pop_pwd_forget.setOnClickListener(this);

        pwdDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The title feature has to be requested before content is set, which happens last, at the
        // end of this method.
        pwdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog closes only through its close button or after a successful payment.
        pwdDialog.setCancelable(false);
        pwdDialog.setCanceledOnTouchOutside(false);
        pwdDialog.getWindow().setGravity(Gravity.BOTTOM);    //紧靠底部
        // The window is shown before its width and content are set, so the changes below apply to
        // the live window.
        pwdDialog.show();

        Display display = activity.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = pwdDialog.getWindow().getAttributes(); //获取对话框当前的参数值
        // Scaling by 1 makes the dialog exactly as wide as the screen.
        p.width = (int) (display.getWidth() * 1); //宽度为屏幕宽度
        pwdDialog.getWindow().setAttributes(p);
        pwdDialog.getWindow().setContentView(rootView);
    }

    /**
     * 约会支付接口
     */
    private void trystThirdPay(String psd) {
        // Sends the order code, the total in hundredths as a string, the payWay token and the
        // password hash, which is empty for non-wallet methods.
        RequestParams params = new RequestParams();
        params.put("orderCode", orderCode);
        params.put("payCash", data.getString("totalCost"));
        params.put("payWay", payWay);
        params.put("walletPassword", psd);

        RequestCenter.trystPay(new DisposeDataListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject object = JSONObject.parseObject(response.toString());
                // For Alipay and WeChat, the reply's data string is order info handed to the SDK,
                // and success is reported by the SDK callbacks.
                if (payWay.equals("AliPay")) {
                    Loader.stopLoading();
                    aliPay(object.getString("data"));
                } else if (payWay.equals("WxPay")) {
                    Loader.stopLoading();
                    wechat(object.getString("data"));
                } else {
                    pwdDialog.cancel();
                    DataConstants.isRefreshAll = true;
                    Loader.stopLoading();
                    dialog = new Dialog(context);
                    // Closing this success dialog calls onClickDiagCancel, which finishes the
                    // page.
                    benXianDialogs.showToastDialog(activity, dialog, R.mipmap.dialog_pay);
                }
            }

            @Override
            public void onFailure(Object response) {
                OkHttpException ex = (OkHttpException) response;
                ToastUtil.showToast(context, ex.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object response) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, params);
    }

    /**
     * 阿里支付
     */
    private void aliPay(String orderInfo) {
        // Only onSuccess shows the success dialog; the other callbacks show a toast and leave the
        // page open so the user can pay again.
        new Alipay(this, orderInfo, new Alipay.AlipayResultCallBack() {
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

            @Override
            public void onError(int error) {
                // Codes 1 to 3 get their own messages; any other code shows the generic payment
                // error.
                switch (error) {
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
     * 微信支付
     */
    private void wechat(String orderInfo) {
        // The WeChat API is set up with the app id before getInstance is used.
        WXPay.init(getApplicationContext(), "YOUR_WECHAT_APP_ID");//初始化微信api
        WXPay.getInstance().doPay(orderInfo, new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                DataConstants.isRefreshAll = true;
                Loader.stopLoading();

                dialog = new Dialog(context);
                benXianDialogs.showToastDialog(activity, dialog, R.mipmap.dialog_pay);
            }

            @Override
            public void onError(int error_code) {
                // Only codes 1 to 3 show a message; other codes show nothing.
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

    @Override
    public void onClickDiagCancel() {
        // Called by the success dialog, so dialog is already set by one of the payment success
        // paths; it then closes the page.
        dialog.cancel();
        finish();
    }

    /**
     * 约会取消
     */
    private void trystCancel() {
        // The cancel request sends inviteeId and an empty second argument; on success the page
        // closes and the shared refresh flag is raised.
        RequestCenter.trystCancel(new DisposeDataListener() {
            @Override
            public void onSuccess(Object response) {
                Loader.stopLoading();
                ToastUtil.showToast(context, "操作成功");
                DataConstants.isRefreshAll = true;
                finish();
            }

            @Override
            public void onFailure(Object response) {
                Loader.stopLoading();
                OkHttpException ex = (OkHttpException) response;
                ToastUtil.showToast(context, ex.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object response) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, data.getString("inviteeId"), "");
    }

    @Override
    public void onClickCancel() {
        // Dismisses the cancel confirmation and leaves the order as it is.
        cancelDialog.cancel();
    }

    @Override
    public void onClickSure(String path, int isMeterial) {
        // The path and isMeterial arguments are not used here; confirming closes the prompt, shows
        // the spinner and cancels the appointment.
        cancelDialog.cancel();
        Loader.showLoading(context, getApplication());
        trystCancel();
    }
}
