/*
 * Shows the details of a released tryst order. It reads the order id and a bill type label from
 * the launching Intent and binds the views. It then requests the order with the type
 * "TrystReleaseOrder". The loading indicator is started in onCreate, and each of the three
 * listener callbacks stops it. On success, the response's data object fills a gift block (hidden
 * when there is no gift name), the deposit and total, and the order number, type, time and pay
 * type. Money arrives as integers and is shown scaled by 0.01 through df.
 */
package pub.benxian.app.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

/**
 * 发布赴约订单详情
 */

public class BillSendTrystActivity extends BaseActivity {
    /**
     * Bound once in initView before the request is sent, because the success callback writes into
     * every one of these views.
     */
    private NavigationWitColorView bill_send_tryst_bar;
    private ImageView bill_send_tryst_img;
    private TextView bill_send_tryst_name;
    private TextView bill_send_tryst_gift_price;
    private TextView bill_send_tryst_num;
    private TextView bill_send_tryst_deposit;
    private TextView bill_send_tryst_price;
    private TextView bill_send_tryst_order;
    private TextView bill_send_tryst_type;
    private TextView bill_send_tryst_pay_time;
    private TextView bill_send_tryst_pay_type;
    /**
     * Holds the gift name, image, unit price and count, and is shown or hidden as one unit
     * depending on whether the order has a gift.
     */
    private RelativeLayout bill_send_tryst_gift_layout;

    /**
     * Taken from the Intent extras "orderId" and "billTypeDesc". orderId keys the request and is
     * displayed, and billTypeDesc is only displayed.
     */
    private String orderId;
    private String billTypeDesc;
    /**
     * Replaced by the "data" object on each successful response and read only inside that
     * callback.
     */
    private JSONObject data;

    /**
     * setContentView must run before initView, since its findViewById calls search this layout.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_send_tryst);
        // Started before the request and cleared by onSuccess, onFailure or onTokenInvald, so
        // every outcome of the request stops it.
        Loader.showLoading(context, getApplication());
        initView();
    }

    private void initView() {
        // Read here before getBillTyrsy runs at the end of this method, so the request is sent
        // with the id.
        orderId = getIntent().getStringExtra("orderId");
        billTypeDesc = getIntent().getStringExtra("billTypeDesc");
        bill_send_tryst_bar = findViewById(R.id.bill_send_tryst_bar);
        bill_send_tryst_bar.setTitle("订单详情");
        // Back closes the screen; the right-button callback does nothing.
        bill_send_tryst_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
        bill_send_tryst_gift_layout = findViewById(R.id.bill_send_tryst_gift_layout);
        bill_send_tryst_img = findViewById(R.id.bill_send_tryst_img);
        bill_send_tryst_name = findViewById(R.id.bill_send_tryst_name);
        bill_send_tryst_gift_price = findViewById(R.id.bill_send_tryst_gift_price);
        bill_send_tryst_num = findViewById(R.id.bill_send_tryst_num);
        bill_send_tryst_deposit = findViewById(R.id.bill_send_tryst_deposit);
        bill_send_tryst_price = findViewById(R.id.bill_send_tryst_price);
        bill_send_tryst_order = findViewById(R.id.bill_send_tryst_order);
        bill_send_tryst_type = findViewById(R.id.bill_send_tryst_type);
        bill_send_tryst_pay_time = findViewById(R.id.bill_send_tryst_pay_time);
        bill_send_tryst_pay_type = findViewById(R.id.bill_send_tryst_pay_type);

        // Called last, so every view field is bound before a response can arrive.
        getBillTyrsy();
    }

    /**
     * 订单详情
     */
    private void getBillTyrsy() {
        // Sends orderId with the type "TrystReleaseOrder"; all view updates happen in the
        // callbacks below.
        RequestCenter.getBillTyrsy(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response is converted to text and parsed as a fastjson JSONObject; every
                // field used here sits under "data".
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                data = jsonObject.getJSONObject("data");

                String giftName = data.getString("giftName");
                // An empty or missing gift name hides the whole gift block and skips the gift
                // number, price and image.
                if (StringUtils.isEmpty(data.getString("giftName"))) {
                    bill_send_tryst_gift_layout.setVisibility(View.GONE);
                } else {
                    bill_send_tryst_gift_layout.setVisibility(View.VISIBLE);
                    bill_send_tryst_name.setText(giftName);
                    // getInteger gives an Integer that is unboxed into int, so giftNumber and
                    // giftPrice must be present whenever giftName is set.
                    int giftNumber = data.getInteger("giftNumber");
                    int giftPrice = data.getInteger("giftPrice");
                    // The price is scaled by 0.01. For example, giftPrice 1999 becomes 19.99, is
                    // passed through df, and is wrapped as "(￥…/个)".
                    bill_send_tryst_gift_price.setText("(￥" + df.format(giftPrice * 0.01) + "/个)");
                    bill_send_tryst_num.setText("x" + giftNumber);

                    // The image is chosen in two steps, name to index and then index to resource.
                    // A name not listed leaves index at -1, which matches no case, so the image
                    // keeps whatever the layout gave it.
                    int index = -1;
                    switch (giftName) {
                        case "红玫瑰":
                            index = 1;
                            break;
                        case "蓝色妖姬":
                            index = 2;
                            break;
                        case "巧克力":
                            index = 3;
                            break;
                        case "项链":
                            index = 4;
                            break;
                        case "跑车":
                            index = 5;
                            break;
                        case "糖果":
                            index = 0;
                            break;
                    }

                    switch (index) {
                        case 0:
                            bill_send_tryst_img.setImageResource(R.mipmap.tg_img);
                            break;
                        case 1:
                            bill_send_tryst_img.setImageResource(R.mipmap.mg_img);
                            break;
                        case 2:
                            bill_send_tryst_img.setImageResource(R.mipmap.yj_img);
                            break;
                        case 3:
                            bill_send_tryst_img.setImageResource(R.mipmap.qkl_img);
                            break;
                        case 4:
                            bill_send_tryst_img.setImageResource(R.mipmap.xl_img);
                            break;
                        case 5:
                            bill_send_tryst_img.setImageResource(R.mipmap.pc_img);
                            break;
                    }
                }
                // Read whether or not there is a gift, so both trystDeposit and totalCost must be
                // present. For example, 5000 is shown as ￥ plus df's form of 50.00.
                int trystDeposit = data.getInteger("trystDeposit");
                bill_send_tryst_deposit.setText("￥" + df.format(trystDeposit * 0.01));

                int totalCost = data.getInteger("totalCost");
                bill_send_tryst_price.setText("￥" + df.format(totalCost * 0.01));

                // The order number shown comes from the Intent, not from the response.
                bill_send_tryst_order.setText(orderId);
                bill_send_tryst_type.setText(billTypeDesc);
                bill_send_tryst_pay_time.setText(data.getString("orderTime"));
                bill_send_tryst_pay_type.setText(data.getString("payType"));
                // Stopped only after every view is filled.
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                // The reason is cast to OkHttpException, and its getEmsg() text is shown as a
                // toast.
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object error) {
                // An invalid token stops the loader and shows the shared token dialog over this
                // activity.
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, orderId, "TrystReleaseOrder");
    }
}
