/*
 * Lets the user pick one gift and a count from a three-column staggered grid, then returns the
 * choice to the caller. The intent's giftId and selectNum preselect an entry. Every item in datas
 * carries "isSelect" and "selectNum" fields that SendTrystGiftAdapter renders. The adapter's tap,
 * plus and minus callbacks change datas here and push it back with setDatas. The confirm button
 * returns the first selected gift's id, name and count as extras with result code 1005.
 */
package pub.benxian.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.app.adapter.SendTrystGiftAdapter;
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
 * 部分邀约赠送礼物
 */

public class SendTrystGiftActivity extends BaseActivity implements SendTrystGiftAdapter.OnSendTrystGiftAdapterListener, View.OnClickListener {

    private NavigationWitColorView send_tryst_gift_bar;
    private RecyclerView send_tryst_gift_rv;
    /**
     * Shared with the adapter; replaced wholesale by the server list, after which each item gets
     * "selectNum" and "isSelect".
     */
    private JSONArray datas;
    private SendTrystGiftAdapter adapter;
    private String giftId;
    /**
     * Count to preselect for giftId, parsed from the intent.
     */
    private int selectNum;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_tryst_gift);

        initView();
    }

    /**
     * st 初始化View
     */
    private void initView() {
        //st.1 获取数据
        String num = getIntent().getStringExtra("selectNum");
        // A missing or empty extra gives 0; "3" becomes 3.
        if (StringUtils.isEmpty(num)){
            selectNum = 0;
        }else {
            selectNum = Integer.parseInt(num);
        }
        giftId = getIntent().getStringExtra("giftId");

        //st.2 声明内容
        send_tryst_gift_bar = (NavigationWitColorView) findViewById(R.id.send_tryst_gift_bar);
        send_tryst_gift_bar.setTitle("配置清单");
        send_tryst_gift_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onRightClick() {

            }

            @Override
            public void onBackClick() {
                finish();
            }
        });
        send_tryst_gift_rv = (RecyclerView) findViewById(R.id.send_tryst_gift_rv);
        send_tryst_gift_rv.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // An empty array gives the adapter something to bind before the gift list arrives.
        datas = new JSONArray();
        adapter = new SendTrystGiftAdapter(datas, activity);
        adapter.setSendTrystGiftAdapterListener(this);
        send_tryst_gift_rv.setAdapter(adapter);
        findViewById(R.id.send_tryst_gift_btn).setOnClickListener(this);

        getBaseGift();
    }

    /**
     * st 获取礼物列表
     */
    private void getBaseGift() {
        RequestCenter.getBaseGift(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // The field now points at a new array, so the adapter only sees it after setDatas
                // below.
                datas = jsonObject.getJSONArray("data");
                for (int i = 0; i < datas.size(); i++) {
                    // With no giftId every item is cleared; otherwise only the item whose "id"
                    // equals giftId is selected with the passed count. For example, giftId "g2"
                    // with count 3 marks g2 as selected with 3, and every other item gets 0 and
                    // false.
                    if (StringUtils.isEmpty(giftId)){
                        datas.getJSONObject(i).put("selectNum", 0);
                        datas.getJSONObject(i).put("isSelect", false);
                    }else if (datas.getJSONObject(i).getString("id").equals(giftId)){
                        datas.getJSONObject(i).put("selectNum", selectNum);
                        datas.getJSONObject(i).put("isSelect", true);
                    }else {
                        datas.getJSONObject(i).put("selectNum", 0);
                        datas.getJSONObject(i).put("isSelect", false);
                    }
                }
                adapter.setDatas(datas);
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
                // The screen closes on a load failure, since there is nothing to choose from.
                finish();
            }

            @Override
            public void onTokenInvald(Object msgObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    @Override
    public void clickItem(int position) {
        // Selection is single: every count and flag is cleared first, then the tapped item is
        // marked, so its count starts again at 0.
        for (int i = 0; i < datas.size(); i++) {
            datas.getJSONObject(i).put("selectNum", 0);
            datas.getJSONObject(i).put("isSelect", false);
        }
        datas.getJSONObject(position).put("isSelect", true);
        adapter.setDatas(datas);
    }

    @Override
    public void onClickPlus(int position) {
        // Adds one to the item's count, for example 2 becomes 3; selection flags are left as they
        // are.
        int num = datas.getJSONObject(position).getInteger("selectNum") + 1;
        datas.getJSONObject(position).put("selectNum", num);
        adapter.setDatas(datas);
    }

    @Override
    public void onClickReduce(int position) {
        // Subtracts one from the item's count, for example 3 becomes 2.
        int num = datas.getJSONObject(position).getInteger("selectNum") - 1;
        datas.getJSONObject(position).put("selectNum", num);
        adapter.setDatas(datas);
    }

    @Override
    public void onClick(View v) {
        long nowTime = System.currentTimeMillis();
        // Taps within 500 ms of the last accepted tap are dropped; taps at 1000 ms and 1300 ms let
        // only the first through.
        if (nowTime - lastClickTime < 500) {
            return;
        }
        lastClickTime = nowTime;

        switch (v.getId()) {
            case R.id.send_tryst_gift_btn:
                checkData();
                break;
        }
    }

    /**
     * st 校验
     */
    private void checkData() {
        String giftNumber = null, giftName = null, giftCode = null;
        // The first item flagged as selected wins; its count is read as a string for the extra.
        for (int i = 0; i < datas.size(); i++) {
            if (datas.getJSONObject(i).getBoolean("isSelect")) {
                giftCode = datas.getJSONObject(i).getString("id");
                giftName = datas.getJSONObject(i).getString("name");
                giftNumber = datas.getJSONObject(i).getString("selectNum");
                break;
            }
        }
        // Only "no item selected" is rejected; a selected item with count 0 still passes, because
        // "0" is not empty.
        if (StringUtils.isEmpty(giftNumber)) {
            ToastUtil.showToast(context, "未选择礼物");
            return;
        }

        // Reuses the launching intent, so its original giftId and selectNum extras travel back
        // together with the new ones.
        Intent intent = getIntent();
        intent.putExtra("giftCode",giftCode);
        intent.putExtra("giftName",giftName);
        intent.putExtra("giftNumber",giftNumber);
        // The result code is 1005 rather than RESULT_OK, so the caller has to match that value.
        setResult(1005,intent);
        finish();
    }
}
