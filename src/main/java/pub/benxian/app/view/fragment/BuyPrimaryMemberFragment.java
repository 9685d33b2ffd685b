/*
 * Shows one membership tier's benefit texts and a two-column grid of price options, and lets the
 * user pick one and open an order screen or apply as a city matchmaker. The host must call
 * setPrimaryData and setBuyType before the view is created, because onCreateView reads both right
 * away. initView builds the adapter over an empty array, then getMemberPrice fills that array from
 * the network. Adapter item clicks set a single "isSelect" flag across priceDatas, which
 * clickBuyBtn then scans. The matchmaker flow runs checkRed, then the agreement screen, then
 * onActivityResult, then openCityRed, with the result in one of two dialogs.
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
import pub.benxian.app.view.activity.FirstAgreementActivity;
import pub.benxian.app.view.activity.MemberOrderActivity;
import pub.benxian.app.base.DataConstants;
import pub.benxian.core.base.BaseFragment;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.system.ToastUtil;

/**
 * @Dedscription 初级会员购买
 */
public class BuyPrimaryMemberFragment extends BaseFragment implements BuyMemberAdapter.OnBuyMemberClickListener,BenXianDialogs.OnMatvhmakerDialogListener, BenXianDialogs.OnBenXianDialogListener{

    /**
     * Tier record from the host. initView reads its benefit keys and getMemberPrice reads
     * "memberId", so it must be non-null before onCreateView.
     */
    private JSONObject primaryData;
    /**
     * Read when the view is built to choose the button label and background. The click handler
     * reads it again on each tap.
     */
    private int buyType;//1-购买,其他-兑换
    private View mContentView;
    private TextView buy_member_sl_tv,buy_member_tq_tv,buy_member_qx_tv,buy_member_fl_tv,buy_member_dx_tv,buy_member_ts_tv,buy_member_tx_tv,buy_member_btn;
    private RecyclerView buy_member_rv;

    /**
     * Price list shared by the adapter, clickBuyBtn and clickBuyMemberItem. getMemberPrice
     * replaces it with the server's "data" array, in which every entry gets an "isSelect" flag.
     */
    private JSONArray priceDatas;
    private BuyMemberAdapter adapter;

    /**
     * redDialog holds the matchmaker dialog shown on a failed check or apply, and onSure cancels
     * it. dialog holds the success dialog that onClickDiagCancel cancels.
     */
    private Dialog redDialog,dialog;
    private BenXianDialogs dialogs;

    /**
     * Must run before onCreateView. Setting it later does not refresh the texts or prices already
     * loaded.
     */
    public void setPrimaryData(JSONObject primaryData){
        this.primaryData = primaryData;
    }

    public void setBuyType(int buyType){
        this.buyType = buyType;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stores the hosting activity in the inherited context field, which the toasts, loader and
        // dialogs below all use.
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_buy_primary,container,false);
        // initView must run first: it creates the adapter that getMemberPrice's success callback
        // hands the loaded prices to.
        initView();
        getMemberPrice();
        return mContentView;
    }

    // 加载View布局,注册监听
    private void initView() {
        buy_member_sl_tv = mContentView.findViewById(R.id.buy_member_sl_tv);
        buy_member_tq_tv = mContentView.findViewById(R.id.buy_member_tq_tv);
        buy_member_qx_tv = mContentView.findViewById(R.id.buy_member_qx_tv);
        buy_member_fl_tv = mContentView.findViewById(R.id.buy_member_fl_tv);
        buy_member_dx_tv = mContentView.findViewById(R.id.buy_member_dx_tv);
        buy_member_ts_tv = mContentView.findViewById(R.id.buy_member_ts_tv);
        buy_member_tx_tv = mContentView.findViewById(R.id.buy_member_tx_tv);

        buy_member_btn = mContentView.findViewById(R.id.buy_member_btn);
        //点击购买|兑换按钮执行事件
        buy_member_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a value of 1 leads to the order flow. Any other value just shows a toast.
                if(buyType == 1){
                    clickBuyBtn();
                } else {
                    ToastUtil.showToast(context,"兑换");
                }
            }
        });

        if(buyType == 1 ){
            buy_member_btn.setText("购买");
            buy_member_btn.setBackgroundResource(R.drawable.buy_btn_bg);
        } else {
            buy_member_btn.setText("兑换");
            buy_member_btn.setBackgroundResource(R.drawable.exchang_btn_bg);
        }

        buy_member_rv = mContentView.findViewById(R.id.buy_member_rv);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        buy_member_rv.setLayoutManager(manager);
        // Starts empty, so before the response arrives the grid is blank and a buy tap finds no
        // selection.
        priceDatas = new JSONArray();
        adapter = new BuyMemberAdapter(priceDatas,buyType);
        adapter.setOnBuyMemberClickListener(this);
        buy_member_rv.setAdapter(adapter);

        buy_member_sl_tv.setText(primaryData.getString("recharge"));
        buy_member_tq_tv.setText(primaryData.getString("function"));
        buy_member_qx_tv.setText(primaryData.getString("tryst"));
        buy_member_fl_tv.setText(primaryData.getString("recommend"));
        buy_member_dx_tv.setText(primaryData.getString("gift"));
        buy_member_ts_tv.setText(primaryData.getString("special"));
        buy_member_tx_tv.setText(primaryData.getString("withdrawal"));

        // Registers this fragment for both dialog callbacks, so onSure and onClickDiagCancel are
        // invoked from dialogs that BenXianDialogs shows.
        dialogs = new BenXianDialogs();
        dialogs.setOnMatvhmakerDialogListener(this);
        dialogs.setOnBenXianDialogListener(this);
        // 成为城市红娘点击
        mContentView.findViewById(R.id.buy_member_matchmaker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading indicator started here is stopped in whichever checkRed callback
                // fires.
                Loader.showLoading(context,context.getApplication());
                checkRed();
            }
        });
    }

    // 获取会员金额
    private void getMemberPrice(){
        RequestCenter.getMemberPrice(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Parses the response's string form and expects a "data" array of price objects.
                JSONObject priceResp = JSONObject.parseObject(responseObj.toString());
                priceDatas = priceResp.getJSONArray("data");
                //初始化数据,金额是否选中
                for(int i = 0;i<priceDatas.size();i++){
                    // Every entry starts unselected, so clickBuyBtn's getBoolean finds a value on
                    // each item and nothing is preselected.
                    priceDatas.getJSONObject(i).put("isSelect",false);
                }
                adapter.setDatas(priceDatas);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ToastUtil.showToast(context,"获取会员价格失败,请稍后再试");
            }

            // token失效时执行
            @Override
            public void onTokenInvald(Object reasonObj) {
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        },primaryData.getString("memberId"));
    }

    // 开通选定的金额
    private void clickBuyBtn(){
        // Takes the first entry flagged true. clickBuyMemberItem keeps at most one flagged.
        JSONObject selectPrice = null;
        for(int i = 0;i<priceDatas.size();i++){
            if(priceDatas.getJSONObject(i).getBoolean("isSelect")){
                selectPrice = priceDatas.getJSONObject(i);
                break;
            }
        }
        // Null when the user picked nothing, or when the list is still empty because prices have
        // not loaded or failed to load.
        if(selectPrice == null){
            ToastUtil.showToast(context,"请选择");
            return;
        }

        Intent intent = new Intent(context,MemberOrderActivity.class);
        intent.putExtra("memberName","初级会员");
        intent.putExtra("data",selectPrice.toString());
        // REQUEST_CODE lets onActivityResult finish the host activity when the order screen
        // returns PAY_CODE.
        startActivityForResult(intent,DataConstants.REQUEST_CODE);
    }

    // 选中当前开通金额,刷新列表
    @Override
    public void clickBuyMemberItem(int position) {
        // Single-choice selection. With three prices and position 1, the flags become false, true,
        // false, and the whole list is handed back to redraw.
        for(int i = 0;i<priceDatas.size();i++){
            if(i == position){
                priceDatas.getJSONObject(i).put("isSelect",true);
            } else {
                priceDatas.getJSONObject(i).put("isSelect",false);
            }
        }
        adapter.setDatas(priceDatas);
    }

    @Override
    public void onSure() {
        // redDialog is only created after a failed check or apply, so it may still be null here.
        if(redDialog!=null){
            redDialog.cancel();
        }
    }

    // 获取回调结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 返回结果码1002时结束当前界面
        if(requestCode == DataConstants.REQUEST_CODE && resultCode == DataConstants.PAY_CODE){
            getActivity().finish();
        }

        // 根据回调结果请求城市红娘
        if(requestCode == DataConstants.REQUEST_CODE && resultCode == DataConstants.CITY_RED_CODE){
            Loader.showLoading(context,context.getApplication());
            openCityRed();
        }
    }

    // 申请城市红娘
    private void openCityRed(){
        RequestCenter.openCityRed(new DisposeDataListener() {

            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // A fresh Dialog is kept in the field so onClickDiagCancel can close this success
                // dialog later.
                dialog = new Dialog(context);
                dialogs.showToastDialog(getActivity(),dialog, R.mipmap.dialog_tgr);
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();

                // A failed application shows the same matchmaker dialog as a failed check. Its
                // confirm action calls onSure.
                redDialog = new Dialog(context);
                dialogs.showMatvhmakerDialog(getActivity(), redDialog);
            }

            // token失效时执行
            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        });
    }

    // 检查城市红娘协议
    private void checkRed(){
        RequestCenter.checkRed(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // Opens the agreement page with type "1" and REQUEST_CODE. Its CITY_RED_CODE
                // result routes to openCityRed through onActivityResult.
                startActivityForResult(new Intent(context,FirstAgreementActivity.class)
                        .putExtra("title","城市推广人协议")
                        .putExtra("type","1")
                        .putExtra("url","https://agree.site.example/%E5%9F%8E%E5%B8%82%E7%BA%A2%E5%A8%98.html"),DataConstants.REQUEST_CODE);
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();

                // A failed check skips the agreement and shows the matchmaker dialog in redDialog
                // instead.
                redDialog = new Dialog(context);
                dialogs.showMatvhmakerDialog(getActivity(), redDialog);
            }

            // token失效时执行
            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        });
    }

    @Override
    public void onClickDiagCancel() {
        // Closes the success dialog that openCityRed shows.
        dialog.cancel();
    }

}
