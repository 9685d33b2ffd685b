/*
 * Shows one membership order fetched by the order ID from the launching intent, and lets the user
 * cancel it or pay for it while it is still pending. onCreate shows a loader and wires the views,
 * then getBillMemberInfo fetches the order; a pending order first fetches the wallet balance, and
 * only then does showSuccessView render the prices and status and close the loader. Cancelling
 * goes through a two-button confirmation into cancelMemberOrder. Paying opens a method-picker
 * popup whose choice is kept in payWay; wallet and gift payments first check for a payment
 * password and ask for it, while Alipay and WeChat call pay with an empty password and hand the
 * returned data to the SDK. Every successful change sets DataConstants.isRefreshBill and fetches
 * the order again so the screen shows the new status.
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

import com.alibaba.fastjson.JSONObject;

import java.text.DecimalFormat;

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
 * 显示VIP订单详情界面
 */

public class BillMemberActivity extends BaseActivity implements View.OnClickListener, BenXianDialogs.TowBtnDialogListener {

    private NavigationWitColorView bill_member_bar;//标题栏View
    private LinearLayout bill_member_details_layout;//订单详情layout
    private RelativeLayout bill_member_btn_layout;//订单取消和支付layout
    private TextView bill_member_statu;//订单当前状态TextView
    private TextView bill_member_name;//会员名称TextView
    private TextView bill_member_day;//会员天数TextView
    private TextView bill_member_price;//会员价格TextView
    private TextView bill_member_discount_price;//会员优惠价格TextView
    private TextView bill_member_actual_price;//会员实际价格TextView
    private TextView bill_member_order;//订单号TextView
    private TextView bill_member_type;//订单类型TextView
    private TextView bill_member_pay_time;//支付时间TextView
    private TextView bill_member_pay_type;//支付方式TextView

    /**
     * Sent with the detail, cancel and pay requests; read once from the intent in initView and
     * never changed afterwards.
     */
    private String orderId;//会员订单ID
    /**
     * Shown as is in the order type row, and only when the order status is 1.
     */
    private String billTypeDesc;//订单类型(直接显示)
    /**
     * Amount in hundredths of a yuan, taken from the last detail response; showSuccessView must
     * run before the pay popup uses it for the button text and the balance check.
     */
    private int payCash;//支付金额
    /**
     * Last detail object from the server. showSuccessView reads every field from it, so it must be
     * set before that method runs.
     */
    private JSONObject data;

    /**
     * A new Dialog is created on each tap of the cancel button, before the confirmation is shown,
     * so onClickCancel and onClickSure always find it set.
     */
    private Dialog dialog;//弹出的取消弹出框
    private BenXianDialogs benXianDialogs;//取消对话框

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_member);
        // The loader stays up until showSuccessView renders the order or a failure or token
        // callback stops it.
        Loader.showLoading(context,getApplication());
        initView();
    }

    private void initView() {
        //获取订单id
        orderId = getIntent().getStringExtra("orderId");
        //获取当前订单类型
        billTypeDesc = getIntent().getStringExtra("billTypeDesc");

        // Registering the activity as listener routes the confirmation's buttons to onClickCancel
        // and onClickSure further down.
        benXianDialogs = new BenXianDialogs();
        benXianDialogs.setTowBtnDialogListener(this);

        bill_member_bar = (NavigationWitColorView) findViewById(R.id.bill_member_bar);
        //设置标题栏
        bill_member_bar.setTitle("订单详情");
        // Only back does something here; the right button's callback is empty.
        bill_member_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                BillMemberActivity.this.finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        //订单详情Layout
        bill_member_details_layout = (LinearLayout) findViewById(R.id.bill_member_details_layout);

        //订单按钮
        bill_member_btn_layout = (RelativeLayout) findViewById(R.id.bill_member_btn_layout);
        //订单当前状态
        bill_member_statu = (TextView) findViewById(R.id.bill_member_statu);
        //会员名称
        bill_member_name = (TextView) findViewById(R.id.bill_member_name);
        ///会员天数
        bill_member_day = (TextView) findViewById(R.id.bill_member_day);
        //会员价格
        bill_member_price = (TextView) findViewById(R.id.bill_member_price);
        //会员优惠价格
        bill_member_discount_price = (TextView) findViewById(R.id.bill_member_discount_price);
        //会员实际价格
        bill_member_actual_price = (TextView) findViewById(R.id.bill_member_actual_price);
        //订单号
        bill_member_order = (TextView) findViewById(R.id.bill_member_order);
        //订单类型
        bill_member_type = (TextView) findViewById(R.id.bill_member_type);
        //支付时间
        bill_member_pay_time = (TextView) findViewById(R.id.bill_member_pay_time);
        //支付方式
        bill_member_pay_type = (TextView) findViewById(R.id.bill_member_pay_type);

        // Both buttons go to onClick, which also serves the views in the pay popup and the
        // password dialog, because they register this same listener.
        findViewById(R.id.bill_member_cancel).setOnClickListener(this);
        findViewById(R.id.bill_member_pay).setOnClickListener(this);

        //获取VIP订单详情
        getBillMemberInfo();
    }

    @Override
    public void onClick(View v) {
        // One switch handles the order buttons, the pay popup rows and the password dialog, told
        // apart only by view ID.
        switch (v.getId()) {
            case R.id.bill_member_cancel:
                dialog = new Dialog(context);
                // Confirming reaches onClickSure and cancelling reaches onClickCancel, both
                // through the listener set in initView.
                benXianDialogs.showTowBtnDialog(activity, dialog, "取消订单？","",-1);
                break;
            case R.id.bill_member_pay:
                showPayPopWindow();
                break;
            case R.id.pop_pay_close:
                if (popupWindow!=null){
                    popupWindow.dismiss();
                }
                // The choice is cleared on close. The popup is inflated again on each open, so the
                // user has to pick a method again.
                payWay = "";
                break;
            case R.id.pop_pay_dj_layout:
                // Each method row marks its own image as selected and the other three as not, then
                // stores the code string that pay sends as payWay.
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
            case R.id.pop_pay_btn://支付
                // Without a chosen method nothing is sent and the popup stays open.
                if (StringUtils.isEmpty(payWay)) {
                    ToastUtil.showToast(context, "选择支付方式");
                    return;
                }
                // The popup is closed before any request is made. The loader shown next is stopped
                // by whichever request finishes the flow.
                popupWindow.dismiss();
                Loader.showLoading(context,getApplication());
                // Wallet and gift payments need the payment password, so they go through the
                // password check first; Alipay and WeChat call pay at once with an empty password.
                if (payWay.equals("WalletPay") || payWay.equals("GiftPay")) {//零钱支付,礼物抵扣
                    getIsSetPayPwd();
                } else {
                    pay("");
                }
                break;
            case R.id.pop_pwd_close:
                // Closing the password dialog keeps payWay; a reopened popup clears it, so pay
                // needs a fresh choice.
                pwdDialog.cancel();
                break;
            case R.id.pop_pwd_btn:
                // Anything shorter than six characters, for example five digits, is rejected with
                // a toast and no request is made.
                if (pop_pwd_psd.getText().length() < 6) {
                    ToastUtil.showToast(context, "密码长度为6位");
                    return;
                }
                Loader.showLoading(context,getApplication());
                hintKeyBoard();
                // The typed password goes through getMD5 twice, and only the result is sent as the
                // password parameter.
                pay(BenXianUitls.getMD5(BenXianUitls.getMD5(pop_pwd_psd.getText().toString())));
                break;
            case R.id.pop_pwd_forget:
                // isSet true here, against false from the no-password prompt in getIsSetPayPwd,
                // tells SetPayPwdActivity which case it was opened from.
                startActivity(new Intent(context, SetPayPwdActivity.class).putExtra("isSet", true));
                break;
        }
    }

    /**
     * 获取VIP订单详情
     */
    private void getBillMemberInfo(){
        RequestCenter.getBillMemberInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The parsed data object is kept in the field because showSuccessView and the
                // later price checks read it.
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                data = jsonObject.getJSONObject("data");
                status = data.getInteger("status");
                // A pending order (status 0) may be paid, so the balance is fetched first and the
                // view is drawn only after it returns. Any other status is drawn at once.
                if (status==0){
                    //获取当前用户余额
                    getWealthCash();
                }else {
                    showSuccessView();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // On failure the loader closes but nothing is rendered, so the screen keeps its
                // layout defaults.
                Loader.stopLoading();
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },orderId);
    }

    /**
     * 根据订单详情刷新界面
     */
    private void showSuccessView() {
        // Reads the same status again from data, so this method can be called directly from the
        // balance callback as well.
        status = data.getInteger("status");

        bill_member_name.setText(data.getString("memberName"));//会员名称
        bill_member_day.setText("("+data.getString("memberValidity") + "天)");//会员天数

        // The price is in hundredths: 1990 times 0.01 gives 19.9 before it is formatted with df.
        int memberPrice = data.getInteger("memberPrice");
        //会员价格
        bill_member_price.setText("￥"+df.format(memberPrice*0.01));

        payCash = data.getInteger("payCash");

        // A missing or empty couponCash shows a zero discount. In both branches the actual amount
        // shown is payCash from the server, not the price minus the coupon.
        if (StringUtils.isEmpty(data.getString("couponCash"))){//如果没有使用优惠券
            bill_member_discount_price.setText("-￥0.00");//会员优惠金额
            bill_member_actual_price.setText("￥"+df.format(payCash*0.01));//会员实际金额
        }else {
            int couponCash = data.getInteger("couponCash");
            //会员优惠价格
            bill_member_discount_price.setText("-￥"+df.format(couponCash*0.01));
            //会员实际价格
            bill_member_actual_price.setText("￥"+df.format(payCash*0.01));
        }

        // Only statuses 0, 1 and 2 are handled; any other value leaves the layouts and status text
        // as they were.
        switch (status) {
            case 0://订单处理中
                bill_member_details_layout.setVisibility(View.GONE);
                bill_member_btn_layout.setVisibility(View.VISIBLE);
                bill_member_statu.setVisibility(View.GONE);
                bill_member_statu.setText("订单处理中");
                break;
            case 1://订单已完成
                bill_member_details_layout.setVisibility(View.VISIBLE);
                bill_member_btn_layout.setVisibility(View.GONE);
                bill_member_statu.setVisibility(View.VISIBLE);
                bill_member_statu.setText("订单已完成");

                bill_member_order.setText(data.getString("id"));
                bill_member_type.setText(billTypeDesc);
                bill_member_pay_time.setText(data.getString("payFinishTime"));
                // This local payWay hides the field of the same name and holds the method the
                // server recorded. A code not listed below leaves the row text unchanged.
                String payWay = data.getString("payWay");
                if (StringUtils.isEmpty(payWay)){
                    bill_member_pay_type.setText("---");
                }else {
                    switch (payWay){
                        case "WxPay":
                            bill_member_pay_type.setText("微信支付");
                            break;
                        case "AliPay":
                            bill_member_pay_type.setText("支付宝支付");
                            break;
                        case "WalletPay":
                            bill_member_pay_type.setText("余额支付");
                            break;
                        case "GiftPay":
                            bill_member_pay_type.setText("礼物抵扣");
                            break;
                    }
                }
                break;
            case 2://订单被取消
                bill_member_details_layout.setVisibility(View.GONE);
                bill_member_btn_layout.setVisibility(View.GONE);
                bill_member_statu.setVisibility(View.VISIBLE);
                bill_member_statu.setText("订单已取消");
                break;
        }
        // Every branch of the detail fetch that succeeds ends here, so this is where the loader
        // from onCreate, a cancel or a wallet payment is closed.
        Loader.stopLoading();
    }

    /**
     * In hundredths, like payCash, so the two are compared directly in showPayPopWindow; it stays
     * 0 if the fetch fails.
     */
    private int balance = 0;//用户当前余额
    /**
     * 获取当前用户余额
     */
    private void getWealthCash() {
        RequestCenter.getWealthCash(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {

                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                JSONObject jsonData = jsonObject.getJSONObject("data");
                // getInteger's result is unboxed into an int, so the cash value must be present in
                // the response.
                int cash = jsonData.getInteger("cash");
                balance = cash;

                // Rendering only after the balance arrives means the pay popup never opens for a
                // pending order before balance has been set from the response.
                showSuccessView();
            }

            @Override
            public void onFailure(Object reasonObj) {
                // On failure the balance goes back to 0 and the view is not rendered, so the pay
                // button stays hidden.
                balance = 0;
                Loader.stopLoading();
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    private View rootView;
    /**
     * 显示弹出支付框
     */
    private void showPayPopWindow() {
        // Clearing rootView makes the check below always pass, so each opening inflates a new
        // popup with the selection images at their layout defaults.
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

            // Declared final; it is used only in this method.
            final TextView pop_pay_balance_text = (TextView) rootView.findViewById(R.id.pop_pay_balance_text);
            TextView pop_pay_dj_text = (TextView) rootView.findViewById(R.id.pop_pay_dj_text);
            // The gift row text is greyed and its layout gets no click listener here, so only
            // balance, Alipay and WeChat can be picked in this popup.
            pop_pay_dj_text.setTextColor(getResources().getColor(R.color.color_999999));

            RelativeLayout pop_pay_balance_layout = (RelativeLayout) rootView.findViewById(R.id.pop_pay_balance_layout);
            pop_pay_balance_layout.setOnClickListener(this);

            RelativeLayout pop_pay_ali_layout = (RelativeLayout) rootView.findViewById(R.id.pop_pay_ali_layout);
            pop_pay_ali_layout.setOnClickListener(this);

            RelativeLayout pop_pay_wechat_layout = (RelativeLayout) rootView.findViewById(R.id.pop_pay_wechat_layout);
            pop_pay_wechat_layout.setOnClickListener(this);

            TextView pop_pay_btn = (TextView) rootView.findViewById(R.id.pop_pay_btn);
            pop_pay_btn.setOnClickListener(this);

            // The button shows the amount due, for example payCash 3000 gives 3000 times 0.01, so
            // 30.0 before it is formatted.
            pop_pay_btn.setText("支付￥"+df.format(payCash*0.01));

            // Example: payCash 3000 and balance 2500 disables the balance row and labels it with
            // 25.0; balance 3000 or more keeps it enabled.
            if (payCash>balance){//余额不足
                // A disabled layout delivers no clicks, so WalletPay cannot be chosen when the
                // balance is short.
                pop_pay_balance_layout.setEnabled(false);
                pop_pay_balance_text.setTextColor(getResources().getColor(R.color.color_999999));
                pop_pay_balance_text.setText("余额"+df.format(balance*0.01)+" (余额不足)");
            }else {
                pop_pay_balance_layout.setEnabled(true);
                pop_pay_balance_text.setTextColor(getResources().getColor(R.color.color_202020));
                pop_pay_balance_text.setText("余额支付 (￥"+df.format(balance*0.01)+")");
            }
        }
        // The shown popup is kept so the close and pay handlers in onClick can dismiss it.
        popupWindow = new PopWindowUtil(this, rootView).show();
    }

    /**
     * Null until a method row is tapped and empty after the popup is closed; pay sends it, and its
     * callback uses it to choose between the SDK and the wallet path.
     */
    private String payWay;//支付方式
    private ImageView pop_pay_dj_image;//礼物抵扣
    private ImageView pop_pay_balance_image;//余额
    private ImageView pop_pay_ali_image;//支付宝
    private ImageView pop_pay_wechat_image;//微信
    /**
     * Set only in showPayPopWindow. The pay handler dismisses it without a null check, which is
     * fine because that button only exists inside this popup.
     */
    private PopupWindow popupWindow;//支付弹出框

    @Override
    public void onClickCancel() {
        dialog.cancel();
    }

    @Override
    public void onClickSure(String content, int status) {
        // The confirmation is closed before the loader shows; cancelMemberOrder's callbacks close
        // the loader later.
        dialog.cancel();
        Loader.showLoading(context,getApplication());
        //取消订单
        cancelMemberOrder();
    }

    /**
     * 取消订单
     */
    private void cancelMemberOrder(){
        RequestCenter.cancelMemberOrder(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The shared refresh flag is set on every successful change to the order: here and
                // after the wallet, Alipay and WeChat payments.
                DataConstants.isRefreshBill = true;
                // Fetching again re-renders the screen with the new status and closes the loader
                // shown in onClickSure.
                getBillMemberInfo();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },orderId);
    }

    private int status;//订单当前状态

    /**
     * 获取当前是否设置支付密码
     */
    private void getIsSetPayPwd() {
        RequestCenter.getIsSetPayPwd(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // The loader is closed before either dialog opens, so the user can type a password
                // or answer the prompt.
                Loader.stopLoading();
                // The data field is read as a Boolean; true means a password is already set.
                if (jsonObject.getBoolean("data")) {//已经设置密码则直接弹出输入密码
                    // A new dialog is created for each check, and showPwdPopWindow depends on
                    // pwdDialog being set here first.
                    pwdDialog = new Dialog(context);
                    showPwdPopWindow();
                } else {//没设置则显示没有设置密码的Dialog
                    DialogBuilder dialogBuilder = new DialogBuilder(activity);
                    dialogBuilder.title("提示")
                            .message("支付需要使用余额,请先设置支付密码")
                            .sureText("去设置")
                            .cancelText("取消")
                            .setSureOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // After the password is set the user returns to this screen
                                    // and has to start the payment again; nothing resumes it.
                                    startActivity(new Intent(context, SetPayPwdActivity.class).putExtra("isSet", false));
                                }
                            })
                            .setCancelOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .setCancelable(false)
                            .build()
                            .show();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,e.getEmsg().toString());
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
     * Replaced on every opening of the password dialog. The confirm handler reads its text length
     * and content.
     */
    private PayPsdInputView pop_pwd_psd;
    private Dialog pwdDialog;//支付密码dialog

    /**
     * 显示输入支付密码框
     */
    private void showPwdPopWindow() {
        // Inflated again on each call, so the password field starts empty every time.
        View pwdView = LayoutInflater.from(activity).inflate(R.layout.pop_pwd, null);

        ImageView pop_pwd_close = (ImageView) pwdView.findViewById(R.id.pop_pwd_close);
        pop_pwd_close.setOnClickListener(this);

        pop_pwd_psd = (PayPsdInputView) pwdView.findViewById(R.id.pop_pwd_psd);

        TextView pop_pwd_btn = (TextView) pwdView.findViewById(R.id.pop_pwd_btn);
        pop_pwd_btn.setOnClickListener(this);

        pwdView.findViewById(R.id.pop_pwd_forget).setOnClickListener(this);

        // A transparent background and no title leave only the inflated layout visible; with
        // cancel and outside-touch turned off, only the close button or a finished wallet payment
        // closes it.
        pwdDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        pwdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pwdDialog.setCancelable(false);
        pwdDialog.setCanceledOnTouchOutside(false);
        pwdDialog.getWindow().setGravity(Gravity.BOTTOM);
        pwdDialog.show();
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = pwdDialog.getWindow().getAttributes();
        // The width is the full display width, since it is multiplied by 1, and it is set through
        // the window attributes after show.
        layoutParams.width = defaultDisplay.getWidth() * 1;//设置宽度
        pwdDialog.getWindow().setAttributes(layoutParams);
        pwdDialog.getWindow().setContentView(pwdView);
    }

    /**
     * 支付
     * @param pwd 支付密码(无需密码时为空)
     */
    private void pay(String pwd) {
        RequestParams params = new RequestParams();
        params.put("memberOrderId", orderId);
        params.put("payWay", payWay);
        // Empty for Alipay and WeChat; for wallet and gift it holds the double getMD5 result.
        params.put("password", pwd);
        RequestCenter.pay(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // For the SDK methods the response data is a string handed on unchanged to aliPay
                // or wechat.
                if (payWay.equals("AliPay")) {//支付宝支付
                    Loader.stopLoading();
                    aliPay(jsonObject.getString("data"));
                } else if (payWay.equals("WxPay")) {//微信支付
                    Loader.stopLoading();
                    wechat(jsonObject.getString("data"));
                } else {//余额和礼物支付
                    // For wallet and gift payments the password dialog was opened by
                    // getIsSetPayPwd, so it is closed here once the server accepts the payment.
                    if (pwdDialog != null)
                        pwdDialog.cancel();
                    DataConstants.isRefreshBill = true;
                    // The order is fetched again after 2000 ms while the loader is still showing;
                    // that fetch renders the new status and closes it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getBillMemberInfo();
                        }
                    }, 2 * 1000);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,e.getEmsg().toString());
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
     * 支付宝支付
     * @param info 支付参数
     */
    private void aliPay(String info) {
        // The callbacks only show toasts or schedule a refresh. The loader was already closed in
        // pay before this SDK call.
        Alipay alipay = new Alipay(this, info, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                DataConstants.isRefreshBill = true;
                // Same 2000 ms delayed fetch as for wallet payments, but without a loader, because
                // it was stopped in pay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getBillMemberInfo();
                    }
                }, 2 * 1000);
            }

            @Override
            public void onDealing() {
                ToastUtil.showToast(context, "支付处理中");
            }

            @Override
            public void onError(int error_code) {
                // Error codes 1 to 3 get their own messages; any other code shows the generic
                // error toast.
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

    /**
     * 微信支付
     * @param info 支付参数
     */
    private void wechat(String info) {
        WXPay.init(this.getApplicationContext(), "WX_APP_ID_PLACEHOLDER"); //要在支付前调用
        // Only the success callback refreshes the order. Errors and cancel just show a toast and
        // leave it pending on screen.
        WXPay.getInstance().doPay(info, new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                DataConstants.isRefreshBill = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getBillMemberInfo();
                    }
                }, 2 * 1000);
            }

            @Override
            public void onError(int error_code) {
                // Codes outside 1 to 3 match no case, so no message is shown for them.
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
}
