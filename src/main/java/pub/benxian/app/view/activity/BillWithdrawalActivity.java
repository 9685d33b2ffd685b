/*
 * Shows one withdrawal record requested by orderId. It always fills the requested amount, fee
 * rate, fee and amount received, with the amounts held as integers scaled by 0.01. The record's
 * status decides the rest. Status 2 shows a detail block with the record id, time and payout
 * account, while statuses 1, 3 and 4 hide that block and show a red status line. Every callback
 * path ends in Loader.stopLoading, and some branches of status 2 call it and return early.
 */
package pub.benxian.app.view.activity;

import android.os.Bundle;

import java.math.BigDecimal;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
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
 * 我的账单-提现详情
 */

public class BillWithdrawalActivity extends BaseActivity {
    private NavigationWitColorView bill_withdrwal_bar;
    /**
     * Holds the order number, type, time and pay type, and is made visible only for status 2.
     */
    private LinearLayout bill_withdrwal_layout;
    private TextView bill_withdrwal_price;
    private TextView bill_withdrwal_proportion;
    private TextView bill_withdrwal_service_price;
    private TextView bill_withdrwal_actual_price;
    private TextView bill_withdrwal_pay_time;
    private TextView bill_withdrwal_order;
    private TextView bill_withdrwal_type;
    private TextView bill_withdrwal_pay_type;
    /**
     * Made visible for each handled status. It is red for statuses 1, 3 and 4 and grey for status
     * 2.
     */
    private TextView bill_withdrwal_statu;

    private JSONObject data;
    private String orderId;
    private String billTypeDesc;
    /**
     * Set from the response and used only to pick the switch branch.
     */
    private int status;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_withdrawal);
        // Builds the views and then sends the request, in that order.
        initView();
    }

    private void initView() {
        // Read before the request is sent at the end of initView; billTypeDesc is only displayed,
        // for status 2.
        orderId = getIntent().getStringExtra("orderId");
        billTypeDesc = getIntent().getStringExtra("billTypeDesc");
        bill_withdrwal_bar = findViewById(R.id.bill_withdrwal_bar);
        bill_withdrwal_bar.setTitle("订单详情");
        bill_withdrwal_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        bill_withdrwal_layout = findViewById(R.id.bill_withdrwal_layout);
        bill_withdrwal_price = findViewById(R.id.bill_withdrwal_price);
        bill_withdrwal_proportion = findViewById(R.id.bill_withdrwal_proportion);
        bill_withdrwal_service_price = findViewById(R.id.bill_withdrwal_service_price);
        bill_withdrwal_actual_price = findViewById(R.id.bill_withdrwal_actual_price);
        bill_withdrwal_order = findViewById(R.id.bill_withdrwal_order);
        bill_withdrwal_type = findViewById(R.id.bill_withdrwal_type);
        bill_withdrwal_pay_time = findViewById(R.id.bill_withdrwal_pay_time);
        bill_withdrwal_pay_type = findViewById(R.id.bill_withdrwal_pay_type);
        bill_withdrwal_statu = findViewById(R.id.bill_withdrwal_statu);

        // Called last so all views are bound before a callback can fire.
        getBillWithdrawalInfo();
    }

    /**
     * 提现详情
     */
    private void getBillWithdrawalInfo() {
        // Sends only orderId; the record's own id is read back from the response.
        RequestCenter.getBillWithdrawalInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                data = jsonObject.getJSONObject("data");
                // cash, discountCash, arrivalCash and status are unboxed into int, so each must be
                // present. For example, cash 10000 is shown as 100.00 through df.
                int price = data.getInteger("cash");
                bill_withdrwal_price.setText("￥" + df.format(price * 0.01));
                // The fee rate arrives as a fraction. It is multiplied by 100 and cast to int,
                // which truncates, so 0.055 gives 5 and the label reads 5%.
                int discount = data.getBigDecimal("discount").multiply(BigDecimal.valueOf(100)).intValue();
                bill_withdrwal_proportion.setText("提现手续费(" + discount + "%)：");
                // The fee and the received amount are shown as sent, not computed here; cash 10000
                // might come with discountCash 500 and arrivalCash 9500.
                int discountCash = data.getInteger("discountCash");
                bill_withdrwal_service_price.setText("￥" + df.format(discountCash * 0.01));
                int arrivalCash = data.getInteger("arrivalCash");
                bill_withdrwal_actual_price.setText("￥" + df.format(arrivalCash * 0.01));
                status = data.getInteger("status");
                // Statuses outside 1 to 4 match no case and leave both the detail block and the
                // status line as the layout set them.
                switch (status) {
                    // Statuses 1, 3 and 4 differ only in their text: each hides the details and
                    // shows a red status line.
                    case 1:
                        //处理中
                        bill_withdrwal_layout.setVisibility(View.GONE);
                        bill_withdrwal_statu.setVisibility(View.VISIBLE);
                        bill_withdrwal_statu.setText("订单处理中");
                        bill_withdrwal_statu.setTextColor(getResources().getColor(R.color.color_ff7171));
                        break;
                    case 2:
                        //成功
                        bill_withdrwal_layout.setVisibility(View.VISIBLE);
                        bill_withdrwal_statu.setVisibility(View.VISIBLE);
                        bill_withdrwal_statu.setText("订单已完成");
                        bill_withdrwal_statu.setTextColor(getResources().getColor(R.color.color_8b8b8b));
                        // Here the order number is the response's "id", not the Intent's orderId.
                        bill_withdrwal_order.setText(data.getString("id"));
                        bill_withdrwal_type.setText(billTypeDesc);
                        bill_withdrwal_pay_time.setText(data.getString("createTime"));
                        String thirdPayWay = data.getString("thirdPayWay");
                        // A missing pay way shows dashes and returns at once, so it stops the
                        // loader itself.
                        if (StringUtils.isEmpty(thirdPayWay)) {
                            bill_withdrwal_pay_type.setText("----");
                            Loader.stopLoading();
                            return;
                        }

                        // Maps thirdPayWay to a label index, and each label wraps userAccount in
                        // parentheses, e.g. "WxPay" gives 微信(account).
                        int index = -1;
                        switch (thirdPayWay) {
                            case "AliPay":
                                index = 1;
                                break;
                            case "WxPay":
                                index = 2;
                                break;
                            case "WalletPay":
                                index = 0;
                                break;
                        }
                        switch (index) {
                            case 0:
                                bill_withdrwal_pay_type.setText("余额(" + data.getString("userAccount") + ")");
                                Loader.stopLoading();
                                return;
                            case 1:
                                bill_withdrwal_pay_type.setText("支付宝(" + data.getString("userAccount") + ")");
                                Loader.stopLoading();
                                return;
                            case 2:
                                bill_withdrwal_pay_type.setText("微信(" + data.getString("userAccount") + ")");
                                Loader.stopLoading();
                                return;
                        }
                        // Reached only when the pay way matches none of the three names; index
                        // stays -1 and the pay type text keeps its layout value.
                        break;
                    case 3:
                        //失败
                        bill_withdrwal_layout.setVisibility(View.GONE);
                        bill_withdrwal_statu.setVisibility(View.VISIBLE);
                        bill_withdrwal_statu.setText("订单处理失败");
                        bill_withdrwal_statu.setTextColor(getResources().getColor(R.color.color_ff7171));
                        break;
                    case 4:
                        //超时
                        bill_withdrwal_layout.setVisibility(View.GONE);
                        bill_withdrwal_statu.setVisibility(View.VISIBLE);
                        bill_withdrwal_statu.setText("订单处理超时");
                        bill_withdrwal_statu.setTextColor(getResources().getColor(R.color.color_ff7171));
                        break;
                }
                // Reached for statuses 1, 3, 4 and any other value, and for an unmatched pay way
                // under status 2.
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                // The failure reason is cast to OkHttpException, and its getEmsg() text is shown
                // as a toast.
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
        }, orderId);
    }
}
