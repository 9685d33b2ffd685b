/*
 * Shows the detail of a points-for-membership order. initView reads the order id and type label
 * from the intent, binds the views and requests the order. The success callback then writes the
 * membership name, validity, points price, order id and time into the views. Unlike the other bill
 * detail screens, the displayed order number comes from the response's id field rather than from
 * the intent.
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
import pub.benxian.core.util.system.ToastUtil;

/**
 * "积分兑会员"订单类型详情界面
 */
public class BillIntegralActivity extends BaseActivity {
    private NavigationWitColorView bill_integral_bar;

    private String orderId;
    private String billTypeDesc;
    private TextView bill_integral_member_name;
    private TextView bill_integral_member_day;
    private TextView bill_integral_member_price;
    private TextView bill_integral_member_price2;
    private TextView bill_integral_order;
    private TextView bill_integral_type;
    private TextView bill_integral_pay_time;
    private JSONObject data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_integral);

        initView();
    }

    private void initView() {
        // Used only as the request key; the order number shown later is read from the response.
        orderId = getIntent().getStringExtra("orderId");
        billTypeDesc = getIntent().getStringExtra("billTypeDesc");

        bill_integral_bar = (NavigationWitColorView) findViewById(R.id.bill_integral_bar);
        bill_integral_bar.setTitle("订单详情");
        bill_integral_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        bill_integral_member_name = (TextView) findViewById(R.id.bill_integral_member_name);
        bill_integral_member_day = (TextView) findViewById(R.id.bill_integral_member_day);
        bill_integral_member_price = (TextView) findViewById(R.id.bill_integral_member_price);
        bill_integral_member_price2 = (TextView) findViewById(R.id.bill_integral_member_price2);
        bill_integral_order = (TextView) findViewById(R.id.bill_integral_order);
        bill_integral_type = (TextView) findViewById(R.id.bill_integral_type);
        bill_integral_pay_time = (TextView) findViewById(R.id.bill_integral_pay_time);

        // Sent after every TextView is bound, since onSuccess writes to them directly.
        getBillIntegralInfo();
    }

    private void getBillIntegralInfo() {
        RequestCenter.getBillIntegralInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject obj = JSONObject.parseObject(responseObj.toString());
                data = obj.getJSONObject("data");

                bill_integral_member_name.setText(data.getString("memberName"));
                // Validity is wrapped as a day count; for example, 30 displays as "(30天)".
                bill_integral_member_day.setText("(" + data.getString("memberValidity") + "天)");
                // The price is a points figure shown with the "分" suffix and no 0.01 scaling, so
                // 500 displays as "500分". Both price views show the same text.
                bill_integral_member_price.setText(data.getString("memberPrice") + "分");
                bill_integral_member_price2.setText(data.getString("memberPrice") + "分");
                // The order number displayed here is the server's id field.
                bill_integral_order.setText(data.getString("id"));
                // The type label is the intent extra, shown as given.
                bill_integral_type.setText(billTypeDesc);
                bill_integral_pay_time.setText(data.getString("createTime"));
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                // Assumes the failure object is an OkHttpException; its message becomes the toast.
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                Loader.stopLoading();
                // An invalid token shows the shared dialog instead of a toast.
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },orderId);
    }
}
