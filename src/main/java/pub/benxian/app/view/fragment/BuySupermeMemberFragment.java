/*
 * Presents a membership tier's benefits and price options, sends the one chosen option to an order
 * screen, and runs the city promoter flow from the matchmaker button. setSupermeData and
 * setBuyType must be called before the view is built, since initView and getMemberPrice read them.
 * Prices load after the views and adapter exist; every loaded entry gets isSelect false,
 * clickBuyMemberItem sets at most one true, and clickBuyBtn forwards that entry. checkRed opens an
 * agreement screen for result, and onActivityResult then finishes the host or calls openCityRed,
 * whose success or failure shows a dialog that onClickDiagCancel or onSure closes.
 */
package pub.benxian.app.view.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.OrientationHelper;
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

public class BuySupermeMemberFragment extends BaseFragment implements BuyMemberAdapter.OnBuyMemberClickListener, BenXianDialogs.OnMatvhmakerDialogListener, BenXianDialogs.OnBenXianDialogListener {

    /**
     * Set only when openCityRed succeeds, and cancelled by onClickDiagCancel.
     */
    private Dialog dialog;
    /**
     * Host-supplied tier description: seven strings fill the text views, and memberId picks the
     * prices to request.
     */
    private JSONObject supermeData; //数据

    //需要的控件初始化
    private TextView buy_member_sl_tv; //充值比例
    private TextView buy_member_tq_tv; //特权描述
    private TextView buy_member_qx_tv; //每次且信次数
    private TextView buy_member_fl_tv; //直接推荐分利
    private TextView buy_member_dx_tv; //购买赠送对象
    private TextView buy_member_ts_tv; //专属特权
    private TextView buy_member_tx_tv; //提现比例

    private BuyMemberAdapter adapter;
    /**
     * Server price options with a local isSelect flag per entry; empty until the price response
     * replaces it.
     */
    private JSONArray priceDatas;
    private RecyclerView buy_member_rv;

    private View mContentView;
    private TextView buy_member_btn;
    /**
     * Created on a checkRed or openCityRed failure and cancelled by onSure.
     */
    private Dialog redDialog;
    private BenXianDialogs dialogs;
    /**
     * 1 means buying; any other value shows the exchange label and only a toast on tap. Also
     * passed to the adapter.
     */
    private int buyType;

    /**
     * Must be set before onCreateView, because the view setup and price request read it
     * immediately.
     */
    public void setSupermeData(JSONObject supermeData) {
        this.supermeData = supermeData;
    }

    /**
     * Set before onCreateView so label and adapter agree; the click handler reads it again on each
     * tap.
     */
    public void setBuyType(int buyType) {
        this.buyType = buyType;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Stores the host activity in the inherited context field used by toasts, dialogs and
        // intents.
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_buy_primary, container, false);
        // Runs first so the adapter exists when the price callback calls setDatas.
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
            public void onClick(View view) {//点击购买或者兑换会员
                if (buyType == 1) {
                    clickBuyBtn();
                } else {
                    ToastUtil.showToast(context, "兑换");
                }
            }
        });
        if (buyType == 1) {
            buy_member_btn.setText("购买");
            buy_member_btn.setBackgroundResource(R.drawable.buy_btn_bg);
        } else {
            buy_member_btn.setText("兑换");
            buy_member_btn.setBackgroundResource(R.drawable.exchang_btn_bg);
        }

        buy_member_rv = mContentView.findViewById(R.id.buy_member_rv);
        buy_member_rv.setLayoutManager(new StaggeredGridLayoutManager(2, OrientationHelper.VERTICAL));
        // Starting with an empty array lets the list be bound before prices arrive.
        priceDatas = new JSONArray();
        adapter = new BuyMemberAdapter(priceDatas, buyType);
        adapter.setOnBuyMemberClickListener(BuySupermeMemberFragment.this);
        buy_member_rv.setAdapter(adapter);

        buy_member_sl_tv.setText(supermeData.getString("recharge"));
        buy_member_tq_tv.setText(supermeData.getString("function"));
        buy_member_qx_tv.setText(supermeData.getString("tryst"));
        buy_member_fl_tv.setText(supermeData.getString("recommend"));
        buy_member_dx_tv.setText(supermeData.getString("gift"));
        buy_member_ts_tv.setText(supermeData.getString("special"));
        buy_member_tx_tv.setText(supermeData.getString("withdrawal"));

        // A single dialog helper with this fragment as both listeners, so onSure and
        // onClickDiagCancel come back here.
        dialogs = new BenXianDialogs();
        dialogs.setOnMatvhmakerDialogListener(this);
        dialogs.setOnBenXianDialogListener(this);
        mContentView.findViewById(R.id.buy_member_matchmaker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopped in each checkRed callback branch.
                Loader.showLoading(context, context.getApplication());
                checkRed();
            }
        });
    }

    private void clickBuyBtn() { //点击购买或者兑换会员事件
        JSONObject data = null;
        //查询选中的会员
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
        // The selected option is passed as a JSON string extra along with the tier name.
        startActivity(new Intent(context, MemberOrderActivity.class).putExtra("memberName", "至尊会员").putExtra("data",data.toString()));
    }

    private void getMemberPrice() {
        RequestCenter.getMemberPrice(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                priceDatas = jsonObject.getJSONArray("data");
                // Resets every flag so nothing starts selected.
                for (int i = 0; i < priceDatas.size(); i++) {
                    priceDatas.getJSONObject(i).put("isSelect", false);
                }
                adapter.setDatas(priceDatas);
            }

            @Override
            public void onFailure(Object responseObj) {
                ToastUtil.showToast(context, "获取会员价格失败,请稍后再试");
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, supermeData.getString("memberId"));
    }

    @Override
    public void clickBuyMemberItem(int currentPosition) {
        // Single choice: for four options and currentPosition 0 the flags become true, false,
        // false, false; an out-of-range position clears all.
        for (int i = 0; i < priceDatas.size(); i++) {
            if (i == currentPosition) {
                priceDatas.getJSONObject(i).put("isSelect", true);
            } else {
                priceDatas.getJSONObject(i).put("isSelect", false);
            }
        }
        adapter.setDatas(priceDatas);
    }

    @Override
    public void onSure() {
        // redDialog is null until a failure callback creates one.
        if (redDialog != null) {
            redDialog.cancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE matches the agreement screen opened by checkRed; PAY_CODE finishes the host
        // activity.
        if (requestCode == DataConstants.REQUEST_CODE && resultCode == DataConstants.PAY_CODE) {
            getActivity().finish();
        }
        // CITY_RED_CODE continues the promoter flow; every openCityRed callback stops this loader.
        if (requestCode == DataConstants.REQUEST_CODE && resultCode == DataConstants.CITY_RED_CODE) {
            Loader.showLoading(context, context.getApplication());
            openCityRed();
        }
    }

    private void openCityRed() {
        RequestCenter.openCityRed(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // Each success makes a new dialog and overwrites the field, so onClickDiagCancel
                // closes the newest.
                dialog = new Dialog(context);
                dialogs.showToastDialog(getActivity(), dialog, R.mipmap.dialog_tgr);
            }

            @Override
            public void onFailure(Object responseObj) {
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
        RequestCenter.checkRed(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // Started for result with REQUEST_CODE so onActivityResult can react when the
                // agreement screen returns.
                startActivityForResult(new Intent(context, FirstAgreementActivity.class).putExtra("title","城市推广人协议").putExtra("type","1")
                        .putExtra("url","https://agreement.example/%E5%9F%8E%E5%B8%82%E7%BA%A2%E5%A8%98.html"), DataConstants.REQUEST_CODE);
            }

            @Override
            public void onFailure(Object responseObj) {
                Loader.stopLoading();
                // Same dialog as an openCityRed failure, closed by onSure.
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

    @Override
    public void onClickDiagCancel() {
        // Cancels the dialog shown by openCityRed's success branch.
        dialog.cancel();
    }
}
