/*
 * Shows the benefits of one membership tier, loads the price options for that tier's memberId,
 * keeps a single selection as an isSelect flag on entries in priceDatas, and passes the chosen
 * entry to an order screen. setPrimaryData has to run before onCreateView, since building the view
 * and the price request both read primaryData. The city promoter flow is a chain: the matchmaker
 * button checks status, success opens an agreement screen, and the CITY_RED_CODE result from that
 * screen enables promotion. Both started screens share one request code, and onActivityResult
 * branches on the result code.
 */
package pub.benxian.app.view.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.app.adapter.BuyMemberAdapter;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.view.activity.ExchangeOrderActivity;
import pub.benxian.app.view.activity.FirstAgreementActivity;
import pub.benxian.app.base.DataConstants;
import pub.benxian.core.base.BaseFragment;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.system.ToastUtil;

/**
 * Registers itself in initView as the adapter's click listener and as both dialog listeners.
 */
public class ExchangeSupermeMemberFragment extends BaseFragment implements BuyMemberAdapter.OnBuyMemberClickListener, BenXianDialogs.OnMatvhmakerDialogListener, BenXianDialogs.OnBenXianDialogListener {

    private View mContentView;
    private TextView buy_member_sl_tv, buy_member_tq_tv, buy_member_qx_tv, buy_member_fl_tv, buy_member_dx_tv, buy_member_ts_tv, buy_member_tx_tv, buy_member_btn;
    /**
     * Must be set through setPrimaryData before the view is built; seven benefit texts and the
     * memberId come from it.
     */
    private JSONObject primaryData;
    private BuyMemberAdapter adapter;
    /**
     * An empty array until the price request succeeds, then the server's data array; every handler
     * reads this one field.
     */
    private JSONArray priceDatas;
    private RecyclerView buy_member_rv;
    private BenXianDialogs dialogs;
    /**
     * redDialog is shown on a failed promoter request and dismissed in onSure; dialog is shown
     * when enabling succeeds and cancelled in onClickDiagCancel.
     */
    private Dialog redDialog,dialog;

    public void setPrimaryData(JSONObject primaryData){
        this.primaryData = primaryData;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Sets the inherited context before initView, which builds toasts, dialogs and Intents
        // from it.
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_buy_primary,container,false);
        initView();
        getMemberPrice();
        return mContentView;
    }

    private void initView() {
        buy_member_sl_tv = mContentView.findViewById(R.id.buy_member_sl_tv);
        buy_member_tq_tv = mContentView.findViewById(R.id.buy_member_tq_tv);
        buy_member_qx_tv = mContentView.findViewById(R.id.buy_member_qx_tv);
        buy_member_fl_tv = mContentView.findViewById(R.id.buy_member_fl_tv);
        buy_member_dx_tv = mContentView.findViewById(R.id.buy_member_dx_tv);
        buy_member_ts_tv = mContentView.findViewById(R.id.buy_member_ts_tv);
        buy_member_tx_tv = mContentView.findViewById(R.id.buy_member_tx_tv);
        buy_member_btn = mContentView.findViewById(R.id.buy_member_btn);
        buy_member_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               clickBuyBtn();
            }
        });
        // The button's text and background are set in code over the inflated layout.
        buy_member_btn.setText("兑换");
        buy_member_btn.setBackgroundResource(R.drawable.exchang_btn_bg);
        buy_member_rv = mContentView.findViewById(R.id.buy_member_rv);
        // A vertical staggered grid with two columns.
        buy_member_rv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        priceDatas = new JSONArray();
        adapter = new BuyMemberAdapter(priceDatas,2);
        adapter.setOnBuyMemberClickListener(this);
        buy_member_rv.setAdapter(adapter);
        buy_member_sl_tv.setText(primaryData.getString("recharge"));
        buy_member_tq_tv.setText(primaryData.getString("function"));
        buy_member_qx_tv.setText(primaryData.getString("tryst"));
        buy_member_fl_tv.setText(primaryData.getString("recommend"));
        buy_member_dx_tv.setText(primaryData.getString("gift"));
        buy_member_ts_tv.setText(primaryData.getString("special"));
        buy_member_tx_tv.setText(primaryData.getString("withdrawal"));
        dialogs = new BenXianDialogs();
        dialogs.setOnMatvhmakerDialogListener(this);
        dialogs.setOnBenXianDialogListener(this);
        mContentView.findViewById(R.id.buy_member_matchmaker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of checkRed's callbacks stops this loading indicator.
                Loader.showLoading(context,context.getApplication());
                checkRed();
            }
        });
    }

    /**
     * 获得会员价格数据
     */
    private void getMemberPrice(){
        RequestCenter.getMemberIntegral(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                // Only the response's data array is kept; the old array is replaced, not merged.
                priceDatas = object.getJSONArray("data");
                // Clears every flag so the list starts with no selection and each entry has the
                // isSelect key.
                for (int i = 0; i < priceDatas.size(); i++) {
                    priceDatas.getJSONObject(i).put("isSelect",false);
                }
                // Hands the new array to the adapter, since the adapter was built with the empty
                // one.
                adapter.setDatas(priceDatas);
            }

            @Override
            public void onFailure(Object reasonObj) {
                // On failure priceDatas keeps its previous contents.
                ToastUtil.showToast(context,"获取会员价格失败,请稍后再试");
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        },primaryData.getString("memberId"));
    }

    /**
     * 点击了购买按钮
     */
    private void clickBuyBtn(){
        JSONObject selectData = null;
        // Stops at the first entry whose flag is true; with the exclusive selection kept by
        // clickBuyMemberItem there is at most one.
        for (int i = 0; i < priceDatas.size(); i++) {
            if(priceDatas.getJSONObject(i).getBoolean("isSelect")){
                selectData = priceDatas.getJSONObject(i);
                break;
            }
        }
        if(selectData == null) {
            ToastUtil.showToast(context, "请选择");
            return;
        }
        // Sends this tier's fixed member name with the selected entry as JSON.
        startActivityForResult(new Intent(context, ExchangeOrderActivity.class).putExtra("memberName","至尊会员").putExtra("data",selectData.toString()),DataConstants.REQUEST_CODE);
    }

    @Override
    public void clickBuyMemberItem(int position) {
        // Sets only the tapped position true: with four entries and position 3, the flags become
        // false, false, false, true.
        for (int i = 0; i < priceDatas.size(); i++) {
            if(i == position)
                priceDatas.getJSONObject(i).put("isSelect",true);
            else
                priceDatas.getJSONObject(i).put("isSelect",false);
        }
        // Resubmits the same array so the new flags show.
        adapter.setDatas(priceDatas);
    }

    @Override
    public void onSure() {
        // Stays null until checkRed or openCityRed has failed.
        if (redDialog!=null){
            redDialog.cancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A completed payment ends the host activity.
        if(requestCode == DataConstants.REQUEST_CODE && resultCode == DataConstants.PAY_CODE){
            getActivity().finish();
        }
        // Agreement accepted: loading starts here and is stopped by openCityRed's callbacks.
        if(requestCode == DataConstants.REQUEST_CODE && resultCode == DataConstants.CITY_RED_CODE){
            //城市推广员
            Loader.showLoading(context,context.getApplication());
            openCityRed();
        }
    }

    /**
     * 开启城市推广
     */
    private void openCityRed(){
        RequestCenter.openCityRed(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // A fresh Dialog per success, stored so onClickDiagCancel can cancel it.
                dialog = new Dialog(context);
                dialogs.showToastDialog(getActivity(),dialog, R.mipmap.dialog_tgr);
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                // Stored in redDialog so the dialog's confirm callback can dismiss it.
                redDialog = new Dialog(context);
                dialogs.showMatvhmakerDialog(getActivity(),redDialog);
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        });
    }

    /**
     * 判断当前红娘身份信息
     */
    private void checkRed(){
        RequestCenter.checkRed(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // Started with the shared request code, so its CITY_RED_CODE result reaches
                // onActivityResult.
                startActivityForResult(new Intent(context, FirstAgreementActivity.class)
                        .putExtra("title","城市推广人协议").putExtra("type","1").putExtra("url","https://agree.example/%E5%9F%8E%E5%B8%82%E7%BA%A2%E5%A8%98.html"),DataConstants.REQUEST_CODE);
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                // A failed status check shows the same dialog as a failed enable.
                redDialog = new Dialog(context);
                dialogs.showMatvhmakerDialog(getActivity(),redDialog);
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        });
    }


    @Override
    public void onClickDiagCancel() {
        // Works only after a successful openCityRed has assigned dialog.
        dialog.cancel();
    }
}
