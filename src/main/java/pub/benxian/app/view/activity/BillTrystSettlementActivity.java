/*
 * Shows a tryst settlement order. It reads orderId and billTypeDesc from the Intent, requests the
 * order with the type "TrystBalance", and fills six text views from the response's data object.
 * The loader started in onCreate is stopped by each listener callback. The gift appears as one
 * text line, and a missing total is shown as zero.
 */
package pub.benxian.app.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
 * 赴约结算订单详情
 */

public class BillTrystSettlementActivity extends BaseActivity {
    private NavigationWitColorView bill_settlement_bar;
    private TextView bill_settlement_gift;
    private TextView bill_settlement_deposit;
    private TextView bill_settlement_order;
    private TextView bill_settlement_type;
    private TextView bill_settlement_pay_time;
    private TextView bill_settlement_pay_type;

    /**
     * orderId keys the request and is also displayed; billTypeDesc is displayed unchanged.
     */
    private String orderId;
    private String billTypeDesc;
    private JSONObject data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_settlement);
        // Shown before the request; onSuccess, onFailure and onTokenInvald each stop it.
        Loader.showLoading(context, getApplication());
        initView();
    }

    private void initView() {
        orderId = getIntent().getStringExtra("orderId");
        billTypeDesc = getIntent().getStringExtra("billTypeDesc");
        bill_settlement_bar = findViewById(R.id.bill_settlement_bar);
        bill_settlement_bar.setTitle("订单详情");
        bill_settlement_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        bill_settlement_gift = findViewById(R.id.bill_settlement_gift);
        bill_settlement_deposit = findViewById(R.id.bill_settlement_deposit);
        bill_settlement_order = findViewById(R.id.bill_settlement_order);
        bill_settlement_type = findViewById(R.id.bill_settlement_type);
        bill_settlement_pay_time = findViewById(R.id.bill_settlement_pay_time);
        bill_settlement_pay_type = findViewById(R.id.bill_settlement_pay_type);

        // Called after all views are bound, since the callbacks write into them.
        getBillTyrsy();
    }

    /**
     * 订单详情
     */
    private void getBillTyrsy() {
        // Sends orderId with the type "TrystBalance"; the callbacks below handle every result.
        RequestCenter.getBillTyrsy(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                data = jsonObject.getJSONObject("data");
                // With no gift name a fixed text is shown. Otherwise the name, "x" and the number
                // read as a string are joined, so giftNumber 3 gives the name followed by "x3".
                if (StringUtils.isEmpty(data.getString("giftName"))) {
                    bill_settlement_gift.setText("没有礼物");
                } else {
                    bill_settlement_gift.setText(data.getString("giftName") + "x" + data.getString("giftNumber"));
                }

                // An empty or absent totalCost shows ￥0.00, so the Integer is never unboxed from
                // null. Otherwise 12050 becomes 120.50 through df.
                if (StringUtils.isEmpty(data.getString("totalCost"))) {
                    bill_settlement_deposit.setText("￥0.00");
                } else {
                    int totalCost = data.getInteger("totalCost");
                    bill_settlement_deposit.setText("￥" + df.format(totalCost * 0.01));
                }

                // The order number comes from the Intent, not from the response.
                bill_settlement_order.setText(orderId);
                bill_settlement_type.setText(billTypeDesc);
                bill_settlement_pay_time.setText(data.getString("orderTime"));
                bill_settlement_pay_type.setText(data.getString("payType"));

                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                // The failure reason is cast to OkHttpException, and its getEmsg() text is toasted
                // after the loader stops.
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object error) {
                Loader.stopLoading();
                // An invalid token stops the loader and opens the shared token dialog.
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, orderId, "TrystBalance");
    }
}
