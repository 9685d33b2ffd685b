/*
 * Shows the detail of one conversation order, following the same flow as the other bill detail
 * screens. A loader goes up in onCreate, and initView reads the order id and type label from the
 * intent, binds the views and sends the request. The listener fills the views and stops the loader
 * on every outcome. The single cost value from the response fills two price fields.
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
 * "会话"订单类型订单详情界面
 */
public class BillDialogActivity extends BaseActivity {
    private NavigationWitColorView bill_dialog_bar;

    private String orderId;
    private String billTypeDesc;
    private TextView bill_dialog_price;
    private TextView bill_dialog_price2;
    private TextView bill_dialog_order;
    private TextView bill_dialog_type;
    private TextView bill_dialog_pay_time;
    private TextView bill_dialog_pay_type;
    private JSONObject data;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_dialog);

        // Started before initView sends the request; each of the three callbacks ends it.
        Loader.showLoading(context,getApplication());

        initView();
    }

    private void initView() {
        // orderId is both the request key and the displayed order number; billTypeDesc comes from
        // the caller and is shown verbatim.
        orderId = getIntent().getStringExtra("orderId");
        billTypeDesc = getIntent().getStringExtra("billTypeDesc");

        bill_dialog_bar = (NavigationWitColorView) findViewById(R.id.bill_dialog_bar);
        bill_dialog_bar.setTitle("订单详情");
        bill_dialog_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });


        bill_dialog_price = (TextView) findViewById(R.id.bill_dialog_price);
        bill_dialog_price2 = (TextView) findViewById(R.id.bill_dialog_price2);
        bill_dialog_order = (TextView) findViewById(R.id.bill_dialog_order);
        bill_dialog_type = (TextView) findViewById(R.id.bill_dialog_type);
        bill_dialog_pay_time = (TextView) findViewById(R.id.bill_dialog_pay_time);
        bill_dialog_pay_type = (TextView) findViewById(R.id.bill_dialog_pay_type);

        // Issued after all views are bound, since the success callback writes to them directly.
        getBillTyrsy();

    }

   private void getBillTyrsy() {
       // Shares RequestCenter.getBillTyrsy with the accepted-appointment screen; the trailing
       // "TrystDialog" argument selects this order kind.
       RequestCenter.getBillTyrsy(new DisposeDataListener() {
           @Override
           public void onSuccess(Object responseObj) {
               JSONObject obj = JSONObject.parseObject(responseObj.toString());
               data = obj.getJSONObject("data");

               // totalCost must be present, because unboxing an absent Integer throws. For
               // example, 1800 becomes 0.01*1800 = 18.0 before df formats it.
               int totalCost = data.getInteger("totalCost");

               //价格
               bill_dialog_price.setText("￥" + df.format(0.01 * totalCost));
               // The same amount appears in both price views.
               bill_dialog_price2.setText("￥" + df.format(0.01 * totalCost));

               //订单号
               bill_dialog_order.setText(orderId);

               //类型
               bill_dialog_type.setText(billTypeDesc);

               //支付时间
               bill_dialog_pay_time.setText(data.getString("orderTime"));

               bill_dialog_pay_type.setText(data.getString("payType"));

               Loader.stopLoading();
           }

           @Override
           public void onFailure(Object reasonObj) {
               Loader.stopLoading();
               // Assumes the failure object is an OkHttpException, and its message is toasted.
               OkHttpException exception = (OkHttpException) reasonObj;
               ToastUtil.showToast(context,exception.getEmsg().toString());
           }

           @Override
           public void onTokenInvald(Object responseObj) {
               Loader.stopLoading();
               // An invalid token shows the shared token dialog instead of a toast.
               BenXianDialogs.showTokenInvaldDialog(activity);
           }
       },orderId,"TrystDialog");
    }
}
