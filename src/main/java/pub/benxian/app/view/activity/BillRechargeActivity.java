/*
 * Loads one recharge order by the `orderId` passed in the intent, then shows its amount and
 * status. While the order is still processing, the user can pay it or cancel it.
 * `getBillRechargeInfo` stores the response in `data` and `status`, and `showSuccessView` shows or
 * hides layouts to match. The pay button opens a popup whose option rows set `payWay`; its confirm
 * button then calls `pay`, which posts the order, and for Alipay or WeChat passes the returned
 * string to that SDK. Confirming the cancel dialog calls `cancelBillRecharge`. A successful
 * payment or cancel sets `DataConstants.isRefreshBill` and fetches the order again, so the screen
 * redraws from the new status.
 */
package pub.benxian.app.view.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.app.base.DataConstants;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.http.request.RequestParams;
import pub.benxian.core.pay.alipay.Alipay;
import pub.benxian.core.pay.wechat.WXPay;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.ui.picker.PopWindowUtil;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

//订单详情（充值）
public class BillRechargeActivity extends BaseActivity implements BenXianDialogs.TowBtnDialogListener, View.OnClickListener {
    /**
     * The "data" object from the latest detail response, replaced on every fetch and read by
     * showSuccessView.
     */
    private JSONObject data;
    /**
     * Decides which layouts showSuccessView shows; a value outside 0–2 matches no case and leaves
     * the views as they are.
     */
    private int status;//0处理中，1已完成，2已取消
    private View rootView;
    /**
     * Stays null until the pay popup is first shown, and is replaced each time it is shown again.
     */
    private PopupWindow popupWindow;

    /**
     * orderId is sent with the detail, pay and cancel requests; billTypeDesc is only displayed, in
     * the completed state.
     */
    private String orderId, billTypeDesc;

    private BenXianDialogs benXianDialogs;

    private NavigationWitColorView bill_recharge_bar;
    private LinearLayout bill_recharge_details_layout;
    private RelativeLayout bill_recharge_btn_layout;
    private TextView bill_recharge_statu, bill_recharge_price, bill_recharge_price2, bill_recharge_order, bill_recharge_type, bill_recharge_pay_time, bill_recharge_pay_type;

    /**
     * The thirdPayWay code sent to the server; null or empty means no method is chosen, and
     * pop_pay_btn refuses to pay.
     */
    private String payWay;
    /**
     * The order amount in hundredths from the "cash" field, for example 1999 for 19.99.
     */
    private int cash;
    /**
     * Assigned only when showPayPopWindow inflates the popup, so the option-row click branches
     * depend on it having run first.
     */
    private ImageView pop_pay_dj_image, pop_pay_balance_image, pop_pay_ali_image, pop_pay_wechat_image;

    /**
     * Made when cancel is clicked; onClickCancel and onClickSure both close it, so it must exist
     * before the dialog's buttons can fire.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The loader shown here stays up until showSuccessView or a failure callback stops it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_recharge);
        Loader.showLoading(context, getApplication());
        initView();
    }

    private void initView() {
        // orderId keys every request in this activity; billTypeDesc is shown unchanged as the
        // order type.
        orderId = getIntent().getStringExtra("orderId");
        billTypeDesc = getIntent().getStringExtra("billTypeDesc");

        benXianDialogs = new BenXianDialogs();
        // Sends the confirm dialog's two buttons to onClickCancel and onClickSure below.
        benXianDialogs.setTowBtnDialogListener(this);

        bill_recharge_bar = (NavigationWitColorView) findViewById(R.id.bill_recharge_bar);
        bill_recharge_bar.setTitle("订单详情");
        bill_recharge_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            // The right navigation button has no action on this screen.
            @Override
            public void onRightClick() {

            }
        });

        bill_recharge_details_layout = (LinearLayout) findViewById(R.id.bill_recharge_details_layout);
        bill_recharge_btn_layout = (RelativeLayout) findViewById(R.id.bill_recharge_btn_layout);

        bill_recharge_statu = (TextView) findViewById(R.id.bill_recharge_statu);
        bill_recharge_price = (TextView) findViewById(R.id.bill_recharge_price);
        bill_recharge_price2 = (TextView) findViewById(R.id.bill_recharge_price2);
        bill_recharge_order = (TextView) findViewById(R.id.bill_recharge_order);
        bill_recharge_type = (TextView) findViewById(R.id.bill_recharge_type);
        bill_recharge_pay_time = (TextView) findViewById(R.id.bill_recharge_pay_time);
        bill_recharge_pay_type = (TextView) findViewById(R.id.bill_recharge_pay_type);

        // Only the two bottom buttons are wired here; the popup's controls get this same listener
        // in showPayPopWindow.
        findViewById(R.id.bill_recharge_cancel).setOnClickListener(this);
        findViewById(R.id.bill_recharge_pay).setOnClickListener(this);

        // Runs after every view lookup because the success callback writes straight into these
        // TextViews.
        getBillRechargeInfo();
    }

    /**
     * Called on first load, after a cancel, and 2000 ms after an SDK payment success; each call
     * parses the body, keeps its "data" object and redraws.
     */
    private void getBillRechargeInfo() {
        DisposeDataListener listener = new DisposeDataListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject ob = JSONObject.parseObject(data.toString());
                BillRechargeActivity.this.data = ob.getJSONObject("data");
                // Status has to be stored before showSuccessView runs, since its switch reads the
                // field.
                status = BillRechargeActivity.this.data.getInteger("status");
                showSuccessView();
            }

            @Override
            public void onFailure(Object error) {
                // The failure paths stop the loader themselves because showSuccessView, which
                // normally stops it, is never reached.
                Loader.stopLoading();
                OkHttpException err = (OkHttpException) error;
                ToastUtil.showToast(context, err.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object invald) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        };
        RequestCenter.getBillRechargeInfo(listener, orderId);
    }

    private void showSuccessView() {
        // The amount is scaled by 0.01 before df formats it, so 1999 becomes 19.99 and both price
        // views show "￥" followed by df's output.
        cash = data.getInteger("cash");
        bill_recharge_price.setText("￥" + df.format(cash * 0.01));
        bill_recharge_price2.setText("￥" + df.format(cash * 0.01));
        switch (status){
            case 0://处理中
                // Processing: details are hidden and the pay and cancel buttons shown, and the
                // status label is also hidden.
                bill_recharge_details_layout.setVisibility(View.GONE);
                bill_recharge_btn_layout.setVisibility(View.VISIBLE);
                bill_recharge_statu.setVisibility(View.GONE);
                bill_recharge_statu.setText("订单处理中");

                break;
            case 1://已完成
                bill_recharge_details_layout.setVisibility(View.VISIBLE);
                bill_recharge_btn_layout.setVisibility(View.GONE);
                bill_recharge_statu.setVisibility(View.VISIBLE);
                bill_recharge_statu.setText("订单已完成");
                // Completed: the order id and payment time come from the response, and the type
                // comes from the intent extra.
                bill_recharge_order.setText(data.getString("id"));
                bill_recharge_type.setText(billTypeDesc);
                bill_recharge_pay_time.setText(data.getString("payFinishTime"));
                String thirdPayWay = data.getString("thirdPayWay");
                // An empty method shows dashes; a code other than the four listed leaves the text
                // as it was.
                if (StringUtils.isEmpty(thirdPayWay)) {
                    bill_recharge_pay_type.setText("----");
                } else {
                    switch (thirdPayWay){
                        case "WalletPay"://余额支付
                            bill_recharge_pay_type.setText("余额支付");
                            break;
                        case "WxPay"://微信支付
                            bill_recharge_pay_type.setText("微信支付");
                            break;
                        case "AliPay"://支付宝支付
                            bill_recharge_pay_type.setText("支付宝支付");
                            break;
                        case "GiftPay":
                            bill_recharge_pay_type.setText("礼物抵扣");
                            break;
                    }
                }
                break;
            case 2://已取消
                // Cancelled: only the status label is shown, with no details and no action
                // buttons.
                bill_recharge_details_layout.setVisibility(View.GONE);
                bill_recharge_btn_layout.setVisibility(View.GONE);
                bill_recharge_statu.setVisibility(View.VISIBLE);
                bill_recharge_statu.setText("订单已取消");
                break;
        }
        // Reached whichever status branch ran, so every successful fetch ends the loading state.
        Loader.stopLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bill_recharge_cancel:
                // A new Dialog is made on each click and kept in the field; -1 is the id passed
                // along to onClickSure.
                dialog = new Dialog(context);
                benXianDialogs.showTowBtnDialog(activity, dialog, "取消订单？", "", -1);
                break;

            case R.id.bill_recharge_pay:
                showPayPopWindow();
                break;

            case R.id.pop_pay_close:
                // Closing with the icon also clears the choice, so the next confirm needs a method
                // to be picked again.
                if (popupWindow != null)
                    popupWindow.dismiss();
                payWay = "";
                break;

            // Each option row marks its own image as selected and the other three as not, then
            // stores the code the server expects, which matches the codes decoded in
            // showSuccessView.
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
                // Without a choice, a toast is shown and the popup stays open; otherwise the popup
                // closes and the loader stays up until a pay callback stops it.
                if (StringUtils.isEmpty(payWay)) {
                    ToastUtil.showToast(context, "选择支付方式");
                    return;
                }
                popupWindow.dismiss();
                Loader.showLoading(context, getApplication());

                pay("");
                break;
        }
    }

    /**
     * Inflates pop_pay again on every call. Only the balance, Alipay and WeChat rows get this
     * listener, and the balance row is then disabled, so Alipay and WeChat are the methods a user
     * can pick.
     */
    private void showPayPopWindow() {
        rootView = null;
        payWay = "";
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.pop_pay, null);

            ImageView pop_pay_close = (ImageView) rootView.findViewById(R.id.pop_pay_close);
            pop_pay_close.setOnClickListener(this);

            pop_pay_dj_image = (ImageView) rootView.findViewById(R.id.pop_pay_dj_image);//礼物抵扣
            pop_pay_balance_image = (ImageView) rootView.findViewById(R.id.pop_pay_balance_image);
            pop_pay_ali_image = (ImageView) rootView.findViewById(R.id.pop_pay_ali_image);
            pop_pay_wechat_image = (ImageView) rootView.findViewById(R.id.pop_pay_wechat_image);

            TextView pop_pay_balance_text = (TextView) rootView.findViewById(R.id.pop_pay_balance_text);

            TextView pop_pay_dj_text = (TextView) rootView.findViewById(R.id.pop_pay_dj_text);
            // The gift-deduction label is greyed out with the same color used for the disabled
            // balance row.
            pop_pay_dj_text.setTextColor(getResources().getColor(R.color.color_999999));

            RelativeLayout pop_pay_balance_layout = (RelativeLayout) rootView.findViewById(R.id.pop_pay_balance_layout);
            pop_pay_balance_layout.setOnClickListener(this);

            RelativeLayout pop_pay_ali_layout = (RelativeLayout) rootView.findViewById(R.id.pop_pay_ali_layout);
            pop_pay_ali_layout.setOnClickListener(this);

            RelativeLayout pop_pay_wechat_layout = (RelativeLayout) rootView.findViewById(R.id.pop_pay_wechat_layout);
            pop_pay_wechat_layout.setOnClickListener(this);

            TextView pop_pay_btn = (TextView) rootView.findViewById(R.id.pop_pay_btn);
            pop_pay_btn.setOnClickListener(this);
            // The confirm button repeats the order amount with the same scaling, for example
            // "支付￥19.99" for 1999.
            pop_pay_btn.setText("支付￥" + df.format(cash * 0.01));


            // A disabled view delivers no clicks, so the listener attached above never fires for
            // the balance row.
            pop_pay_balance_layout.setEnabled(false);
            pop_pay_balance_text.setTextColor(getResources().getColor(R.color.color_999999));
            pop_pay_balance_text.setText("余额支付");
        }
        // The returned PopupWindow is kept so that the close and confirm branches can dismiss it.
        popupWindow = new PopWindowUtil(this, rootView).show();
    }

    /**
     * Posts the order id and the chosen method; the response's "data" string is the payment
     * payload handed to the matching SDK.
     */
    private void pay(String pwd) {
        RequestParams params = new RequestParams();
        params.put("rechargeOrderId", orderId);
        params.put("thirdPayWay", payWay);
        DisposeDataListener listener = new DisposeDataListener() {
            @Override
            public void onSuccess(Object data) {
                JSONObject ob = JSONObject.parseObject(data.toString());
                // Reads the payWay field when the response arrives, and stops the loader before
                // the SDK shows its own screen.
                if (payWay.equals("AliPay")) {//支付宝支付
                    Loader.stopLoading();
                    aliPay(ob.getString("data"));
                } else if (payWay.equals("WxPay")) {//微信支付
                    Loader.stopLoading();
                    wechat(ob.getString("data"));
                }


            }

            @Override
            public void onFailure(Object error) {
                // Shows the server's error message and ends the loading state; the popup has
                // already been dismissed.
                OkHttpException err = (OkHttpException) error;
                ToastUtil.showToast(context, err.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object invald) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        };
        RequestCenter.billRechargePay(listener, params);
    }

    /**
     * 进行支付宝支付
     */
    private void aliPay(String content) {
        // Pays with the server's order string; the callbacks below report the SDK result, and
        // doPay starts the flow.
        Alipay ali = new Alipay(this, content, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                // Flags bill lists elsewhere to refresh, then fetches this order again after 2000
                // ms and redraws from whatever status the server then returns.
                DataConstants.isRefreshBill = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getBillRechargeInfo();
                    }
                }, 2000);
            }

            @Override
            public void onDealing() {
                ToastUtil.showToast(context, "支付处理中");
            }

            @Override
            public void onError(int error_code) {
                // Codes 1–3 have their own messages; any other code falls through to a generic
                // payment-error toast.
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
        ali.doPay();
    }

    /**
     * 进行微信支付
     */
    private void wechat(String content) {
        // The init call comes before getInstance so that the instance is set up with the
        // application context and this app id.
        WXPay.init(getApplicationContext(), "WECHAT_APP_ID");
        WXPay.getInstance().doPay(content, new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                // Does the same as the Alipay success: sets the refresh flag and fetches the order
                // again after a 2000 ms delay.
                DataConstants.isRefreshBill = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getBillRechargeInfo();
                    }
                }, 2000);
            }

            @Override
            public void onError(int error_code) {
                // Only codes 1–3 show a message; any other code shows nothing.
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
    public void onClickCancel() {
        // Closes the dialog and leaves the order unchanged.
        dialog.cancel();
    }

    @Override
    public void onClickSure(String content, int id) {
        dialog.cancel();
        Loader.showLoading(context, getApplication());
        cancelBillRecharge();
    }

    /**
     * On success it sets the refresh flag and fetches the order again; that fetch stops the loader
     * and shows the cancelled layout once the server returns status 2.
     */
    private void cancelBillRecharge() {
        DisposeDataListener listener = new DisposeDataListener() {
            @Override
            public void onSuccess(Object data) {
                DataConstants.isRefreshBill = true;
                getBillRechargeInfo();

            }

            @Override
            public void onFailure(Object error) {
                Loader.stopLoading();
                OkHttpException err = (OkHttpException) error;
                ToastUtil.showToast(context, err.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object invald) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        };
        RequestCenter.cancelBillRecharge(listener, orderId);
    }
}
