/*
 * Shows the invitee's side of one date fetched from the server: its details, a map of the meeting
 * point, a location-based clock-in, a chat panel and a QR scan that confirms the meeting. initView
 * binds the views and the map, then getTrystInfo stores the server record in the shared data field
 * and showSuccessView renders it. Later clicks, clock-in, scanning and messaging all read that
 * same field, so they assume the first load has succeeded. One location listener serves three
 * purposes, so locationType is set before each fix and onLocationSeccuss branches on it. clockType
 * tells the result dialog's dismiss callback whether to reload details or close the screen, and a
 * timer polls chat messages until onDestroy cancels it.
 */
package pub.benxian.app.view.activity.invitee;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import pub.benxian.app.R;
import pub.benxian.app.adapter.MessageAdapter;
import pub.benxian.app.base.DataConstants;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.uitl.BenXianUitls;
import pub.benxian.app.view.activity.FriendActivity;
import pub.benxian.app.view.activity.QRCodeActivity;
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
import pub.benxian.core.zxing.app.CaptureActivity;

/**
 * PermissionsDispatcher reads this annotation and generates
 * InviteeClockActivityPermissionsDispatcher. That class wraps needPermission in the camera and
 * storage check and routes the outcome to the annotated rationale, denied and never-ask-again
 * methods below.
 */
@RuntimePermissions
public class InviteeClockActivity extends BaseActivity
        implements View.OnClickListener, LocManager.OnLocationListener, BenXianDialogs.OnBenXianDialogListener, BenXianDialogs.TowBtnDialogListener, ITimerListener {
    private NavigationWitColorView clock_invitee_bar;
    /**
     * A single slot for whichever dialog is open. Each new dialog overwrites it, and the dialog
     * callbacks cancel whatever it holds at that moment.
     */
    private Dialog dialog;
    private BenXianDialogs benXianDialogs;
    private MapView mMapView;
    private AMap aMap;
    private LocManager locManager;
    /**
     * The date id read from the launching intent under the key tyrstId. It is used to load
     * details, poll messages and stop the date.
     */
    private String tyrstId;
    /**
     * The server's detail record for the date. It stays null until the first getTrystInfo success
     * and is replaced on every reload. The click handlers, clock-in and sendMessage all read it.
     */
    private JSONObject data;
    private LinearLayout clock_invitee_info_layout;
    private RelativeLayout clock_invitee_info_click_layout;
    private RelativeLayout clock_invitee_click_layout;
    private RelativeLayout clock_invitee_layout;
    private RelativeLayout clock_invitee_scan_click_layout;
    private RelativeLayout clock_invitee_scan_layout;
    private TextView clock_invitee_state_text;
    private TextView clock_invitee_type_text;
    private TextView clock_invitee_theme_text;
    private TextView clock_invitee_duration_text;
    private TextView clock_invitee_time_text;
    private TextView clock_invitee_address_text;
    private TextView clock_invitee_pay_type_text;
    private TextView clock_invitee_trystDeposit_text;
    private TextView clock_invitee_inviteeDeposit_text;
    private TextView clock_invitee_gift_text;
    private RelativeLayout clock_invitee_trystDeposit_layout;
    private RelativeLayout clock_invitee_inviteeDeposit_layout;
    private RelativeLayout clock_invitee_gift_layout;
    private TextView clock_invitee_max_person;
    private TextView clock_invitee_btn;
    private CircleImageView clock_invitee_tryst_head;
    private CircleImageView clock_invitee_invitee_head;
    private MapContainer clock_invitee_map_container;
    private ScrollView clock_invitee_scroll;
    private CircleImageView clock_invitee_scan_head;
    private TextView clock_invitee_scan_name;
    private TextView clock_invitee_scan_open_btn;
    private RelativeLayout clock_invitee_scan_open_layout;
    private EditText clock_invitee_scan_edit;
    private ListView clock_invitee_scan_list;
    private TextView clock_invitee_scan_qrcode;
    private MessageAdapter adapter;
    /**
     * The chat records shown by adapter. Each poll replaces the whole array rather than appending
     * to it.
     */
    private JSONArray messages;
    /**
     * The polling timer. It is created in initView and cancelled and cleared in onDestroy.
     */
    private Timer mTimer = null;
    /**
     * The date's status code copied from data, for example DS04 to DS07. It is null until details
     * arrive, and the click on the scan panel header compares it with DS07.
     */
    private String status;
    /**
     * 定位结果类型，-1扫描结果，1打卡定位，3个人位置
     */
    private int locationType = -1;
    /**
     * Set just before a result dialog is shown, so that onClickDiagCancel knows what to do next. 1
     * reloads the details, 2 finishes the activity, and any other value only dismisses the dialog.
     * The value is reset to -1 after each dismissal.
     */
    private int clockType = -1;  //0打卡失败，1打卡成功，2扫码成功
    /**
     * JSON parsed from a scanned code that contains trystId. It is held until the location fix
     * that follows the scan, when trystScan reads its four ids.
     */
    private JSONObject scanCode;

    /**
     * Shows the loading overlay before the detail request starts. showSuccessView, or a failure or
     * token callback of getTrystInfo, stops it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitee_clock);
        Loader.showLoading(context, getApplication());
        /*获取地图控件引用*/
        mMapView = (MapView) findViewById(R.id.clock_invitee_map);
        /*在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理*/
        mMapView.onCreate(savedInstanceState);
        // Must come after mMapView.onCreate, because initView calls getMap and configures the map.
        initView();
    }

    /**
     * Reads the date id and registers this activity as the listener for dialogs and location. It
     * then binds every view and click handler and sets up the map, and only then starts the detail
     * request and the message-polling timer.
     */
    private void initView() {

        tyrstId = getIntent().getStringExtra("tyrstId");
        benXianDialogs = new BenXianDialogs();
        benXianDialogs.setOnBenXianDialogListener(this);
        benXianDialogs.setTowBtnDialogListener(this);
        // With this activity set as the listener, every fix from the manager arrives in
        // onLocationSeccuss and every failure in onLocationError.
        locManager = LocManager.getInstance(context);
        locManager.setOnLocationListener(this);

        clock_invitee_scroll = (ScrollView) findViewById(R.id.clock_invitee_scroll);
        /*顶部状态栏*/
        clock_invitee_bar = (NavigationWitColorView) findViewById(R.id.clock_invitee_bar);
        clock_invitee_bar.setTitle("约会详情");
        // The back button finishes the activity. The right button has no action.
        clock_invitee_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        // The screen has three panels: info, clock and scan. Each has a collapsed header (a
        // *_click_layout view) and an expanded body, and onClick and showSuccessView switch
        // between them so that usually one body is open.
        clock_invitee_info_click_layout = (RelativeLayout) findViewById(R.id.clock_invitee_info_click_layout);
        clock_invitee_info_click_layout.setOnClickListener(this);
        clock_invitee_info_layout = (LinearLayout) findViewById(R.id.clock_invitee_info_layout);
        clock_invitee_click_layout = (RelativeLayout) findViewById(R.id.clock_invitee_click_layout);
        clock_invitee_click_layout.setOnClickListener(this);
        clock_invitee_layout = (RelativeLayout) findViewById(R.id.clock_invitee_layout);
        clock_invitee_scan_click_layout = (RelativeLayout) findViewById(R.id.clock_invitee_scan_click_layout);
        clock_invitee_scan_click_layout.setOnClickListener(this);
        clock_invitee_scan_layout = (RelativeLayout) findViewById(R.id.clock_invitee_scan_layout);
        clock_invitee_tryst_head = (CircleImageView) findViewById(R.id.clock_invitee_tryst_head);
        clock_invitee_tryst_head.setOnClickListener(this);
        clock_invitee_invitee_head = (CircleImageView) findViewById(R.id.clock_invitee_invitee_head);
        clock_invitee_state_text = (TextView) findViewById(R.id.clock_invitee_state_text);
        clock_invitee_type_text = (TextView) findViewById(R.id.clock_invitee_type_text);
        clock_invitee_theme_text = (TextView) findViewById(R.id.clock_invitee_theme_text);
        clock_invitee_duration_text = (TextView) findViewById(R.id.clock_invitee_duration_text);
        clock_invitee_time_text = (TextView) findViewById(R.id.clock_invitee_time_text);
        clock_invitee_address_text = (TextView) findViewById(R.id.clock_invitee_address_text);
        clock_invitee_pay_type_text = (TextView) findViewById(R.id.clock_invitee_pay_type_text);
        clock_invitee_max_person = (TextView) findViewById(R.id.clock_invitee_max_person);
        clock_invitee_trystDeposit_text = (TextView) findViewById(R.id.clock_invitee_trystDeposit_text);
        clock_invitee_inviteeDeposit_text = (TextView) findViewById(R.id.clock_invitee_inviteeDeposit_text);
        clock_invitee_gift_text = (TextView) findViewById(R.id.clock_invitee_gift_text);
        clock_invitee_trystDeposit_layout = (RelativeLayout) findViewById(R.id.clock_invitee_trystDeposit_layout);
        clock_invitee_inviteeDeposit_layout = (RelativeLayout) findViewById(R.id.clock_invitee_inviteeDeposit_layout);
        clock_invitee_gift_layout = (RelativeLayout) findViewById(R.id.clock_invitee_gift_layout);
        /*初始化地图控制器对象*/
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        //隐藏地图缩放按钮
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // Starts the map at zoom level 16. showSuccessView later moves the camera to the meeting
        // point.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        clock_invitee_btn = (TextView) findViewById(R.id.clock_invitee_btn);
        clock_invitee_btn.setOnClickListener(this);
        clock_invitee_map_container = (MapContainer) findViewById(R.id.clock_invitee_map_container);
        clock_invitee_map_container.setScrollView(clock_invitee_scroll);
        clock_invitee_scan_head = (CircleImageView) findViewById(R.id.clock_invitee_scan_head);
        clock_invitee_scan_name = (TextView) findViewById(R.id.clock_invitee_scan_name);
        clock_invitee_scan_open_btn = (TextView) findViewById(R.id.clock_invitee_scan_open_btn);
        clock_invitee_scan_open_layout = (RelativeLayout) findViewById(R.id.clock_invitee_scan_open_layout);
        clock_invitee_scan_edit = (EditText) findViewById(R.id.clock_invitee_scan_edit);
        clock_invitee_scan_edit.setFilters(new InputFilter[]{inputFilter});
        clock_invitee_scan_open_layout.setOnClickListener(this);
        findViewById(R.id.clock_invitee_scan_send_msg).setOnClickListener(this);
        clock_invitee_scan_qrcode = (TextView) findViewById(R.id.clock_invitee_scan_qrcode);
        findViewById(R.id.clock_invitee_scan_qrcode).setOnClickListener(this);
        clock_invitee_scan_list = (ListView) findViewById(R.id.clock_invitee_scan_list);
        // An empty array gives the adapter a non-null list before the first poll returns.
        messages = new JSONArray();
        adapter = new MessageAdapter(messages, activity);
        clock_invitee_scan_list.setAdapter(adapter);
        clock_invitee_scan_list.setAdapter(adapter);
        findViewById(R.id.clock_invitee_end_btn).setOnClickListener(this);
        findViewById(R.id.clock_invitee_tryst_address_btn).setOnClickListener(this);
        findViewById(R.id.clock_invitee_my_address_btn).setOnClickListener(this);
        // Details are requested before the timer starts. The timer's first run has no delay, so
        // messages are also fetched at once.
        getTrystInfo();
        initTimer();
    }

    /**
     * Handles every clickable view bound in initView. Clicks less than 500 ms after the last
     * accepted click are dropped, and a dropped click does not update lastClickTime. For example,
     * after a click accepted at 700 ms, a click at 1000 ms is ignored and one at 1200 ms is
     * accepted.
     */
    @Override
    public void onClick(View view) {
        //控件防重复点击
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) < 500L) {
            return;
        }
        lastClickTime = curClickTime;
        hintKeyBoard();
        switch (view.getId()) {
            // Clock-in: setting locationType to 1 makes the next fix go through the distance check
            // in onLocationSeccuss.
            case R.id.clock_invitee_btn:
                Loader.showLoading(context, getApplication());
                locationType = 1;
                locManager.startLocation();
                break;
            // Opens the clock panel body and collapses the info and scan panels.
            case R.id.clock_invitee_click_layout:
                clock_invitee_info_click_layout.setVisibility(View.VISIBLE);
                clock_invitee_info_layout.setVisibility(View.GONE);
                clock_invitee_click_layout.setVisibility(View.GONE);
                clock_invitee_layout.setVisibility(View.VISIBLE);
                clock_invitee_scan_click_layout.setVisibility(View.VISIBLE);
                clock_invitee_scan_layout.setVisibility(View.GONE);
                break;
            // Asks for confirmation before ending the date. Confirming reaches onClickSure, which
            // calls stopInviteeApply, and cancelling reaches onClickCancel.
            case R.id.clock_invitee_end_btn:
                dialog = new Dialog(context);
                benXianDialogs.showTowBtnDialog2(activity, dialog, "终止约会?", "已接受的约会按照约会协议\n可能损失部分或全部押金", 1);
                break;
            // Opens the info panel body and collapses the clock and scan panels.
            case R.id.clock_invitee_info_click_layout:
                clock_invitee_info_click_layout.setVisibility(View.GONE);
                clock_invitee_info_layout.setVisibility(View.VISIBLE);
                clock_invitee_click_layout.setVisibility(View.VISIBLE);
                clock_invitee_layout.setVisibility(View.GONE);
                clock_invitee_scan_click_layout.setVisibility(View.VISIBLE);
                clock_invitee_scan_layout.setVisibility(View.GONE);
                break;
            // Setting locationType to 3 makes the next fix draw the user's own position instead of
            // clocking in.
            case R.id.clock_invitee_my_address_btn:
                Loader.showLoading(context, getApplication());
                locationType = 3;
                locManager.startLocation();
                break;
            // The scan panel opens only when status is DS07. Any other status shows a toast and
            // leaves the panels unchanged.
            case R.id.clock_invitee_scan_click_layout:
                if (!"DS07".equals(status)) {
                    ToastUtil.showToast(context, "双方打卡后开启");
                    return;
                }
                clock_invitee_info_click_layout.setVisibility(View.VISIBLE);
                clock_invitee_info_layout.setVisibility(View.GONE);
                clock_invitee_click_layout.setVisibility(View.VISIBLE);
                clock_invitee_layout.setVisibility(View.GONE);
                clock_invitee_scan_click_layout.setVisibility(View.GONE);
                clock_invitee_scan_layout.setVisibility(View.VISIBLE);
                break;
            // Opening the scanner goes through the generated dispatcher, which calls
            // needPermission only once the camera and storage permissions are granted.
            case R.id.clock_invitee_scan_qrcode:
                InviteeClockActivityPermissionsDispatcher.needPermissionWithPermissionCheck(this);
                break;
            // Empty input is rejected here, so sendMessage always sends some text.
            case R.id.clock_invitee_scan_send_msg:
                if (StringUtils.isEmpty(clock_invitee_scan_edit.getText().toString())) {
                    ToastUtil.showToast(context, "发送内容不能为空");
                    return;
                }
                sendMessage();
                break;
            // Re-centres the map on the meeting point and removes any marker from a
            // personal-location fix. addressXy is "longitude,latitude", so index 0 is longitude
            // and index 1 is latitude. For example, "116.4,39.9" gives latitude 39.9 and longitude
            // 116.4. The circle's radius is the same DataConstants.clockRadius that the clock-in
            // distance check uses.
            case R.id.clock_invitee_tryst_address_btn:
                aMap.clear();
                String addressXy = data.getString("addressXy");
                double latitude = Double.parseDouble(addressXy.split(",")[1]);
                double longitude = Double.parseDouble(addressXy.split(",")[0]);
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
                aMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
                        .title("约会地点").snippet(data.getString("address"))).showInfoWindow();
                aMap.addCircle(new CircleOptions().center(new LatLng(latitude, longitude))
                        .radius(DataConstants.clockRadius).fillColor(Color.argb(125, 1, 1, 1))
                        .strokeColor(Color.argb(125, 1, 1, 1)).strokeWidth(15));
                break;
            // Opens the inviter's profile using the trystUid from data.
            case R.id.clock_invitee_tryst_head:
                startActivity(new Intent(context, FriendActivity.class).putExtra("uid", data.getString("trystUid")));
                break;
        }
    }

    /**
     * Fetches the date's details by tyrstId. On success it stores the data object and renders it,
     * and rendering also stops the loading overlay. On failure it stops the overlay and shows the
     * server message, and an invalid token shows the token dialog.
     */
    private void getTrystInfo() {
        RequestCenter.getTrystInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                data = jsonObject.getJSONObject("data");
                Log.e(TAG, jsonObject.toString());
                showSuccessView();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, tyrstId);
    }

    /**
     * Copies the detail record into the views. Each field that has an IsAlter flag is shown grey
     * when the flag is "0" and red for any other value, including a missing flag. The deposits are
     * whole numbers scaled by 0.01 before df formats them, so 1500 becomes 15.0. A deposit of 0
     * hides its row.
     */
    private void showSuccessView() {
        status = data.getString("status");
        Glide.with(context).load(data.getString("trystUrl")).into(clock_invitee_tryst_head);
        Glide.with(context).load(data.getString("inviteeUrl")).into(clock_invitee_invitee_head);
        clock_invitee_type_text.setText(data.getString("type"));
        clock_invitee_max_person.setText(data.getString("limitNumber"));
        String subjectIsAlter = data.getString("subjectIsAlter");
        clock_invitee_theme_text.setText(data.getString("subject"));
        if ("0".equals(subjectIsAlter)) {
            clock_invitee_theme_text.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        } else {
            clock_invitee_theme_text.setTextColor(getResources().getColor(R.color.color_FD3E30));
        }
        String durationIsAlter = data.getString("durationIsAlter");
        clock_invitee_duration_text.setText(data.getString("duration"));
        if ("0".equals(durationIsAlter)) {
            clock_invitee_duration_text.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        } else {
            clock_invitee_duration_text.setTextColor(getResources().getColor(R.color.color_FD3E30));
        }
        String trystTimeIsAlter = data.getString("trystTimeIsAlter");
        clock_invitee_time_text.setText(data.getString("trystTime"));
        if ("0".equals(trystTimeIsAlter)) {
            clock_invitee_time_text.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        } else {
            clock_invitee_time_text.setTextColor(getResources().getColor(R.color.color_FD3E30));
        }
        String addressIsAlter = data.getString("addressIsAlter");
        clock_invitee_address_text.setText(data.getString("address"));
        if ("0".equals(addressIsAlter)) {
            clock_invitee_address_text.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        } else {
            clock_invitee_address_text.setTextColor(getResources().getColor(R.color.color_FD3E30));
        }
        clock_invitee_pay_type_text.setText(data.getString("payType"));
        int trystDeposit = data.getInteger("trystDeposit");
        if (trystDeposit == 0) {
            clock_invitee_trystDeposit_layout.setVisibility(View.GONE);
        } else {
            clock_invitee_trystDeposit_layout.setVisibility(View.VISIBLE);
            clock_invitee_trystDeposit_text.setText(df.format(0.01 * trystDeposit));
        }
        int inviteeDeposit =  data.getInteger("inviteeDeposit");
        if (inviteeDeposit == 0) {
            clock_invitee_inviteeDeposit_layout.setVisibility(View.GONE);
        } else {
            clock_invitee_inviteeDeposit_layout.setVisibility(View.VISIBLE);
            clock_invitee_inviteeDeposit_text.setText(df.format(0.01 * inviteeDeposit));
        }
        // The colour is applied even when the invitee deposit row has been hidden.
        String inviteeDepositIsAlter = data.getString("inviteeDepositIsAlter");
        if ("0".equals(inviteeDepositIsAlter)) {
            clock_invitee_inviteeDeposit_text.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        } else {
            clock_invitee_inviteeDeposit_text.setTextColor(getResources().getColor(R.color.color_FD3E30));
        }
        // A missing or empty giftDtos hides the gift row. Otherwise only the first gift is shown,
        // as its name and count, for example "Rose x 3".
        if (StringUtils.isEmpty(data.getString("giftDtos"))) {
            clock_invitee_gift_layout.setVisibility(View.GONE);
            clock_invitee_gift_text.setText("没有礼物");
        } else {
            clock_invitee_gift_layout.setVisibility(View.VISIBLE);
            String giftName =
                    data.getJSONArray("giftDtos").getJSONObject(0).getString("giftName");
            String giftNumber =
                    data.getJSONArray("giftDtos").getJSONObject(0).getString("giftNumber");
            clock_invitee_gift_text.setText(giftName+" x "+giftNumber);
        }
        // Draws the same marker and clock-in circle as the tryst-address button.
        aMap.clear();
        String addressXy = data.getString("addressXy");
        double latitude = Double.parseDouble(addressXy.split(",")[1]);
        double longitude = Double.parseDouble(addressXy.split(",")[0]);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
        aMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
                .title("约会地点").snippet(data.getString("address"))).showInfoWindow();
        aMap.addCircle(new CircleOptions().center(new LatLng(latitude, longitude))
                .radius(DataConstants.clockRadius).fillColor(Color.argb(125, 1, 1, 1))
                .strokeColor(Color.argb(125, 1, 1, 1)).strokeWidth(15));

        // The scan panel header shows the inviter's avatar and name.
        Glide.with(context).load(data.getString("trystUrl")).into(clock_invitee_scan_head);
        clock_invitee_scan_name.setText(data.getString("trystName"));
        // canDialog equal to "1" hides the open layout. Any other value, including a missing one,
        // shows it.
        if ("1".equals(data.getString("canDialog"))) {
            clock_invitee_scan_open_layout.setVisibility(View.GONE);
        } else {
            clock_invitee_scan_open_layout.setVisibility(View.VISIBLE);
        }
        // DS04 and DS06 enable the clock button, and DS05 and DS07 show it as already clocked and
        // disabled. Only DS07 opens the scan panel and enables the QR button. Any other status
        // leaves the button and panels as they were before.
        switch (status) {
            case "DS04":  //已接单,未打卡
                clock_invitee_state_text.setText("约会途中…");
                clock_invitee_btn.setText("打卡");
                clock_invitee_btn.setBackgroundResource(R.mipmap.clock_btn_bg);
                clock_invitee_btn.setEnabled(true);

                clock_invitee_info_click_layout.setVisibility(View.VISIBLE);
                clock_invitee_info_layout.setVisibility(View.GONE);
                clock_invitee_click_layout.setVisibility(View.GONE);
                clock_invitee_layout.setVisibility(View.VISIBLE);
                clock_invitee_scan_click_layout.setVisibility(View.VISIBLE);
                clock_invitee_scan_layout.setVisibility(View.GONE);
                clock_invitee_scan_qrcode.setBackgroundResource(R.mipmap.btn_wdd);
                clock_invitee_scan_qrcode.setEnabled(false);
                break;
            case "DS05":  //被约已打卡
                clock_invitee_state_text.setText("等待约会方…");
                clock_invitee_btn.setText("已打卡");
                clock_invitee_btn.setBackgroundResource(R.mipmap.clock_btn_bg2);
                clock_invitee_btn.setEnabled(false);

                clock_invitee_info_click_layout.setVisibility(View.VISIBLE);
                clock_invitee_info_layout.setVisibility(View.GONE);
                clock_invitee_click_layout.setVisibility(View.GONE);
                clock_invitee_layout.setVisibility(View.VISIBLE);
                clock_invitee_scan_click_layout.setVisibility(View.VISIBLE);
                clock_invitee_scan_layout.setVisibility(View.GONE);
                clock_invitee_scan_qrcode.setBackgroundResource(R.mipmap.btn_wdd);
                clock_invitee_scan_qrcode.setEnabled(false);
                break;
            case "DS06":  //邀约已打卡
                clock_invitee_state_text.setText("等待被约方…");
                clock_invitee_btn.setText("打卡");
                clock_invitee_btn.setBackgroundResource(R.mipmap.clock_btn_bg);
                clock_invitee_btn.setEnabled(true);

                clock_invitee_info_click_layout.setVisibility(View.VISIBLE);
                clock_invitee_info_layout.setVisibility(View.GONE);
                clock_invitee_click_layout.setVisibility(View.GONE);
                clock_invitee_layout.setVisibility(View.VISIBLE);
                clock_invitee_scan_click_layout.setVisibility(View.VISIBLE);
                clock_invitee_scan_layout.setVisibility(View.GONE);
                clock_invitee_scan_qrcode.setBackgroundResource(R.mipmap.btn_wdd);
                clock_invitee_scan_qrcode.setEnabled(false);
                break;
            case "DS07":  //双方已打卡
                clock_invitee_state_text.setText("均到达,待会面…");
                clock_invitee_btn.setText("已打卡");
                clock_invitee_btn.setBackgroundResource(R.mipmap.clock_btn_bg2);
                clock_invitee_btn.setEnabled(false);

                clock_invitee_info_click_layout.setVisibility(View.VISIBLE);
                clock_invitee_info_layout.setVisibility(View.GONE);
                clock_invitee_click_layout.setVisibility(View.VISIBLE);
                clock_invitee_layout.setVisibility(View.GONE);
                clock_invitee_scan_click_layout.setVisibility(View.GONE);
                clock_invitee_scan_layout.setVisibility(View.VISIBLE);
                clock_invitee_scan_qrcode.setBackgroundResource(R.mipmap.btn_kqyh_s);
                clock_invitee_scan_qrcode.setEnabled(true);
                break;
        }
        // The overlay is stopped only after rendering finishes, which also ends the loading
        // started by onCreate or by a reload.
        Loader.stopLoading();
    }

    /**
     * Sends the clock-in with the fix as "longitude,latitude" and the inviteeId from data. On
     * success it sets the shared isRefreshAll flag and shows the success dialog with clockType 1,
     * so dismissing the dialog reloads the details and shows the new status.
     */
    private void inviteeClock(String clockXy) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("clockXy", clockXy);
        jsonObject.put("id", data.getString("inviteeId"));
        String body = jsonObject.toString();
        RequestCenter.inviteeClock(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                DataConstants.isRefreshAll = true;
                Loader.stopLoading();
                clockType = 1;
                dialog = new Dialog(context);
                benXianDialogs.showToastDialog(activity, dialog, R.mipmap.dialog_clock_success);
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, body);
    }

    /**
     * Posts the typed text together with the inviteeId and the uid from preferences. The edit box
     * is cleared before the request is sent, so the text is not kept if the request fails. On
     * success it polls at once instead of waiting for the next timer tick.
     */
    private void sendMessage() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("text", clock_invitee_scan_edit.getText().toString());
        jsonObject.put("inviteeId", data.getString("inviteeId"));
        jsonObject.put("uid", BenXianPreferences.getUid());
        String body = jsonObject.toString();
        clock_invitee_scan_edit.setText("");
        RequestCenter.sendMessage(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                getMessage();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, body);
    }

    /**
     * Requests messages for tyrstId with the extra argument "1". A missing or empty data field
     * gives an empty list, and otherwise data.records replaces messages. After handing the list to
     * the adapter, it recomputes the list view's height from its rows. Errors only show a toast,
     * because no loading overlay is involved.
     */
    private void getMessage() {
        RequestCenter.getMessage(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                if (StringUtils.isEmpty(jsonObject.getString("data"))) {
                    messages = new JSONArray();
                } else {
                    messages = jsonObject.getJSONObject("data").getJSONArray("records");
                }
                adapter.setDatas(messages);
                BenXianUitls.setListViewHeightBasedOnChildren(clock_invitee_scan_list);
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, tyrstId, "1");
    }

    /**
     * Schedules a BaseTimerTask that reports to this activity's onTimer, with no initial delay and
     * a 5000 ms period. Polling therefore runs every five seconds until onDestroy cancels the
     * timer.
     */
    private void initTimer() {
        mTimer = null;
        mTimer = new Timer();
        BaseTimerTask timerTask = new BaseTimerTask(this);
        mTimer.schedule(timerTask, 0, 5000);
    }

    /**
     * Each tick does one message poll.
     */
    @Override
    public void onTimer() {
        getMessage();
    }

    /**
     * Handles a location fix according to locationType. With 1, the fix is compared against the
     * meeting point. With 3, the user's position is drawn. Any other value, such as the default -1
     * that a scan relies on, sends the scan confirmation.
     */
    @Override
    public void onLocationSeccuss(AMapLocation aMapLocation) {
        double latitude = aMapLocation.getLatitude();//纬度
        double longitude = aMapLocation.getLongitude();//经度
        //1打卡定位
        if (locationType==1){
            String addressXy = data.getString("addressXy");
            double taLatitude = Double.parseDouble(addressXy.split(",")[1]);
            double taLongitude = Double.parseDouble(addressXy.split(",")[0]);
            // Straight-line distance in metres. A distance equal to the radius still passes,
            // because only a larger distance fails. For example, with a radius of 200, a fix 250 m
            // away fails.
            float distance = AMapUtils.calculateLineDistance(new LatLng(latitude, longitude), new LatLng(taLatitude, taLongitude));
            if (distance > DataConstants.clockRadius) {
                Loader.stopLoading();
                // A failure dialog with clockType 0 is only dismissed, and no request is sent.
                clockType = 0;
                dialog = new Dialog(context);
                benXianDialogs.showToastDialog(activity, dialog, R.mipmap.dialog_clock_error);
            } else {
                inviteeClock(longitude + "," + latitude);
            }
            // Resetting the type makes a later fix fall through to the scan branch unless it is
            // set again.
            locationType = -1;
        }
        //3个人位置
        else if (locationType == 3) {
            aMap.clear();
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
            aMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
                    .title("我的位置").snippet(aMapLocation.getAddress())).showInfoWindow();
            Loader.stopLoading();
            locationType = -1;
        }else {  //扫描
            // scanCode was filled in onActivityResult before this fix was requested, and trystScan
            // reads its ids.
            trystScan(longitude + "," + latitude);
            locationType = -1;
        }
    }

    /**
     * Any location failure, whatever locationType is, stops the overlay and shows a generic toast.
     * It resets locationType, so a later scan fix still sends the scan confirmation.
     */
    @Override
    public void onLocationError(int errorCode) {
        Loader.stopLoading();
        locationType = -1;
        ToastUtil.showToast(context, "获取位置信息错误，请稍再试");
    }

    /**
     * Dismisses the result dialog, then acts on clockType. A successful clock-in reloads the
     * details with the overlay shown, and a successful scan closes the screen.
     */
    @Override
    public void onClickDiagCancel() {
        dialog.cancel();
        if (clockType == 1) {
            Loader.showLoading(context, getApplication());
            getTrystInfo();
        } else if (clockType == 2) {
            finish();
        }
        clockType = -1;
    }

    /*
     * 销毁地图
     */
    @Override
    protected void onDestroy() {
        // Cancelling the timer stops the five-second message polling once the activity is
        // destroyed.
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        // 释放计时器
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 权限相关
     */

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needPermission() {
        // Opens the QR scanner with request code 1, and onActivityResult handles what it returns.
        startActivityForResult(new Intent(context, CaptureActivity.class), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        InviteeClockActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Shows the app's explanation dialog, which receives the PermissionRequest so that the request
     * can be continued or cancelled.
     */
    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void whyPermission(PermissionRequest request) {
        BenXianDialogs.showWhyPermission(context, request);
    }

    /**
     * Called when the user refuses the permissions. Only a toast is shown and the scanner is not
     * opened.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPermission() {
        ToastUtil.showToast(context, "你已禁止应用程序使用权限");
    }

    /**
     * Called after "never ask again". The dialog is shown with false as its second argument.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void againPermission() {
        BenXianDialogs.showAgainPermission(activity, false);
    }

    /**
     * The data parameter here is the scanner's Intent, not the detail field. A scan that contains
     * trystId is parsed as JSON and followed by a location fix, and onLocationSeccuss sends it
     * through trystScan. Text that contains qrCodeTYpe is sent to the home screen, and any other
     * text is rejected.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 二维码扫描
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String resultText = data.getStringExtra("SCAN_RESULT");
                Log.e(TAG, resultText);
                if (resultText.contains("trystId")) {
                    try {
                        scanCode = JSONObject.parseObject(resultText);
                    } catch (RuntimeException e) {
                        ToastUtil.showToast(context, "不支持的二维码");
                        return;
                    }
                    Loader.showLoading(context, getApplication());
                    locManager.startLocation();
                } else if (resultText.contains("qrCodeTYpe")) {
                    ToastUtil.showToast(context, "请在首页扫描");
                } else {
                    ToastUtil.showToast(context, "不支持的二维码");
                }
            }
            if (resultCode == 201) {  //推荐码
                startActivity(new Intent(context, QRCodeActivity.class).putExtra("qrCodeType", "referee").putExtra("title", "我的推荐码").putExtra("desc", "扫一扫成为对方推荐人"));
            }
            if (resultCode == 202) { //关注码
                startActivity(new Intent(context, QRCodeActivity.class).putExtra("qrCodeType", "concern").putExtra("title", "我的关注码").putExtra("desc", "扫一扫互相关注"));
            }
        }
    }

    /**
     * Confirms the meeting with the inviteeId, inviteeUid, trystId and trystUid from the scanned
     * JSON, plus the scan position as "longitude,latitude". On success it sets isRefreshAll and
     * shows the success dialog with clockType 2, so dismissing it closes the screen.
     */
    private void trystScan(String scanXy) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("inviteeId", scanCode.getString("inviteeId"));
        jsonObject.put("inviteeUid", scanCode.getString("inviteeUid"));
        jsonObject.put("trystId", scanCode.getString("trystId"));
        jsonObject.put("trystUid", scanCode.getString("trystUid"));
        jsonObject.put("scanXy", scanXy);
        String jsonObjectString = JSON.toJSONString(jsonObject);
        RequestCenter.trystScan(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                DataConstants.isRefreshAll = true;
                Loader.stopLoading();
                clockType = 2;
                dialog = new Dialog(context);
                benXianDialogs.showToastDialog(activity, dialog, R.mipmap.dialog_tryst_success);
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, jsonObjectString);
    }

    /**
     * Cancel on the end-date confirmation only dismisses that dialog.
     */
    @Override
    public void onClickCancel() {
        dialog.cancel();
    }

    /**
     * The text and type arguments are ignored, and confirming always stops the date.
     */
    @Override
    public void onClickSure(String text, int type) {
        stopInviteeApply();
    }

    /*
     * 停止约会
     */
    private void stopInviteeApply() {
        // Ends the date identified by tyrstId. On success it sets the shared isRefreshAll flag and
        // finishes the activity. Failures show the server message and keep the screen open.
        RequestCenter.stopInviteeApply(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                DataConstants.isRefreshAll = true;
                finish();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, tyrstId);
    }
}
