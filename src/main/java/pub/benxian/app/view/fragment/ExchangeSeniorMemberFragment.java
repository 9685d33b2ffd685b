/*
 * Runs the exchange screen for the senior membership level. onCreateView inflates the shared
 * layout, initView wires the views and fills the benefit labels from primaryData, and
 * getMemberPrice loads the price options for primaryData's memberId into a two-column adapter. The
 * chosen option is marked by an "isSelect" flag inside each JSON item: item clicks keep one flag
 * set, and the exchange button sends the first flagged item to ExchangeOrderActivity. The
 * matchmaker view starts checkRed, whose agreement screen can return CITY_RED_CODE and trigger
 * openCityRed. Results and failures appear through BenXianDialogs, whose callbacks cancel the
 * stored dialogs.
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
 * 兑换高级会员界面
 */

public class ExchangeSeniorMemberFragment extends BaseFragment implements BuyMemberAdapter.OnBuyMemberClickListener, BenXianDialogs.OnMatvhmakerDialogListener,BenXianDialogs.OnBenXianDialogListener {
    private TextView buy_member_btn;
    private RecyclerView buy_member_rv;
    private TextView buy_member_ts_tv;
    private TextView buy_member_sl_tv;
    private TextView buy_member_tq_tv;
    private TextView buy_member_qx_tv;
    private TextView buy_member_fl_tv;
    private TextView buy_member_dx_tv;
    private TextView buy_member_tx_tv;

    private View mContentView;
    private JSONArray priceDatas;
    private BuyMemberAdapter adapter;
    private JSONObject primaryData;
    private Dialog redDialog;
    private BenXianDialogs dialogs;
    private Dialog dialog;

    /**
     * Needed before onCreateView, because initView and getMemberPrice read primaryData without
     * checking it.
     */
    public void setPrimaryData(JSONObject data){
        this.primaryData = data;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Sets the inherited context, which all later callbacks rely on for toasts, loaders,
        // dialogs and intents.
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_buy_primary, container, false);
        // The order matters: the adapter used by getMemberPrice's success callback is built in
        // initView.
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

        // The shared buy layout is relabelled here for exchanging, with a different button
        // background.
        buy_member_btn.setText("兑换");
        buy_member_btn.setBackgroundResource(R.drawable.exchang_btn_bg);

        buy_member_rv = mContentView.findViewById(R.id.buy_member_rv);
        buy_member_rv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The empty array keeps the selection loops from touching items before the price response
        // arrives.
        priceDatas = new JSONArray();
        adapter = new BuyMemberAdapter(priceDatas, 2);
        adapter.setOnBuyMemberClickListener(this);
        buy_member_rv.setAdapter(adapter);

        // The seven benefit labels copy string fields of primaryData one to one.
        buy_member_sl_tv.setText(primaryData.getString("recharge"));
        buy_member_tq_tv.setText(primaryData.getString("function"));
        buy_member_qx_tv.setText(primaryData.getString("tryst"));
        buy_member_fl_tv.setText(primaryData.getString("recommend"));
        buy_member_dx_tv.setText(primaryData.getString("gift"));
        buy_member_ts_tv.setText(primaryData.getString("special"));
        buy_member_tx_tv.setText(primaryData.getString("withdrawal"));

        // The fragment registers itself for both dialog callbacks on this one BenXianDialogs
        // instance.
        dialogs = new BenXianDialogs();
        dialogs.setOnMatvhmakerDialogListener(this);
        dialogs.setOnBenXianDialogListener(this);
        mContentView.findViewById(R.id.buy_member_matchmaker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown here and stopped in whichever checkRed callback fires.
                Loader.showLoading(context, context.getApplication());
                checkRed();
            }
        });
    }

    private void getMemberPrice() {
        RequestCenter.getMemberIntegral(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Swaps in the response's "data" array and resets every item's isSelect to false,
                // so the flag lookup in clickBuyBtn finds a set value.
                JSONObject data = JSONObject.parseObject(responseObj.toString());
                priceDatas = data.getJSONArray("data");
                for (int i = 0; i < priceDatas.size(); i++) {
                    priceDatas.getJSONObject(i).put("isSelect", false);
                }
                adapter.setDatas(priceDatas);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ToastUtil.showToast(context, "获取会员价格失败,请稍后再试");
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        },primaryData.getString("memberId"));
    }

    /**
     * Takes the first flagged item in list order. If none is flagged, the user gets the "请选择"
     * toast and no screen opens.
     */
    private void clickBuyBtn() {
        JSONObject data = null;
        for (int i = 0; i < priceDatas.size(); i++) {
            if (priceDatas.getJSONObject(i).getBoolean("isSelect")) {
                data = priceDatas.getJSONObject(i);
                break;
            }
        }

        if (data == null) {
            ToastUtil.showToast(context, "请选择");
            return;
        }
        // The order screen receives a fixed level label and the option as JSON text, and replies
        // under REQUEST_CODE.
        startActivityForResult(new Intent(context, ExchangeOrderActivity.class)
                .putExtra("memberName", "高级会员")
                .putExtra("data", data.toString()),DataConstants.REQUEST_CODE);
    }

    @Override
    public void clickBuyMemberItem(int pos) {
        // Sets only the clicked position. For example, pos 0 among three items gives true, false,
        // false.
        for (int i = 0; i < priceDatas.size(); i++) {
            if (i == pos) {
                priceDatas.getJSONObject(i).put("isSelect", true);
            } else {
                priceDatas.getJSONObject(i).put("isSelect", false);
            }
        }
        adapter.setDatas(priceDatas);
    }

    @Override
    public void onClickDiagCancel() {
        // Cancels the toast dialog that openCityRed's success callback created.
        dialog.cancel();
    }

    @Override
    public void onSure() {
        // Guards against onSure before any failure has created redDialog.
        if (redDialog != null)
            redDialog.cancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // One request code serves both child screens. PAY_CODE finishes the host activity, and
        // CITY_RED_CODE starts the loader and calls openCityRed.
        if (requestCode == DataConstants.REQUEST_CODE && resultCode == DataConstants.PAY_CODE) {
            getActivity().finish();
        }
        if (requestCode == DataConstants.REQUEST_CODE && resultCode == DataConstants.CITY_RED_CODE) {
            Loader.showLoading(context, context.getApplication());
            openCityRed();
        }
    }


    private void openCityRed() {

        // The loader stops on every outcome. Success shows the toast dialog, and failure shows the
        // matchmaker dialog.
        RequestCenter.openCityRed(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                dialog = new Dialog(context);
                dialogs.showToastDialog(getActivity(), dialog, R.mipmap.dialog_tgr);
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                redDialog = new Dialog(context);
                dialogs.showMatvhmakerDialog(getActivity(), redDialog);
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        });
    }

    private void checkRed() {
        // Success opens the promoter agreement for a result, and failure shows the matchmaker
        // dialog stored in redDialog.
        RequestCenter.checkRed(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                startActivityForResult(new Intent(context, FirstAgreementActivity.class)
                        .putExtra("title", "城市推广人协议")
                        .putExtra("type", "1")
                        .putExtra("url", "https://agreement.example/%E5%9F%8E%E5%B8%82%E7%BA%A2%E5%A8%98.html")
                        , DataConstants.REQUEST_CODE);
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                redDialog = new Dialog(context);
                dialogs.showMatvhmakerDialog(getActivity(), redDialog);
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        });
    }

}
