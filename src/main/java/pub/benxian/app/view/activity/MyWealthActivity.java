/*
 * The wallet: the balance and the gifts I own, with the ways to top up, withdraw, exchange gifts
 * for money, and see the details. Both are fetched again each time the screen shows.
 */
package pub.benxian.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.app.adapter.WealthGiftListAdapter;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.util.system.ToastUtil;

public class MyWealthActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the balance as formatted by df after each getWealthCash reply.
     */
    private TextView my_wealth_balance;
    private WealthGiftListAdapter adapter;
    /**
     * In yuan, after the server's cents are divided by 100. It is passed on to the withdrawal
     * screen.
     */
    private double balance;
    /**
     * Used until a gift-list reply carries a discount. A reply without one keeps the previous
     * value.
     */
    private double giftDiscount = 1;
    /**
     * Starts empty, so the exchange button only toasts until the first gift list arrives.
     */
    private JSONArray gifts = new JSONArray();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wealth);
        NavigationWitColorView my_wealth_bar = findViewById(R.id.my_wealth_bar);
        my_wealth_bar.setTitle("我的财富");
        my_wealth_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        my_wealth_balance = findViewById(R.id.my_wealth_balance);
        adapter = new WealthGiftListAdapter(gifts, context);
        ((ListView) findViewById(R.id.my_wealth_gift_list)).setAdapter(adapter);
        findViewById(R.id.my_wealth_recharge).setOnClickListener(this);
        findViewById(R.id.my_wealth_extract).setOnClickListener(this);
        findViewById(R.id.my_wealth_gift_change).setOnClickListener(this);
        findViewById(R.id.my_wealth_obvious).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both requests run again on every start, so the balance and gifts are fresh after
        // returning from recharge, withdrawal or exchange.
        getWealthCash();
        getGiftList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_wealth_recharge:
                startActivity(new Intent(context, RechargeActivity.class));
                break;
            case R.id.my_wealth_extract:
                // No withdrawal count comes from the server, so -1 hides the remaining-times line.
                startActivity(new Intent(context, ExtractActivity.class).putExtra("balance", balance).putExtra("count", -1));
                break;
            case R.id.my_wealth_gift_change:
                if (gifts.isEmpty()) {
                    ToastUtil.showToast(context, "暂无可兑换的礼物");
                    return;
                }
                // Passes -1 as giftCount as well, together with the whole gift array as a JSON
                // string and the current discount.
                startActivity(new Intent(context, GiftChangeActivity.class).putExtra("giftDiscount", giftDiscount)
                        .putExtra("giftCount", -1).putExtra("giftDatas", gifts.toJSONString()));
                break;
            case R.id.my_wealth_obvious:
                startActivity(new Intent(context, ObviousActivity.class));
                break;
            default:
                break;
        }
    }

    private void getWealthCash() {
        RequestCenter.getWealthCash(new WealthListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The server counts in cents.
                balance = JSONObject.parseObject(responseObj.toString()).getJSONObject("data").getIntValue("cash") / 100.0;
                my_wealth_balance.setText(df.format(balance));
            }
        });
    }

    private void getGiftList() {
        RequestCenter.getGiftList(new WealthListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject data = JSONObject.parseObject(responseObj.toString()).getJSONObject("data");
                // A missing array becomes an empty one, so the isEmpty check in onClick and the
                // adapter never see null.
                gifts = data.getJSONArray("gifts") == null ? new JSONArray() : data.getJSONArray("gifts");
                // getDouble returns null for a missing key, and the guard keeps the old discount
                // in that case.
                if (data.getDouble("giftDiscount") != null) giftDiscount = data.getDouble("giftDiscount");
                // The field now points to a new array, so the adapter is handed it explicitly.
                // Until then it still holds the array it was built with.
                adapter.setDatas(gifts);
            }
        });
    }

    /**
     * Shared error handling for both wallet requests, so each caller supplies only onSuccess.
     * Since the two requests run together, one start can toast or show the re-login dialog twice.
     */
    private abstract class WealthListener implements DisposeDataListener {

        @Override
        public void onFailure(Object reasonObj) {
            ToastUtil.showToast(context, ((OkHttpException) reasonObj).getEmsg().toString());
        }

        @Override
        public void onTokenInvald(Object reasonObj) {
            BenXianDialogs.showTokenInvaldDialog(activity);
        }
    }
}
