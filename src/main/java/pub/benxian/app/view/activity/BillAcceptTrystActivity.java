/*
 * Shows the detail of one accepted-appointment order. onCreate raises a loading indicator, then
 * initView reads the order id and type label from the launching intent, binds the views and sends
 * the request. The listener fills the views once the response arrives. Money fields come back as
 * integers and are scaled by 0.01 before they are formatted with the base class's df. Every
 * callback path (success, failure and invalid token) stops the loader, so it does not stay up
 * after the request ends.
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
 * "接受赴约"订单类型订单详情界面
 */
public class BillAcceptTrystActivity extends BaseActivity {
    private NavigationWitColorView bill_accept_bar;

    private String orderId;
    private String billTypeDesc;
    private TextView bill_accept_deposit;
    private TextView bill_accept_price;
    private TextView bill_accept_order;
    private TextView bill_accept_type;
    private TextView bill_accept_pay_time;
    private TextView bill_accept_pay_type;
    private JSONObject data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_accept);

        // The loader is raised before initView because initView sends the request, and the
        // callbacks are what dismiss it.
        Loader.showLoading(context,getApplication());

        initView();
    }

    private void initView() {
        // The caller must set both extras. orderId keys the request and is also shown as the order
        // number; billTypeDesc is displayed as given.
        orderId = getIntent().getStringExtra("orderId");
        billTypeDesc = getIntent().getStringExtra("billTypeDesc");

        bill_accept_bar = (NavigationWitColorView) findViewById(R.id.bill_accept_bar);
        bill_accept_bar.setTitle("订单详情");
        bill_accept_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
               finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        bill_accept_deposit = (TextView) findViewById(R.id.bill_accept_deposit);
        bill_accept_price = (TextView) findViewById(R.id.bill_accept_price);
        bill_accept_order = (TextView) findViewById(R.id.bill_accept_order);
        bill_accept_type = (TextView) findViewById(R.id.bill_accept_type);
        bill_accept_pay_time = (TextView) findViewById(R.id.bill_accept_pay_time);
        bill_accept_pay_type = (TextView) findViewById(R.id.bill_accept_pay_type);

        // Called last so that every TextView is bound before any callback can write to it.
        getBillTyrsy();
    }

    private void getBillTyrsy(){
        // The same RequestCenter call serves other order kinds; the trailing "TrystAcceptOrder"
        // argument, passed along with orderId, selects this one.
        RequestCenter.getBillTyrsy(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject obj = JSONObject.parseObject(responseObj.toString());
                data = obj.getJSONObject("data");

                // Both keys must be present, because getInteger returns an Integer and unboxing an
                // absent value into int throws. For example, a totalCost of 2500 becomes 0.01*2500
                // = 25.0 before formatting and the "￥" prefix.
                int totalCost = data.getInteger("totalCost");
                int trystDeposit = data.getInteger("trystDeposit");

                // 赴约订金
                bill_accept_deposit.setText("￥"+df.format(0.01*trystDeposit));

                //价格
                bill_accept_price.setText("￥" + df.format(0.01 * totalCost));

                //订单号
                bill_accept_order.setText(orderId);

                //类型
                bill_accept_type.setText(billTypeDesc);

                //支付时间
                bill_accept_pay_time.setText(data.getString("orderTime"));

                // The pay type string is shown exactly as the response carries it.
                bill_accept_pay_type.setText(data.getString("payType"));


                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                // Assumes the listener hands over an OkHttpException; its message text becomes the
                // toast.
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,exception.getEmsg().toString());
            }
            @Override
            public void onTokenInvald(Object responseObj) {
                Loader.stopLoading();
                // An invalid token gets the shared dialog instead of a toast.
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },orderId,"TrystAcceptOrder");
    }
}
