/*
 * Shows a confirmation screen for exchanging points for a membership plan, built from a JSON plan
 * passed in the launching Intent under "data" and a display name under "memberName". On creation
 * it starts the loading indicator and requests the exchange conditions; when they arrive it stops
 * the loader and pops up a full-width dialog listing them. Pressing the pay button starts the
 * loader again and posts the plan id. Each network callback stops the loader before reacting, and
 * success shows a result dialog whose cancel callback closes both that dialog and this screen.
 */
package pub.benxian.app.view.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.app.adapter.ExchangeMemberAdapter;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.system.ToastUtil;

public class ExchangeOrderActivity extends BaseActivity implements BenXianDialogs.OnBenXianDialogListener {

    private NavigationWitColorView exchange_order_bar;
    private TextView exchange_order_name, exchange_order_btn, exchange_order_time, exchange_order_price;
    /**
     * Plan parsed from the "data" extra; it supplies type, validity, price and id, and id is the
     * key sent with the exchange request.
     */
    private JSONObject data;
    private String memberName;
    /**
     * Helper that shows the success dialog inside the reusable dialog below and reports its cancel
     * back through onClickDiagCancel.
     */
    private BenXianDialogs dialogs;
    private Dialog dialog;
    /**
     * Condition rows from the conditions request, handed to the adapter in showDialog; stays null
     * until that request succeeds.
     */
    private JSONArray tosatDatas;
    private Dialog toastDialog;
    private ExchangeMemberAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_order);
        // The loader is started before the request so that whichever getIntegralToast callback
        // fires can stop it; initView runs right away without waiting for the response.
        Loader.showLoading(context, getApplication());
        getIntegralToast();
        initView();
    }

    private void initView() {
        data = JSONObject.parseObject(getIntent().getStringExtra("data"));
        memberName = getIntent().getStringExtra("memberName");
        dialogs = new BenXianDialogs();
        dialogs.setOnBenXianDialogListener(this);
        dialog = new Dialog(context);
        exchange_order_bar = findViewById(R.id.exchange_order_bar);
        exchange_order_bar.setTitle("兑换订单");
        exchange_order_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
        exchange_order_name = findViewById(R.id.exchange_order_name);
        exchange_order_name.setText(memberName);
        exchange_order_time = findViewById(R.id.exchange_order_time);
        // Label joins the plan type with its validity in days, e.g. a validity of 30 yields
        // "<type> (30天)".
        exchange_order_time.setText(data.getString("type") + " (" + data.getString("validity") + "天)");
        exchange_order_price = findViewById(R.id.exchange_order_price);
        // Read as an int, so the extra must carry a numeric price; the same value is shown on the
        // price label and on the pay button.
        int price = data.getInteger("price");
        exchange_order_price.setText(price + "分");
        exchange_order_btn = findViewById(R.id.exchange_order_btn);
        exchange_order_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started here and stopped by each integralMember callback.
                Loader.showLoading(context, getApplication());
                integralMember();
            }
        });
        exchange_order_btn.setText("确定支付" + price + "分");
    }

    private void getIntegralToast() {
        RequestCenter.getIntegralToast(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                tosatDatas = jsonObject.getJSONArray("data");
                Loader.stopLoading();
                // The conditions dialog opens only on success; failure just stops the loader.
                showDialog();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }

        });
    }

    public void showDialog() {
        toastDialog = new Dialog(context);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_exchange_condition, null);
        ListView lv = view.findViewById(R.id.dialog_exchange_list);
        adapter = new ExchangeMemberAdapter(tosatDatas, activity);
        lv.setAdapter(adapter);
        TextView sure = view.findViewById(R.id.dialog_exchange_sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toastDialog.cancel();
            }
        });
        // Background and no-title feature are set before show, the width after show once the
        // window has its attributes, and the content view last.
        toastDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        toastDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        toastDialog.show();
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = toastDialog.getWindow().getAttributes();
        // Width is the full display width (factor 1).
        params.width = (int) (display.getWidth() * 1);
        toastDialog.getWindow().setAttributes(params);
        toastDialog.getWindow().setContentView(view);
    }

    private void integralMember() {
        DisposeDataListener listener = new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                dialogs.showToastDialog(activity, dialog, R.mipmap.dialog_dh);
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                // Failures arrive as OkHttpException, whose message is shown as a toast.
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }

        };
        RequestCenter.integralMember(listener, data.getString("id"));
    }

    @Override
    public void onClickDiagCancel() {
        dialog.cancel();
        finish();
    }
}
