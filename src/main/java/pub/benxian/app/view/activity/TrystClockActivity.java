/*
 * Shows one date's details, check-in map and chat panel, and lets the user check in by location,
 * message the other party, pay to unlock chat, open a QR code or end the date. initView wires the
 * views and then calls getTrystInfo and starts a timer. The server reply is stored in `data` and
 * drawn by showSuccessView, which also switches the panels by status. Check-in goes from the
 * button to LocManager, then onLocationSeccuss, a distance test and trystClock, and ends in a
 * dialog whose dismissal reloads the data when check-in succeeded. The timer polls getMessage
 * every five seconds until onDestroy cancels it.
 */
package pub.benxian.app.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bumptech.glide.Glide;

import java.util.Timer;

import pub.benxian.app.R;
import pub.benxian.app.adapter.MessageAdapter;
import pub.benxian.app.base.DataConstants;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.uitl.BenXianUitls;
import pub.benxian.app.widget.MapContainer;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.location.LocManager;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.ui.widget.CircleImageView;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;
import pub.benxian.core.util.timer.BaseTimerTask;
import pub.benxian.core.util.timer.ITimerListener;

/**
 * Each dialog listener, the location listener and the timer listener is this same activity, so all
 * callbacks share `data`, `status`, `dialog`, `clockType` and `locationType`.
 */
public class TrystClockActivity extends BaseActivity implements  View.OnClickListener, LocManager.OnLocationListener, BenXianDialogs.OnBenXianDialogListener,BenXianDialogs.TowBtnDialogListener, ITimerListener {
    /**
     * One instance serves both the result dialogs and the end-date confirm dialog; the activity is
     * registered as its listener in initView.
     */
    private BenXianDialogs benXianDialogs;
    /**
     * Replaced each time a dialog is shown; the cancel callbacks close whichever instance was
     * assigned last.
     */
    private Dialog dialog;
    private NavigationWitColorView clock_bar;
    private ScrollView clock_scroll;
    private RelativeLayout clock_info_click_layout, clock_click_layout, clock_scan_click_layout;
    private LinearLayout clock_info_layout;
    private RelativeLayout clock_layout, clock_scan_layout;
    private CircleImageView clock_tryst_head, clock_invitee_head;
    private TextView clock_type_text, clock_state_text,clock_max_person, clock_theme_text, clock_duration_text, clock_time_text, clock_pay_type_text, clock_address_text, clock_gift_text;
    private TextView clock_trystDeposit_text, clock_inviteeDeposit_text, clock_btn;
    private MapContainer clock_map_container;
    private CircleImageView clock_scan_head;
    private TextView clock_scan_name, clock_scan_open_btn, clock_scan_qrcode;
    private RelativeLayout clock_scan_open_layout;
    private EditText clock_scan_edit;
    private ListView clock_scan_list;
    private MessageAdapter adapter;
    private MapView mMapView;
    private AMap aMap;
    private LocManager locManager;
    /**
     * Set to 3 when the location is requested only to show the user's position. Any other value
     * makes the next fix a check-in attempt. Reset to -1 after each successful fix or location error.
     */
    private int locationType = -1;
    /**
     * tyrstId comes from the launching intent and keys every date request; status is the server
     * status string, read in showSuccessView and checked before the chat panel opens.
     */
    private String tyrstId,status;
    /**
     * The "data" object of the last date-info reply. Fields such as addressXy and inviteeId are
     * read from here after load, so it is null until the first reply arrives.
     */
    private JSONObject data;
    //定时器
    private Timer mTimer = null;
    /**
     * Holds the current chat records; getMessage replaces it with a new array each poll.
     */
    private JSONArray messages;
    /**
     * Marks which result dialog is showing: 1 after a check-in succeeds, 0 after a failed distance
     * test, -1 for none. onClickDiagCancel reads it to decide whether to reload.
     */
    private int clockType = -1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call here or in initView.
        setContentView(R.layout.activity_clock);
        Loader.showLoading(TrystClockActivity.this.context, getApplication());//显示加载框
        //获取地图控件引用
        mMapView = (MapView) findViewById(R.id.clock_map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mMapView.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // Reads the date id under the intent key "tyrstId"; every date request below is keyed by
        // this value.
        tyrstId = this.getIntent().getStringExtra("tyrstId");
        benXianDialogs = new BenXianDialogs();
        benXianDialogs.setOnBenXianDialogListener(this);
        benXianDialogs.setTowBtnDialogListener(this);
        locManager = LocManager.getInstance(this);
        locManager.setOnLocationListener(this);
        clock_scroll = (ScrollView) findViewById(R.id.clock_scroll);
        clock_bar = (NavigationWitColorView) findViewById(R.id.clock_bar);
        // The title text is shown as given. The back arrow only finishes the activity, and the
        // right button does nothing.
        clock_bar.setTitle("约会详情");
        clock_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        clock_info_click_layout = (RelativeLayout) findViewById(R.id.clock_info_click_layout);
        clock_info_click_layout.setOnClickListener(this);
        clock_info_layout = (LinearLayout) findViewById(R.id.clock_info_layout);
        clock_click_layout = (RelativeLayout) findViewById(R.id.clock_click_layout);
        clock_click_layout.setOnClickListener(this);
        clock_layout = (RelativeLayout) findViewById(R.id.clock_layout);
        clock_scan_click_layout = (RelativeLayout) findViewById(R.id.clock_scan_click_layout);
        clock_scan_click_layout.setOnClickListener(this);
        clock_scan_layout = (RelativeLayout) findViewById(R.id.clock_scan_layout);
        clock_tryst_head = (CircleImageView) findViewById(R.id.clock_tryst_head);
        clock_invitee_head = (CircleImageView) findViewById(R.id.clock_invitee_head);
        clock_invitee_head.setOnClickListener(this);
        clock_state_text = (TextView) findViewById(R.id.clock_state_text);
        clock_type_text = (TextView) findViewById(R.id.clock_type_text);
        clock_theme_text = (TextView) findViewById(R.id.clock_theme_text);
        clock_duration_text = (TextView) findViewById(R.id.clock_duration_text);
        clock_time_text = (TextView) findViewById(R.id.clock_time_text);
        clock_address_text = (TextView) findViewById(R.id.clock_address_text);
        clock_pay_type_text = (TextView) findViewById(R.id.clock_pay_type_text);
        clock_max_person = (TextView) findViewById(R.id.clock_max_person);

        clock_trystDeposit_text = (TextView) findViewById(R.id.clock_trystDeposit_text);
        clock_inviteeDeposit_text = (TextView) findViewById(R.id.clock_inviteeDeposit_text);
        clock_gift_text = (TextView) findViewById(R.id.clock_gift_text);
        //初始化地图控制器对象
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        //设置是否显示缩放按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        //设置缩放级别
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        clock_btn = (TextView) findViewById(R.id.clock_btn);
        clock_btn.setOnClickListener(this);
        clock_map_container =(MapContainer)findViewById(R.id.clock_map_container);
        // Links the map container to the enclosing ScrollView.
        clock_map_container.setScrollView(clock_scroll);
        clock_scan_head = (CircleImageView) findViewById(R.id.clock_scan_head);
        clock_scan_name = (TextView) findViewById(R.id.clock_scan_name);
        clock_scan_open_btn = (TextView)findViewById(R.id.clock_scan_open_btn);
        clock_scan_open_btn.setOnClickListener(this);
        clock_scan_open_layout = (RelativeLayout) findViewById(R.id.clock_scan_open_layout);
        clock_scan_edit = (EditText)findViewById(R.id.clock_scan_edit);
        // Limits what can be typed into the chat box to the filter defined on this activity.
        clock_scan_edit.setFilters(new InputFilter[]{inputFilter});
        clock_scan_open_layout.setOnClickListener(this);
        findViewById(R.id.clock_scan_send_msg).setOnClickListener(this);
        clock_scan_list = (ListView)findViewById(R.id.clock_scan_list);
        messages = new JSONArray();
        // The adapter is created with the empty array; getMessage later hands it each new array
        // through setDatas.
        adapter = new MessageAdapter(messages,activity);
        clock_scan_list.setAdapter(adapter);
        clock_scan_qrcode = (TextView)findViewById(R.id.clock_scan_qrcode);
        findViewById(R.id.clock_scan_qrcode).setOnClickListener(this);
        findViewById(R.id.clock_end_btn).setOnClickListener(this);
        findViewById(R.id.clock_invitee_tryst_address_btn).setOnClickListener(this);
        findViewById(R.id.clock_invitee_my_address_btn).setOnClickListener(this);
        // The info request starts before the timer. The first poll fires at once and needs only
        // tyrstId, so it does not wait for `data`.
        getTrystInfo();
        initTimer();
    }

    @Override
    public void onClick(View v) {
        // Clicks less than 500 ms after the last accepted one are dropped. For example, if a click
        // is accepted at t=1000 ms, a click at 1300 ms is ignored and one at 1600 ms is handled.
        // Only accepted clicks move lastClickTime.
        long currentTime = System.currentTimeMillis();
        if(currentTime-lastClickTime<500)
        {
            return;
        }
        lastClickTime = currentTime;
        // The keyboard is hidden before any branch runs, so each handled tap closes it.
        hintKeyBoard();
        switch (v.getId()) {
            // Three panels act like tabs: info, check-in and chat. Each branch shows one panel and
            // the headers of the other two.
            case R.id.clock_info_click_layout:
                clock_info_click_layout.setVisibility(View.GONE);
                clock_info_layout.setVisibility(View.VISIBLE);
                clock_click_layout.setVisibility(View.VISIBLE);
                clock_layout.setVisibility(View.GONE);
                clock_scan_click_layout.setVisibility(View.VISIBLE);
                clock_scan_layout.setVisibility(View.GONE);
                break;
            case R.id.clock_click_layout:
                clock_info_click_layout.setVisibility(View.VISIBLE);
                clock_info_layout.setVisibility(View.GONE);
                clock_click_layout.setVisibility(View.GONE);
                clock_layout.setVisibility(View.VISIBLE);
                clock_scan_click_layout.setVisibility(View.VISIBLE);
                clock_scan_layout.setVisibility(View.GONE);
                break;
            case R.id.clock_scan_click_layout:
                // The chat panel opens only when the status is "DS07". Any other status shows a
                // toast and leaves the panels as they are.
                if (!"DS07".equals(status)) {
                    ToastUtil.showToast(context, "双方打卡后开启");
                    return;
                }
                clock_info_click_layout.setVisibility(View.VISIBLE);
                clock_info_layout.setVisibility(View.GONE);
                clock_click_layout.setVisibility(View.VISIBLE);
                clock_layout.setVisibility(View.GONE);
                clock_scan_click_layout.setVisibility(View.GONE);
                clock_scan_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.clock_invitee_head:
                // Opens the other party's profile, using the inviteeUid from the loaded date data.
                startActivity(new Intent(context, FriendActivity.class).putExtra("uid", data.getString("inviteeUid")));
                break;
            case R.id.clock_end_btn:
                dialog = new Dialog(context);
                // Asks for confirmation before ending the date. If the user confirms, onClickSure
                // calls stopInviteeApply; onClickCancel just closes the dialog.
                benXianDialogs.showTowBtnDialog2(activity, dialog, "终止约会?", "已接受的约会按照约会协议\n可能损失部分或全部押金", 0);
                break;
            case R.id.clock_btn:
                Loader.showLoading(context, getApplication());
                // locationType is left as it is, normally -1, so the next fix is treated as a
                // check-in attempt in onLocationSeccuss.
                locManager.startLocation();
                break;
            case R.id.clock_invitee_my_address_btn:
                Loader.showLoading(context, getApplication());
                // Type 3 makes the next fix only mark the user's own position on the map.
                locationType = 3;
                locManager.startLocation();
                break;
            case R.id.clock_invitee_tryst_address_btn:
                aMap.clear();
                // addressXy is "longitude,latitude". For "116.40,39.90", index 1 gives latitude
                // 39.90 and index 0 gives longitude 116.40.
                String addressXy = data.getString("addressXy");
                double clockLatitude = Double.parseDouble(addressXy.split(",")[1]);
                double clockLongitude = Double.parseDouble(addressXy.split(",")[0]);
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(clockLatitude, clockLongitude)));
                aMap.addMarker(new MarkerOptions().position(new LatLng(clockLatitude, clockLongitude))
                        .title("约会地点")
                        .snippet(data.getString("address"))).showInfoWindow();
                // The circle's radius is DataConstants.clockRadius, the same radius the check-in
                // distance test uses, so it shows the area where check-in is accepted.
                aMap.addCircle(new CircleOptions()
                        .center(new LatLng(clockLatitude, clockLongitude))
                        .radius(DataConstants.clockRadius)
                        .fillColor(Color.argb(125, 1, 1, 1))
                        .strokeColor(Color.argb(125, 1, 1, 1))
                        .strokeWidth(15));
                break;
            case R.id.clock_scan_open_btn:
                // Request code 1000 is matched in onActivityResult, where a result of 1001 reloads
                // the date so the chat panel picks up the new canDialog flag.
                startActivityForResult(new Intent(context, PayDialogActivity.class).putExtra("inviteeId", tyrstId).putExtra("dialogAmount", data.getInteger("dialogAmount")).putExtra("dialogConfirm", data.getString("dialogConfirm")), DataConstants.REQUEST_CODE);
                break;
            case R.id.clock_scan_send_msg:
                // Blank input is refused with a toast, and no request is sent.
                if(StringUtils.isEmpty(clock_scan_edit.getText().toString()))
                {
                    ToastUtil.showToast(context, "发送内容不能为空");
                    return;
                }
                sendMessage();
                break;
            case R.id.clock_scan_qrcode:
                // Sets the refresh flag and then finishes this screen, so the user comes back to
                // the screen below rather than to this one.
                startActivity(new Intent(context,TrystQRCodeActivity.class).putExtra("inviteeId", tyrstId));
                DataConstants.isRefreshAll = true;
                this.finish();
                break;
        }

    }


    /**
     * Loads the date identified by tyrstId. On success the reply's "data" object replaces the
     * field and the screen is redrawn. On failure or an invalid token, the loading dialog is
     * closed and a toast or the token dialog is shown.
     */
    private void getTrystInfo() {
        RequestCenter.getTrystInfo(new DisposeDataListener() {

            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // Overwrites the shared `data`. Later clicks and location callbacks read fields
                // from this latest copy.
                data = jsonObject.getJSONObject("data");
                showSuccessView();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, okHttpException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object tokenObj) {
                    Loader.stopLoading();
                    BenXianDialogs.showTokenInvaldDialog(TrystClockActivity.this.activity);
            }
        }, tyrstId);
    }

    /**
     * Fills every view from `data`. Each "...IsAlter" flag picks a colour: "0" gives grey, and any
     * other value, missing included, gives red. At the end the map is re-centred on the date spot,
     * the panels are switched by status and the loading dialog is closed.
     */
    private void showSuccessView() {
        // `status` has to be set here, because the chat-panel check in onClick compares against
        // it.
        status = data.getString("status");
        Glide.with(context).load(data.getString("trystUrl")).into(clock_tryst_head);
        Glide.with(context).load(data.getString("inviteeUrl")).into(clock_invitee_head);
        clock_type_text.setText(data.getString("type"));
        clock_max_person.setText(data.getString("limitNumber"));
        String subjectIsAlter = data.getString("subjectIsAlter");
        clock_theme_text.setText(data.getString("subject"));
        if ("0".equals(subjectIsAlter)) {
            clock_theme_text.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        } else {
            clock_theme_text.setTextColor(getResources().getColor(R.color.color_FD3E30));
        }
        String durationIsAlter = data.getString("durationIsAlter");
        clock_duration_text.setText(data.getString("duration"));
        if ("0".equals(durationIsAlter)) {
            clock_duration_text.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        } else {
            clock_duration_text.setTextColor(getResources().getColor(R.color.color_FD3E30));
        }
        String trystTimeIsAlter = data.getString("trystTimeIsAlter");
        clock_time_text.setText(data.getString("trystTime"));
        if ("0".equals(trystTimeIsAlter)) {
            clock_time_text.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        } else {
            clock_time_text.setTextColor(getResources().getColor(R.color.color_FD3E30));
        }
        String addressIsAlter = data.getString("addressIsAlter");
        clock_address_text.setText(data.getString("address"));
        if ("0".equals(addressIsAlter)) {
            clock_address_text.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        } else {
            clock_address_text.setTextColor(getResources().getColor(R.color.color_FD3E30));
        }
        clock_pay_type_text.setText(data.getString("payType"));
        // Deposits arrive as whole numbers scaled by 0.01 before formatting. For example, 1250
        // becomes 12.5, which is then passed to df.format.
        int trystDeposit = data.getInteger("trystDeposit");
        clock_trystDeposit_text.setText(df.format(trystDeposit * 0.01));
        int inviteeDeposit = data.getInteger("inviteeDeposit");
        String inviteeDepositIsAlter = data.getString("inviteeDepositIsAlter");
        clock_inviteeDeposit_text.setText(df.format(inviteeDeposit * 0.01));
        if ("0".equals(inviteeDepositIsAlter)) {
            clock_inviteeDeposit_text.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        } else {
            clock_inviteeDeposit_text.setTextColor(getResources().getColor(R.color.color_FD3E30));
        }
        // An empty giftDtos shows the no-gift text. Otherwise only the first gift's name and count
        // are shown, for example "Rose x 3".
        if (StringUtils.isEmpty(data.getString("giftDtos")) || data.getJSONArray("giftDtos").isEmpty()) {
            clock_gift_text.setText("没有礼物");
        } else {
            String giftName = data.getJSONArray("giftDtos").getJSONObject(0).getString("giftName");
            String giftNumber = data.getJSONArray("giftDtos").getJSONObject(0).getString("giftNumber");
            clock_gift_text.setText(giftName + " x " + giftNumber);
        }
        // Clears earlier markers and circles so each reload draws only one date marker and one
        // circle.
        aMap.clear();
        String addressXy = data.getString("addressXy");
        // addressXy is longitude first and latitude second, so index 1 is the latitude.
        double latitude = Double.parseDouble(addressXy.split(",")[1]);
        double longitude = Double.parseDouble(addressXy.split(",")[0]);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
        //显示位置
        aMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
                .title("约会地点")
                .snippet(data.getString("address"))).showInfoWindow();
        //显示范围
        aMap.addCircle(new CircleOptions()
                .center(new LatLng(latitude, longitude))
                .radius(DataConstants.clockRadius)
                .fillColor(Color.argb(125, 1, 1, 1))
                .strokeColor(Color.argb(125, 1, 1, 1))
                .strokeWidth(15));
        //扫一扫
        Glide.with(context).load(data.getString("inviteeUrl")).into(clock_scan_head);
        clock_scan_name.setText(data.getString("inviteeName"));
        // A canDialog of "1" hides the pay-to-open overlay on the chat panel. Any other value
        // shows it.
        if ("1".equals(data.getString("canDialog"))) {
            clock_scan_open_layout.setVisibility(View.GONE);
        } else {
            clock_scan_open_layout.setVisibility(View.VISIBLE);
        }
        // The status decides the panels and buttons. DS04 and DS05 keep check-in enabled; DS06 and
        // DS07 show it as done. DS07 alone opens the chat panel and enables the QR button. An
        // unlisted status leaves the views as they were.
        switch (status) {
            case "DS04":
                clock_state_text.setText("约会途中…");
                clock_btn.setText("打卡");
                clock_btn.setBackgroundResource(R.mipmap.clock_btn_bg);
                clock_btn.setEnabled(true);
                clock_info_click_layout.setVisibility(View.VISIBLE);
                clock_info_layout.setVisibility(View.GONE);
                clock_click_layout.setVisibility(View.GONE);
                clock_layout.setVisibility(View.VISIBLE);
                clock_scan_click_layout.setVisibility(View.VISIBLE);
                clock_scan_layout.setVisibility(View.GONE);
                clock_scan_qrcode.setBackgroundResource(R.mipmap.btn_wdd);
                clock_scan_qrcode.setEnabled(false);
                break;
            case "DS05":
                clock_state_text.setText("等待约会方…");
                clock_btn.setText("打卡");
                clock_btn.setBackgroundResource(R.mipmap.clock_btn_bg);
                clock_btn.setEnabled(true);
                clock_info_click_layout.setVisibility(View.VISIBLE);
                clock_info_layout.setVisibility(View.GONE);
                clock_click_layout.setVisibility(View.GONE);
                clock_layout.setVisibility(View.VISIBLE);
                clock_scan_click_layout.setVisibility(View.VISIBLE);
                clock_scan_layout.setVisibility(View.GONE);
                clock_scan_qrcode.setBackgroundResource(R.mipmap.btn_wdd);
                clock_scan_qrcode.setEnabled(false);
                break;
            case "DS06":
                clock_state_text.setText("等待被约方…");
                clock_btn.setText("已打卡");
                clock_btn.setBackgroundResource(R.mipmap.clock_btn_bg2);
                clock_btn.setEnabled(false);
                clock_info_click_layout.setVisibility(View.VISIBLE);
                clock_info_layout.setVisibility(View.GONE);
                clock_click_layout.setVisibility(View.GONE);
                clock_layout.setVisibility(View.VISIBLE);
                clock_scan_click_layout.setVisibility(View.VISIBLE);
                clock_scan_layout.setVisibility(View.GONE);
                clock_scan_qrcode.setBackgroundResource(R.mipmap.btn_wdd);
                clock_scan_qrcode.setEnabled(false);
                break;
            case "DS07":
                clock_state_text.setText("均到达,待会面…");
                clock_btn.setText("已打卡");
                clock_btn.setBackgroundResource(R.mipmap.clock_btn_bg2);
                clock_btn.setEnabled(false);
                clock_info_click_layout.setVisibility(View.VISIBLE);
                clock_info_layout.setVisibility(View.GONE);
                clock_click_layout.setVisibility(View.VISIBLE);
                clock_layout.setVisibility(View.GONE);
                clock_scan_click_layout.setVisibility(View.GONE);
                clock_scan_layout.setVisibility(View.VISIBLE);
                clock_scan_qrcode.setBackgroundResource(R.mipmap.btn_kqyh_m);
                clock_scan_qrcode.setEnabled(true);
                break;
        }
        Loader.stopLoading();

    }

    /**
     * clockXy is sent as "longitude,latitude", the same order as addressXy, together with the
     * inviteeId from the loaded data.
     */
    private void trystClock(String clockXy) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("clockXy",clockXy);
        jsonObject.put("id",data.getString("inviteeId"));
        String msg = jsonObject.toString();
        RequestCenter.trystClock(new DisposeDataListener() {

            @Override
            public void onSuccess(Object responseObj) {
                // Sets both refresh flags so that other screens know the date has changed.
                DataConstants.isRefreshAll = true;
                DataConstants.isRefreshOrder = true;
                Loader.stopLoading();
                // Setting clockType to 1 makes the dismissal of the success dialog trigger a
                // reload of the date info.
                clockType = 1;
                dialog = new Dialog(context);
                benXianDialogs.showToastDialog(activity, dialog, R.mipmap.dialog_clock_success);
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, okHttpException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object tokenObj) {
                    Loader.stopLoading();
                    BenXianDialogs.showTokenInvaldDialog(TrystClockActivity.this.activity);
            }
        }, msg);
    }


    /**
     * Builds the message JSON from the input text, the inviteeId and the stored uid, then empties
     * the input before sending, so the text is cleared whatever the result. A successful send
     * refreshes the list at once instead of waiting for the next poll.
     */
    private void sendMessage() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("text",clock_scan_edit.getText().toString());
        jsonObject.put("inviteeId",data.getString("inviteeId"));
        jsonObject.put("uid", BenXianPreferences.getUid());
        String msg = jsonObject.toString();
        clock_scan_edit.setText("");
        RequestCenter.sendMessage(new DisposeDataListener() {

            @Override
            public void onSuccess(Object responseObj) {
                getMessage();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, okHttpException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object tokenObj) {
                BenXianDialogs.showTokenInvaldDialog(TrystClockActivity.this.activity);
             }
        }, msg);
    }



    /**
     * Fetches the chat records for tyrstId with the extra argument "1". An empty "data" clears the
     * list; otherwise data.records becomes the new list. The list's height is then recalculated
     * with the helper. This runs on every timer tick and after each send.
     */
    private void getMessage() {
        RequestCenter.getMessage(new DisposeDataListener() {

            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                if(StringUtils.isEmpty(object.getString("data")))
                {
                    messages = new JSONArray();
                }else
                {
                    messages = object.getJSONObject("data").getJSONArray("records");
                }
                adapter.setDatas(messages);
                BenXianUitls.setListViewHeightBasedOnChildren(clock_scan_list);
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(TrystClockActivity.this.context, okHttpException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object tokenObj) {
                BenXianDialogs.showTokenInvaldDialog(TrystClockActivity.this.activity);
            }
        }, tyrstId,"1");
    }


    /**
     * The task is built with this activity as its ITimerListener. A delay of 0 and a period of
     * 5000 ms give a call to onTimer right away and then every 5 seconds until onDestroy cancels
     * the timer.
     */
    private void initTimer() {
        mTimer = null;
        // 创建Timer对象
        mTimer = new Timer();
        BaseTimerTask mBaseTimerTask = new BaseTimerTask(this);
        mTimer.schedule(mBaseTimerTask, 0, 5 * 1000);// 设置从0秒延迟开始，定时器每5秒执行一次
    }

    @Override
    public void onTimer() {
        // Each tick polls the chat messages; nothing else is refreshed here.
        getMessage();
    }

    @Override
    public void onLocationSeccuss(AMapLocation aMapLocation) {
        // The fix's address is saved to preferences on every successful fix, before the branch by
        // locationType.
        double latitude = aMapLocation.getLatitude();
        double longitude = aMapLocation.getLongitude();
        BenXianPreferences.setAddress(aMapLocation.getAddress());
        if (locationType == 3) {
            aMap.clear();
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
            //显示位置
            aMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
                    .title("我的位置")
                    .snippet(aMapLocation.getAddress())).showInfoWindow();
            Loader.stopLoading();
        } else {
            // The check-in path compares the fix with the date spot parsed from addressXy, which
            // is longitude first, using straight-line distance in metres.
            String addressXy = data.getString("addressXy");
            double clockLatitude = Double.parseDouble(addressXy.split(",")[1]);
            double clockLongitude = Double.parseDouble(addressXy.split(",")[0]);
            float dis = AMapUtils.calculateLineDistance(new LatLng(latitude, longitude), new LatLng(clockLatitude, clockLongitude));
            // Only a distance strictly greater than clockRadius fails. For example, with a radius
            // of 500, a fix 600 m away shows the error dialog, while one exactly 500 m away goes
            // on to check in.
            if(dis>DataConstants.clockRadius) {
                Loader.stopLoading();
                clockType = 0;
                dialog = new Dialog(context);
                benXianDialogs.showToastDialog(activity, dialog, R.mipmap.dialog_clock_error);
            }else
            {
                // The loading dialog stays open on this path; trystClock closes it when the
                // request finishes.
                trystClock(longitude+","+latitude);
            }
        }
        // Reset after both paths, so one "my location" tap affects only one fix.
        locationType = -1;
    }

    @Override
    public void onLocationError(int errorCode) {
        // The loading dialog is closed and locationType is reset, so a failed request does not
        // affect the next fix.
        Loader.stopLoading();
        locationType = -1;
        ToastUtil.showToast(context,"获取位置信息错误，请稍再试");
    }

    /**
     * Called when the result dialog is dismissed. Only after a successful check-in (clockType 1)
     * is the date reloaded to show the new status. clockType is reset in every case.
     */
    @Override
    public void onClickDiagCancel() {
        dialog.cancel();
        if(clockType==1) {
            Loader.showLoading(context, getApplication());
            getTrystInfo();
        }
        clockType = -1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mMapView.onDestroy();
        // Cancelling the timer here stops the five-second polling when the activity goes away.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Closes the end-date confirm dialog without a request.
     */
    @Override
    public void onClickCancel() {
        dialog.cancel();
    }

    @Override
    public void onClickSure(String reasonText, int reasonId) {
        // Confirming always ends the date. The reason text and id from the dialog are not used.
        stopInviteeApply();
    }


    /**
     * Ends the date identified by tyrstId. On success it sets both refresh flags and finishes this
     * screen. On failure it shows the server message and the screen stays open.
     */
    private void stopInviteeApply()
    {
        RequestCenter.stopInviteeApply(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                DataConstants.isRefreshAll = true;
                DataConstants.isRefreshOrder = true;
                TrystClockActivity.this.finish();

            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(TrystClockActivity.this.context, okHttpException.getEmsg().toString());

            }

            @Override
            public void onTokenInvald(Object tokenObj) {
                    Loader.stopLoading();
                    BenXianDialogs.showTokenInvaldDialog(TrystClockActivity.this.activity);
            }
        }, tyrstId);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code used for PayDialogActivity, and a result of 1001 reloads the
        // date so the chat panel shows the new canDialog state.
        if (requestCode == DataConstants.REQUEST_CODE && resultCode == DataConstants.RESULT_CODE) {
            Loader.showLoading(context, getApplication());
            getTrystInfo();
        }
    }
}
