/*
 * Shows a date order built from the JSON passed in the "data" intent extra, creates it on the
 * server and takes the user through paying for it. On start, a loader stays up while the gift
 * image (only if the order has a gift) and then the wallet balance are fetched; getWealthCash
 * always ends that loading. The bottom button either creates the order (trystReleaseOrder) or
 * opens the payment popup, depending on isConfirm. Choosing a pay method sets payWay, and
 * trystThirdPay sends it to the server. Wallet pay first checks that a pay password exists and
 * asks for it in a dialog, while Alipay and WeChat hand the server's reply to their SDKs.
 */
package pub.benxian.app.view.activity;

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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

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

public class TrystOrderActivity extends BaseActivity implements
        View.OnClickListener, BenXianDialogs.OnBenXianDialogListener {

    private NavigationWitColorView tryst_order_bar;
    /**
     * Receives the success dialog's cancel callback through onClickDiagCancel, which is why this
     * activity registers itself as its listener.
     */
    private BenXianDialogs benXianDialogs;
    /**
     * Success dialog shared by every paid-or-free path; it is created fresh each time just before
     * showToastDialog, and onClickDiagCancel cancels it and closes the screen.
     */
    private Dialog dialog;

    private TextView tryst_order_no_gift_layout;
    private RelativeLayout tryst_order_have_gift_layout;
    private ImageView tryst_order_have_gift_img;
    private TextView tryst_order_have_gift_name;
    private TextView tryst_order_tryst_number;
    private TextView tryst_order_gift_buy_number;
    private TextView tryst_order_gift_price;
    private TextView tryst_order_total_price_tv;
    private TextView tryst_order_deposit;
    private TextView tryst_order_btn;

    /**
     * Order fields from the intent; money values are integers in hundredths, e.g. totalCost 1250
     * displays as 12.5.
     */
    private JSONObject data;
    /**
     * Wallet cash in the same hundredths unit as totalCost; set by getWealthCash and compared with
     * totalCost when the payment popup is built.
     */
    private int balance;
    /**
     * True when the order already exists on the server, so the button skips creation and goes
     * straight to payment; it is also flipped to true once trystReleaseOrder succeeds.
     */
    private boolean isConfirm = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The loader shown here is stopped only by the getWealthCash or getBaseGift callbacks, so
        // initView must always end up calling one of them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tryst_order);
        Loader.showLoading(context,getApplication());
        initView();
    }
    private void initView() {
        // Every later read of the order goes through this object, so a missing "data" extra leaves
        // it null and the screen cannot render.
        data = JSONObject.parseObject(getIntent().getStringExtra("data"));
        isConfirm = getIntent().getBooleanExtra("isConfirm",false);
        tryst_order_bar = (NavigationWitColorView) findViewById(R.id.tryst_order_bar);
        tryst_order_bar.setTitle("约会订单");
        tryst_order_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {finish();}
            @Override
            public void onRightClick() {}
        });
        benXianDialogs = new BenXianDialogs();
        benXianDialogs.setOnBenXianDialogListener(this);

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
        tryst_order_btn.setOnClickListener(this);

        // The same button serves both steps; its label tells the user whether a click creates the
        // order or pays for it.
        if(isConfirm)tryst_order_btn.setText("支付订单");
        else tryst_order_btn.setText("确认订单");
        //设置总价和押金
        tryst_order_total_price_tv.setText("￥" + df.format(data.getInteger("totalCost") * 0.01));
        // The total and deposit amounts are integers multiplied by 0.01, and the deposit is per
        // person times the head count. For example, trystDeposit 500 with trystNumber 3 gives 1500
        // in integer math, which is then scaled to 15.0.
        tryst_order_deposit.setText("￥" + df.format(data.getInteger("trystDeposit") * data.getInteger("trystNumber") * 0.01));
        // An empty giftName selects the no-gift layout and skips the gift lookup; the gift branch
        // fetches the image first and then the balance, so the loader stops in getWealthCash
        // either way.
        if (StringUtils.isEmpty(data.getString("giftName"))){
            tryst_order_no_gift_layout.setVisibility(View.VISIBLE);
            tryst_order_have_gift_layout.setVisibility(View.GONE);
            getWealthCash();
        }else{
            tryst_order_no_gift_layout.setVisibility(View.GONE);
            tryst_order_have_gift_layout.setVisibility(View.VISIBLE);
            tryst_order_have_gift_name.setText(data.getString("giftName") + "  x" + data.getString("giftNumber"));
            tryst_order_tryst_number.setText("约会人数          " + data.getString("trystNumber"));
            tryst_order_gift_buy_number.setText("实际购买          " + data.getString("giftBuyNumber"));
            tryst_order_gift_price.setText("￥" + df.format(data.getInteger("giftCost") * 0.01));
            getBaseGift();
        }
    }
    /**
     * Image URL of the gift whose name matches giftName; if no entry matches, it keeps its
     * previous value, which is null on first use.
     */
    private String giftImg;
    /**
     * Loads the gift catalogue and matches entries by exact name against the order's giftName,
     * stopping at the first hit. It chains into getWealthCash so the two requests run one after
     * the other. A failure closes the screen, because the gift view cannot be completed.
     */
    private void getBaseGift(){
        RequestCenter.getBaseGift(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONArray array = JSONObject.parseObject(responseObj.toString()).getJSONArray("data");
                for (int i = 0 ; i < array.size() ; i++){
                    String name = array.getJSONObject(i).getString("name");
                    if (name.equals(data.getString("giftName"))){
                        giftImg = array.getJSONObject(i).getString("image");
                        break;
                    }
                }
                Glide.with(context).load(giftImg).into(tryst_order_have_gift_img);
                // Called only after the image lookup, so the balance request is never issued twice
                // on the gift path.
                getWealthCash();
            }
            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException error = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,error.getEmsg().toString());
                Loader.stopLoading();
                finish();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);}
        });
    }
    /**
     * Fetches the wallet cash into balance and ends the start-up loading. A failed request still
     * stops the loader but leaves balance 0, so any order with a positive total will show wallet
     * pay as insufficient.
     */
    private void getWealthCash(){
        RequestCenter.getWealthCash(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString()).getJSONObject("data");
                int cash = object.getInteger("cash");
                balance = cash;
                Loader.stopLoading();
            }
            @Override
            public void onFailure(Object reasonObj) {
                balance = 0;
                ToastUtil.showToast(context,"获取余额错误");
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One handler serves the main button, the payment popup and the password dialog, because
        // all of their views register this activity as the click listener.
        switch (v.getId()){
            case R.id.tryst_order_btn:
                if (isConfirm){
                    showPayPopWindow();
                }else{
                    // Order creation shows the loader here; trystReleaseOrder's callbacks stop it.
                    Loader.showLoading(context,getApplication());
                    trystReleaseOrder();
                }
                break;
            case R.id.pop_pay_dj_layout ://大奖支付
                // Each method case sets one check image to selected and the other three to
                // unselected, keeping a single visible choice that matches payWay.
                pop_pay_dj_image.setImageResource(R.mipmap.coupon_select);
                pop_pay_balance_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_ali_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_wechat_image.setImageResource(R.mipmap.coupon_no_select);
                // payWay strings are sent unchanged as the server's payWay parameter and also
                // steer the branches in trystThirdPay.
                payWay = "GiftPay";
                break;
            case R.id.pop_pay_balance_layout ://余额支付
                pop_pay_dj_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_balance_image.setImageResource(R.mipmap.coupon_select);
                pop_pay_ali_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_wechat_image.setImageResource(R.mipmap.coupon_no_select);
                payWay = "WalletPay";
                break;
            case R.id.pop_pay_ali_layout ://支付宝支付
                pop_pay_dj_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_balance_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_ali_image.setImageResource(R.mipmap.coupon_select);
                pop_pay_wechat_image.setImageResource(R.mipmap.coupon_no_select);
                payWay = "AliPay";
                break;
            case R.id.pop_pay_wechat_layout ://微信支付
                pop_pay_dj_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_balance_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_ali_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_wechat_image.setImageResource(R.mipmap.coupon_select);
                payWay = "WxPay";
                break;
            case R.id.pop_pay_close : //取消支付
                // Clearing payWay on close forces a fresh choice the next time the popup is
                // opened.
                if (popupWindow != null ) popupWindow.dismiss();
                payWay = "";
                break;
            case R.id.pop_pay_btn :  //支付
                // With no method chosen the popup stays open and nothing is sent.
                if (StringUtils.isEmpty(payWay)){
                    ToastUtil.showToast(context,"选择支付方式");
                    return;
                }
                popupWindow.dismiss();
                Loader.showLoading(context,getApplication());
                // Only wallet pay needs a password, so it first checks that one is set; the other
                // methods pay right away with an empty password.
                if (payWay.equals("WalletPay")) getIsSetPayPwd();
                else trystThirdPay("");
                break;
            case R.id.pop_pwd_close ://关闭密码框
                pwdDialog.cancel();
                break;
            case R.id.pop_pwd_forget :
                startActivity(new Intent(context, SetPayPwdActivity.class).putExtra("isSet",true));
                break;
            case R.id.pop_pwd_btn:
                // The password view must hold six characters; shorter input keeps the dialog open
                // without a request.
                if (pop_pwd_psd.getText().length() < 6){
                    ToastUtil.showToast(context,"密码长度为6位");
                    return;
                }
                Loader.showLoading(context,getApplication());
                hintKeyBoard();
                // The entered digits are hashed twice with getMD5, and the result is the
                // walletPassword sent to trystPay.
                String password = BenXianUitls.getMD5(BenXianUitls.getMD5(pop_pwd_psd.getText().toString()));
                trystThirdPay(password);
                break;
            default:
                break;
        }
    }
    /**
     * Copies the order fields into a JSON body for order creation. The server key tid takes the
     * trystId value, and giftDeductNumber is always sent as 0.
     */
    private void trystReleaseOrder(){
        JSONObject object = new JSONObject();
        object.put("giftBuyNumber",data.getInteger("giftBuyNumber"));
        object.put("giftCost",data.getInteger("giftCost"));
        object.put("giftDeductNumber",0);
        object.put("giftId",data.getString("giftId"));
        object.put("giftName",data.getString("giftName"));
        object.put("giftNumber",data.getInteger("giftNumber"));
        object.put("giftPrice",data.getInteger("giftPrice"));
        object.put("tid",data.getString("trystId"));
        object.put("totalCost",data.getInteger("totalCost"));
        object.put("trystDeposit",data.getInteger("trystDeposit"));
        object.put("trystNumber",data.getInteger("trystNumber"));
        String json = JSON.toJSONString(object);

        RequestCenter.trystReleaseOrder(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                DataConstants.isRefreshOrder = true;
                // A free order, with totalCost 0, needs no payment step and goes straight to the
                // success dialog. Otherwise the screen switches to confirm mode so a later click
                // pays for this order instead of creating it again.
                if (data.getInteger("totalCost") == 0 ) {
                    dialog = new Dialog(context);
                    benXianDialogs.showToastDialog(activity,dialog,R.mipmap.dialog_pay);
                }else{
                    isConfirm = true;
                    tryst_order_btn.setText("支付订单");
                    showPayPopWindow();
                }
            }
            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException error = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,error.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },json);
    }
    private ImageView pop_pay_dj_image;
    private ImageView pop_pay_balance_image;
    private ImageView pop_pay_ali_image;
    private ImageView pop_pay_wechat_image;
    private PopupWindow popupWindow;
    private View rootView;
    /**
     * Selected pay method, or empty or null when none is chosen; it is read by the pay button and
     * by trystThirdPay's result handling.
     */
    private String payWay;
    /**
     * Inflates a new popup view on every call, so the check images all start unselected and the
     * amount and balance text reflect the current balance.
     */
    private void showPayPopWindow(){
        payWay = "";
        rootView = null;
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
            pop_pay_dj_text.setTextColor(getResources().getColor(R.color.color_999999));
            RelativeLayout pop_pay_balance_layout = (RelativeLayout) rootView.findViewById(R.id.pop_pay_balance_layout);
            pop_pay_balance_layout.setOnClickListener(this);
            RelativeLayout pop_pay_ali_layout = (RelativeLayout) rootView.findViewById(R.id.pop_pay_ali_layout);
            pop_pay_ali_layout.setOnClickListener(this);
            RelativeLayout pop_pay_wechat_layout = (RelativeLayout) rootView.findViewById(R.id.pop_pay_wechat_layout);
            pop_pay_wechat_layout.setOnClickListener(this);
            TextView pop_pay_btn = (TextView) rootView.findViewById(R.id.pop_pay_btn);
            pop_pay_btn.setOnClickListener(this);

            pop_pay_btn.setText("支付￥" + df.format(data.getInteger("totalCost") * 0.01));
            // Wallet pay is disabled only when the total exceeds the balance, so an exact balance
            // is allowed. For example, totalCost 3000 with balance 2500 disables it and shows 25.0
            // as insufficient.
            if (data.getInteger("totalCost") > balance){
                pop_pay_balance_layout.setEnabled(false);
                pop_pay_balance_text.setTextColor(getResources().getColor(R.color.color_999999));
                pop_pay_balance_text.setText("余额" + df.format(balance * 0.01) + " (余额不足)");
            }else{
                pop_pay_balance_layout.setEnabled(true);
                pop_pay_balance_text.setTextColor(getResources().getColor(R.color.color_202020));
                pop_pay_balance_text.setText("余额支付 (￥" + df.format(balance * 0.01) + ")");
            }
        }
        popupWindow = new PopWindowUtil(this, rootView)
                .show();
    }

    /**
     * Asks the server whether a pay password exists. If one does, it creates pwdDialog, which must
     * exist before showPwdPopWindow configures it. If not, it offers to open SetPayPwdActivity in
     * set mode, and the cancel button only closes the prompt.
     */
    private void getIsSetPayPwd(){
        RequestCenter.getIsSetPayPwd(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                if (object.getBoolean("data")) {
                    pwdDialog = new Dialog(context);
                    showPwdPopWindow();
                }else{
                    new DialogBuilder(activity)
                            .title("提示")
                            .message("支付需要使用余额,请先设置支付密码")
                            .sureText("去设置")
                            .cancelText("取消")
                            .setSureOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(context,SetPayPwdActivity.class).putExtra("isSet",false));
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
                OkHttpException error = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,error.getEmsg().toString());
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
     * Created in getIsSetPayPwd, shown by showPwdPopWindow, and cancelled by the close button or
     * after a successful non-Alipay, non-WeChat payment.
     */
    private Dialog pwdDialog;
    /**
     * Read by the pop_pwd_btn case to check length and hash the entry.
     */
    private PayPsdInputView pop_pwd_psd;
    private void showPwdPopWindow(){
        View rootView = LayoutInflater.from(activity).inflate(R.layout.pop_pwd, null);
        ImageView pop_pwd_close = (ImageView) rootView.findViewById(R.id.pop_pwd_close);
        pop_pwd_close.setOnClickListener(this);
        pop_pwd_psd = (PayPsdInputView) rootView.findViewById(R.id.pop_pwd_psd);
        TextView pop_pwd_btn = (TextView) rootView.findViewById(R.id.pop_pwd_btn);
        pop_pwd_btn.setOnClickListener(this);
        View pop_pwd_forget = rootView.findViewById(R.id.pop_pwd_forget);
        pop_pwd_forget.setOnClickListener(this);

        pwdDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The no-title feature is requested before the dialog is shown and before its content is
        // set, as Android requires.
        pwdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);        //取消掉标题ActionBar
        pwdDialog.setCancelable(false);        //外面点击窗口其他地方不消失
        pwdDialog.setCanceledOnTouchOutside(false);
        pwdDialog.getWindow().setGravity(Gravity.BOTTOM);
        pwdDialog.show();
        //使对话框的宽度可以铺满屏幕
        Display d = activity.getWindowManager().getDefaultDisplay();
        // Width is set only after show() so that the window attributes exist, and it is stretched
        // to the full display width (factor 1).
        WindowManager.LayoutParams p = pwdDialog.getWindow().getAttributes();
        p.width = (int) (d.getWidth() * 1);
        pwdDialog.getWindow().setAttributes(p);
        pwdDialog.getWindow().setContentView(rootView);
    }

    /**
     * Sends one pay request for every method, with payCash as totalCost in hundredths. For Alipay
     * and WeChat, the reply's data string is passed to the matching SDK. Any other method is
     * treated as finished on the server, so the password dialog is closed and success is shown.
     */
    private void trystThirdPay(String password){
        RequestParams params = new RequestParams();
        params.put("trystId",data.getString("trystId"));
        params.put("payCash",data.getString("totalCost"));
        params.put("payWay",payWay);
        params.put("walletPassword",password);

        RequestCenter.trystPay(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                if (payWay.equals("AliPay")) {
                    Loader.stopLoading();
                    aliPay(object.getString("data"));
                }else if (payWay.equals("WxPay")){
                    Loader.stopLoading();
                    wechat(object.getString("data"));
                }else {
                    // This branch assumes the password dialog was created, which the wallet path
                    // guarantees.
                    pwdDialog.cancel();
                    Loader.stopLoading();
                    // Marks orders for refresh through the shared DataConstants flag before the
                    // success dialog appears; the free-order, Alipay and WeChat success paths set
                    // the same flag.
                    DataConstants.isRefreshOrder = true;
                    dialog = new Dialog(context);
                    benXianDialogs.showToastDialog(activity, dialog, R.mipmap.dialog_pay);
                }
            }
            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException error = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,error.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },params);
    }

    /**
     * Starts Alipay with the server's order string. Success shows the same dialog as wallet pay,
     * while the pending, error and cancel callbacks only show a toast and leave the screen open
     * for another attempt.
     */
    private void aliPay(String order) {
        new Alipay(this, order, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                Loader.stopLoading();
                DataConstants.isRefreshOrder = true;
                dialog = new Dialog(context);
                benXianDialogs.showToastDialog(activity,dialog,R.mipmap.dialog_pay);
            }
            @Override
            public void onDealing() { ToastUtil.showToast(context,"支付处理中"); }
            @Override
            public void onError(int error_code) {
                // Error codes 1 to 3 get the specific messages below; any other code gets the
                // generic one.
                switch (error_code) {
                    case 1:
                        ToastUtil.showToast(context,"支付失败:支付结果解析错误");
                        break;
                    case 2:
                        ToastUtil.showToast(context,"支付错误:支付码支付失败");
                        break;
                    case 3:
                        ToastUtil.showToast(context,"支付失败:网络连接错误");
                        break;
                    default:
                        ToastUtil.showToast(context,"支付错误");
                        break;
                }
            }
            @Override
            public void onCancel() {
                ToastUtil.showToast(context,"支付取消");
            }
        }).doPay();
    }
    private void wechat(String order){
        // init runs before getInstance on every payment, so the instance used below has been set
        // up first.
        WXPay.init(getApplicationContext(), "YOUR_WECHAT_APP_ID");
        WXPay.getInstance().doPay(order, new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                Loader.stopLoading();
                DataConstants.isRefreshOrder = true;
                dialog = new Dialog(context);
                benXianDialogs.showToastDialog(activity,dialog,R.mipmap.dialog_pay);
            }

            @Override
            public void onError(int error_code) {
                // Codes other than 1 to 3 fall through with no message.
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
                ToastUtil.showToast(context,"支付取消");
            }
        });
    }

    @Override
    public void onClickDiagCancel() {
        dialog.cancel();
        finish();
    }

}
