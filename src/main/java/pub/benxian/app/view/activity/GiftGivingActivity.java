/*
 * Lets the user pick one gift from a catalogue, set a count, and pay to send it to the user whose
 * id comes in the "receiveUid" extra. Each start fetches the catalogue, merges the user's owned
 * counts into every item as "quantityOwned", and resets each item's "selectNum" and "isSelect";
 * the adapter callbacks then edit those fields and the total is recomputed. The send button runs a
 * chain: validate the selection, create an order, fetch the wallet balance, then show a payment
 * popup whose choice is stored in payWay. Wallet payment first checks for a payment password and
 * asks for it in a dialog. A successful payment reloads the catalogue through the same chain.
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

import java.util.Objects;

import pub.benxian.app.R;
import pub.benxian.app.adapter.GiftGivingAdapter;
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
 * 送礼清单
 */

public class GiftGivingActivity extends BaseActivity implements GiftGivingAdapter.OnGiftGivingAdapterListener,View.OnClickListener {

    //标题
    private NavigationWitColorView gift_giving_bar;
    //列表
    private ListView gift_giving_list;
    //价格
    private TextView gift_giving_price;
    /**
     * 列表数据
     */
    private JSONArray datas;
    /**
     * Holds the same JSONArray as datas; every edit to datas is pushed back with setDatas.
     */
    private GiftGivingAdapter adapter;
    /**
     * One of "GiftPay", "WalletPay", "AliPay" or "WxPay", or empty after the popup is closed;
     * giftPay sends it unchanged and branches on it.
     */
    private String payWay;
    private String receiveUid;
    /**
     * Order id from the giftOrder response; giftPay sends it as "giveOrderId".
     */
    private String giftOrderNum;
    /**
     * Count times unit price of the chosen item, in the same integer unit as "price"; it is shown
     * after multiplying by 0.01.
     */
    private int giftSubtotalCash;
    /**
     * selectNum and quantityOwned are copied from the chosen item by cheakData so that
     * showPayPopWindow can tell whether owned gifts cover the count.
     */
    private int selectNum;
    private int quantityOwned;
    /**
     * Wallet cash from getWealthCash, in the same unit as the prices; it is set to 0 when that
     * request fails, which disables wallet payment for any positive subtotal.
     */
    private int balance;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_giving);
        initView();
    }

    /**
     * The list starts on an empty array; real items arrive only through onStart, getBaseGift and
     * creatData.
     */
    private void initView() {
        receiveUid = getIntent().getStringExtra("receiveUid");
        gift_giving_bar = findViewById(R.id.gift_giving_bar);
        gift_giving_bar.setTitle("送礼清单");
        gift_giving_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                GiftGivingActivity.this.finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        gift_giving_list = (ListView) findViewById(R.id.gift_giving_list);
        datas = new JSONArray();
        adapter = new GiftGivingAdapter(datas,context);
        adapter.setOnGiftGivingAdapterListener(this);
        gift_giving_list.setAdapter(adapter);
        gift_giving_price = (TextView) findViewById(R.id.gift_giving_price);
        findViewById(R.id.gift_giving_btn).setOnClickListener(this);
    }

    /**
     * Runs on every return to the screen, including back from the password screen or a payment
     * app, so the catalogue is reloaded and any selection is cleared each time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Loader.showLoading(context, getApplication());
        getBaseGift();
    }

    /**
     * 获取礼物清单
     */
    private void getBaseGift() {
        // The loading indicator shown by the caller stays up through getGiftList until creatData
        // or an error path stops it.
        RequestCenter.getBaseGift(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // Replaces datas with the fresh array; the adapter keeps the old one until
                // creatData calls setDatas.
                datas = jsonObject.getJSONArray("data");
                // A missing or empty catalogue closes the screen.
                if (datas != null && datas.size() != 0) {
                    getGiftList();
                } else {
                    Loader.stopLoading();
                    ToastUtil.showToast(context,"礼物暂不可用");
                    finish();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // The failure object is cast to OkHttpException and its message is shown before
                // the screen closes.
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,e.getEmsg().toString());
                Loader.stopLoading();
                finish();
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    /**
     * 获取已拥有清单
     */
    private void getGiftList() {
        // A failure here does not block the screen: creatData(null) marks every gift as not owned.
        RequestCenter.getGiftList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // The owned counts sit under data.gifts, each entry pairing "giftId" with
                // "giftTotal".
                JSONArray gifts = jsonObject.getJSONObject("data").getJSONArray("gifts");
                creatData(gifts);
            }

            @Override
            public void onFailure(Object reasonObj) {
                creatData(null);
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    /**
     * 处理列表数据
     * @param gifts 已拥有清单
     */
    private void creatData(JSONArray gifts) {
        // Example: catalogue ids 1, 2, 3 and gifts [{giftId 2, giftTotal 5}] give quantityOwned 0,
        // 5, 0. For each item the inner loop stops at the first gift with the same id, and if none
        // matches, the last inner pass writes 0. With an empty gifts array the inner loop never
        // runs and quantityOwned stays unset, which is why cheakData checks it with
        // StringUtils.isEmpty before reading it.
        if (gifts == null) {
            for (int i = 0; i < datas.size(); i++) {
                datas.getJSONObject(i).put("quantityOwned",0);
            }
        } else {
            for (int i = 0; i < datas.size(); i++) {
                JSONObject jsonObject = datas.getJSONObject(i);
                for (int j = 0; j < gifts.size(); j++) {
                    JSONObject gift = gifts.getJSONObject(j);
                    // Objects.equals compares the two Integer values and also accepts a null on
                    // either side.
                    if (Objects.equals(jsonObject.getInteger("id"), gift.getInteger("giftId"))){
                        if (StringUtils.isEmpty(gift.getString("giftTotal"))) {
                            datas.getJSONObject(i).put("quantityOwned",0);
                            break;
                        } else {
                            datas.getJSONObject(i).put("quantityOwned",gift.getInteger("giftTotal"));
                            break;
                        }
                    } else if (j == gifts.size() -1) {
                        datas.getJSONObject(i).put("quantityOwned",0);
                    }
                }
            }
        }

        // Every load clears the selection, so the total shown after a reload is 0.
        for (int i = 0; i < datas.size(); i++) {
            datas.getJSONObject(i).put("selectNum",0);
            datas.getJSONObject(i).put("isSelect",false);
        }
        adapter.setDatas(datas);
        calculatedPrice();
        Loader.stopLoading();
    }

    /**
     * One handler serves the send button, the payment popup and the password dialog, since all
     * three register this activity as their listener.
     */
    @Override
    public void onClick(View v) {
        long tempTime = System.currentTimeMillis();
        // A click within 500 ms of the last accepted one is dropped, so a double tap cannot start
        // the order chain twice.
        if ((tempTime - lastClickTime < 500)) {
            return;
        }
        lastClickTime = tempTime;
        switch (v.getId()) {
            case R.id.gift_giving_btn:
                cheakData();
                break;
            // 礼物支付
            case R.id.pop_pay_dj_layout:
                // The four payment rows act as radio buttons: each case marks its own image,
                // clears the other three and sets payWay.
                pop_pay_dj_image.setImageResource(R.mipmap.coupon_select);
                pop_pay_balance_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_ali_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_wechat_image.setImageResource(R.mipmap.coupon_no_select);
                payWay = "GiftPay";
                break;
            // 余额支付
            case R.id.pop_pay_balance_layout:
                pop_pay_dj_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_balance_image.setImageResource(R.mipmap.coupon_select);
                pop_pay_ali_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_wechat_image.setImageResource(R.mipmap.coupon_no_select);
                payWay = "WalletPay";
                break;
            // Ali支付
            case R.id.pop_pay_ali_layout:
                pop_pay_dj_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_balance_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_ali_image.setImageResource(R.mipmap.coupon_select);
                pop_pay_wechat_image.setImageResource(R.mipmap.coupon_no_select);
                payWay = "AliPay";
                break;
            // Wechat支付
            case R.id.pop_pay_wechat_layout:
                pop_pay_dj_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_balance_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_ali_image.setImageResource(R.mipmap.coupon_no_select);
                pop_pay_wechat_image.setImageResource(R.mipmap.coupon_select);
                payWay = "WxPay";
                break;
            // 关闭支付弹窗
            case R.id.pop_pay_close:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Clearing payWay means a later pay press needs a fresh choice.
                payWay = "";
                break;
            // 支付按钮
            case R.id.pop_pay_btn:
                if (StringUtils.isEmpty(payWay)) {
                    ToastUtil.showToast(context,"选择支付方式");
                } else {
                    // Wallet payment first checks that a payment password exists; the other
                    // methods go straight to giftPay with an empty password.
                    popupWindow.dismiss();
                    Loader.showLoading(context, getApplication());
                    if (payWay.equals("WalletPay")) {
                        getIsSetPayPwd();
                    } else {
                        giftPay("");
                    }
                }
                break;
            case R.id.pop_pwd_forget:
                // Opens the password screen with isSet true, while the prompt in getIsSetPayPwd
                // passes false.
                startActivity(new Intent(context, SetPayPwdActivity.class).putExtra("isSet",true));
                break;
            // 输入完成
            case R.id.pop_pwd_btn:

                // The password view must hold six characters before anything is sent.
                if (pop_pwd_psd.getText().length()<6) {
                    ToastUtil.showToast(context, "密码长度为6位");
                } else {
                    Loader.showLoading(context, getApplication());
                    hintKeyBoard();
                    // The entered password is hashed twice with MD5 before it goes into the
                    // request.
                    giftPay(BenXianUitls.getMD5(BenXianUitls.getMD5(pop_pwd_psd.getText().toString())));
                }
                break;
            case R.id.pop_pwd_close:
                pwdDialog.cancel();
                break;
        }
    }

    /**
     * 校验参数
     */
    private void cheakData() {
        // Only the first item with isSelect true is used; clickItem keeps at most one item
        // selected.
        JSONObject object = null;
        for (int i = 0; i < datas.size(); i++) {
            if (datas.getJSONObject(i).getBoolean("isSelect")) {
                object = datas.getJSONObject(i);
                break;
            }
        }
        // A selected item with count 0 is treated like no selection.
        if (object != null && object.getInteger("selectNum") != 0) {
            Loader.showLoading(context, getApplication());
            JSONObject giftJson = new JSONObject();
            giftJson.put("giftCount",object.getString("selectNum"));
            giftJson.put("giftId",object.getString("id"));
            giftJson.put("giftName",object.getString("name"));
            giftJson.put("giftPrice",object.getString("price"));
            // Example: count 3 at price 520 gives 1560, which the popup shows as 15.6 after
            // scaling. The product is int arithmetic.
            giftSubtotalCash = (object.getInteger("selectNum") * object.getInteger("price"));
            giftJson.put("giftSubtotalCash",""+ giftSubtotalCash);
            giftJson.put("giftUnit",object.getString("unit"));
            giftJson.put("receiveUid",receiveUid);
            selectNum = object.getInteger("selectNum");
            // An item with no quantityOwned counts as owning 0.
            if (StringUtils.isEmpty(object.getString("quantityOwned"))){
                quantityOwned = 0;
            } else {
                quantityOwned = object.getInteger("quantityOwned");
            }
            giftOrder(giftJson.toString());
        } else {
            ToastUtil.showToast(context,"请选择礼物");
        }
    }

    /**
     * 礼物订单生成
     */
    private void giftOrder(String orderJson) {
        // The response "data" is the order number. Success continues to the balance request;
        // failure stops the loader and leaves the screen open.
        RequestCenter.giftOrder(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                giftOrderNum = jsonObject.getString("data");
                getWealthCash();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },orderJson);
    }

    /**
     * 获取余额
     */
    private void getWealthCash() {
        // The balance only decides which payment rows are enabled, so a failure still shows the
        // popup with a balance of 0.
        RequestCenter.getWealthCash(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                JSONObject data = jsonObject.getJSONObject("data");
                balance = data.getInteger("cash");
                Loader.stopLoading();
                showPayPopWindow();
            }

            @Override
            public void onFailure(Object reasonObj) {
                balance = 0;
                Loader.stopLoading();
                showPayPopWindow();
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    /**
     * Replaced on each showPayPopWindow call; dispatchTouchEvent checks it to block the activity
     * while it is showing.
     */
    private PopupWindow popupWindow;

    private View rootView;
    // MARK : 弹窗控件
    private ImageView pop_pay_dj_image;
    private ImageView pop_pay_balance_image;
    private ImageView pop_pay_ali_image;
    private ImageView pop_pay_wechat_image;
    /**
     * 显示支付弹窗
     */
    private void showPayPopWindow() {
        // rootView is cleared first, so the layout, listeners and labels are rebuilt on every call
        // and reflect the current subtotal, counts and balance.
        rootView = null;
        payWay = "";
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.pop_pay, null);
            ((ImageView) rootView.findViewById(R.id.pop_pay_close)).setOnClickListener(this);

            pop_pay_dj_image = rootView.findViewById(R.id.pop_pay_dj_image);
            pop_pay_balance_image = rootView.findViewById(R.id.pop_pay_balance_image);
            pop_pay_ali_image = rootView.findViewById(R.id.pop_pay_ali_image);
            pop_pay_wechat_image = rootView.findViewById(R.id.pop_pay_wechat_image);
            TextView pop_pay_balance_text = rootView.findViewById(R.id.pop_pay_balance_text);
            RelativeLayout pop_pay_dj_layout = rootView.findViewById(R.id.pop_pay_dj_layout);
            pop_pay_dj_layout.setOnClickListener(this);
            TextView pop_pay_dj_text = rootView.findViewById(R.id.pop_pay_dj_text);

            RelativeLayout pop_pay_balance_layout = rootView.findViewById(R.id.pop_pay_balance_layout);
            pop_pay_balance_layout.setOnClickListener(this);
            RelativeLayout pop_pay_ali_layout = rootView.findViewById(R.id.pop_pay_ali_layout);
            pop_pay_ali_layout.setOnClickListener(this);
            RelativeLayout pop_pay_wechat_layout = rootView.findViewById(R.id.pop_pay_wechat_layout);
            pop_pay_wechat_layout.setOnClickListener(this);

            TextView pop_pay_btn = rootView.findViewById(R.id.pop_pay_btn);

            pop_pay_btn.setOnClickListener(this);

            double subtotal = giftSubtotalCash;
            // Same scaling as calculatedPrice: the subtotal is multiplied by 0.01 before
            // formatting.
            pop_pay_btn.setText("支付￥" + df.format(subtotal * 0.01));

            // Example: count 3 with 2 owned disables the gift-stock row and marks it as not
            // enough; count 2 with 2 owned enables it.
            if (selectNum > quantityOwned) {
                pop_pay_dj_layout.setEnabled(false);
                pop_pay_dj_text.setTextColor(getResources().getColor(R.color.color_999999));
                pop_pay_dj_text.setText("道具 (道具不足)");
            } else {
                pop_pay_dj_layout.setEnabled(true);
                pop_pay_dj_text.setTextColor(getResources().getColor(R.color.color_202020));
                pop_pay_dj_text.setText("道具");
            }

            // Example: subtotal 1560 with balance 1000 disables the wallet row; a balance of 1560
            // or more enables it.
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
        popupWindow = new PopWindowUtil(this, rootView).show();
    }

    /**
     * 查询是否存在支付密码
     */
    private void getIsSetPayPwd() {
        // The loader is stopped before branching, since both outcomes show a dialog the user has
        // to act on.
        RequestCenter.getIsSetPayPwd(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                if (jsonObject.getBoolean("data")) {
                    // A new Dialog is built each time, and showPwdPopWindow configures it and
                    // fills it with a newly inflated layout.
                    pwdDialog = new Dialog(context);
                    showPwdPopWindow();
                } else {
                    new DialogBuilder(activity)
                            .title("提示")
                            .message("支付需要使用余额,请先设置支付密码")
                            .sureText("去设置")
                            .cancelText("取消")
                            .setSureOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(context, SetPayPwdActivity.class).putExtra("isSet",false));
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
            public void onTokenInvald(Object responseObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    /**
     * Created only in getIsSetPayPwd and never cleared, so giftPay's success path cancels it
     * whenever one has been built.
     */
    private Dialog pwdDialog;
    private PayPsdInputView pop_pwd_psd;
    /**
     * 显示输入密码弹窗
     */
    private void showPwdPopWindow() {
        // The dialog's controls use the activity as click listener, so their clicks go through the
        // debounce in onClick.
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_pwd, null);
        ((ImageView) view.findViewById(R.id.pop_pwd_close)).setOnClickListener(this);
        pop_pwd_psd = view.findViewById(R.id.pop_pwd_psd);
        ((TextView) view.findViewById(R.id.pop_pwd_btn)).setOnClickListener(this);
        view.findViewById(R.id.pop_pwd_forget).setOnClickListener(this);

        pwdDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Window features must be requested before the dialog's content is added, so this runs
        // before show and setContentView.
        pwdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        pwdDialog.setCancelable(false);
        pwdDialog.setCanceledOnTouchOutside(false);
        pwdDialog.getWindow().setGravity(Gravity.BOTTOM);

        // The width is set to the full display width after show, and the content view is attached
        // last.
        pwdDialog.show();
        Display display1 =activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p1 =pwdDialog.getWindow().getAttributes();
        p1.width= (int) (display1.getWidth() *1);
        pwdDialog.getWindow().setAttributes(p1);
        pwdDialog.getWindow().setContentView(view);
    }

    /**
     * 礼物支付
     * @param pwd 支付密码
     */
    private void giftPay(String pwd) {
        // "password" is empty for every method except wallet payment.
        RequestParams params = new RequestParams();
        params.put("giveOrderId",giftOrderNum);
        params.put("payWay",payWay);
        params.put("password",pwd);
        RequestCenter.giftPay(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                if (pwdDialog != null) {
                    pwdDialog.cancel();
                }

                // For Alipay and WeChat the response "data" is the order info for the payment SDK,
                // and the reload happens in that SDK's success callback.
                if (payWay.equals("AliPay")) {
                    // 阿里支付
                    Loader.stopLoading();
                    aliPay(jsonObject.getString("data"));
                } else if (payWay.equals("WxPay")) {
                    // 微信支付
                    Loader.stopLoading();
                    wechat(jsonObject.getString("data"));
                } else {
                    // Gift-stock and wallet payments are already settled on the server; the loader
                    // stays visible for 1.5 s, then a toast appears and getBaseGift reloads and
                    // stops it.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            ToastUtil.showToast(context,"赠送成功");
                            getBaseGift();
                        }
                    }, 1500);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },params);
    }

    /**
     * ali支付
     */
    private void aliPay(String orderInfo) {
        // The toasts map the SDK's error codes: 1 is a result parsing error, 2 a payment-code
        // failure, 3 a network error, and any other code a generic error.
        Alipay alipay = new Alipay(this, orderInfo, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                ToastUtil.showToast(context,"赠送成功");
                // The loader is shown again because getBaseGift expects it to be visible and stops
                // it when done.
                Loader.showLoading(context, getApplication());
                getBaseGift();
            }

            @Override
            public void onDealing() {
                ToastUtil.showToast(context,"支付处理中");
            }

            @Override
            public void onError(int error_code) {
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
        });
        alipay.doPay();
    }

    /**
     * wechat支付
     */
    private void wechat(String orderInfo) {
        // WXPay is initialised with the application context before getInstance is used for this
        // payment.
        WXPay.init(getApplicationContext(), "YOUR_WECHAT_APP_ID");
        WXPay.getInstance().doPay(orderInfo, new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                ToastUtil.showToast(context,"赠送成功");
                Loader.showLoading(context, getApplication());
                getBaseGift();
            }

            @Override
            public void onError(int error_code) {
                // Codes 1 to 3 have their own toasts; any other code shows nothing.
                switch (error_code) {
                    case 1:
                        ToastUtil.showToast(context,"未安装微信或微信版本过低");
                        break;
                    case 2:
                        ToastUtil.showToast(context,"参数错误");
                        break;
                    case 3:
                        ToastUtil.showToast(context,"支付失败");
                        break;
                    default:break;    
                }
            }

            @Override
            public void onCancel() {
                ToastUtil.showToast(context,"支付取消");
            }
        });

    }

    /**
     * Selecting an item clears every count and selection, the picked item included, so its count
     * starts from 0 and only one item is ever selected.
     */
    @Override
    public void clickItem(int itemPosition) {

        for (int j = 0; j < datas.size(); j++) {
            datas.getJSONObject(j).put("selectNum",0);
            datas.getJSONObject(j).put("isSelect",false);
        }

        datas.getJSONObject(itemPosition).put("isSelect",true);
        adapter.setDatas(datas);
        calculatedPrice();
    }

    @Override
    public void onClickPlus(int itemPosition) {
        // Adds one to the item's count and refreshes the list and the total.
        int i = datas.getJSONObject(itemPosition).getInteger("selectNum") + 1;
        datas.getJSONObject(itemPosition).put("selectNum",i);
        adapter.setDatas(datas);
        calculatedPrice();
    }

    @Override
    public void onClickReduce(int itemPosition) {
        // Mirrors onClickPlus with minus one.
        int i = datas.getJSONObject(itemPosition).getInteger("selectNum") - 1;
        datas.getJSONObject(itemPosition).put("selectNum",i);
        adapter.setDatas(datas);
        calculatedPrice();
    }

    /**
     * 计算价格
     */
    private void calculatedPrice() {
        // Sums count times price over the selected items. Example: one selected item with price
        // 520 and count 2 gives 1040, shown as 10.4 after scaling.
        int price = 0;
        for (int j = 0; j < datas.size(); j++) {
            if (datas.getJSONObject(j).getBoolean("isSelect")) {
                price = price + (datas.getJSONObject(j).getInteger("selectNum") * datas.getJSONObject(j).getInteger("price"));
            }
        }
        double subtotal = price;
        gift_giving_price.setText("￥" + df.format(subtotal * 0.01));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the payment popup is showing, touches reaching the activity window are dropped
        // without being dispatched.
        if (popupWindow == null || !popupWindow.isShowing())
            return super.dispatchTouchEvent(ev);
        return false;
    }
}
