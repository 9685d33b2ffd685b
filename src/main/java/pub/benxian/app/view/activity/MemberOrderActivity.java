/*
 * Shows a membership order screen: it reads the chosen plan from the launching intent, loads the
 * user's coupons and then the wallet balance, lets the user pick at most one coupon, and shows the
 * discounted total. Pressing pay creates a server order, then a popup offers wallet, Alipay or
 * WeChat payment. Wallet payment first checks that a pay password is set and collects it in a
 * bottom dialog. Coupon selection lives as an "isSelect" flag inside the shared discountDatas
 * array. Every payment call uses the orderData returned by the order request, so the order must
 * exist before pay runs, and a successful payment sets result PAY_CODE and finishes.
 */
package pub.benxian.app.view.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.app.adapter.CouponDialogAdapter;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.uitl.BenXianUitls;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.app.widget.password.PayPsdInputView;
import pub.benxian.app.base.DataConstants;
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
 * Acts as the click listener for its own views, the coupon dialog, the payment popup and the
 * password dialog, all routed through onClick by view id, and as the coupon adapter's selection
 * listener.
 */
public class MemberOrderActivity extends BaseActivity implements CouponDialogAdapter.OnCouponListener,
        View.OnClickListener {
    private NavigationWitColorView member_order_bar;
    private TextView member_order_name;
    //会员类型
    private TextView member_order_time;
    private TextView member_order_price;
    private Dialog dialog;
    private RelativeLayout member_order_discount_layout;
    private TextView member_order_discount_price;
    private CouponDialogAdapter adapter;
    private TextView member_order_allPirce;
    private TextView member_order_balance;
    private TextView member_order_pay_price;
    /**
     * Plan object parsed from the "data" extra; its "id", "type", "validity" and "price" (in
     * cents) keys are read.
     */
    private JSONObject data;
    private String memberName;
    /**
     * Coupons from the server, each given an "isSelect" flag in getCoupon; selectItem keeps at
     * most one flag true, and the first true entry is the applied coupon. Null until the coupon
     * request succeeds.
     */
    private JSONArray discountDatas;
    /**
     * Multiplier applied to price; 1 means no coupon, and calculationPrice resets it to 1 before
     * looking for a selected coupon.
     */
    private double discount = 1;
    /**
     * Wallet balance in yuan, converted from cents in getWealthCash; stays 0 when that request
     * fails.
     */
    private double balance = 0;
    //POP
    private ImageView pop_pay_dj_image, pop_pay_balance_image, pop_pay_ali_image, pop_pay_wechat_image;
    private PopupWindow popupWindow;
    private View rootView;
    private Dialog pwdDialog;
    private PayPsdInputView pop_pwd_psd;
    /**
     * Order returned by orderPrice; pay sends its "id", and its "payCash" (cents) is the amount
     * shown in the payment popup.
     */
    private JSONObject orderData;
    /**
     * One of "WalletPay", "AliPay", "WxPay", or empty when nothing is picked; pay sends it to the
     * server and branches on it.
     */
    private String payWay;
    /**
     * Plan price in yuan, derived once in initView from the cents value.
     */
    private double price;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_order);
        // The loader stays up across both startup requests; getWealthCash stops it, and getCoupon
        // calls getWealthCash on both success and failure.
        Loader.showLoading(context, getApplication());
        initView();
        getCoupon();
    }

    private void initView() {
        String string = getIntent().getStringExtra("data");
        // The plan is expected as a JSON string under "data"; the following lines call methods on
        // the result without a null check.
        data = JSONObject.parseObject(string);
        memberName = getIntent().getStringExtra("memberName");
        member_order_bar = (NavigationWitColorView) findViewById(R.id.member_order_bar);
        member_order_bar.setTitle("会员订单");
        member_order_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        member_order_name = (TextView) findViewById(R.id.member_order_name);
        member_order_name.setText(memberName);
        member_order_time = (TextView) findViewById(R.id.member_order_time);
        member_order_time.setText(data.getString("type") + " (" + data.getString("validity") + "天)");
        member_order_price = (TextView) findViewById(R.id.member_order_price);
        // Price arrives in cents, so 2990 becomes 29.9; a missing "price" key would fail when the
        // Integer is unboxed.
        price = data.getInteger("price") * 0.01;
        member_order_price.setText("￥" + df.format(price));
        member_order_discount_layout = (RelativeLayout) findViewById(R.id.member_order_discount_layout);
        member_order_discount_price = (TextView) findViewById(R.id.member_order_discount_price);
        member_order_discount_layout.setOnClickListener(this);
        member_order_allPirce = (TextView) findViewById(R.id.member_order_allPirce);
        member_order_balance = (TextView) findViewById(R.id.member_order_balance);
        member_order_pay_price = (TextView) findViewById(R.id.member_order_pay_price);
        findViewById(R.id.member_order_btn).setOnClickListener(this);
        // Runs before any coupon data exists, so the first totals shown are the undiscounted
        // price.
        calculationPrice();
    }

    private void getCoupon() {
        RequestCenter.getCoupon(new DisposeDataListener() {
            @Override
            public void onSuccess(Object reponseObj) {
                JSONObject jsonObject = JSONObject.parseObject(reponseObj.toString());
                discountDatas = jsonObject.getJSONArray("data");
                if (discountDatas.size() > 0) {
                    // Each coupon gets isSelect false, so the Boolean reads in calculationPrice,
                    // setText and orderPrice find the key, and no coupon starts applied.
                    for (int i = 0; i < discountDatas.size(); i++)
                        discountDatas.getJSONObject(i).put("isSelect", false);
                    // The coupon row is clickable only when there is at least one coupon to pick.
                    member_order_discount_layout.setEnabled(true);
                    member_order_discount_price.setText("选择优惠券");
                } else {
                    member_order_discount_layout.setEnabled(false);
                    member_order_discount_price.setText("暂无可用优惠券");
                }
                // Chained here so the balance request always follows the coupon request, and the
                // loader is stopped only after both.
                getWealthCash();
            }

            @Override
            public void onFailure(Object reponseObj) {
                member_order_discount_layout.setEnabled(false);
                member_order_discount_price.setText("暂无可用优惠券");
                getWealthCash();
            }

            @Override
            public void onTokenInvald(Object result) {
                Loader.stopLoading();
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
            public void onSuccess(Object reponseObj) {
                JSONObject jsonObject = JSONObject.parseObject(reponseObj.toString());
                JSONObject data = jsonObject.getJSONObject("data");
                int cash = data.getInteger("cash");
                // Cash is in cents; 1500 becomes 15.0, which showPayPopWindow later compares
                // against the order amount.
                balance = cash * 0.01;
                // Recomputes the totals once both requests are done; the balance itself is not
                // used in that calculation.
                calculationPrice();
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reponseObj) {
                balance = 0;
                calculationPrice();
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object result) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    /**
     * 计算价格
     */
    private void calculationPrice() {
        // Resetting first means the totals fall back to the full price when no entry is flagged.
        discount = 1;
        if (discountDatas != null && discountDatas.size() > 0) {
            for (int i = 0; i < discountDatas.size(); i++) {
                // The first flagged coupon wins; couponDiscount is a multiplier, so 0.8 with price
                // 29.9 gives v1 23.92.
                if (discountDatas.getJSONObject(i).getBoolean("isSelect")) {
                    discount = discountDatas.getJSONObject(i).getDouble("couponDiscount");
                    break;
                }
            }
        }
        //总金额
        double v1 = price * discount;
        // Both labels show the same discounted total; the wallet balance is not subtracted here.
        member_order_allPirce.setText("总金额: ￥" + df.format(v1));
        member_order_pay_price.setText("实际支付: ￥" + df.format(v1));
    }

    /**
     * 弹出优惠券选择窗口
     */
    public void showCouponDialog() {
        // A new Dialog and adapter are built on each open; the adapter receives discountDatas
        // itself, so selections made in it stay in the array after the dialog closes.
        dialog = new Dialog(context);
        LayoutInflater inflater = LayoutInflater.from(activity);
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.dialog_coupon, null);
        ListView dialog_coupon_list = (ListView) v.findViewById(R.id.dialog_coupon_list);
        adapter = new CouponDialogAdapter(discountDatas, activity);
        adapter.setOnCouponListener(this);
        dialog_coupon_list.setAdapter(adapter);
        // The confirm button routes to onClick, which calls setText to apply the choice.
        v.findViewById(R.id.dialog_coupon_sure).setOnClickListener(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); // 背景透明
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        // 让Dialog宽度充满屏幕
        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 1); // 宽度设置为屏幕
        dialog.getWindow().setAttributes(p); // 设置生效
        dialog.getWindow().setContentView(v);
    }

    /**
     * 设置优惠券选择
     */
    private void setText() {
        // Writes the saving for the selected coupon, e.g. price 29.9 with couponDiscount 0.8 shows
        // "- 5.98"; if nothing is selected, the label keeps its previous text.
        for (int i = 0; i < discountDatas.size(); i++) {
            if (discountDatas.getJSONObject(i).getBoolean("isSelect")) {
                double couponDiscount = discountDatas.getJSONObject(i).getDouble("couponDiscount");
                member_order_discount_price.setText("- " + df.format(price * (1 - couponDiscount)));
                break;
            }
        }
        // Closing and recalculating happen even when no coupon was chosen, in which case the
        // totals equal the full price.
        dialog.cancel();
        calculationPrice();
    }

    /**
     * 优惠券选择回调
     */
    @Override
    public void selectItem(int i) {
        // Makes the tapped row the only selected one; tapping another row moves the flag, so at
        // most one coupon is applied.
        for (int j = 0; j < discountDatas.size(); j++) {
            if (j == i) {
                discountDatas.getJSONObject(j).put("isSelect", true);
            } else {
                discountDatas.getJSONObject(j).put("isSelect", false);
            }
        }
        // Pushes the updated flags back so the list redraws its selection marks.
        adapter.setDatas(discountDatas);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // One handler for every clickable view on the screen, in the coupon dialog, the payment
        // popup and the password dialog, told apart by view id.
        switch (v.getId()) {
            case R.id.member_order_discount_layout:
                showCouponDialog();
                break;
            //关闭优惠券选择
            case R.id.dialog_coupon_sure:
                setText();
                break;
            //支付按钮
            case R.id.member_order_btn:
                // The order is created on the server before any payment method is offered; its
                // success opens the payment popup.
                Loader.showLoading(context, getApplication());
                orderPrice();
                break;
            //选择余额
            case R.id.pop_pay_balance_layout:
                // Each payment row sets payWay and marks only its own image as selected; the DJ
                // image is always cleared.
                payWay = "WalletPay";
                pop_pay_dj_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_balance_image.setImageResource(R.mipmap.coupon_select);
                pop_pay_ali_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_wechat_image.setImageResource(R.mipmap.coupon_no_select);
                break;
            //选择支付宝
            case R.id.pop_pay_ali_layout:
                payWay = "AliPay";
                pop_pay_dj_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_balance_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_ali_image.setImageResource(R.mipmap.coupon_select);
                pop_pay_wechat_image.setImageResource(R.mipmap.coupon_no_select);
                break;
            //选择微信
            case R.id.pop_pay_wechat_layout:
                payWay = "WxPay";
                pop_pay_dj_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_balance_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_ali_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_wechat_image.setImageResource(R.mipmap.coupon_select);
                break;
            //支付按钮
            case R.id.pop_pay_btn:
                // Stops payment until a row is picked; payWay is reset to empty each time the
                // popup opens.
                if (StringUtils.isEmpty(payWay)) {
                    ToastUtil.showToast(context, "选择支付方式");
                    return;
                }
                popupWindow.dismiss();
                Loader.showLoading(context, getApplication());
                // Wallet payments need a password first; the other methods go straight to pay with
                // an empty password.
                if (payWay.equals("WalletPay")) {
                    getIsSetPayPwd();
                } else {
                    pay("");
                }
                break;
            //关闭支付方式选择
            case R.id.pop_pay_close:
                if (popupWindow != null)
                    popupWindow.dismiss();
                // Clearing the choice means the next payment attempt starts with no method
                // selected.
                payWay = "";
                break;
            //关闭密码窗口
            case R.id.pop_pwd_close:
                // The password dialog ignores the back key and outside taps, so this button is
                // what closes it when the user gives up.
                pwdDialog.cancel();
                break;
            //忘记密码
            case R.id.pop_pwd_forget:
                // Opens the pay-password screen with "isSet" true, whereas the prompt for a
                // missing password passes false.
                intent = new Intent(context, SetPayPwdActivity.class);
                intent.putExtra("isSet", true);
                startActivity(intent);
                break;
            //密码支付
            case R.id.pop_pwd_btn:
                // Requires at least six characters; longer input is not rejected here.
                if (pop_pwd_psd.getText().length() < 6) {
                    ToastUtil.showToast(context, "密码长度为6位");
                    return;
                }
                Loader.showLoading(context, getApplication());
                hintKeyBoard();
                // The password is MD5 hashed twice before sending, so the typed text itself is not
                // put in the request.
                pay(BenXianUitls.getMD5(BenXianUitls.getMD5(pop_pwd_psd.getText().toString())));
                break;
        }
    }

    /**
     * 判断是否设置支付密码
     */
    private void getIsSetPayPwd() {
        RequestCenter.getIsSetPayPwd(new DisposeDataListener() {
            @Override
            public void onSuccess(Object reponseObj) {
                JSONObject jsonObject = JSONObject.parseObject(reponseObj.toString());
                Loader.stopLoading();
                // The server reports whether a pay password exists; only then is pwdDialog
                // created, which showPwdPopWindow needs because it configures pwdDialog rather
                // than creating it.
                boolean data = jsonObject.getBoolean("data");
                if (data) {
                    pwdDialog = new Dialog(context);
                    showPwdPopWindow();
                } else {
                    // Without a password the user is offered SetPayPwdActivity; cancelling does
                    // nothing and no payment is started.
                    new DialogBuilder(activity)
                            .title("提示")
                            .message("支付需要使用余额,请先设置支付密码")
                            .sureText("去设置")
                            .cancelText("取消")
                            .setSureOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, SetPayPwdActivity.class);
                                    intent.putExtra("isSet", false);
                                    startActivity(intent);
                                }
                            })
                            .setCancelOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .setCancelable(false)
                            .build().show();
                }
            }

            @Override
            public void onFailure(Object reponseObj) {
                // Failures are cast to OkHttpException and its message is shown to the user.
                OkHttpException e = (OkHttpException) reponseObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object result) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    /**
     * 生成订单
     */
    private void orderPrice() {
        // Finds the applied coupon the same way calculationPrice does: the first flagged entry.
        JSONObject couponData = null;
        if (discountDatas != null) {
            for (int i = 0; i < discountDatas.size(); i++) {
                if (discountDatas.getJSONObject(i).getBoolean("isSelect")) {
                    couponData = discountDatas.getJSONObject(i);
                    break;
                }
            }
        }
        RequestParams params = new RequestParams();
        params.put("priceId", data.getString("id"));
        // An empty couponId is sent when no coupon is selected, so the key is always present in
        // the request.
        if (couponData != null)
            params.put("couponId", couponData.getString("id"));
        else
            params.put("couponId", "");
        RequestCenter.orderPrice(new DisposeDataListener() {
            @Override
            public void onSuccess(Object reponseObj) {
                JSONObject jsonObject = JSONObject.parseObject(reponseObj.toString());
                orderData = jsonObject.getJSONObject("data");
                // A response without data counts as a failed order, and the payment popup is not
                // shown.
                if (orderData == null) {
                    ToastUtil.showToast(context, "订单生成失败");
                    Loader.stopLoading();
                    return;
                }
                Loader.stopLoading();
                // Closes any password dialog left from an earlier attempt before the new order's
                // popup appears.
                if (pwdDialog != null)
                    pwdDialog.cancel();
                showPayPopWindow();
            }

            @Override
            public void onFailure(Object reponseObj) {
                OkHttpException e = (OkHttpException) reponseObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object result) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, params);
    }

    /**
     * 弹出选择支付方式窗口
     */
    private void showPayPopWindow() {
        // Clearing rootView forces a fresh inflate each time, so the popup reflects the current
        // order amount and balance; payWay is cleared so no method starts selected.
        rootView = null;
        payWay = "";
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.pop_pay, null);
            //关闭支付选择支付方式
            rootView.findViewById(R.id.pop_pay_close).setOnClickListener(this);
            //DJ券图片
            pop_pay_dj_image = (ImageView) rootView.findViewById(R.id.pop_pay_dj_image);
            //余额图片
            pop_pay_balance_image = (ImageView) rootView.findViewById(R.id.pop_pay_balance_image);
            //支付宝图片
            pop_pay_ali_image = (ImageView) rootView.findViewById(R.id.pop_pay_ali_image);
            //微信图片
            pop_pay_wechat_image = (ImageView) rootView.findViewById(R.id.pop_pay_wechat_image);
            final TextView pay_pay_balance_text = (TextView) rootView.findViewById(R.id.pop_pay_balance_text);
            ((TextView) rootView.findViewById(R.id.pop_pay_dj_text)).setTextColor(getResources().getColor(R.color.color_999999));
            //选择余额
            RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.pop_pay_balance_layout);
            layout.setOnClickListener(this);
            //选择支付宝
            rootView.findViewById(R.id.pop_pay_ali_layout).setOnClickListener(this);
            //选择微信
            rootView.findViewById(R.id.pop_pay_wechat_layout).setOnClickListener(this);
            TextView pop_pay_btn = (TextView) rootView.findViewById(R.id.pop_pay_btn);
            pop_pay_btn.setOnClickListener(this);
            // payCash is the server's amount in cents after any coupon; 2392 becomes 23.92.
            int payCash = orderData.getInteger("payCash");
            double v = payCash * 0.01;
            pop_pay_btn.setText("支付￥" + df.format(v));
            // The wallet row is disabled when the order exceeds the balance, e.g. 23.92 against
            // 15.0; an amount equal to the balance stays payable.
            if (v > balance) {
                layout.setEnabled(false);
                pay_pay_balance_text.setTextColor(getResources().getColor(R.color.color_999999));
                pay_pay_balance_text.setText("余额" + df.format(balance) + " (余额不足)");
            } else {
                layout.setEnabled(true);
                pay_pay_balance_text.setTextColor(getResources().getColor(R.color.color_202020));
                pay_pay_balance_text.setText("余额支付 (￥" + df.format(balance) + ")");
            }
        }
        // The popup reference is kept so it can be dismissed and so dispatchTouchEvent can check
        // it.
        popupWindow = new PopWindowUtil(this, rootView).show();
    }

    /**
     * 弹出密码窗口
     */
    private void showPwdPopWindow() {
        // A new view is inflated on each call, so the password field starts empty for every
        // attempt.
        LayoutInflater inflater = LayoutInflater.from(activity);
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.pop_pwd, null);
        v.findViewById(R.id.pop_pwd_close).setOnClickListener(this);
        pop_pwd_psd = (PayPsdInputView) v.findViewById(R.id.pop_pwd_psd);
        ((TextView) v.findViewById(R.id.pop_pwd_btn)).setOnClickListener(this);
        v.findViewById(R.id.pop_pwd_forget).setOnClickListener(this);
        pwdDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0)); // 背景透明
        pwdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key and outside taps cannot close it; only the close button, a successful
        // wallet payment or a new order's success do.
        pwdDialog.setCancelable(false);
        pwdDialog.setCanceledOnTouchOutside(false);
        // Anchored at the bottom and widened to the full display width after show, as the coupon
        // dialog is.
        pwdDialog.getWindow().setGravity(Gravity.BOTTOM);
        pwdDialog.show();
        // 让Dialog宽度充满屏幕
        WindowManager.LayoutParams p = pwdDialog.getWindow().getAttributes();
        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        p.width = (int) (d.getWidth() * 1); // 宽度设置为屏幕
        pwdDialog.getWindow().setAttributes(p); // 设置生效
        pwdDialog.getWindow().setContentView(v);
    }

    /**
     * 支付
     *
     * @param pwd 支付密码
     */
    private void pay(String pwd) {
        RequestParams params = new RequestParams();
        // orderData must already hold the order created by orderPrice; its id ties the payment to
        // that order.
        params.put("memberOrderId", orderData.getString("id"));
        params.put("payWay", payWay);
        params.put("password", pwd);
        RequestCenter.pay(new DisposeDataListener() {
            @Override
            public void onSuccess(Object reponseObj) {
                JSONObject jsonObject = JSONObject.parseObject(reponseObj.toString());
                // Alipay and WeChat receive the server's data string to start payment in their
                // apps, while the wallet path is complete once the server succeeds.
                if (payWay.equals("AliPay")) {
                    aliPay(jsonObject.getString("data"));
                } else if (payWay.equals("WxPay")) {
                    wechat(jsonObject.getString("data"));
                } else if (payWay.equals("WalletPay")) {
                    if (pwdDialog != null)
                        pwdDialog.dismiss();
                    ToastUtil.showToast(context, "支付成功");
                    Intent intent = new Intent();
                    // PAY_CODE tells the calling screen the membership was paid before this screen
                    // closes.
                    setResult(DataConstants.PAY_CODE, intent);
                    finish();
                }
                // The loader stops after the hand-off; for Alipay and WeChat the final outcome
                // arrives later through their callbacks.
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reponseObj) {
                OkHttpException e = (OkHttpException) reponseObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object result) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, params);
    }

    private void aliPay(String data) {
        // Success sets the same result and finishes; dealing, error and cancel only show a toast
        // and leave the screen open for another try.
        new Alipay(this, data, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                ToastUtil.showToast(context, "支付成功");
                Intent intent = new Intent();
                setResult(DataConstants.PAY_CODE, intent);
                finish();
            }

            @Override
            public void onDealing() {
                ToastUtil.showToast(context, "支付处理中");
            }

            @Override
            public void onError(int error_code) {
                // Codes 1 to 3 get messages for a result parse error, a payment-code failure and a
                // network error; any other code gets a generic error.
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
        }).doPay();
    }

    /**
     * 微信支付
     */
    private void wechat(String data) {
        // Initialises the WeChat helper with an app id on every call, before its instance is
        // taken.
        WXPay.init(getApplicationContext(), "YOUR_WECHAT_APP_ID");
        WXPay.getInstance().doPay(data, new WXPay.WXPayResultCallBack() {

            @Override
            public void onSuccess() {
                ToastUtil.showToast(context, "支付成功");
                Intent intent = new Intent();
                setResult(DataConstants.PAY_CODE, intent);
                finish();
            }

            @Override
            public void onError(int error_code) {
                // Only codes 1 to 3 show a message; any other code produces no feedback.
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
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the payment popup is showing, touches aimed at the activity's own window are not
        // dispatched, so the order screen beneath cannot be tapped; the popup still handles its
        // own touches.
        if (popupWindow != null && popupWindow.isShowing())
            return false;
        return super.dispatchTouchEvent(ev);
    }
}
