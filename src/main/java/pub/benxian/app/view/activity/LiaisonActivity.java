/*
 * Loads one tryst by the "tyrstId" intent extra, fills the detail screen from the response's
 * "data" object, and shows either the single stop button or the refuse/accept pair depending on
 * the tryst status. A button tap records the chosen action in type and opens a confirm dialog.
 * Confirming starts a location lookup. The location callback sends the cancel or accept request
 * with a "lon,lat" string, or reports the failure. A successful request sets the shared refresh
 * flags in DataConstants and closes the screen.
 */
package pub.benxian.app.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.bumptech.glide.Glide;

import pub.benxian.app.R;
import pub.benxian.app.base.DataConstants;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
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

/**
 * 约会详情
 */
public class LiaisonActivity extends BaseActivity implements View.OnClickListener, BenXianDialogs.TowBtnDialogListener, LocManager.OnLocationListener {

    private NavigationWitColorView liaison_bar;
    private CircleImageView liaison_tryst_head, liaison_invitee_head;
    private TextView liaison_state_text, liaison_tryst_type_text, liaison_tryst_theme_text,
            liaison_tryst_duration_text, send_tryst_time_text, liaison_tryst_address_text,
            liaison_tryst_pay_type_text, liaison_tryst_max_person, liaison_tryst_trystDeposit_text,
            liaison_tryst_inviteeDeposit_text, liaison_tryst_gift_text, liaison_btn;

    private LinearLayout liaison_tow_btn_layout;    //两个按钮的布局

    /**
     * Dialog helper whose two-button listener is this activity, so confirm and cancel taps come
     * back to onClickSure and onClickCancel.
     */
    private BenXianDialogs dialogs;
    /**
     * The confirm dialog currently on screen; it is replaced on every button tap, and
     * onClickCancel and onClickSure only cancel the one last created here.
     */
    private Dialog dialog;
    private String tyrstId;     //传进来的约会的ID
    /**
     * Stays null until the detail request succeeds, and is then read by showSuccessView and by the
     * invitee head tap.
     */
    private JSONObject data;
    private String status;
    private LocManager locManager;
    /**
     * Pending action code: -1 none, 0 stop, 1 refuse, 2 accept. onClick sets it, and the location
     * callbacks read it and reset it to -1 once handled.
     */
    private int type = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liaison);
        // The loader shown here is stopped by showSuccessView or by the failure and token
        // callbacks of the detail request.
        Loader.showLoading(context, getApplication());
        initView();
    }

    private void initView() {

        dialogs = new BenXianDialogs();
        dialogs.setTowBtnDialogListener(this);
        //获取约会ID
        tyrstId = getIntent().getStringExtra("tyrstId");

        // The listener is registered once here; every later startLocation call is answered through
        // onLocationSeccuss or onLocationError.
        locManager = LocManager.getInstance(this);
        locManager.setOnLocationListener(this);

        liaison_bar = findViewById(R.id.liaison_bar);
        liaison_bar.setTitle("约会详情");
        liaison_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            // The right-hand bar action does nothing on this screen.
            @Override
            public void onRightClick() {

            }
        });
        liaison_tryst_head = findViewById(R.id.liaison_tryst_head); //发起人头像
        liaison_invitee_head = findViewById(R.id.liaison_invitee_head); //被邀约人
        liaison_invitee_head.setOnClickListener(this);  //点击查看被邀约人
        liaison_state_text = findViewById(R.id.liaison_state_text); //约会进行进度
        liaison_tryst_type_text = findViewById(R.id.liaison_tryst_type_text);   //约会类型
        liaison_tryst_theme_text = findViewById(R.id.liaison_tryst_theme_text); //约会主题
        liaison_tryst_duration_text = findViewById(R.id.liaison_tryst_duration_text);   //约会时长
        send_tryst_time_text = findViewById(R.id.send_tryst_time_text); //约会时间
        liaison_tryst_address_text = findViewById(R.id.liaison_tryst_address_text); //约会地点
        liaison_tryst_pay_type_text = findViewById(R.id.liaison_tryst_pay_type_text);   //约会费用方式
        liaison_tryst_max_person = findViewById(R.id.liaison_tryst_max_person); //最大赴约人数

        liaison_tryst_trystDeposit_text = findViewById(R.id.liaison_tryst_trystDeposit_text);   //发起人抵押
        liaison_tryst_inviteeDeposit_text = findViewById(R.id.liaison_tryst_inviteeDeposit_text);   //被邀约人抵押
        liaison_tryst_gift_text = findViewById(R.id.liaison_tryst_gift_text);   //约会礼物
        liaison_btn = findViewById(R.id.liaison_btn);   //操作按钮(单个的按钮)
        liaison_btn.setOnClickListener(this);
        liaison_tow_btn_layout = findViewById(R.id.liaison_tow_btn_layout); //两个按钮的布局

        // Both buttons of the two-button layout go through the same onClick as the single button.
        findViewById(R.id.liaison_refuse_btn).setOnClickListener(this);
        findViewById(R.id.liaison_sure_btn).setOnClickListener(this);
        // Runs after all views are bound, because showSuccessView writes into them when the
        // response arrives.
        getTrystInfo(); //获取约会详情
    }

    //获取约会详情
    private void getTrystInfo() {
        RequestCenter.getTrystInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response is parsed from its string form, and only its "data" object is kept
                // for rendering and for later taps.
                JSONObject result = JSONObject.parseObject(responseObj.toString());
                Log.e(TAG, result.toString());
                data = result.getJSONObject("data");
                showSuccessView();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                // The failure object is cast to OkHttpException and its message is shown as a
                // toast; the loader is stopped first so the screen does not stay blocked.
                OkHttpException d = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, d.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, tyrstId);
    }

    /**
     * Copies each field of data into its view, colours editable fields by their "IsAlter" flags,
     * picks the button layout from status, and stops the loader only after all of this is done.
     */
    private void showSuccessView() {
        //约会的状态
        status = data.getString("status");

        //发起人头像
        Glide.with(context).load(data.getString("trystUrl")).into(liaison_tryst_head);

        //被邀约人头像
        Glide.with(context).load(data.getString("inviteeUrl")).into(liaison_invitee_head);

        //约会类型
        liaison_tryst_type_text.setText(data.getString("type"));

        //最大赴约人数
        liaison_tryst_max_person.setText(data.getString("limitNumber"));

        //约会主题
        String isSubjectModify = data.getString("subjectIsAlter");
        liaison_tryst_theme_text.setText(data.getString("subject"));
        // Only the exact string "0" gives grey; any other value, a missing flag included, gives
        // red. For example, subjectIsAlter "1" shows the subject in red. The same rule applies to
        // duration, time, address and invitee deposit below.
        if ("0".equals(isSubjectModify)) {  //0表示没有修改
            liaison_tryst_theme_text.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        } else {    //红色
            liaison_tryst_theme_text.setTextColor(getResources().getColor(R.color.color_FD3E30));
        }

        //约会时长
        String isDurationModify = data.getString("durationIsAlter");
        liaison_tryst_duration_text.setText(data.getString("duration"));
        if ("0".equals(isDurationModify)) {
            liaison_tryst_duration_text.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        } else {
            liaison_tryst_duration_text.setTextColor(getResources().getColor(R.color.color_FD3E30));
        }

        //约会时间
        String isTrystTimeIsAlter = data.getString("trystTimeIsAlter");
        send_tryst_time_text.setText(data.getString("trystTime"));
        if ("0".equals(isTrystTimeIsAlter)) {
            send_tryst_time_text.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        } else {
            send_tryst_time_text.setTextColor(getResources().getColor(R.color.color_FD3E30));
        }

        //约会地点
        String isAddressModify = data.getString("addressIsAlter");
        liaison_tryst_address_text.setText(data.getString("address"));
        if ("0".equals(isAddressModify)) {
            liaison_tryst_address_text.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        } else {
            liaison_tryst_address_text.setTextColor(getResources().getColor(R.color.color_FD3E30));
        }

        //约会费用方式
        liaison_tryst_pay_type_text.setText(data.getString("payType"));

        //发起人抵押(分转元)
        int trystDeposit = data.getInteger("trystDeposit");
        // The deposit arrives in fen and is multiplied by 0.01 before formatting with df, which is
        // not declared in this class; for example, 2500 becomes 25.0 before formatting.
        liaison_tryst_trystDeposit_text.setText(df.format(trystDeposit * 0.01));

        //被邀约人抵押(分转元)
        int inviteeDeposit = data.getInteger("inviteeDeposit");
        String inviteeDepositIsModify = data.getString("inviteeDepositIsAlter");
        liaison_tryst_inviteeDeposit_text.setText(df.format(inviteeDeposit * 0.01));
        if ("0".equals(inviteeDepositIsModify)) {
            liaison_tryst_inviteeDeposit_text.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        } else {
            liaison_tryst_inviteeDeposit_text.setTextColor(getResources().getColor(R.color.color_FD3E30));
        }

        //约会礼物
        if (StringUtils.isEmpty(data.getString("giftDtos"))) {
            liaison_tryst_gift_text.setText("没有礼物");
        } else {
            String giftName = data.getJSONArray("giftDtos").getJSONObject(0).getString("giftName");
            String giftNumber = data.getJSONArray("giftDtos").getJSONObject(0).getString("giftNumber");
            liaison_tryst_gift_text.setText(giftName + " x " + giftNumber);
        }

        //判断状态
        switch (status) {
            case "DS02":    //等待被邀约人响应
                liaison_state_text.setText("等待被约方响应…");
                liaison_btn.setVisibility(View.VISIBLE);
                liaison_tow_btn_layout.setVisibility(View.GONE);
                break;
            case "DS03":    //等待约会方确认
                liaison_state_text.setText("等待约会方确认…");
                liaison_btn.setVisibility(View.GONE);
                liaison_tow_btn_layout.setVisibility(View.VISIBLE);
                break;
            case "DS021":
                liaison_state_text.setText("等待被约方响应…");
                liaison_btn.setVisibility(View.VISIBLE);
                liaison_tow_btn_layout.setVisibility(View.GONE);
                break;
        }
        Loader.stopLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The single button always maps to the stop action (type 0), whichever status made it
            // visible.
            case R.id.liaison_btn:  //该按钮可能会出现在多个状态
                dialog = new Dialog(context);
                type = 0;
                dialogs.showTowBtnDialog2(activity, dialog, "终止约会?",
                        "已接受的约会按照约会协议\n可能损失部分或全部押金", 0);
                break;
            case R.id.liaison_refuse_btn:   //拒绝
                dialog = new Dialog(context);
                type = 1;
                dialogs.showTowBtnDialog(activity, dialog, "拒绝约会?", null, 1);
                break;
            case R.id.liaison_sure_btn:     //同意
                dialog = new Dialog(context);
                type = 2;
                dialogs.showTowBtnDialog(activity, dialog, "接受约会?", null, 2);
                break;
            case R.id.liaison_invitee_head: //被邀约人的头像
                // Opens the invitee's profile, passing inviteeUid from the loaded data as the
                // "uid" extra.
                startActivity(new Intent(context, FriendActivity.class).putExtra("uid", data.getString("inviteeUid")));
                break;
        }
    }


    @Override
    public void onClickCancel() {
        // Only closes the dialog; type keeps its value, but the next button tap overwrites it
        // before anything reads it.
        dialog.cancel();
    }

    @Override
    public void onClickSure(String s, int type) {
        // Both parameters are ignored; the action comes from the type field that onClick set. The
        // loader shown next is stopped by onLocationError or by the request callbacks that the
        // location result triggers.
        dialog.cancel();
        //获取当前定位
        Loader.showLoading(context, getApplication());
        locManager.startLocation();
    }

    //取消约会
    private void trystCancel(String location) {
        // Sends tyrstId and the "lon,lat" string, with no accept flag.
        RequestCenter.trystCancel(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, "操作成功");
                // These static flags tell other screens to reload after this screen finishes; they
                // are set only on success.
                DataConstants.isRefreshAll = true;
                DataConstants.isRefreshOrder = true;
                finish();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException d = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, d.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, tyrstId, location);
    }

    //约会接受   location:接受的地点  isAccept:是否同意(Y,N)
    private void trystAccept(String location, String isAccept) {
        // Shared by refuse and accept; isAccept is "N" or "Y", and it is passed before location
        // after tyrstId.
        RequestCenter.trystAccept(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, "操作成功");
                DataConstants.isRefreshAll = true;
                DataConstants.isRefreshOrder = true;
                finish();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException d = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, d.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, tyrstId, isAccept, location);
    }

    //获取当前经纬度成功
    @Override
    public void onLocationSeccuss(AMapLocation aMapLocation) {
        // The request string puts longitude before latitude; for example, lat 39.9 and lon 116.4
        // give "116.4,39.9".
        double lat = aMapLocation.getLatitude();
        double lon = aMapLocation.getLongitude();
        //保存当前地址
        BenXianPreferences.setAddress(aMapLocation.getAddress());
        // Resetting type after each dispatch means a later location callback with no pending
        // action sends no request.
        switch (type) {
            case 0: //终止约会
                trystCancel(lon + "," + lat);
                type = -1;
                break;
            case 1: //拒绝约会
                trystAccept(lon + "," + lat, "N");
                type = -1;
                break;
            case 2: //接受约会
                trystAccept(lon + "," + lat, "Y");
                type = -1;
                break;
        }
    }

    //获取当前经纬度失败
    @Override
    public void onLocationError(int i) {
        // The loader is stopped before the switch, so it closes whatever the value of type, and
        // the toast names the action that failed.
        Loader.stopLoading();
        switch (type) {
            case 0:
                ToastUtil.showToast(context, "终止失败，请稍再试");
                type = -1;
                break;
            case 1:
                ToastUtil.showToast(context, "拒绝失败，请稍再试");
                type = -1;
                break;
            case 2:
                ToastUtil.showToast(context, "接受失败，请稍再试");
                type = -1;
                break;
        }
    }
}
