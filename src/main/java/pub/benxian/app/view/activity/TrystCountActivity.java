/*
 * Shows the user's meeting statistics. After binding its text views, it fetches the counts once
 * from the server and fills them in from the response's "data" object. Failures show the server's
 * error message, and an invalid token opens a re-login dialog.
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
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

public class TrystCountActivity extends BaseActivity {

    private NavigationWitColorView tryst_count_bar;
    private TextView tryst_count_total;
    private TextView tryst_count_integral;
    private TextView tryst_count_receive;
    private TextView tryst_count_end;
    private TextView tryst_count_interrupt;
    private TextView tryst_count_good;
    private TextView tryst_count_mid;
    private TextView tryst_count_low;
    private TextView tryst_count_send;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tryst_count);
        initView();
        // The views must be bound before the request, because the success callback writes into
        // them.
        getTrystCount();
    }

    private void initView() {
        tryst_count_bar = findViewById(R.id.tryst_count_bar);
        tryst_count_bar.setTitle("约会统计");
        tryst_count_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        tryst_count_total = findViewById(R.id.tryst_count_total);
        tryst_count_integral = findViewById(R.id.tryst_count_integral);
        tryst_count_receive = findViewById(R.id.tryst_count_receive);
        tryst_count_end = findViewById(R.id.tryst_count_end);
        tryst_count_interrupt = findViewById(R.id.tryst_count_interrupt);
        tryst_count_good = findViewById(R.id.tryst_count_good);
        tryst_count_mid = findViewById(R.id.tryst_count_mid);
        tryst_count_low = findViewById(R.id.tryst_count_low);
        tryst_count_send = findViewById(R.id.tryst_count_send);

    }

    private void getTrystCount() {
        RequestCenter.getTrystCount(new DisposeDataListener() {
            @Override
            public void onSuccess(Object reponseObj) {
                // Parses the response body as text and works only on its "data" object.
                JSONObject data = JSONObject.parseObject(reponseObj.toString()).getJSONObject("data");
                // Points fill two views. Example: "points" = "35" shows "积分  35" and "35". A
                // missing or empty value shows 0 in both.
                if (!StringUtils.isEmpty(data.getString("points"))) {
                    tryst_count_integral.setText("积分  " + data.getString("points"));
                    tryst_count_total.setText(data.getString("points"));
                } else {
                    tryst_count_integral.setText("积分  0");
                    tryst_count_total.setText("0");
                }
                // The other counts are copied as returned. Sent comes from "tryst", received from
                // "invitee", ended from "finish" and interrupted from "refuse". The ratings come
                // from "good", "middle" and "bad".
                tryst_count_send.setText(data.getString("tryst"));
                tryst_count_receive.setText(data.getString("invitee"));
                tryst_count_end.setText(data.getString("finish"));
                tryst_count_interrupt.setText(data.getString("refuse"));
                tryst_count_good.setText(data.getString("good"));
                tryst_count_mid.setText(data.getString("middle"));
                tryst_count_low.setText(data.getString("bad"));
            }

            @Override
            public void onFailure(Object reasonObj) {
                // Failure reasons arrive as OkHttpException, and its error message is shown as a
                // toast.
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, okHttpException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object tokenInvald) {
                // A separate callback for an invalid token; it shows a dialog instead of a toast.
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }
}
