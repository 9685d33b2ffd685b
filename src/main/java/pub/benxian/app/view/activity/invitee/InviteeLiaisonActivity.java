package pub.benxian.app.view.activity.invitee;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.base.DataConstants;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.model.ModifyTrystModel;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.view.activity.FriendActivity;
import pub.benxian.app.view.activity.TrystAddressActivity;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.location.LocManager;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.ui.picker.PopWindowUtil;
import pub.benxian.core.ui.picker.WheelView;
import pub.benxian.core.ui.picker.date.CustomDatePicker;
import pub.benxian.core.ui.picker.date.DateFormatUtils;
import pub.benxian.core.ui.widget.CircleImageView;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

public class InviteeLiaisonActivity extends BaseActivity implements BenXianDialogs.TowBtnDialogListener, LocManager.OnLocationListener, View.OnClickListener, BenXianDialogs.OnBenXianDialogListener {

    private String tyrstId;

    private LocManager locManager;

    private BenXianDialogs dialogs;

    private NavigationWitColorView invitee_liaison_bar;

    private CircleImageView invitee_liaison_tryst_head;
    private CircleImageView invitee_liaison_invitee_head;
    private TextView invitee_liaison_state_text,invitee_liaison_tryst_type_text,invitee_liaison_tryst_theme_text,
            invitee_liaison_tryst_duration_text,invitee_liaison_tryst_time_text,invitee_liaison_tryst_address_text,
            invitee_liaison_tryst_pay_type_text,invitee_liaison_tryst_trystDeposit_text,
            invitee_liaison_tryst_inviteeDeposit_text,invitee_liaison_tryst_gift_text,
            invitee_liaison_tryst_max_person;
    private RelativeLayout invitee_liaison_tryst_trystDeposit_layout,invitee_liaison_tryst_inviteeDeposit_layout,invitee_liaison_tryst_gift_layout;

    private ImageView invitee_liaison_tryst_theme_img;
    private ImageView invitee_liaison_tryst_theme_img2;
    private ImageView invitee_liaison_tryst_duration_img;
    private ImageView invitee_liaison_tryst_time_img;
    private ImageView invitee_liaison_tryst_time_img2;
    private ImageView invitee_liaison_tryst_address_img;
    private ImageView invitee_liaison_tryst_address_img2;
    private ImageView invitee_liaison_tryst_inviteeDeposit_img;
    private ImageView invitee_liaison_tryst_inviteeDeposit_img2;

    private LinearLayout invitee_liaison_tow_btn_layout;
    private TextView invitee_liaison_btn;

    private JSONObject data;

    private Dialog dialog,fDialog;

    private String status;
    /** 1:拒绝/终止，2:接受，3:修改*/
    private int type = -1;
    private int selecteIndex = -1;
    private final int PICKER_TRYST_THEME = 2;
    private final int PICKER_TRYST_TIME = 3;
    private final int PICKER_INVITEE_DEPOSOT = 5;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitee_liaison);
        Loader.showLoading(context,getApplication());
        initView();
        initDatePicker();
    }

    private ModifyTrystModel model;

    private void initView() {
        model = new ModifyTrystModel();
        dialogs = new BenXianDialogs();
        dialogs.setTowBtnDialogListener(this);
        dialogs.setOnBenXianDialogListener(this);
        tyrstId = getIntent().getStringExtra("tyrstId");

        locManager = LocManager.getInstance(this);
        locManager.setOnLocationListener(this);

        invitee_liaison_bar = findViewById(R.id.invitee_liaison_bar);
        invitee_liaison_bar.setTitle("约会详情");
        invitee_liaison_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        invitee_liaison_tryst_head = findViewById(R.id.invitee_liaison_tryst_head);
        invitee_liaison_tryst_head.setOnClickListener(this);
        invitee_liaison_invitee_head = findViewById(R.id.invitee_liaison_invitee_head);
        invitee_liaison_state_text = findViewById(R.id.invitee_liaison_state_text);
        invitee_liaison_tryst_type_text = findViewById(R.id.invitee_liaison_tryst_type_text);
        invitee_liaison_tryst_theme_text = findViewById(R.id.invitee_liaison_tryst_theme_text);
        invitee_liaison_tryst_duration_text = findViewById(R.id.invitee_liaison_tryst_duration_text);
        invitee_liaison_tryst_time_text = findViewById(R.id.invitee_liaison_tryst_time_text);
        invitee_liaison_tryst_address_text = findViewById(R.id.invitee_liaison_tryst_address_text);
        invitee_liaison_tryst_pay_type_text = findViewById(R.id.invitee_liaison_tryst_pay_type_text);
        invitee_liaison_tryst_trystDeposit_text = findViewById(R.id.invitee_liaison_tryst_trystDeposit_text);
        invitee_liaison_tryst_inviteeDeposit_text = findViewById(R.id.invitee_liaison_tryst_inviteeDeposit_text);
        invitee_liaison_tryst_gift_text = findViewById(R.id.invitee_liaison_tryst_gift_text);
        invitee_liaison_tryst_trystDeposit_layout = findViewById(R.id.invitee_liaison_tryst_trystDeposit_layout);
        invitee_liaison_tryst_inviteeDeposit_layout = findViewById(R.id.invitee_liaison_tryst_inviteeDeposit_layout);
        invitee_liaison_tryst_gift_layout = findViewById(R.id.invitee_liaison_tryst_gift_layout);
        invitee_liaison_tryst_max_person = findViewById(R.id.invitee_liaison_tryst_max_person);

        invitee_liaison_tryst_theme_img = findViewById(R.id.invitee_liaison_tryst_theme_img);
        invitee_liaison_tryst_theme_img2 = findViewById(R.id.invitee_liaison_tryst_theme_img2);
        invitee_liaison_tryst_duration_img = findViewById(R.id.invitee_liaison_tryst_duration_img);
        invitee_liaison_tryst_time_img = findViewById(R.id.invitee_liaison_tryst_time_img);
        invitee_liaison_tryst_time_img2 = findViewById(R.id.invitee_liaison_tryst_time_img2);
        invitee_liaison_tryst_address_img = findViewById(R.id.invitee_liaison_tryst_address_img);
        invitee_liaison_tryst_address_img2 = findViewById(R.id.invitee_liaison_tryst_address_img2);
        invitee_liaison_tryst_inviteeDeposit_img = findViewById(R.id.invitee_liaison_tryst_inviteeDeposit_img);
        invitee_liaison_tryst_inviteeDeposit_img2 = findViewById(R.id.invitee_liaison_tryst_inviteeDeposit_img2);

        findViewById(R.id.invitee_liaison_tryst_theme_layout).setOnClickListener(this);
        findViewById(R.id.invitee_liaison_tryst_duration_layout).setOnClickListener(this);
        findViewById(R.id.invitee_liaison_tryst_inviteeDeposit_layout).setOnClickListener(this);
        findViewById(R.id.invitee_liaison_tryst_time_layout).setOnClickListener(this);
        findViewById(R.id.invitee_liaison_tryst_address__layout).setOnClickListener(this);

        invitee_liaison_tow_btn_layout = findViewById(R.id.invitee_liaison_tow_btn_layout);
        invitee_liaison_btn = findViewById(R.id.invitee_liaison_btn);
        invitee_liaison_btn.setOnClickListener(this);
        findViewById(R.id.invitee_liaison_refuse_btn).setOnClickListener(this);
        findViewById(R.id.invitee_liaison_sure_btn).setOnClickListener(this);

        getTrystInfo();
    }

    @Override
    public void onClick(View v) {
        long l = System.currentTimeMillis();
        if(l - lastClickTime < 500){
            return;
        }else{
            lastClickTime = l;
        }
        switch (v.getId()){
            case R.id.invitee_liaison_tryst_head:
                startActivity(new Intent(context,FriendActivity.class).putExtra("uid",data.getString("trystUid")));
                break;
            case R.id.invitee_liaison_tryst_theme_layout:
                if(trystThemes == null || trystThemes.size() == 0){
                    Loader.showLoading(context,getApplication());
                    getTrystThemes();
                }else {
                    selecteIndex = -1;
                    showPickerPopWindow(trystThemes,PICKER_TRYST_THEME);
                }
                break;
            case R.id.invitee_liaison_tryst_duration_layout:
                if(StringUtils.isEmpty(model.getSubjectCode())){
                    ToastUtil.showToast(context,"请先修改约会主题");
                }else {
                    if(trystTimes == null || trystTimes.size() == 0){
                        Loader.showLoading(context,getApplication());
                        getTrystSubjectDurations();
                    }else {
                        selecteIndex = -1;
                        showPickerPopWindow(trystTimes,PICKER_TRYST_TIME);
                    }
                }
                break;
            case R.id.invitee_liaison_tryst_inviteeDeposit_layout:
                if(inviteeDeposit == null || inviteeDeposit.size() == 0){
                    ToastUtil.showToast(context,"请先修改约会主题");
                }else {
                    selecteIndex = -1;
                    showPickerPopWindow(inviteeDeposit,PICKER_INVITEE_DEPOSOT);
                }
                break;
            case R.id.invitee_liaison_tryst_time_layout:
                mDatePicker.show(DateFormatUtils.long2Str(System.currentTimeMillis() + 1000 * 60 * 60,true));
                break;
            case R.id.invitee_liaison_tryst_address__layout:
                startActivityForResult(new Intent(context, TrystAddressActivity.class),DataConstants.REQUEST_CODE);
                break;
            case R.id.invitee_liaison_btn:
                if("DS03".equals(status)){
                    dialog = new Dialog(context);
                    type = 1;
                    dialogs.showTowBtnDialog(activity,dialog,"终止约会?",null,1);
                }else {
                    checkModifyData();
                }
                break;
            case R.id.invitee_liaison_refuse_btn:
                dialog = new Dialog(context);
                type = 1;
                dialogs.showTowBtnDialog(activity,dialog,"拒绝约会?",null,1);
                break;
            case R.id.invitee_liaison_sure_btn:
                dialog = new Dialog(context);
                type = 2;
                dialogs.showTowBtnDialog(activity,dialog,"接受约会?",null,2);
                break;
            default:
                break;
        }
    }

    private void getTrystInfo() {
        RequestCenter.getTrystInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object resp) {
                Log.e(TAG,resp.toString());
                JSONObject jsonObject = JSONObject.parseObject(resp.toString());
                data = jsonObject.getJSONObject("data");
                model = JSONObject.parseObject(jsonObject.getString("data"),ModifyTrystModel.class);
                showSuccessView();
            }
            @Override
            public void onFailure(Object obj) {
                Loader.stopLoading();
                OkHttpException exception = (OkHttpException) obj;
                ToastUtil.showToast(context,exception.getEmsg().toString());
            }
            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },tyrstId);
    }

    @SuppressLint("SetTextI18n")
    private void showSuccessView() {
        status = data.getString("status");
        Glide.with(context).load(data.getString("trystUrl")).into(invitee_liaison_tryst_head);
        Glide.with(context).load(data.getString("inviteeUrl")).into(invitee_liaison_invitee_head);
        invitee_liaison_tryst_type_text.setText(data.getString("type"));
        String isAlter= data.getString("subjectIsAlter");
        invitee_liaison_tryst_theme_text.setText(data.getString("subject"));
        invitee_liaison_tryst_max_person.setText(data.getString("limitNumber"));
        if("0".equals(isAlter)){
            invitee_liaison_tryst_theme_text.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        }else {
            invitee_liaison_tryst_theme_text.setTextColor(getResources().getColor(R.color.color_FD3E30));
        }
        isAlter = data.getString("durationIsAlter");
        invitee_liaison_tryst_duration_text.setText(data.getString("duration"));
        if("0".equals(isAlter)){
            invitee_liaison_tryst_duration_text.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        }else {
            invitee_liaison_tryst_duration_text.setTextColor(getResources().getColor(R.color.color_FD3E30));
        }
        isAlter = data.getString("trystTimeIsAlter");
        invitee_liaison_tryst_time_text.setText(data.getString("trystTime"));
        if("0".equals(isAlter)){
            invitee_liaison_tryst_time_text.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        }else {
            invitee_liaison_tryst_time_text.setTextColor(getResources().getColor(R.color.color_FD3E30));
        }
        isAlter = data.getString("addressIsAlter");
        invitee_liaison_tryst_address_text.setText(data.getString("address"));
        if("0".equals(isAlter)){
            invitee_liaison_tryst_address_text.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        }else {
            invitee_liaison_tryst_address_text.setTextColor(getResources().getColor(R.color.color_FD3E30));
        }
        invitee_liaison_tryst_pay_type_text.setText(data.getString("payType"));
        int trystDeposit = data.getInteger("trystDeposit");
        if(trystDeposit == 0){
            invitee_liaison_tryst_trystDeposit_layout.setVisibility(View.GONE);
        }else {
            invitee_liaison_tryst_trystDeposit_layout.setVisibility(View.VISIBLE);
            invitee_liaison_tryst_trystDeposit_text.setText(df.format(0.01 * trystDeposit));
        }
        int inviteeDeposi = data.getInteger("inviteeDeposit");
        if(inviteeDeposi == 0){
            invitee_liaison_tryst_inviteeDeposit_layout.setVisibility(View.GONE);
        }else {
            invitee_liaison_tryst_inviteeDeposit_layout.setVisibility(View.VISIBLE);
            invitee_liaison_tryst_inviteeDeposit_text.setText(df.format(0.01 * inviteeDeposi));
        }
        isAlter = data.getString("inviteeDepositIsAlter");
        if("0".equals(isAlter)){
            invitee_liaison_tryst_inviteeDeposit_text.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        }else {
            invitee_liaison_tryst_inviteeDeposit_text.setTextColor(getResources().getColor(R.color.color_FD3E30));
        }
        if(StringUtils.isEmpty(data.getString("giftDtos")) || data.getJSONArray("giftDtos").isEmpty()){
            invitee_liaison_tryst_gift_text.setText("没有礼物");
            invitee_liaison_tryst_gift_layout.setVisibility(View.GONE);
        }else {
            invitee_liaison_tryst_gift_layout.setVisibility(View.VISIBLE);
            String giftName = data.getJSONArray("giftDtos").getJSONObject(0).getString("giftName");
            String giftNumber= data.getJSONArray("giftDtos").getJSONObject(0).getString("giftNumber");
            invitee_liaison_tryst_gift_text.setText(giftName + " x " + giftNumber);
        }

        isAlter = data.getString("subjectAlter");
        if("0".equals(isAlter)){
            findViewById(R.id.invitee_liaison_tryst_theme_layout).setEnabled(false);
            findViewById(R.id.invitee_liaison_tryst_duration_layout).setEnabled(false);
            invitee_liaison_tryst_theme_img.setVisibility(View.INVISIBLE);
            invitee_liaison_tryst_theme_img2.setImageResource(R.mipmap.coupon_no_select);
            invitee_liaison_tryst_duration_img.setVisibility(View.INVISIBLE);
        }else {
            if("DS03".equals(status)){
                findViewById(R.id.invitee_liaison_tryst_theme_layout).setEnabled(false);
                findViewById(R.id.invitee_liaison_tryst_duration_layout).setEnabled(false);
                invitee_liaison_tryst_theme_img.setVisibility(View.INVISIBLE);
                invitee_liaison_tryst_theme_img2.setImageResource(R.mipmap.coupon_no_select);
                invitee_liaison_tryst_duration_img.setVisibility(View.INVISIBLE);
            }else {
                findViewById(R.id.invitee_liaison_tryst_theme_layout).setEnabled(true);
                findViewById(R.id.invitee_liaison_tryst_duration_layout).setEnabled(true);
                invitee_liaison_tryst_theme_img.setVisibility(View.VISIBLE);
                invitee_liaison_tryst_theme_img2.setImageResource(R.mipmap.coupon_select);
                invitee_liaison_tryst_duration_img.setVisibility(View.VISIBLE);
            }
        }
        isAlter = data.getString("trystTimeAlter");
        if("0".equals(isAlter)){
            findViewById(R.id.invitee_liaison_tryst_time_layout).setEnabled(false);
            invitee_liaison_tryst_time_img.setVisibility(View.INVISIBLE);
            invitee_liaison_tryst_time_img2.setImageResource(R.mipmap.coupon_no_select);
        }else {
            if("DS03".equals(status)){
                findViewById(R.id.invitee_liaison_tryst_time_layout).setEnabled(false);
                invitee_liaison_tryst_time_img.setVisibility(View.INVISIBLE);
                invitee_liaison_tryst_time_img2.setImageResource(R.mipmap.coupon_no_select);
            }else {
                findViewById(R.id.invitee_liaison_tryst_time_layout).setEnabled(true);
                invitee_liaison_tryst_time_img.setVisibility(View.VISIBLE);
                invitee_liaison_tryst_time_img2.setImageResource(R.mipmap.coupon_select);
            }
        }
        isAlter = data.getString("addressAlter");
        if("0".equals(isAlter)){
            findViewById(R.id.invitee_liaison_tryst_address__layout).setEnabled(false);
            invitee_liaison_tryst_address_img.setVisibility(View.INVISIBLE);
            invitee_liaison_tryst_address_img2.setImageResource(R.mipmap.coupon_no_select);
        }else {
            if("DS03".equals(status)){
                findViewById(R.id.invitee_liaison_tryst_address__layout).setEnabled(false);
                invitee_liaison_tryst_address_img.setVisibility(View.INVISIBLE);
                invitee_liaison_tryst_address_img2.setImageResource(R.mipmap.coupon_no_select);
            }else {
                findViewById(R.id.invitee_liaison_tryst_address__layout).setEnabled(true);
                invitee_liaison_tryst_address_img.setVisibility(View.VISIBLE);
                invitee_liaison_tryst_address_img2.setImageResource(R.mipmap.coupon_select);
            }
        }
        isAlter = data.getString("inviteeDepositAlter");
        if("0".equals(isAlter)){
            findViewById(R.id.invitee_liaison_tryst_inviteeDeposit_layout).setEnabled(false);
            invitee_liaison_tryst_inviteeDeposit_img.setVisibility(View.INVISIBLE);
            invitee_liaison_tryst_inviteeDeposit_img2.setImageResource(R.mipmap.coupon_no_select);
        }else {
            if("DS03".equals(status)){
                findViewById(R.id.invitee_liaison_tryst_inviteeDeposit_layout).setEnabled(false);
                invitee_liaison_tryst_inviteeDeposit_img.setVisibility(View.INVISIBLE);
                invitee_liaison_tryst_inviteeDeposit_img2.setImageResource(R.mipmap.coupon_no_select);
            }else {
                findViewById(R.id.invitee_liaison_tryst_inviteeDeposit_layout).setEnabled(true);
                invitee_liaison_tryst_inviteeDeposit_img.setVisibility(View.VISIBLE);
                invitee_liaison_tryst_inviteeDeposit_img2.setImageResource(R.mipmap.coupon_select);
            }
        }
        switch (status){
            case "DS02":
                invitee_liaison_state_text.setText("等待被约方响应…");
                invitee_liaison_btn.setVisibility(View.GONE);
                invitee_liaison_btn.setText("保存修改");
                invitee_liaison_tow_btn_layout.setVisibility(View.VISIBLE);
                break;
            case "DS021":
                invitee_liaison_state_text.setText("等待被约方响应…");
                invitee_liaison_btn.setVisibility(View.GONE);
                invitee_liaison_btn.setText("保存修改");
                invitee_liaison_tow_btn_layout.setVisibility(View.VISIBLE);
                break;
            case "DS03":
                invitee_liaison_state_text.setText("等待约会方确认…");
                invitee_liaison_btn.setVisibility(View.VISIBLE);
                invitee_liaison_btn.setText("终止约会 ");
                invitee_liaison_tow_btn_layout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        Loader.stopLoading();
    }

    @Override
    public void onClickCancel() {
        dialog.cancel();
    }

    @Override
    public void onClickSure(String text,int id) {
        dialog.cancel();
        if(id == 2){
            int depost = data.getInteger("inviteeDeposit");
            if(depost == 0){
                Loader.showLoading(context,getApplication());
                getTrystOrderInfo(tyrstId);
            }else {
                startActivityForResult(new Intent(context,InviteeDepositActivity.class).putExtra("tyrstId",tyrstId)
                        .putExtra("deposit",depost),DataConstants.REQUEST_CODE);
            }
        }else {
            Loader.showLoading(context,getApplication());
            locManager.startLocation();
        }
    }

    private void getTrystOrderInfo(String tyrstId) {
        RequestCenter.getTrystOrderInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object resp) {
                JSONObject jsonObject = JSONObject.parseObject(resp.toString());
                Log.e(TAG,jsonObject.toString());
                JSONObject json = jsonObject.getJSONObject("data");
                confirmTryst(json.getString("orderCode"));
            }
            @Override
            public void onFailure(Object obj) {
                Loader.stopLoading();
                OkHttpException exception = (OkHttpException) obj;
                ToastUtil.showToast(context,exception.getEmsg().toString());
            }
            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },tyrstId);
    }

    private void confirmTryst(String tyrstId) {
        RequestCenter.confirmTryst(new DisposeDataListener() {
            @Override
            public void onSuccess(Object resp) {
                Loader.stopLoading();
                DataConstants.isRefreshAll = true;
                fDialog = new Dialog(context);
                dialogs.showToastDialog(activity,fDialog,R.mipmap.dialog_pay);
            }

            @Override
            public void onFailure(Object obj) {
                Loader.stopLoading();
                OkHttpException exception = (OkHttpException) obj;
                ToastUtil.showToast(context,exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },tyrstId);
    }

    @Override
    public void onClickDiagCancel() {
        fDialog.cancel();
        finish();
    }

    @Override
    public void onLocationSeccuss(AMapLocation location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        BenXianPreferences.setAddress(location.getAddress());
        switch (type){
            case 1:
                inviteeCancel(lng + "," + lat);
                type = -1;
                break;
            case 3:
                modifyTryst(lng+ "," + lat);
                type = -1;
                break;
            default:
                break;
        }

    }

    @Override
    public void onLocationError(int errCode) {
        Loader.stopLoading();
        switch (type){
            case 1:
                ToastUtil.showToast(context,"拒绝失败，请稍再试");
                type = -1;
                break;
            case 2:
                ToastUtil.showToast(context,"接受失败，请稍再试");
                type = -1;
                break;
            case 3:
                ToastUtil.showToast(context,"修改失败");
                type = -1;
                break;
            default:
                break;
        }
    }

    private void inviteeCancel(String location) {
        RequestCenter.inviteeCancel(new DisposeDataListener() {
            @Override
            public void onSuccess(Object resp) {
                Loader.stopLoading();
                ToastUtil.showToast(context,"操作成功");
                DataConstants.isRefreshAll = true;
                finish();
            }

            @Override
            public void onFailure(Object obj) {
                Loader.stopLoading();
                OkHttpException exception = (OkHttpException) obj;
                ToastUtil.showToast(context,exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },tyrstId,location);
    }

    private void checkModifyData() {
        if(StringUtils.isEmpty(model.getSubjectCode()) && StringUtils.isEmpty(model.getDurationCode()) && StringUtils.isEmpty(model.getInviteeDeposit())){
            Loader.showLoading(context,getApplication());
            locManager.startLocation();
            type = 3;
        }else if(!StringUtils.isEmpty(model.getSubjectCode()) && !StringUtils.isEmpty(model.getDurationCode()) && !StringUtils.isEmpty(model.getInviteeDeposit())){
            Loader.showLoading(context,getApplication());
            locManager.startLocation();
            type = 3;
        }else {
            ToastUtil.showToast(context,"请修改完整");
        }
    }

    private void modifyTryst(String localXy) {
        model.setLocalXy(localXy);
        String json = JSON.toJSONString(model);
        Log.e(TAG,json);
        RequestCenter.modifyTryst(new DisposeDataListener() {
            @Override
            public void onSuccess(Object resp) {
                Log.e(TAG,resp.toString());
                getTrystInfo();
            }
            @Override
            public void onFailure(Object obj) {
                Loader.stopLoading();
                OkHttpException exception = (OkHttpException) obj;
                ToastUtil.showToast(context,exception.getEmsg().toString());
            }
            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },json);
    }

    private JSONArray trystThemeDatas,trystTimeDatas;
    private List<String> trystThemes,trystTimes,inviteeDeposit;
    private void getTrystThemes() {
        RequestCenter.getTrystTypeSubjects(new DisposeDataListener() {
            @Override
            public void onSuccess(Object resp) {
                JSONObject jsonObject = JSONObject.parseObject(resp.toString());
                trystThemeDatas = jsonObject.getJSONArray("data");
                Loader.stopLoading();
                if(trystThemeDatas.size() > 0){
                    trystThemes = new ArrayList<>();
                    trystThemes.add("请选择");
                    for (int i = 0;i < trystThemeDatas.size();i++){
                        trystThemes.add(trystThemeDatas.getJSONObject(i).getString("name"));
                    }
                    selecteIndex = -1;
                    showPickerPopWindow(trystThemes,PICKER_TRYST_THEME);
                }else {
                    ToastUtil.showToast(context,"没有约会主题数据");
                }
            }
            @Override
            public void onFailure(Object obj) {
                OkHttpException exception = (OkHttpException) obj;
                ToastUtil.showToast(context,exception.getEmsg().toString());
                Loader.stopLoading();
            }
            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },data.getString("typeCode"));
    }

    private void getTrystSubjectDurations() {
        RequestCenter.getTrystSubjectDurations(new DisposeDataListener() {
            @Override
            public void onSuccess(Object resp) {
                JSONObject jsonObject = JSONObject.parseObject(resp.toString());
                trystTimeDatas = jsonObject.getJSONArray("data");
                Loader.stopLoading();
                if(trystTimeDatas.size() > 0){
                    trystTimes = new ArrayList<>();
                    trystTimes.add("请选择");
                    for (int i = 0;i < trystTimeDatas.size();i++){
                        trystTimes.add(trystTimeDatas.getJSONObject(i).getString("name") + "小时");
                    }
                    selecteIndex = -1;
                    showPickerPopWindow(trystTimes,PICKER_TRYST_TIME);
                }else {
                    ToastUtil.showToast(context,"没有约会时长数据");
                }
            }
            @Override
            public void onFailure(Object obj) {
                OkHttpException exception = (OkHttpException) obj;
                ToastUtil.showToast(context,exception.getEmsg().toString());
                Loader.stopLoading();
            }
            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },model.getSubjectCode());
    }



    private PopupWindow pickerPop;
    private void showPickerPopWindow(List<String> data, final int id){
        View inflate = LayoutInflater.from(context).inflate(R.layout.pop_wheel_view, null);
        WheelView wheelView = inflate.findViewById(R.id.test_wheelView);
        TextView iv_cancel = inflate.findViewById(R.id.pop_wheel_cancel);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerPop.dismiss();
            }
        });
        TextView iv_sure = inflate.findViewById(R.id.pop_wheel_sure);
        iv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selecteIndex != -1 && selecteIndex != 0){
                    switch (id){
                        case 2:
                            model.setSubject(trystThemeDatas.getJSONObject(selecteIndex - 1).getString("name"));
                            model.setSubjectCode(trystThemeDatas.getJSONObject(selecteIndex - 1).getString("code"));
                            invitee_liaison_tryst_theme_text.setText(model.getSubject());
                            trystTimes = null;
                            if(InviteeLiaisonActivity.this.data.getInteger("inviteeDeposit") == 0){
                                model.setInviteeDeposit("0");
                                invitee_liaison_tryst_inviteeDeposit_text.setText("0.00");
                            }else {
                                inviteeDeposit = null;
                                creatDeposit(selecteIndex - 1);
                            }
                            break;
                        case 3:
                            model.setDuration(trystTimeDatas.getJSONObject(selecteIndex - 1).getString("name") + trystTimeDatas.getJSONObject(selecteIndex - 1).getString("unit"));
                            model.setDurationCode(trystTimeDatas.getJSONObject(selecteIndex - 1).getString("code"));
                            invitee_liaison_tryst_duration_text.setText(trystTimes.get(selecteIndex));
                            break;
                        case 5:
                            model.setInviteeDeposit(inviteeDeposit.get(selecteIndex) + "00");
                            invitee_liaison_tryst_inviteeDeposit_text.setText(inviteeDeposit.get(selecteIndex) + ".00");
                            break;
                        default:
                            break;
                    }
                    invitee_liaison_btn.setVisibility(View.VISIBLE);
                    invitee_liaison_tow_btn_layout.setVisibility(View.GONE);
                    pickerPop.dismiss();
                }else {
                    ToastUtil.showToast(context,"请选择");
                }
            }
        });
        //设置偏移量
        wheelView.setOffset(1);
        //添加数据源
        wheelView.setItems(data);
        //滚动监听
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                selecteIndex = selectedIndex;
            }
        });

        pickerPop = new PopWindowUtil(this,inflate).show();
    }

    private void creatDeposit(int n){
        int upper = trystThemeDatas.getJSONObject(n).getInteger("inviteeDepositUpper");
        int lower = trystThemeDatas.getJSONObject(n).getInteger("inviteeDepositLower");
        inviteeDeposit = new ArrayList<>();
        inviteeDeposit.add("请选择");
        for (int i = lower;i<= upper;i+=5000){
            String s = (i / 100) + "";
            inviteeDeposit.add(s);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(pickerPop != null && pickerPop.isShowing()){
            return false;
        }else {
            return super.dispatchTouchEvent(event);
        }
    }

    private CustomDatePicker mDatePicker;
    private void initDatePicker() {
        long beginTimestamp = System.currentTimeMillis() + 1000 * 60 * 60;

        long endTimestamp = DateFormatUtils.str2Long("2999-12-31 23:59:59",true);

        mDatePicker = new CustomDatePicker(context, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                if(timestamp - System.currentTimeMillis() < 1000 * 60 *60){
                    ToastUtil.showToast(context,"请选择一小时以后的时间");
                }else {
                    String time = DateFormatUtils.long2Str(timestamp,true);
                    model.setTrystTime(time+":00");
                    invitee_liaison_tryst_time_text.setText(time);

                    invitee_liaison_btn.setVisibility(View.VISIBLE);
                    invitee_liaison_tow_btn_layout.setVisibility(View.GONE);
                }
            }
        },beginTimestamp,endTimestamp);
        mDatePicker.setCancelable(false);
        mDatePicker.setCanShowPreciseTime(true,true);
        mDatePicker.setScrollLoop(false);
        mDatePicker.setCanShowAnim(false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == DataConstants.REQUEST_CODE && resultCode == DataConstants.RESULT_CODE){
            model.setAddress(data.getStringExtra("strAddress"));
            model.setAddressXy(data.getStringExtra("lng")+ "," + data.getStringExtra("lat"));
            invitee_liaison_tryst_address_text.setText(data.getStringExtra("showText"));

            invitee_liaison_btn.setVisibility(View.VISIBLE);
            invitee_liaison_tow_btn_layout.setVisibility(View.GONE);
        }
        if(requestCode == DataConstants.REQUEST_CODE && resultCode == 10005){
            finish();
        }
    }
}
