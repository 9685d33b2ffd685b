/*
 * Shows the detail of a gift-to-wallet conversion: a list of converted gifts plus a summary of the
 * rate, credited amount, order number, type and time. initView binds an adapter to an initially
 * empty array, so the list can render before data arrives, and then requests the conversion by the
 * order id from the intent. The success callback passes the response's detail array to the adapter
 * and fills the summary fields from the same data object. All three callbacks stop the loader
 * started in onCreate.
 */
package pub.benxian.app.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.app.adapter.BillGiftConvertAdapter;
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
 * "礼物转钱包"账单类型详情界面
 */
public class BillGiftConvertActivity extends BaseActivity {
    private NavigationWitColorView bill_gift_convert_bar;

    private ListView bill_gift_convert_list;
    private BillGiftConvertAdapter adapter;
    /**
     * Starts empty and is replaced by the response's detail array, which the adapter receives
     * through setDatas.
     */
    private JSONArray datas;

    private String convertOrderId;
    private TextView bill_gift_convert_proportion_text;
    private TextView bill_gift_convert_price;
    private TextView bill_gift_convert_order;
    private TextView bill_gift_convert_type;
    private TextView bill_gift_convert_pay_time;
    private TextView bill_gift_convert_pay_type;
    private String billTypeDesc;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_convert);

        Loader.showLoading(context,getApplication());

        initView();
    }

    private void initView() {
        // Read from the same "orderId" extra that the other bill screens use, kept here under its
        // own name.
        convertOrderId = getIntent().getStringExtra("orderId");
        billTypeDesc = getIntent().getStringExtra("billTypeDesc");

        bill_gift_convert_bar = (NavigationWitColorView) findViewById(R.id.bill_gift_convert_bar);
        bill_gift_convert_bar.setTitle("订单详情");

        bill_gift_convert_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        bill_gift_convert_list = (ListView) findViewById(R.id.bill_gift_convert_list);
        // An empty array lets the ListView attach its adapter at once and show no rows until the
        // response arrives.
        datas = new JSONArray();
        adapter = new BillGiftConvertAdapter(datas,activity);
        bill_gift_convert_list.setAdapter(adapter);

        bill_gift_convert_proportion_text = (TextView) findViewById(R.id.bill_gift_convert_proportion_text);
        bill_gift_convert_price = (TextView) findViewById(R.id.bill_gift_convert_price);
        bill_gift_convert_order = (TextView) findViewById(R.id.bill_gift_convert_order);
        bill_gift_convert_type = (TextView) findViewById(R.id.bill_gift_convert_type);
        bill_gift_convert_pay_time = (TextView) findViewById(R.id.bill_gift_convert_pay_time);
        bill_gift_convert_pay_type = (TextView) findViewById(R.id.bill_gift_convert_pay_type);

        getGiftConvert();
    }

    private void getGiftConvert() {
        // The request is keyed only by convertOrderId; billTypeDesc is used for display alone.
        RequestCenter.getGiftConvert(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject obj = JSONObject.parseObject(responseObj.toString());
                // The list rows come from data.detail, and the adapter is handed this new array
                // reference rather than having the old array filled.
                datas = obj.getJSONObject("data").getJSONArray("detail");
                adapter.setDatas(datas);
                // The rate arrives as a fraction and is scaled to a whole percentage, rounded to
                // the nearest whole number. For example, 0.5 gives 50 and the label
                // "50%".
                int giftDiscount = (int) Math.round(obj.getJSONObject("data").getDouble("giftDiscount")*100);

                bill_gift_convert_proportion_text.setText(giftDiscount+"%");
                // walletCash must be present for the unboxing to int to succeed. For example, 3000
                // becomes 0.01*3000 = 30.0 before df formats it with "￥".
                int walletCash = obj.getJSONObject("data").getInteger("walletCash");
                bill_gift_convert_price.setText("￥"+df.format(0.01*walletCash));

                bill_gift_convert_order.setText(convertOrderId);

                bill_gift_convert_type.setText(billTypeDesc);

                bill_gift_convert_pay_time.setText(obj.getJSONObject("data").getString("createTime"));

                // The pay type is a fixed label rather than a response field, so it reads the same
                // for every conversion shown here.
                bill_gift_convert_pay_type.setText("兑换到余额");

                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                // Assumes the failure object is an OkHttpException and toasts its message.
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);

            }
        },convertOrderId);
    }

}
