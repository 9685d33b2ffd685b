/*
 * Lets the user pick how many of each received gift to cash out, and submits the order. The gift
 * list arrives as a JSON array in the "giftDatas" extra. Each entry gets a selectNum counter. The
 * adapter's plus/minus callbacks and the all button change it, and every change is followed by
 * calculatedPrice to refresh the totals. Prices are in cents (分). Submitting builds a
 * GiftConvertModel from the lines with a nonzero count and sends it with RequestCenter.giftChange.
 * A success dialog follows, and cancelling it finishes the activity.
 */
package pub.benxian.app.view.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.adapter.GiftChangeAdapter;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.model.GiftConvertModel;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.system.ToastUtil;

public class GiftChangeActivity extends BaseActivity implements GiftChangeAdapter.OnGiftChangeAdapterListener, View.OnClickListener, BenXianDialogs.OnBenXianDialogListener {

    private NavigationWitColorView gift_change_bar;
    private ListView gift_change_list;
    private TextView gift_change_all_price;
    private TextView gift_change_actual_price;
    private TextView gift_change_giftCount;
    private TextView gift_change_proportion;

    private double giftDiscount;//  当前兑换比例
    private int giftCount;//  本月剩余兑换次数
    /**
     * Shared by all handlers: each entry must carry giftId, giftName, giftPrice, giftUnit and
     * giftTotal, and after initView also selectNum.
     */
    private JSONArray giftDatas;

    private GiftChangeAdapter adapter;

    private BenXianDialogs dialogs;
    private Dialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_change);
        initView();
    }

    private void initView() {
        // Missing extras default to a discount of 1 (full value) and one remaining exchange.
        giftDiscount = getIntent().getDoubleExtra("giftDiscount", 1);
        giftCount = getIntent().getIntExtra("giftCount", 1);
        giftDatas = JSONArray.parseArray(getIntent().getStringExtra("giftDatas"));
        for (int i = 0; i < giftDatas.size(); i++) {
            // Every line starts unselected; the price loops unbox selectNum with getInteger, so it
            // must exist on every entry.
            giftDatas.getJSONObject(i).put("selectNum", 0);
        }
        gift_change_list = (ListView) findViewById(R.id.gift_change_list);
        adapter = new GiftChangeAdapter(giftDatas, context);
        adapter.setOnGiftChangeAdapterListener(this);
        gift_change_list.setAdapter(adapter);
        gift_change_bar = (NavigationWitColorView) findViewById(R.id.gift_change_bar);
        gift_change_bar.setTitle("礼物兑换");
        gift_change_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
        findViewById(R.id.gift_change_all_cheange).setOnClickListener(this);
        findViewById(R.id.gift_change_btn).setOnClickListener(this);

        gift_change_giftCount = (TextView) findViewById(R.id.gift_change_giftCount);
        // A giftCount of -1 drops the remaining-times suffix from the label.
        if (giftCount == -1) {
            gift_change_giftCount.setText("输入兑现数量");
        } else {
            gift_change_giftCount.setText("输入兑现数量(本月剩余:" + giftCount + "次)");
        }
        gift_change_proportion = (TextView) findViewById(R.id.gift_change_proportion);
        // Rounded to the nearest whole percentage, so 0.29 shows 29% although 0.29*100 is
        // 28.999999999999996 as a double.
        int proportion = (int) Math.round(giftDiscount * 100);
        gift_change_proportion.setText("兑现比例:" + proportion + "%");

        gift_change_all_price = (TextView) findViewById(R.id.gift_change_all_price);
        gift_change_actual_price = (TextView) findViewById(R.id.gift_change_actual_price);
        dialogs = new BenXianDialogs();
        dialogs.setOnBenXianDialogListener(this);
        dialog = new Dialog(context);
        // Run once so the totals show zero before any selection.
        calculatedPrice();
    }

    @Override
    public void onClick(View view) {
        // Clicks within 500 ms of the previous accepted click are ignored, which keeps a double
        // tap from submitting twice.
        long currentClickTime = System.currentTimeMillis();
        if (currentClickTime - lastClickTime < 500) {
            return;
        } else {
            lastClickTime = currentClickTime;
        }
        switch (view.getId()) {
            case R.id.gift_change_all_cheange:
                allChange();
                break;
            case R.id.gift_change_btn:
                checkData();
                break;
        }
    }

    /**
     * 全部兑换
     */
    private void allChange() {
        // Selects each gift's full owned quantity (giftTotal).
        for (int i = 0; i < giftDatas.size(); i++) {
            int giftTotal = giftDatas.getJSONObject(i).getInteger("giftTotal");
            giftDatas.getJSONObject(i).put("selectNum", giftTotal);
        }
        adapter.setDatas(giftDatas);
        calculatedPrice();
    }

    @Override
    public void onClickPlus(int position) {
        int selectNum = giftDatas.getJSONObject(position).getInteger("selectNum");
        int giftTotal = giftDatas.getJSONObject(position).getInteger("giftTotal");
        // The step shrinks as the remaining quantity falls: with giftTotal 23, taps go 0→10→20,
        // then the remaining 3 gives 21, 22, 23.
        int result = giftTotal - selectNum;
        if (result > 10) {
            selectNum = selectNum + 10;
        } else if (result > 5) {
            selectNum = selectNum + 5;
        } else {
            selectNum = selectNum + 1;
        }
        giftDatas.getJSONObject(position).put("selectNum", selectNum);
        adapter.setDatas(giftDatas);
        calculatedPrice();
    }

    @Override
    public void onClickReduce(int position) {
        int selectNum = giftDatas.getJSONObject(position).getInteger("selectNum");
        selectNum = selectNum - 1;
        giftDatas.getJSONObject(position).put("selectNum", selectNum);
        adapter.setDatas(giftDatas);
        calculatedPrice();
    }

    private void calculatedPrice(){
        int allPrice = 0;
        for (int i = 0; i < giftDatas.size(); i++) {
            int giftPrice = giftDatas.getJSONObject(i).getInteger("giftPrice");
            int selectNum = giftDatas.getJSONObject(i).getInteger("selectNum");
            // Summed as int cents across all lines, including unselected ones, which add 0.
            allPrice = allPrice + selectNum * giftPrice;
        }
        // Cents to yuan: for example 2700 cents gives 27.00, and a discount of 0.8 then shows
        // 21.60 as the actual payout.
        double money = allPrice * 1.0d * 0.01d;//总金额
        double actualMoney = giftDiscount * money;//实际兑现
        gift_change_all_price.setText("总金额: ￥" + df.format(money));
        gift_change_actual_price.setText("实际兑现: ￥" + df.format(actualMoney));
    }

    /**
     * 兑换礼物
     */
    private void checkData() {
        GiftConvertModel model = new GiftConvertModel();
        List<GiftConvertModel.GiftConvertOrderDetailModel> details = new ArrayList<>();
        int allPrice = 0;
        for (int i = 0; i < giftDatas.size(); i++) {
            int selectNum = giftDatas.getJSONObject(i).getInteger("selectNum");
            // Only gifts with a chosen quantity become order details.
            if (selectNum == 0) {
                continue;
            }
            int giftPrice = giftDatas.getJSONObject(i).getInteger("giftPrice");
            int subtotal = selectNum * giftPrice;
            allPrice = allPrice + subtotal;
            GiftConvertModel.GiftConvertOrderDetailModel detail = new GiftConvertModel.GiftConvertOrderDetailModel();
            detail.setGiftId(giftDatas.getJSONObject(i).getString("giftId"));//giftId	礼物ID	Y
            detail.setGiftName(giftDatas.getJSONObject(i).getString("giftName"));//giftName	礼物名称	Y
            detail.setGiftPrice(giftDatas.getJSONObject(i).getString("giftPrice"));//	礼物单价「单位：数字币」	Y
            detail.setGiftUnit(giftDatas.getJSONObject(i).getString("giftUnit"));//	礼物单位	Y
            detail.setGiftCount(selectNum + "");//	礼物数量	Y
            detail.setGiftSubtotalCash(subtotal + "");//		小计金额「单位：分」	Y
            details.add(detail);
        }
        // Returns before the loading indicator is shown, so nothing needs stopping on this path.
        if (details.size() == 0) {
            ToastUtil.showToast(context, "请选择礼物");
            return;
        }

        Loader.showLoading(context, getApplication());
        // Math.round rounds half up on cents: 1999 cents at 0.5 gives 999.5, sent as "1000".
        double cash = allPrice * giftDiscount;
        model.setCash(Math.round(cash) + "");//	兑换礼物实际得到的现金	Y	「单位：分」，四舍五入
        model.setTotalCash(allPrice + "");//		礼物总金额	Y	「单位：分」
        // Sent as the double's string form, such as "0.8".
        model.setDiscount(giftDiscount + "");//	兑换礼物时当前已定的兑现比例	Y
        model.setDetails(details);//详情
        giftChange(model);
    }

    private void giftChange(final GiftConvertModel model) {
        String params = JSON.toJSONString(model);
        RequestCenter.giftChange(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Every callback stops the loader started in checkData before showing anything
                // else.
                Loader.stopLoading();
                // Dismissing this dialog calls back into onClickDiagCancel, which closes the
                // screen.
                dialogs.showToastDialog(activity, dialog, R.mipmap.dialog_gift_dh);
            }

            @Override
            public void onFailure(Object responseObj) {
                Loader.stopLoading();
                // The failure payload is cast to OkHttpException to read its message.
                OkHttpException exception = (OkHttpException) responseObj;
                ToastUtil.showToast(context, exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, params);
    }

    @Override
    public void onClickDiagCancel() {
        // Closes the success dialog and then leaves, since the exchange is finished.
        dialog.cancel();
        finish();
    }
}
