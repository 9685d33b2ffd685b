/*
 * Shows and edits four on/off account switches: two privacy settings fetched by getSecret and two
 * notification settings fetched by getNotify. Loading is a chain: onCreate shows the loader and
 * calls getSecret, whose success calls getNotify, whose success calls showSuccessView to paint all
 * four rows and hide the loader. A click on a row sends the opposite of that row's current status
 * through saveSecret or saveNotify. Only after the server accepts it is the matching status field
 * changed, and then all rows are repainted. Every request callback shares the code/status fields
 * with showSuccessView and onClick.
 */
package pub.benxian.app.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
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

public class PrivacySetActivity extends BaseActivity implements View.OnClickListener{

    private NavigationWitColorView privacy_bar;
    private ImageView privacy_refuse_img, privacy_show_img, privacy_yh_notify_img, privacy_gift_notify_img;
    private TextView privacy_refuse_tv, privacy_show_tv, privacy_yh_notify_tv, privacy_gift_notify_tv;
    /**
     * Icon drawn for a row whose displayed state is on; NO_SELECT_IMG is the icon for off.
     */
    private final int SELECT_IMG = R.mipmap.coupon_select;
    private final int NO_SELECT_IMG = R.mipmap.coupon_no_select;
    /**
     * Pairs of server code and status string, one pair per switch. They stay null until the load
     * chain fills them, and only a status equal to "on" counts as on.
     */
    private String refuseCode, refuseStatus, homeShowCode, homeShowStatus, yhNotifyCode, yhNotifyStatus, giftNotifyCode, giftNotifyStatus;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_set);
        // Views must be bound before the requests start, because the load chain ends in
        // showSuccessView, which writes to them.
        initView();
        // This loader stays up across both chained requests and is hidden by showSuccessView, or
        // by a failure or token callback.
        Loader.showLoading(context, getApplication());
        getSecret();
    }

    private void initView() {
        privacy_bar = (NavigationWitColorView) findViewById(R.id.privacy_bar);
        privacy_bar.setTitle("隐私设置");
        privacy_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }
            @Override
            public void onRightClick() {
            }
        });

        findViewById(R.id.privacy_refuse_layout).setOnClickListener(this);
        privacy_refuse_img = (ImageView) findViewById(R.id.privacy_refuse_img);
        privacy_refuse_tv = (TextView) findViewById(R.id.privacy_refuse_tv);

        findViewById(R.id.privacy_show_layout).setOnClickListener(this);
        privacy_show_img = (ImageView) findViewById(R.id.privacy_show_img);
        privacy_show_tv = (TextView) findViewById(R.id.privacy_show_tv);

        findViewById(R.id.privacy_yh_notify_layout).setOnClickListener(this);
        privacy_yh_notify_img = (ImageView) findViewById(R.id.privacy_yh_notify_img);
        privacy_yh_notify_tv = (TextView) findViewById(R.id.privacy_yh_notify_tv);

        findViewById(R.id.privacy_gift_notify_layout).setOnClickListener(this);
        privacy_gift_notify_img = (ImageView) findViewById(R.id.privacy_gift_notify_img);
        privacy_gift_notify_tv = (TextView) findViewById(R.id.privacy_gift_notify_tv);
    }

    private void getSecret() {
        RequestCenter.getSecret(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response is expected to hold a "data" array of objects, each with "name",
                // "code" and "status" fields.
                JSONArray jsonArray = JSONObject.parseObject(responseObj.toString()).getJSONArray("data");
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // A row is matched by its exact "name" text, and both names are tested for
                    // every element. Entries with other names are ignored, and if a name appears
                    // twice the later entry wins.
                    if ("拒绝被约".equals(object.getString("name"))) {
                        refuseCode = object.getString("code");
                        refuseStatus = object.getString("status");
                    } if ("拒绝首页展示".equals(object.getString("name"))) {
                        homeShowCode = object.getString("code");
                        homeShowStatus = object.getString("status");
                    }
                }
                // The notification request starts only here, so the views are never painted with
                // the privacy statuses alone.
                getNotify();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
                // A failed load closes the screen rather than showing switches with no known
                // state.
                finish();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                // token失效
                Loader.stopLoading();
                // Unlike onFailure, the screen stays open behind the token dialog.
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    private void getNotify() {
        RequestCenter.getNotify(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Same parsing as getSecret, matched against the two notification names instead.
                JSONArray jsonArray = JSONObject.parseObject(responseObj.toString()).getJSONArray("data");
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if ("接收约会消息".equals(object.getString("name"))) {
                        yhNotifyCode = object.getString("code");
                        yhNotifyStatus = object.getString("status");
                    } if ("接收收礼通知".equals(object.getString("name"))) {
                        giftNotifyCode = object.getString("code");
                        giftNotifyStatus = object.getString("status");
                    }
                }
                // By this point both requests have succeeded, so all four status fields have had
                // their chance to be filled.
                showSuccessView();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
                finish();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                // token失效
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    /**
     * Maps each status to an icon, a colour and a label: "on" gives SELECT_IMG, color_ff7171 and
     * "开启", and anything else gives the off trio. It is the single end point of every successful
     * load and save, so it also hides the loader.
     */
    private void showSuccessView() {
        if ("on".equals(refuseStatus)) {
            privacy_refuse_img.setImageResource(SELECT_IMG);
            privacy_refuse_tv.setTextColor(getResources().getColor(R.color.color_ff7171));
            privacy_refuse_tv.setText("开启");
        } else {
            privacy_refuse_img.setImageResource(NO_SELECT_IMG);
            privacy_refuse_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
            privacy_refuse_tv.setText("关闭");
        }
        // 拒绝首页展示为 on 时，首页展示显示为关闭
        if ("on".equals(homeShowStatus)) {
            privacy_show_img.setImageResource(NO_SELECT_IMG);
            privacy_show_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
            privacy_show_tv.setText("关闭");
        } else {
            privacy_show_img.setImageResource(SELECT_IMG);
            privacy_show_tv.setTextColor(getResources().getColor(R.color.color_ff7171));
            privacy_show_tv.setText("开启");
        }
        // The two notification rows follow the direct mapping again, unlike the inverted home-show
        // row above.
        if ("on".equals(yhNotifyStatus)) {
            privacy_yh_notify_img.setImageResource(SELECT_IMG);
            privacy_yh_notify_tv.setTextColor(getResources().getColor(R.color.color_ff7171));
            privacy_yh_notify_tv.setText("开启");
        } else {
            privacy_yh_notify_img.setImageResource(NO_SELECT_IMG);
            privacy_yh_notify_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
            privacy_yh_notify_tv.setText("关闭");
        }
        if ("on".equals(giftNotifyStatus)) {
            privacy_gift_notify_img.setImageResource(SELECT_IMG);
            privacy_gift_notify_tv.setTextColor(getResources().getColor(R.color.color_ff7171));
            privacy_gift_notify_tv.setText("开启");
        } else {
            privacy_gift_notify_img.setImageResource(NO_SELECT_IMG);
            privacy_gift_notify_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
            privacy_gift_notify_tv.setText("关闭");
        }
        Loader.stopLoading();
    }

    @Override
    public void onClick(View v) {
        // Debounce shared through lastClickTime: with a click accepted at 1000 ms, a click at 1300
        // ms is dropped (300 < 500), while one at 1600 ms is accepted and becomes the new
        // reference.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 500) {
            return;
        }
        lastClickTime = currentTimeMillis;
        switch (v.getId()) {
            case R.id.privacy_refuse_layout:
                // An empty code means the load did not supply this switch, so no request is sent
                // and no loader is shown.
                if (StringUtils.isEmpty(refuseCode)) return;
                Loader.showLoading(context, getApplication());
                // Sends the opposite of the stored status: "on" becomes "off", and any other value
                // becomes "on". The stored status itself is changed only in the save callback.
                final String s1 = "on".equals(refuseStatus) ? "off" : "on";
                saveSecret(refuseCode, s1);
                break;
            case R.id.privacy_show_layout:
                if (StringUtils.isEmpty(homeShowCode)) return;
                Loader.showLoading(context, getApplication());
                final String s2 = "on".equals(homeShowStatus) ? "off" : "on";
                saveSecret(homeShowCode, s2);
                break;
            case R.id.privacy_yh_notify_layout:
                if (StringUtils.isEmpty(yhNotifyCode)) return;
                Loader.showLoading(context, getApplication());
                final String s3 = "on".equals(yhNotifyStatus) ? "off" : "on";
                saveNotify(yhNotifyCode, s3);
                break;
            case R.id.privacy_gift_notify_layout:
                if (StringUtils.isEmpty(giftNotifyCode)) return;
                Loader.showLoading(context, getApplication());
                final String s4 = "on".equals(giftNotifyStatus) ? "off" : "on";
                saveNotify(giftNotifyCode, s4);
                break;
        }
    }

    /**
     * Saves one privacy switch. The code and status are captured so the success callback knows
     * which field to update.
     */
    private void saveSecret(final String code, final String status) {
        RequestCenter.saveSecret(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Code "1" is taken to be the refuse switch, and any other code updates
                // homeShowStatus.
                if (code.equals("1")) {
                    refuseStatus = status;
                } else {
                    homeShowStatus = status;
                }
                // Repaints every row from the fields and hides the loader started in onClick.
                showSuccessView();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                // On failure the status field keeps its old value, so the row keeps showing the
                // previous state, and the screen stays open for another try.
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                // token失效
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, code, status);
    }

    /**
     * Counterpart of saveSecret for the two notification switches, with the same
     * capture-then-update flow.
     */
    private void saveNotify(final String code, final String status) {
        RequestCenter.saveNotify(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Code "1" updates the date message switch, and any other code updates the gift
                // notice switch.
                if (code.equals("1")) {
                    yhNotifyStatus = status;
                } else {
                    giftNotifyStatus = status;
                }
                showSuccessView();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                // The stored status is left as it was, so a repeat click sends the same toggle
                // again.
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                // token失效
                Loader.stopLoading();
                // As in the other callbacks, the loader is hidden before the token dialog appears,
                // and the fields are not changed.
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, code, status);
    }
}
