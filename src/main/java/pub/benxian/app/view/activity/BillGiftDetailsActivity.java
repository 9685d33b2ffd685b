/*
 * Shows one gift order's details and, while the order is unpaid, lets the user cancel it or pay
 * for it. The intent supplies the order id, and getDetail fetches the order. An unpaid order
 * (status 0) first goes through getWealthCash and then getGiftList, which fill in balance and
 * giftPay before showSuccessView renders; any other status renders at once. Paying runs from the
 * pay pop window through onClick: wallet and gift payments pass through getIsSetPayPwd and the
 * password dialog, while Alipay and WeChat go straight to payBillGiftOrder and then their SDK.
 * Every successful pay or cancel sets DataConstants.isRefreshBill and calls getDetail again, so
 * the same fields (data, status, payWay, balance) are overwritten on each round.
 */
package pub.benxian.app.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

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
 * 礼物账单详情
 */
public class BillGiftDetailsActivity extends BaseActivity implements BenXianDialogs.TowBtnDialogListener, View.OnClickListener {

    private NavigationWitColorView bill_gift_details_bar;
    /**
     * Dialog handed to BenXianDialogs for the cancel confirmation; onClick creates it just before
     * showing, and both two-button callbacks cancel it.
     */
    private Dialog dialog;
    private BenXianDialogs benXianDialogs;

    private PopupWindow popupWindow;

    /**
     * Chosen payment code sent to the server: "GiftPay", "WalletPay", "AliPay" or "WxPay". An
     * empty string means nothing is chosen yet, and the confirm button rejects that.
     */
    private String payWay;

    private ImageView pop_pay_dj_image;
    private ImageView pop_pay_balance_image;
    private ImageView pop_pay_ali_image;
    private ImageView pop_pay_wechat_image;

    /**
     * Password dialog, created in getIsSetPayPwd only when the server reports a pay password is
     * set; payBillGiftOrder checks it for null before cancelling because third-party payments
     * never create it.
     */
    private Dialog pwdDialog;
    private PayPsdInputView pop_pwd_psd;

    /**
     * Wallet cash in hundredths of a yuan, filled by getWealthCash (0 when that request fails) and
     * compared with giftSubtotalCash to enable or disable wallet payment.
     */
    private int balance;
    /**
     * Order status from the detail response, as showSuccessView renders it: 0 unpaid with action
     * buttons, 1 completed, 2 cancelled.
     */
    private int status;
    private String orderId;
    /**
     * True once getGiftList finds that the user holds at least as many of the ordered gift as the
     * order needs; it decides whether the gift option in the pay pop window can be clicked.
     */
    private boolean giftPay = false;
    /**
     * Order total in hundredths, shown scaled by 0.01 and compared with balance.
     */
    private int giftSubtotalCash;
    private String billTypeDesc;
    /**
     * The "data" object of the last detail response, read later by showSuccessView and
     * getGiftList.
     */
    private JSONObject data;
    private LinearLayout bill_gift_details_layout;
    private ImageView bill_gift_details_img;
    private TextView bill_gift_details_name;
    private TextView bill_gift_details_price;
    private TextView bill_gift_details_num;
    private TextView bill_gift_details_pay_price;
    private TextView bill_gift_details_statu;
    private TextView bill_gift_details_order;
    private TextView bill_gift_details_type;
    private TextView bill_gift_details_pay_time;
    private TextView bill_gift_details_pay_type;
    private RelativeLayout bill_gift_details_btn_layout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The loading indicator started here stays up through the whole getDetail chain and is
        // stopped by whichever callback ends it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bill_gift_details);

        Loader.showLoading(context, getApplication());

        initView();

    }

    private void initView() {
        // orderId keys the detail, cancel and pay requests; billTypeDesc is only displayed for
        // completed orders.
        orderId = getIntent().getStringExtra("orderId");
        billTypeDesc = getIntent().getStringExtra("billTypeDesc");

        benXianDialogs = new BenXianDialogs();
        // This activity receives the confirm and cancel callbacks of the cancel-order dialog
        // through onClickCancel and onClickSure.
        benXianDialogs.setTowBtnDialogListener(this);

        bill_gift_details_bar = findViewById(R.id.bill_gift_details_bar);
        bill_gift_details_bar.setTitle("订单详情");
        bill_gift_details_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        bill_gift_details_layout = findViewById(R.id.bill_gift_details_layout);
        bill_gift_details_btn_layout = findViewById(R.id.bill_gift_details_btn_layout);
        bill_gift_details_img = findViewById(R.id.bill_gift_details_img);
        bill_gift_details_name = findViewById(R.id.bill_gift_details_name);
        bill_gift_details_price = findViewById(R.id.bill_gift_details_price);
        bill_gift_details_num = findViewById(R.id.bill_gift_details_num);
        bill_gift_details_pay_price = findViewById(R.id.bill_gift_details_pay_price);
        bill_gift_details_statu = findViewById(R.id.bill_gift_details_statu);
        bill_gift_details_order = findViewById(R.id.bill_gift_details_order);
        bill_gift_details_type = findViewById(R.id.bill_gift_details_type);
        bill_gift_details_pay_time = findViewById(R.id.bill_gift_details_pay_time);
        bill_gift_details_pay_type = findViewById(R.id.bill_gift_details_pay_type);

        findViewById(R.id.bill_gift_details_cancel).setOnClickListener(this);
        findViewById(R.id.bill_gift_details_pay).setOnClickListener(this);

        getDetail();

    }

    @Override
    public void onClickCancel() {
        // Called from the cancel-order confirmation dialog; dismissing it leaves the order
        // untouched.
        dialog.cancel();
    }

    @Override
    public void onClickSure(String text, int index) {
        // Confirming cancellation closes the dialog and shows the loader; cancelOrder's callbacks
        // stop the loader again.
        dialog.cancel();

        Loader.showLoading(context, getApplication());
        cancelOrder();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bill_gift_details_cancel:
                dialog = new Dialog(context);
                benXianDialogs.showTowBtnDialog(activity, dialog, "取消订单？", "", -1);
                break;
            case R.id.bill_gift_details_pay:
                showPayPopWindow();
                break;
            case R.id.pop_pay_close:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Clearing the choice on close keeps a stale payment code from carrying into the
                // next pay attempt.
                payWay = "";
                break;
            case R.id.pop_pay_dj_layout:
                // Each of the four option cases marks only its own image as selected, clears the
                // other three and stores the matching payment code; disabled option layouts do not
                // deliver these clicks.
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
                // With no option chosen, the pop window stays open and only a toast is shown.
                if (StringUtils.isEmpty(payWay)) {
                    ToastUtil.showToast(context, "选择支付方式");
                    return;
                }
                popupWindow.dismiss();
                Loader.showLoading(context, getApplication());
                // Wallet and gift payments need the user's pay password, so they check first
                // whether one is set; the third-party payments go straight to the server with an
                // empty password.
                if (payWay.equals("WalletPay") || payWay.equals("GiftPay")) {
                    getIsSetPayPwd();
                } else {
                    payBillGiftOrder("");
                }
                break;
            case R.id.pop_pwd_close:
                pwdDialog.cancel();
                break;
            case R.id.pop_pwd_btn:
                // The input must hold at least 6 characters before the request is sent; a shorter
                // entry keeps the dialog open and shows a toast.
                if (pop_pwd_psd.getText().length() < 6) {
                    ToastUtil.showToast(context, "密码长度为6位");
                    return;
                }
                Loader.showLoading(context, getApplication());
                hintKeyBoard();
                // The password is hashed twice with getMD5 before sending, so the plain text is
                // never put into the request.
                payBillGiftOrder(BenXianUitls.getMD5(BenXianUitls.getMD5(pop_pwd_psd.getText().toString())));
                break;
            case R.id.pop_pwd_forget:
                // isSet true opens the screen for an existing password, while getIsSetPayPwd
                // passes false when none has been set yet.
                startActivity(new Intent(context, SetPayPwdActivity.class).putExtra("isSet", true));
                break;
        }
    }

    private void getDetail() {

        // This request is also used to refresh after paying or cancelling, so each success
        // replaces data and status with the server's current state.
        RequestCenter.getGiftDetail(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                data = jsonObject.getJSONObject("data");
                status = data.getInteger("status");
                // An unpaid order needs the wallet balance and the gift stock before its pay
                // options can be shown, so rendering waits for getWealthCash and getGiftList; any
                // other status renders at once.
                if (status == 0) {
                    getWealthCash();//获取钱包金额
                } else {
                    showSuccessView();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // A failed fetch stops the loader and shows the server's error message; the page
                // keeps whatever it showed before.
                Loader.stopLoading();
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, orderId);

    }

    private void showSuccessView() {
        // Only the first entry of the "deatil" array is displayed; the order is treated as holding
        // a single gift line.
        status = data.getInteger("status");
        JSONArray deatil = data.getJSONArray("deatil");
        JSONObject jsonObject = deatil.getJSONObject(0);
        String giftName = jsonObject.getString("giftName");
        bill_gift_details_name.setText(giftName);
        // The image is picked by the gift's display name; a name outside these six leaves the
        // image the layout already had.
        switch (giftName) {
            case "糖果":
                bill_gift_details_img.setImageResource(R.mipmap.tg_img);
                break;
            case "红玫瑰":
                bill_gift_details_img.setImageResource(R.mipmap.mg_img);
                break;
            case "蓝色妖姬":
                bill_gift_details_img.setImageResource(R.mipmap.yj_img);
                break;
            case "巧克力":
                bill_gift_details_img.setImageResource(R.mipmap.qkl_img);
                break;
            case "项链":
                bill_gift_details_img.setImageResource(R.mipmap.xl_img);
                break;
            case "跑车":
                bill_gift_details_img.setImageResource(R.mipmap.pc_img);
                break;
        }
        // Prices come in hundredths and are scaled by 0.01 for display, e.g. giftPrice 1990 gives
        // 19.9 before formatting, shown as "(￥…/" plus the unit ")".
        bill_gift_details_price.setText("(￥" + df.format(jsonObject.getInteger("giftPrice") * 0.01) + "/" + jsonObject.getString("giftUnit") + ")");
        bill_gift_details_num.setText("x" + jsonObject.getString("giftCount"));
        giftSubtotalCash = jsonObject.getInteger("giftSubtotalCash");
        bill_gift_details_pay_price.setText("￥" + df.format(giftSubtotalCash*0.01));
        // Only status 0 shows the cancel and pay buttons; status 1 also fills the order id, bill
        // type, give time and payment method, and status 2 only shows the cancelled label.
        switch (status) {
            case 0:
                bill_gift_details_layout.setVisibility(View.GONE);
                bill_gift_details_btn_layout.setVisibility(View.VISIBLE);
                bill_gift_details_statu.setVisibility(View.GONE);
                bill_gift_details_statu.setText("订单处理中");
                break;
            case 1:
                bill_gift_details_layout.setVisibility(View.VISIBLE);
                bill_gift_details_btn_layout.setVisibility(View.GONE);
                bill_gift_details_statu.setVisibility(View.VISIBLE);
                bill_gift_details_statu.setText("订单已完成");
                bill_gift_details_order.setText(data.getString("id"));
                bill_gift_details_type.setText(billTypeDesc);
                bill_gift_details_pay_time.setText(data.getString("giveTime"));
                // This local shadows the payWay field, so the server's recorded method is
                // displayed without touching the user's current choice.
                String payWay = data.getString("payWay");
                // A missing method shows "----"; a code outside the four known ones leaves the
                // previous text.
                if(StringUtils.isEmpty(payWay)){
                    bill_gift_details_pay_type.setText("----");
                }else {
                    switch (payWay) {
                        case "WalletPay":
                            bill_gift_details_pay_type.setText("余额支付");
                            break;
                        case "AliPay":
                            bill_gift_details_pay_type.setText("支付宝支付");
                            break;
                        case "WxPay":
                            bill_gift_details_pay_type.setText("微信支付");
                            break;
                        case "GiftPay":
                            bill_gift_details_pay_type.setText("礼物抵扣");
                            break;
                    }
                }
                break;
            case 2:
                bill_gift_details_layout.setVisibility(View.GONE);
                bill_gift_details_btn_layout.setVisibility(View.GONE);
                bill_gift_details_statu.setVisibility(View.VISIBLE);
                bill_gift_details_statu.setText("订单已取消");
                break;
        }
        // This is the normal end of the getDetail chain, so the loader stops here once the view is
        // filled.
        Loader.stopLoading();
    }

    private void getWealthCash() {
        RequestCenter.getWealthCash(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                JSONObject data = jsonObject.getJSONObject("data");
                // Cash is kept in hundredths, like giftSubtotalCash, so the two compare directly
                // in showPayPopWindow.
                int cash = data.getInteger("cash");
                balance = cash;
                // The gift stock check runs only after the balance arrives, so showSuccessView
                // always sees both values for an unpaid order.
                getGiftList();
            }

            @Override
            public void onFailure(Object reasonObj) {
                // On failure the balance counts as zero and the chain ends without rendering, so
                // the order view stays unfilled.
                balance = 0;
                Loader.stopLoading();
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    private void getGiftList() {
        RequestCenter.getGiftList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // This local "data" shadows the field, which is why the order detail is read below
                // through BillGiftDetailsActivity.this.data.
                JSONObject data = jsonObject.getJSONObject("data");
                JSONArray gifts = data.getJSONArray("gifts");

                JSONArray deatil = BillGiftDetailsActivity.this.data.getJSONArray("deatil");
                JSONObject jsonObject1 = deatil.getJSONObject(0);

                // Finds the user's stock entry for the ordered gift by comparing giftId strings;
                // e.g. an order for 3 with giftTotal 5 sets giftPay, while giftTotal 2 leaves it
                // false.
                for (int i = 0; i < gifts.size(); i++) {
                    JSONObject gift = gifts.getJSONObject(i);
                    if (gift.getString("giftId").equals(jsonObject1.getString("giftId"))) {
                        if (jsonObject1.getInteger("giftCount") <= gift.getInteger("giftTotal")) {
                            giftPay = true;
                            break;
                        }
                    }
                }

                // Rendering happens even when no matching gift is found; giftPay then keeps its
                // earlier value.
                showSuccessView();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    /**
     * Content view of the pay pop window; showPayPopWindow inflates it again on every call.
     */
    private View rootView;

    private void showPayPopWindow() {
        // Clearing rootView and payWay means each opening starts from a fresh layout with no
        // option selected.
        rootView = null;
        payWay = "";
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.pop_pay, null);
            rootView.findViewById(R.id.pop_pay_close).setOnClickListener(this);
            pop_pay_dj_image = rootView.findViewById(R.id.pop_pay_dj_image);
            pop_pay_balance_image = rootView.findViewById(R.id.pop_pay_balance_image);
            pop_pay_ali_image = rootView.findViewById(R.id.pop_pay_ali_image);
            pop_pay_wechat_image = rootView.findViewById(R.id.pop_pay_wechat_image);

            TextView pop_pay_balance_text = rootView.findViewById(R.id.pop_pay_balance_text);
            RelativeLayout pop_pay_dj_layout = rootView.findViewById(R.id.pop_pay_dj_layout);
            TextView pop_pay_dj_text = rootView.findViewById(R.id.pop_pay_dj_text);

            pop_pay_dj_layout.setOnClickListener(this);
            RelativeLayout pop_pay_balance_layout = rootView.findViewById(R.id.pop_pay_balance_layout);
            pop_pay_balance_layout.setOnClickListener(this);
            rootView.findViewById(R.id.pop_pay_ali_layout).setOnClickListener(this);
            rootView.findViewById(R.id.pop_pay_wechat_layout).setOnClickListener(this);

            TextView pop_pay_btn = rootView.findViewById(R.id.pop_pay_btn);
            pop_pay_btn.setOnClickListener(this);

            // With too few gifts the gift option is disabled and labelled as short, so it can
            // never be chosen in onClick.
            if (!giftPay) {
                pop_pay_dj_layout.setEnabled(false);
                pop_pay_dj_text.setTextColor(getResources().getColor(R.color.color_999999));
                pop_pay_dj_text.setText("道具 (道具不足)");
            } else {
                pop_pay_dj_layout.setEnabled(true);
                pop_pay_dj_text.setTextColor(getResources().getColor(R.color.color_202020));
                pop_pay_dj_text.setText("道具");
            }

            pop_pay_btn.setText("支付￥" + df.format(giftSubtotalCash * 0.01));

            // Wallet payment is disabled when the total exceeds the balance, e.g. total 5000
            // against balance 3000 shows the balance of 30 with a shortage note; equal amounts
            // stay enabled.
            if (giftSubtotalCash > balance) {
                pop_pay_balance_layout.setEnabled(false);
                pop_pay_balance_text.setTextColor(getResources().getColor(R.color.color_999999));
                pop_pay_balance_text.setText("余额" + df.format(balance * 0.01) + " (余额不足)");
            } else {
                pop_pay_balance_layout.setEnabled(true);
                pop_pay_balance_text.setTextColor(getResources().getColor(R.color.color_202020));
                pop_pay_balance_text.setText("余额支付 (￥" + df.format(balance * 0.01) + ")");
            }
        }

        // popupWindow keeps the shown window so the close and confirm clicks can dismiss it.
        popupWindow = new PopWindowUtil(BillGiftDetailsActivity.this, rootView).show();

    }

    private void getIsSetPayPwd() {
        RequestCenter.getIsSetPayPwd(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                // The response's boolean "data" tells whether a pay password exists; the loader is
                // stopped first because either branch waits for user input.
                if (jsonObject.getBoolean("data")) {
                    pwdDialog = new Dialog(context);
                    showPwdPopWindow();
                } else {
                    // Without a password, wallet or gift payment cannot proceed, so the user is
                    // offered SetPayPwdActivity with isSet false; cancelling that prompt does
                    // nothing further.
                    new DialogBuilder(activity).title("提示").message("支付需要使用余额,请先设置支付密码").sureText("去设置").cancelText("取消").setSureOnClickListener(new View.OnClickListener() {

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
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    private void showPwdPopWindow() {
        // Builds the bottom password dialog; its close, confirm and forget views all go to this
        // activity's onClick.
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_pwd, null);
        view.findViewById(R.id.pop_pwd_close).setOnClickListener(this);
        pop_pwd_psd = view.findViewById(R.id.pop_pwd_psd);
        view.findViewById(R.id.pop_pwd_btn).setOnClickListener(this);
        view.findViewById(R.id.pop_pwd_forget).setOnClickListener(this);

        pwdDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The title feature is requested before the dialog is shown and given content, which
        // Android needs for window features to take effect.
        pwdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示标题栏
        // The dialog cannot be dismissed by back or an outside touch; only the close button or a
        // successful wallet or gift payment cancels it.
        pwdDialog.setCancelable(false);
        pwdDialog.setCanceledOnTouchOutside(false);// 点击边界区域不让关闭Dialog
        pwdDialog.getWindow().setGravity(Gravity.BOTTOM);// 设置Dialog在底部
        pwdDialog.show();

        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = pwdDialog.getWindow().getAttributes();
        // Width is set after show() to the full display width, and the content view is attached
        // last.
        p.width = (int) (d.getWidth() * 1);
        pwdDialog.getWindow().setAttributes(p);
        pwdDialog.getWindow().setContentView(view);
    }

    private void payBillGiftOrder(String pwd) {

        RequestParams params = new RequestParams();
        // The password is empty for Alipay and WeChat and the double-hashed input for wallet and
        // gift payments.
        params.put("giveOrderId", orderId);
        params.put("payWay", payWay);
        params.put("password", pwd);

        RequestCenter.payBillGiftOrder(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // For the third-party methods the response "data" is handed to that SDK as the
                // payment data, and the loader stops because the SDK takes over.
                if (payWay.equals("AliPay")) {
                    Loader.stopLoading();
                    aliPay(jsonObject.getString("data"));
                } else if (payWay.equals("WxPay")) {
                    Loader.stopLoading();
                    wechat(jsonObject.getString("data"));
                } else {
                    // Wallet and gift payments finish on the server, so the password dialog closes
                    // and the page marks bills for refresh.
                    if (pwdDialog != null) {
                        pwdDialog.cancel();
                    }
                    DataConstants.isRefreshBill = true;
                    // The detail is fetched again after 2000 ms and the loader stays up meanwhile;
                    // getDetail's rendering then stops it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getDetail();
                        }
                    }, 2000);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                // On failure the server message is shown and the loader stops; the password
                // dialog, if open, stays so the user can retry.
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, params);
    }

    private void aliPay(String data) {
        Alipay alipay = new Alipay(this, data, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                // A successful Alipay result uses the same refresh as wallet payment: set the bill
                // flag and fetch the detail again after 2000 ms.
                DataConstants.isRefreshBill = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getDetail();
                    }
                }, 2000);
            }

            @Override
            public void onDealing() {
                // A pending result only shows a toast; the order view is not refreshed.
                ToastUtil.showToast(context, "支付处理中");
            }

            @Override
            public void onError(int error_code) {
                // Codes 1 to 3 each get their own message, and any other code gets a generic error
                // toast.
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
                        break;
                }

            }

            @Override
            public void onCancel() {
                ToastUtil.showToast(context, "支付取消");
            }
        });
        alipay.doPay();
    }

    private void wechat(String data) {
        WXPay.init(getApplicationContext(), "WECHAT_APP_ID");//要在支付前调用
        WXPay.getInstance().doPay(data, new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                // A successful WeChat result refreshes the same way: set the bill flag and fetch
                // the detail again after 2000 ms.
                DataConstants.isRefreshBill = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getDetail();
                    }
                }, 2000);
            }

            @Override
            public void onError(int error_code) {
                // Only codes 1 to 3 show a message; any other code shows nothing.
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

    private void cancelOrder() {
        RequestCenter.cancelBillGiftOrder(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // After the server accepts the cancellation, bills are marked for refresh and the
                // detail is fetched again, which also stops the loader that onClickSure started.
                DataConstants.isRefreshBill = true;
                getDetail();
            }

            @Override
            public void onFailure(Object reasonObj) {
                // A failed cancellation stops the loader and shows the server's message; the order
                // view is left as it was.
                Loader.stopLoading();
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, orderId);

    }


}
