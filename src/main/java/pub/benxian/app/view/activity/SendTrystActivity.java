/*
 * Builds a new tryst (date) request from many choices and submits it. Type, theme, duration, time,
 * address, pay type, headcount, deposits, gift and invitees all go into one SendTrystModel, which
 * createTryst sends as a fastjson string. A chosen meeting type arrives as event code 6 and resets
 * most of the form, then starts a chain of requests that preselects the first theme, its deposit
 * ranges and its first duration. List fields are picked through one shared wheel popup whose
 * current row is kept in selecteIndex, so every opener resets it and each confirm case reads it
 * against the matching list or JSON array. Address, invitees and gift come back from child screens
 * that all use request code 1000 and differ by result code, and checkData validates everything
 * before posting.
 */
package pub.benxian.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.base.DataConstants;
import pub.benxian.app.bean.MeetingTypeBean;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.model.SendTrystModel;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.PileLayout;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.event.Event;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.ui.picker.PopWindowUtil;
import pub.benxian.core.ui.picker.WheelView;
import pub.benxian.core.ui.picker.date.CustomDatePicker;
import pub.benxian.core.ui.picker.date.DateFormatUtils;
import pub.benxian.core.ui.widget.CircleImageView;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

/**
 * 发布约会页面
 */

public class SendTrystActivity extends BaseActivity implements View.OnClickListener {

    private NavigationWitColorView send_tryst_bar;//顶部导航条
    private TextView send_tryst_type_text;//约会类型
    private TextView send_tryst_theme_text;//约会主题
    private TextView send_tryst_duration_text;//约会时长
    private TextView send_tryst_time_text;//约会时间
    private TextView send_tryst_address_text;//约会地址
    private TextView send_tryst_pay_type_text;//付款方式
    private TextView send_tryst_max_person;//最大人数
    private PileLayout send_tryst_pile_layout;//已选约会人一层叠加layout
    private RelativeLayout send_tryst_trystDeposit_layout;//约会押金
    private TextView send_tryst_trystDeposit_text;//约会押金
    private LinearLayout send_tryst_inviteeDeposit_layout;//是否被约方押金
    private TextView send_tryst_inviteeDeposit_text;//被约方押金
    private RelativeLayout send_tryst_gift_layout;//选择礼物
    private TextView send_tryst_edit_btn;//编辑约会人
    private ImageView send_tryst_theme_img;
    private ImageView send_tryst_time_img;
    private ImageView send_tryst_address_img;
    private ImageView send_tryst_inviteeDeposit_img;//被约方押金能否修改
    private TextView mTvGift;
    /**
     * The one draft being edited. Every picker, toggle, event and child-screen result writes into
     * it, and checkData posts it whole as JSON.
     */
    private SendTrystModel model;
    private long timeMinutes;
    /**
     * Filled from the meeting type's limit number. The persons list holds "1" up to this value, so
     * a limit of 3 gives 1, 2 and 3.
     */
    private int maxPerson = 1;//自定义的人数时的最大人数限制
    /**
     * Filled from the meeting type's tryst number. It caps how many invitees can be added and is
     * the denominator in the edit label, e.g. 编辑2/4.
     */
    private int maxSelectPerson = 1;//约会人数最大值
    /**
     * Set by the headcount picker and reset to 1 for every new type. checkData refuses to post
     * while fewer invitees than this are chosen.
     */
    private int trystPersonNum = 1;//约会人数最小值

    /**
     * Raw server arrays. Their rows are in the same order as the display lists built from them, so
     * a wheel index chosen on a display list selects the matching row here.
     */
    private JSONArray trystTypeDatas;
    private JSONArray trystThemeDatas;
    private JSONArray trystTimeDatas;
    /**
     * trystTypes and trystTypeCodes are built in parallel, each with the same 请选择 placeholder at
     * index 0, so one index serves both.
     */
    private List<String> trystTypes;
    private List<String> trystTypeCodes;
    private List<String> trystThemes;
    private List<String> trystTimes;
    /**
     * Deposit choices as shown: raw amounts with their last two digits dropped, built by
     * creatDeposit. They are null until a theme is known, and confirming a choice adds the two
     * digits back.
     */
    private List<String> trystDeposit;
    private List<String> inviteeDeposit;
    /**
     * Parallel lists built by initPayType: the name at index i of payTypes goes with the code at
     * index i of payTypeCodes.
     */
    private List<String> payTypes;
    private List<String> payTypeCodes;
    /**
     * Headcount options as strings. The list stays null until selectMeetingType builds it, which
     * is why the headcount row asks for a type first.
     */
    private List<String> persons;

    /**
     * The picker popup most recently shown. dispatchTouchEvent checks it to block the page
     * underneath while it is open.
     */
    private PopupWindow pickerPop;
    /**
     * Row currently picked in the wheel popup. All pickers share it, so each opener sets it before
     * showing and the sure handler reads it.
     */
    private int selecteIndex = 0;

    /**
     * These three flags are copied from the chosen meeting type. "1" means the matching section is
     * shown and, in checkData, required; any other value hides it and sends a default.
     */
    private String setTrystDeposit;
    private String setInviteeDeposit;
    private String setGift;

    //参数
    private final int PICKER_TRYST_TYPE = 1;
    /**
     * Picker kinds passed to showPickerPopWindow. The sure button switches on them to decide which
     * model field and label receive the chosen row.
     */
    private final int PICKER_TRYST_THEME = 2;
    private final int PICKER_TRYST_TIME = 3;
    private final int PICKER_TRYST_DEPOSOT = 4;
    private final int PICKER_INVITEE_DEPOSOT = 5;
    private final int PICKER_PAY_TYPE = 6;
    private final int PERSON_TYPE = 7;

    /**
     * These fields are only assigned in initModel when no draft comes in the intent. inviteeModels
     * is replaced again when an edited invitee list arrives.
     */
    List<SendTrystModel.TrystGiftModel> giftModels;
    List<SendTrystModel.TrystInviteeModel> inviteeModels;


    /**
     * Built once by initDatePicker. The time row only calls show on it.
     */
    private CustomDatePicker mDatePicker;

    /**
     * Order matters: initView ends with initPraises, which reads model.getInviteeList(), so
     * initModel has to run first.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actiivty_send_tryst);
        initModel();
        initView();
        initDatePicker();
    }

    /**
     * Uses a draft passed as the "model" extra when one is present. Otherwise it makes an empty
     * one with a single blank gift slot, an empty invitee list and all five may-change flags set
     * to "0", optionally seeded with one invitee from the intent.
     */
    private void initModel() {
        model = (SendTrystModel) getIntent().getSerializableExtra("model");
        if (model == null) {
            model = new SendTrystModel();
            giftModels = new ArrayList<>();
            inviteeModels = new ArrayList<>();
            // This local variable shadows the field, which is why the lines below write this.model
            // explicitly.
            SendTrystModel.TrystGiftModel model = new SendTrystModel.TrystGiftModel();
            model.setGiftNumber("");
            model.setGiftName("");
            model.setGiftCode("");
            // A blank first slot is kept because gift handling always reads and writes
            // getGiftDtos().get(0).
            giftModels.add(model);
            this.model.setGiftDtos(giftModels);
            this.model.setInviteeList(inviteeModels);
            this.model.setAddressAlter("0");
            this.model.setDurationAlter("0");
            this.model.setInviteeDepositAlter("0");
            this.model.setSubjectAlter("0");
            this.model.setTrystTimeAlter("0");
            String inviteeId = getIntent().getStringExtra("inviteeId");
            String inviteeName = getIntent().getStringExtra("inviteeName");
            String inviteeImg = getIntent().getStringExtra("inviteeImg");
            String searchFriendType = getIntent().getStringExtra("searchFriendType");
            String searchFriendTheme = getIntent().getStringExtra("searchFriendTheme");
            String introduce = getIntent().getStringExtra("introduce");
            // A preset invitee is only added when id, name and avatar are all non-empty. Its type,
            // theme and introduce extras may be null.
            if (!StringUtils.isEmpty(inviteeId) && !StringUtils.isEmpty(inviteeName) && !StringUtils.isEmpty(inviteeImg)) {
                SendTrystModel.TrystInviteeModel trystInviteeModel = new SendTrystModel.TrystInviteeModel();
                trystInviteeModel.setInviteeId(inviteeId);
                trystInviteeModel.setInviteeName(inviteeName);
                trystInviteeModel.setInviteeHeadImageUrl(inviteeImg);
                trystInviteeModel.setSearchFriendType(searchFriendType);
                trystInviteeModel.setSearchFriendTheme(searchFriendTheme);
                trystInviteeModel.setIntroduce(introduce);
                this.model.getInviteeList().add(trystInviteeModel);
            }
        }
    }

    /**
     * Wires every row to onClick. Row layouts open a choice, while the small images beside theme,
     * time, address and invitee deposit toggle whether the invitee may change that value.
     */
    private void initView() {
        send_tryst_bar = (NavigationWitColorView) findViewById(R.id.send_tryst_bar);
        send_tryst_bar.setTitle("发布约会");
        send_tryst_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        mTvGift = (TextView) findViewById(R.id.tv_gift);

        findViewById(R.id.send_tryst_type_layout).setOnClickListener(this);
        send_tryst_type_text = (TextView) findViewById(R.id.send_tryst_type_text);

        findViewById(R.id.send_tryst_theme_layout).setOnClickListener(this);
        send_tryst_theme_img = (ImageView) findViewById(R.id.send_tryst_theme_img);
        send_tryst_theme_img.setOnClickListener(this);
        send_tryst_theme_text = (TextView) findViewById(R.id.send_tryst_theme_text);

        findViewById(R.id.send_tryst_duration_layout).setOnClickListener(this);
        send_tryst_duration_text = (TextView) findViewById(R.id.send_tryst_duration_text);

        findViewById(R.id.send_tryst_time_layout).setOnClickListener(this);
        send_tryst_time_img = (ImageView) findViewById(R.id.send_tryst_time_img);
        send_tryst_time_img.setOnClickListener(this);
        send_tryst_time_text = (TextView) findViewById(R.id.send_tryst_time_text);

        findViewById(R.id.send_tryst_address_layout).setOnClickListener(this);
        send_tryst_address_img = (ImageView) findViewById(R.id.send_tryst_address_img);
        send_tryst_address_img.setOnClickListener(this);
        send_tryst_address_text = (TextView) findViewById(R.id.send_tryst_address_text);

        findViewById(R.id.send_tryst_pay_type_layout).setOnClickListener(this);
        send_tryst_pay_type_text = (TextView) findViewById(R.id.send_tryst_pay_type_text);

        send_tryst_edit_btn = (TextView) findViewById(R.id.send_tryst_edit_btn);
        send_tryst_edit_btn.setOnClickListener(this);

        findViewById(R.id.send_tryst_max_layout).setOnClickListener(this);
        send_tryst_max_person = (TextView) findViewById(R.id.send_tryst_max_person);

        send_tryst_pile_layout = (PileLayout) findViewById(R.id.send_tryst_pile_layout);
        send_tryst_pile_layout.setOnClickListener(this);

        // The deposit and gift layouts are kept as fields because selectMeetingType shows or hides
        // them per type.
        send_tryst_trystDeposit_layout = (RelativeLayout) findViewById(R.id.send_tryst_trystDeposit_layout);
        send_tryst_inviteeDeposit_layout = (LinearLayout) findViewById(R.id.send_tryst_inviteeDeposit_layout);
        findViewById(R.id.send_tryst_trystDeposit_layout).setOnClickListener(this);
        send_tryst_trystDeposit_text = (TextView) findViewById(R.id.send_tryst_trystDeposit_text);
        findViewById(R.id.send_tryst_inviteeDeposit_layout).setOnClickListener(this);
        send_tryst_inviteeDeposit_img = (ImageView) findViewById(R.id.send_tryst_inviteeDeposit_img);
        send_tryst_inviteeDeposit_img.setOnClickListener(this);
        send_tryst_inviteeDeposit_text = (TextView) findViewById(R.id.send_tryst_inviteeDeposit_text);

        send_tryst_gift_layout = (RelativeLayout) findViewById(R.id.send_tryst_gift_layout);
        findViewById(R.id.send_tryst_gift).setOnClickListener(this);

        findViewById(R.id.send_tryst_bottom_layout).setOnClickListener(this);

        // Draws avatars for any invitee already in the model, such as one passed in through the
        // intent.
        initPraises();
    }

    /**
     * Rebuilds the avatar pile from scratch: one avatar per invitee, then a trailing add icon, so
     * the pile always has one more child than the invitee list. Call it after any change to the
     * list so the pile and the 编辑n/max label stay in step.
     */
    public void initPraises() {
        // Clearing first keeps repeated calls from stacking duplicate avatars.
        send_tryst_pile_layout.removeAllViews();
        CircleImageView imageView;
        LayoutInflater mInflater = LayoutInflater.from(this);
        for (int i = 0; i < model.getInviteeList().size(); i++) {
            imageView = (CircleImageView) mInflater.inflate(R.layout.item_praise, send_tryst_pile_layout, false);
            Glide.with(this)
                    .load(model.getInviteeList().get(i).getInviteeHeadImageUrl())
                    .into(imageView);
            send_tryst_pile_layout.addView(imageView);
        }
        imageView = (CircleImageView) mInflater.inflate(R.layout.item_praise, send_tryst_pile_layout, false);
        Glide.with(this)
                .load(R.mipmap.send_tryst_add)
                .into(imageView);
        send_tryst_pile_layout.addView(imageView);
        // Example: two invitees and a maxSelectPerson of 4 give 编辑2/4.
        send_tryst_edit_btn.setText("编辑" + model.getInviteeList().size() + "/" + maxSelectPerson);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.send_tryst_address_img://被约方可不可以修改地址
                // The flags are the strings "0" and "1". Any value other than "0" counts as
                // allowed and is flipped back to "0".
                if ("0".equals(model.getAddressAlter())) {
                    model.setAddressAlter("1");
                    model.setAddressAlter("1");
                    send_tryst_address_img.setImageResource(R.mipmap.coupon_select);
                    ToastUtil.showToast(context, "允许被约方修改");
                } else {
                    model.setAddressAlter("0");
                    model.setAddressAlter("0");
                    send_tryst_address_img.setImageResource(R.mipmap.coupon_no_select);
                    ToastUtil.showToast(context, "拒绝被约方修改");
                }
                break;
            case R.id.send_tryst_address_layout://约会地址
                // The address screen replies with result code 1001, which onActivityResult turns
                // into address text and longitude,latitude.
                intent = new Intent(context, TrystAddressActivity.class);
                startActivityForResult(intent, DataConstants.REQUEST_CODE);
                break;
            case R.id.send_tryst_bottom_layout://发布约会
                checkData();
                break;
            case R.id.send_tryst_duration_layout://选择约会时长
                // Durations are fetched by subject code, so a theme has to be chosen first.
                if (StringUtils.isEmpty(model.getSubjectCode())) {
                    ToastUtil.showToast(context, "请先选择约会主题");
                    return;
                }
                // trystTimes is cleared whenever the theme changes. A null or empty list therefore
                // means fetching for the current theme, and the fetch opens the picker itself on
                // success.
                if (trystTimes == null || trystTimes.size() == 0) {
                    Loader.showLoading(context, getApplication());
                    getTrystSubjectDurations();
                } else {
                    selecteIndex = 0;
                    showPickerPopWindow(trystTimes, PICKER_TRYST_TIME);
                }
                break;
            case R.id.send_tryst_edit_btn://编辑约会人
                if (model.getInviteeList().size() == 0) {
                    ToastUtil.showToast(context, "没有添加被约方");
                    return;
                }
                // The model is round-tripped through fastjson to pull inviteeList out as a JSON
                // array string for the edit screen. Its reply, result code 1004, replaces the
                // whole list.
                JSONArray array = JSONObject.parseObject(JSON.toJSONString(model)).getJSONArray("inviteeList");
                intent = new Intent(context, EditTrystPersonActivity.class)
                        .putExtra("persons", array.toString());
                startActivityForResult(intent, DataConstants.REQUEST_CODE);
                break;
            case R.id.send_tryst_gift:
                if (StringUtils.isEmpty(model.getSubjectCode())) {
                    ToastUtil.showToast(context, "请先选择约会主题");
                    return;
                }
                // Puts back a blank first gift slot if the list was emptied, for example by a type
                // without gifts, because the extras below read index 0.
                if (model.getGiftDtos() == null || model.getGiftDtos().size() == 0) {
                    SendTrystModel.TrystGiftModel t = new SendTrystModel.TrystGiftModel();
                    t.setGiftNumber("");
                    t.setGiftName("");
                    t.setGiftCode("");
                    model.getGiftDtos().add(t);
                }
                // The current gift number and code preselect the gift screen. Its reply, result
                // code 1005, fills slot 0.
                intent = new Intent(context, SendTrystGiftActivity.class)
                        .putExtra("selectNum", model.getGiftDtos().get(0).getGiftNumber())
                        .putExtra("giftId", model.getGiftDtos().get(0).getGiftCode());
                startActivityForResult(intent, DataConstants.REQUEST_CODE);
                break;
            case R.id.send_tryst_inviteeDeposit_img://被约方可不可以修改押金
                // Shares its three flags with the theme toggle, so both icons always switch
                // together. This toggle tests inviteeDepositAlter, while the theme toggle tests
                // subjectAlter.
                if ("0".equals(model.getInviteeDepositAlter())) {
                    model.setSubjectAlter("1");
                    model.setDurationAlter("1");
                    model.setInviteeDepositAlter("1");
                    send_tryst_theme_img.setImageResource(R.mipmap.coupon_select);
                    send_tryst_inviteeDeposit_img.setImageResource(R.mipmap.coupon_select);
                    ToastUtil.showToast(context, "允许被约方修改");
                } else {
                    model.setSubjectAlter("0");
                    model.setDurationAlter("0");
                    model.setInviteeDepositAlter("0");
                    send_tryst_theme_img.setImageResource(R.mipmap.coupon_no_select);
                    send_tryst_inviteeDeposit_img.setImageResource(R.mipmap.coupon_no_select);
                    ToastUtil.showToast(context, "拒绝被约方修改");
                }
                break;
            case R.id.send_tryst_inviteeDeposit_layout://被约方押金
                if (StringUtils.isEmpty(model.getSubjectCode())) {
                    ToastUtil.showToast(context, "请先选择约会主题");
                    return;
                }
                // inviteeDeposit comes from the theme's bounds through creatDeposit. An empty list
                // means no step fell inside the range.
                if (inviteeDeposit == null || inviteeDeposit.size() == 0) {
                    ToastUtil.showToast(context, "押金为空");
                    return;
                }
                selecteIndex = 0;
                showPickerPopWindow(inviteeDeposit, PICKER_INVITEE_DEPOSOT);
                break;
            case R.id.send_tryst_max_layout://约会人数
                // persons stays null until selectMeetingType builds it for a chosen type.
                if (persons == null) {
                    ToastUtil.showToast(context, "请先选择约会类型");
                    return;
                }
                selecteIndex = 0;
                showPickerPopWindow(persons, PERSON_TYPE);
                break;
            case R.id.send_tryst_pay_type_layout://支付方式
                // With no dictionary loaded, dicts fetches it and then opens the pay picker itself
                // through creatPayType, so this click returns early.
                if (DataConstants.shapes == null) {
                    Loader.showLoading(context, getApplication());
                    dicts();
                    return;
                }
                // payTypes can be empty when initPayType had no dictionary to read. creatPayType
                // rebuilds the list and shows the picker.
                if (payTypes == null || payTypes.size() == 0) {
                    creatPayType();
                    return;
                }
                selecteIndex = 0;
                showPickerPopWindow(payTypes, PICKER_PAY_TYPE);
                break;
            case R.id.send_tryst_pile_layout://添加约会人
                if (StringUtils.isEmpty(model.getSubjectCode())) {
                    ToastUtil.showToast(context, "请先选择约会主题");
                    return;
                }
                // Adding is refused once the list holds exactly maxSelectPerson invitees, e.g. 1
                // of 1. The add screen also receives the cap as maxPerson.
                if (model.getInviteeList().size() == maxSelectPerson) {
                    ToastUtil.showToast(context, "最多添加" + maxSelectPerson + "个");
                    return;
                }
                // Current invitees go along so the add screen can see who is already chosen. Its
                // reply, result code 1003, is appended to the list rather than replacing it.
                JSONArray array2 = JSONObject.parseObject(JSON.toJSONString(model)).getJSONArray("inviteeList");
                intent = new Intent(context, AddTrystPersonActivity.class)
                        .putExtra("persons", array2.toString())
                        .putExtra("maxPerson", maxSelectPerson);
                startActivityForResult(intent, DataConstants.REQUEST_CODE);
                break;
            case R.id.send_tryst_theme_img://约会主题与押金能否修改
                // Tests subjectAlter and flips the subject, duration and invitee deposit flags
                // together, updating both icons.
                if ("0".equals(model.getSubjectAlter())) {
                    model.setSubjectAlter("1");
                    model.setDurationAlter("1");
                    model.setInviteeDepositAlter("1");
                    send_tryst_theme_img.setImageResource(R.mipmap.coupon_select);
                    send_tryst_inviteeDeposit_img.setImageResource(R.mipmap.coupon_select);
                    ToastUtil.showToast(context, "允许被约方修改");
                } else {
                    model.setSubjectAlter("0");
                    model.setDurationAlter("0");
                    model.setInviteeDepositAlter("0");
                    send_tryst_theme_img.setImageResource(R.mipmap.coupon_no_select);
                    send_tryst_inviteeDeposit_img.setImageResource(R.mipmap.coupon_no_select);
                    ToastUtil.showToast(context, "拒绝被约方修改");
                }
                break;
            case R.id.send_tryst_theme_layout://约会主题
                // Themes are fetched by type code, so a meeting type has to be chosen first.
                if (StringUtils.isEmpty(model.getTypeCode())) {
                    ToastUtil.showToast(context, "请先选择约会类型");
                    return;
                }
                // trystThemes is cleared by selectMeetingType. Null means loading themes for the
                // current type, and the loader opens the picker on success.
                if (trystThemes == null || trystThemes.size() == 0) {
                    Loader.showLoading(context, getApplication());
                    getTrystThemes();
                } else {
                    selecteIndex = 0;
                    showPickerPopWindow(trystThemes, PICKER_TRYST_THEME);
                }
                break;
            case R.id.send_tryst_time_img://约会时间能否修改
                // Only the trystTimeAlter flag belongs to this toggle.
                if ("0".equals(model.getTrystTimeAlter())) {
                    model.setTrystTimeAlter("1");
                    send_tryst_time_img.setImageResource(R.mipmap.coupon_select);
                    ToastUtil.showToast(context, "允许被约方修改");
                } else {
                    model.setTrystTimeAlter("0");
                    send_tryst_time_img.setImageResource(R.mipmap.coupon_no_select);
                    ToastUtil.showToast(context, "拒绝被约方修改");
                }
                break;
            case R.id.send_tryst_time_layout://约会时间（小于一小时不可选）
                // Opens at now plus 3600000 ms, one hour ahead, which matches the one-hour floor
                // enforced in initDatePicker.
                mDatePicker.show(DateFormatUtils.long2Str(System.currentTimeMillis() + 3600000, true));
                break;
            case R.id.send_tryst_trystDeposit_layout://约会押金
                if (StringUtils.isEmpty(model.getSubjectCode())) {
                    ToastUtil.showToast(context, "请先选择约会主题");
                    return;
                }
                if (trystDeposit == null || trystDeposit.size() == 0) {
                    ToastUtil.showToast(context, "押金为空");
                    return;
                }
                selecteIndex = 0;
                showPickerPopWindow(trystDeposit, PICKER_TRYST_DEPOSOT);
                break;
            case R.id.send_tryst_type_layout:
                // Started without a result. The chosen type comes back as event code 6 in onEvent,
                // not through onActivityResult.
                startActivity(new Intent(this, MeettingTypeActivity.class));
                break;
        }
    }

    /**
     * Validates in a fixed order and stops at the first failure with a toast: required fields,
     * then the two deposits, then headcount, then gift. Only when every check passes does it show
     * the loader, fill localXy and post.
     */
    private void checkData() {
        if (StringUtils.isEmpty(model.getTypeCode())
                || StringUtils.isEmpty(model.getSubjectCode())
                || StringUtils.isEmpty(model.getDurationCode())
                || StringUtils.isEmpty(model.getTrystTime())
                || StringUtils.isEmpty(model.getAddressXy())
                || StringUtils.isEmpty(model.getPayTypeCode())
                || model.getInviteeList().size() == 0) {
            ToastUtil.showToast(context, "请选择完整");
            return;
        }
        // When the type has no tryst deposit, "0" is sent instead of whatever was left in the
        // field.
        if ("1".equals(setTrystDeposit)) {
            if (StringUtils.isEmpty(model.getTrystDeposit())) {
                ToastUtil.showToast(context, "请选择完整");
                return;
            }
        } else {
            model.setTrystDeposit("0");
        }
        if ("1".equals(setInviteeDeposit)) {
            if (StringUtils.isEmpty(model.getInviteeDeposit())) {
                ToastUtil.showToast(context, "请选择完整");
                return;
            }
        } else {
            // Without an invitee deposit, its may-change flag is also forced to "0".
            model.setInviteeDeposit("0");
            model.setInviteeDepositAlter("0");
        }
        // Example: with the headcount picker at 3 and two invitees chosen, posting stops here.
        if (model.getInviteeList().size() < trystPersonNum) {
            ToastUtil.showToast(context, "邀约人数小于约会人数");
            return;
        }
        // A gift is required only for the type whose name equals 我要送礼. Other gift types send an
        // empty list when no gift code was chosen, and types without gifts always send an empty
        // list.
        if ("1".equals(setGift)) {
            if (model.getType().equals("我要送礼")) {
                if (StringUtils.isEmpty(model.getGiftDtos().get(0).getGiftCode())) {
                    ToastUtil.showToast(context, "请选择礼物");
                    return;
                }
            } else {
                if (model.getGiftDtos() == null || model.getGiftDtos().size() == 0) {
                    List<SendTrystModel.TrystGiftModel> list = new ArrayList<>();
                    model.setGiftDtos(list);
                } else if (StringUtils.isEmpty(model.getGiftDtos().get(0).getGiftCode())) {//生成不带礼物的
                    List<SendTrystModel.TrystGiftModel> list = new ArrayList<>();
                    model.setGiftDtos(list);
                }
            }
        } else {
            List<SendTrystModel.TrystGiftModel> list = new ArrayList<>();
            model.setGiftDtos(list);
        }
        Loader.showLoading(context, getApplication());
        // localXy is "longitude,latitude" from stored preferences, the same order as addressXy. If
        // either value is missing, the address coordinates are used instead.
        if (!StringUtils.isEmpty(BenXianPreferences.getLatitude()) && !StringUtils.isEmpty(BenXianPreferences.getLongitude())) {
            model.setLocalXy(BenXianPreferences.getLongitude() + "," + BenXianPreferences.getLatitude());
        } else {
            model.setLocalXy(model.getAddressXy());
        }
        // The whole model is sent as one JSON string, including display names alongside their
        // codes.
        createTryst(JSON.toJSONString(model));
    }

    /**
     * On success this opens the order screen with the reply's data object as a JSON string, sets
     * DataConstants.isRefreshAll and closes this page. On failure it shows the server message and
     * leaves the form as it was, so the user can try again.
     */
    private void createTryst(String json) {
        RequestCenter.createTryst(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                Intent intent = new Intent(context, TrystOrderActivity.class);
                intent.putExtra("data", jsonObject.getJSONObject("data").toString());
                startActivity(intent);
                DataConstants.isRefreshAll = true;
                finish();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, json);
    }

    /**
     * Loads types into parallel name and code lists, each starting with a 请选择 placeholder at index
     * 0, then opens the picker with PICKER_TRYST_TYPE.
     */
    private void getTrystTypes() {
        RequestCenter.getTrystTypes(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                trystTypeDatas = jsonObject.getJSONArray("data");
                Loader.stopLoading();
                // An empty data array leaves trystTypes unchanged and only shows a toast.
                if (trystTypeDatas.size() > 0) {
                    trystTypes = new ArrayList<String>();
                    trystTypes.add("请选择");
                    trystTypeCodes = new ArrayList<String>();
                    trystTypeCodes.add("请选择");
                    for (int i = 0; i < trystTypeDatas.size(); i++) {
                        trystTypes.add(trystTypeDatas.getJSONObject(i).getString("name"));
                        trystTypeCodes.add(trystTypeDatas.getJSONObject(i).getString("code"));
                    }
                    selecteIndex = 0;
                    showPickerPopWindow(trystTypes, PICKER_TRYST_TYPE);
                } else {
                    ToastUtil.showToast(context, "没有约会类型数据");
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    /**
     * Loads themes for model.getTypeCode() and keeps the raw array in trystThemeDatas, which the
     * sure handler and creatDeposit read by index. It opens the theme picker on success.
     */
    private void getTrystThemes() {
        RequestCenter.getTrystTypeSubjects(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                trystThemeDatas = jsonObject.getJSONArray("data");
                // The loader stops before the size check, so an empty reply also clears it.
                Loader.stopLoading();
                if (trystThemeDatas.size() > 0) {
                    trystThemes = new ArrayList<String>();
                    for (int i = 0; i < trystThemeDatas.size(); i++) {
                        trystThemes.add(trystThemeDatas.getJSONObject(i).getString("name"));
                    }
                    selecteIndex = 0;
                    showPickerPopWindow(trystThemes, PICKER_TRYST_THEME);
                } else {
                    ToastUtil.showToast(context, "没有约会主题数据");
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, model.getTypeCode());
    }

    /**
     * Loads durations for the current subject code and builds labels by appending a unit word. A
     * name of 2 with unit h becomes 2小时, with unit d it becomes 2天, and any other unit leaves the
     * name as it is.
     */
    private void getTrystSubjectDurations() {
        RequestCenter.getTrystSubjectDurations(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                trystTimeDatas = jsonObject.getJSONArray("data");
                Loader.stopLoading();
                if (trystTimeDatas.size() > 0) {
                    trystTimes = new ArrayList<String>();
                    for (int i = 0; i < trystTimeDatas.size(); i++) {
                        String time = trystTimeDatas.getJSONObject(i).getString("name");
                        if (trystTimeDatas.getJSONObject(i).getString("unit").equals("d")) {
                            time += "天";
                        }
                        if (trystTimeDatas.getJSONObject(i).getString("unit").equals("h")) {
                            time += "小时";
                        }
                        trystTimes.add(time);
                    }
                    selecteIndex = 0;
                    showPickerPopWindow(trystTimes, PICKER_TRYST_TIME);
                } else {
                    ToastUtil.showToast(context, "没有约会时长数据");
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, model.getSubjectCode());
    }

    //获取字典选项
    private void dicts() {
        // The "all" argument asks for every dictionary. The reply is stored globally through
        // DataConstants.setData before the pay picker is built from it.
        RequestCenter.dicts(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                if (!StringUtils.isEmpty(jsonObject.getString("data"))) {
                    DataConstants.setData(jsonObject.getJSONObject("data"));
                }
                creatPayType();
            }

            @Override
            public void onFailure(Object reasonObj) {
                // A failure to load the dictionary closes the page.
                Loader.stopLoading();
                ToastUtil.showToast(context, "获取基本数据错误");
                finish();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, "all");
    }

    /**
     * Builds payTypes, hides the loader and opens the pay picker. It relies on the dictionary
     * already being in DataConstants; otherwise initPayType starts a refetch, the list is empty
     * and no picker is shown.
     */
    private void creatPayType() {
        initPayType();
        Loader.stopLoading();
        if (payTypes.size() == 0) {
            ToastUtil.showToast(context, "没有支付方式数据");
            return;
        }
        selecteIndex = 0;
        showPickerPopWindow(payTypes, PICKER_PAY_TYPE);
    }

    /**
     * Inflates a fresh wheel popup on every call and stores it in pickerPop. Cancel only dismisses
     * it, while sure writes the row at selecteIndex into the model according to pickerType and
     * then dismisses.
     */
    private void showPickerPopWindow(final List<String> dataList, final int pickerType) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View popView = inflater.inflate(R.layout.pop_wheel_view, null);
        final WheelView mWheelView = (WheelView) popView.findViewById(R.id.test_wheelView);
        TextView pop_wheel_cancel = (TextView) popView.findViewById(R.id.pop_wheel_cancel);
        pop_wheel_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerPop.dismiss();
            }
        });
        TextView pop_wheel_sure = (TextView) popView.findViewById(R.id.pop_wheel_sure);
        pop_wheel_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (pickerType) {
                    // A new theme invalidates everything derived from the old one. The cached
                    // durations, the chosen duration and both deposits are cleared, then the
                    // deposit lists are rebuilt from the new theme's bounds.
                    case PICKER_TRYST_THEME:
                        model.setSubject(trystThemeDatas.getJSONObject(selecteIndex).getString("name"));
                        model.setSubjectCode(trystThemeDatas.getJSONObject(selecteIndex).getString("code"));
                        send_tryst_theme_text.setText(model.getSubject());
                        trystTimes = null;
                        model.setDuration("");
                        model.setDurationCode("");
                        send_tryst_duration_text.setText("请选择");
                        trystDeposit = null;
                        model.setTrystDeposit("");
                        send_tryst_trystDeposit_text.setText("请选择");
                        inviteeDeposit = null;
                        model.setInviteeDeposit("");
                        send_tryst_inviteeDeposit_text.setText("请选择");
                        // selecteIndex can be reused here because trystThemes was built in the
                        // same order as trystThemeDatas.
                        creatDeposit(selecteIndex);
                        break;
                    case PICKER_TRYST_TIME:
                        // The model keeps the name plus the raw unit, e.g. 2h, while the label
                        // shows the display form 2小时 taken from trystTimes.
                        model.setDuration(trystTimeDatas.getJSONObject(selecteIndex).getString("name") + trystTimeDatas.getJSONObject(selecteIndex).getString("unit"));
                        model.setDurationCode(trystTimeDatas.getJSONObject(selecteIndex).getString("code"));
                        send_tryst_duration_text.setText(trystTimes.get(selecteIndex));
                        break;
                    case PICKER_TRYST_DEPOSOT:
                        // Adds back the two digits that creatDeposit dropped, so a shown 150 is
                        // sent as 15000.
                        model.setTrystDeposit(trystDeposit.get(selecteIndex) + "00");
                        send_tryst_trystDeposit_text.setText(trystDeposit.get(selecteIndex));
                        break;
                    case PICKER_INVITEE_DEPOSOT:
                        model.setInviteeDeposit(inviteeDeposit.get(selecteIndex) + "00");
                        send_tryst_inviteeDeposit_text.setText(inviteeDeposit.get(selecteIndex));
                        break;
                    case PICKER_PAY_TYPE:
                        model.setPayType(payTypes.get(selecteIndex));
                        model.setPayTypeCode(payTypeCodes.get(selecteIndex));
                        send_tryst_pay_type_text.setText(model.getPayType());
                        break;
                    case PERSON_TYPE:
                        // The headcount is stored as text in the model and as an int in
                        // trystPersonNum for checkData. For example, row 2 means 3 people.
                        model.setLimitNumber(persons.get(selecteIndex));
                        send_tryst_max_person.setText(persons.get(selecteIndex) + "");
                        trystPersonNum = Integer.parseInt(persons.get(selecteIndex));
                        break;
                }
                pickerPop.dismiss();
            }
        });
        // The selection is set before the items so the wheel starts on the row already in
        // selecteIndex.
        mWheelView.setSeletion(selecteIndex);
        mWheelView.setItems(dataList);

        //设置监听
        mWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            public void onSelected(int selectedIndex, String item) {
                // Only this listener updates selecteIndex. If the user confirms without scrolling,
                // the row preset by the opener is used.
                selecteIndex = selectedIndex;
            }
        });
        PopWindowUtil window = new PopWindowUtil(this, popView);
        pickerPop = window.show();
    }

    /**
     * Applies a newly chosen meeting type and resets the form around it: default pay type,
     * may-change toggles, headcount, invitees, deposit and gift sections, then theme, duration and
     * deposits. selectFirstTheme starts the request chain that refills theme, deposits and
     * duration for the new type.
     */
    private void selectMeetingType(MeetingTypeBean data) {
        model.setType(data.getName());
        model.setTypeCode(data.getCode());
        send_tryst_type_text.setText(model.getType());

        //默认选择最后一种支付方式
        initPayType();
        // Defaults to the last pay type and moves selecteIndex there, so three pay types put it at
        // index 2.
        if (payTypes.size() > 0) {
            model.setPayType(payTypes.get(payTypes.size() - 1));
            model.setPayTypeCode(payTypeCodes.get(payTypes.size() - 1));
            send_tryst_pay_type_text.setText(model.getPayType());
            selecteIndex = payTypes.size() - 1;
        }

        // The request uses the type code stored just above. Its callback sets the first theme and
        // that theme's deposit lists, then asks for durations.
        selectFirstTheme();

        timeMinutes = data.getTimeMinutes();
        maxPerson = data.getLimitNumber();
        maxSelectPerson = data.getTrystNumber();
        //约会主题或时间可以修改
        if (maxSelectPerson > 1) {//多人不能修改
            send_tryst_theme_img.setVisibility(View.INVISIBLE);
            send_tryst_time_img.setVisibility(View.INVISIBLE);
            send_tryst_address_img.setVisibility(View.INVISIBLE);
            send_tryst_inviteeDeposit_img.setVisibility(View.INVISIBLE);
            send_tryst_theme_img.setImageResource(R.mipmap.coupon_no_select);
            send_tryst_time_img.setImageResource(R.mipmap.coupon_no_select);
            send_tryst_address_img.setImageResource(R.mipmap.coupon_no_select);
            send_tryst_inviteeDeposit_img.setImageResource(R.mipmap.coupon_no_select);
            model.setSubjectAlter("0");
            model.setDurationAlter("0");
            model.setTrystTimeAlter("0");
            model.setAddressAlter("0");
            model.setInviteeDepositAlter("0");
        } else {
            send_tryst_theme_img.setVisibility(View.VISIBLE);
            send_tryst_time_img.setVisibility(View.VISIBLE);
            send_tryst_address_img.setVisibility(View.VISIBLE);
            send_tryst_inviteeDeposit_img.setVisibility(View.VISIBLE);
        }
        //人数
        model.setLimitNumber("1");
        // Headcount restarts at 1 for every new type, in the model, the field and the label.
        trystPersonNum = 1;
        send_tryst_max_person.setText("1");
        // Keeps only the first invitee whatever the new cap is, and redraws the pile to match.
        if (model.getInviteeList().size() > 1) {//多人时只保留第一个
            List<SendTrystModel.TrystInviteeModel> inviteeModels = new ArrayList<>();
            inviteeModels.add(model.getInviteeList().get(0));
            model.setInviteeList(inviteeModels);
            initPraises();
        }
        // Example: a limit number of 4 gives persons 1, 2, 3 and 4, while 0 gives an empty list.
        persons = new ArrayList<>();
        for (int i = 0; i < maxPerson; i++) {
            persons.add((i + 1) + "");
        }

        // The label is set here as well because initPraises only runs when the list was trimmed.
        send_tryst_edit_btn.setText("编辑" + model.getInviteeList().size() + "/" + maxSelectPerson);

        //押金
        setTrystDeposit = data.getSetTrystDeposit();
        setInviteeDeposit = data.getSetInviteeDeposit();
        setGift = data.getSetGift();
        if ("1".equals(setTrystDeposit)) {
            send_tryst_trystDeposit_layout.setVisibility(View.VISIBLE);
        } else {
            send_tryst_trystDeposit_layout.setVisibility(View.GONE);
        }
        model.setTrystDeposit("");
        if ("1".equals(setInviteeDeposit)) {
            send_tryst_inviteeDeposit_layout.setVisibility(View.VISIBLE);
        } else {
            send_tryst_inviteeDeposit_layout.setVisibility(View.GONE);
        }
        model.setInviteeDeposit("");
        model.setInviteeDepositAlter("0");
        send_tryst_inviteeDeposit_img.setImageResource(R.mipmap.coupon_no_select);
        //礼物
        if ("1".equals(setGift)) {
            send_tryst_gift_layout.setVisibility(View.VISIBLE);
        } else {
            send_tryst_gift_layout.setVisibility(View.GONE);
        }
        // Gift state resets to one blank slot, matching the index-0 access in onClick, checkData
        // and onActivityResult.
        SendTrystModel.TrystGiftModel t = new SendTrystModel.TrystGiftModel();
        t.setGiftNumber("");
        t.setGiftName("");
        t.setGiftCode("");
        List<SendTrystModel.TrystGiftModel> list = new ArrayList<>();
        list.add(t);
        model.setGiftDtos(list);

        //以下所有选项全部重新归零
        trystThemes = null;
        // The first theme and duration set by selectFirstTheme's callbacks survive only if those
        // callbacks run after these resets.
        model.setSubject("");
        model.setSubjectCode("");
        send_tryst_theme_text.setText("请选择");
        trystTimes = null;
        model.setDuration("");
        model.setDurationCode("");
        send_tryst_duration_text.setText("请选择");
        trystDeposit = null;
        model.setTrystDeposit("");
        send_tryst_trystDeposit_text.setText("请选择");
        inviteeDeposit = null;
        model.setInviteeDeposit("");
        send_tryst_inviteeDeposit_text.setText("请选择");
    }

    //进入默认选择第一个主题
    private void selectFirstTheme() {
        RequestCenter.getTrystTypeSubjects(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                trystThemeDatas = jsonObject.getJSONArray("data");
                Loader.stopLoading();
                if (trystThemeDatas.size() > 0) {
                    trystThemes = new ArrayList<String>();
                    for (int i = 0; i < trystThemeDatas.size(); i++) {
                        trystThemes.add(trystThemeDatas.getJSONObject(i).getString("name"));
                    }
                    model.setSubject(trystThemeDatas.getJSONObject(0).getString("name"));
                    model.setSubjectCode(trystThemeDatas.getJSONObject(0).getString("code"));
                    send_tryst_theme_text.setText(model.getSubject());
                    creatDeposit(0);
                    // Has to follow setSubjectCode because the duration request reads
                    // model.getSubjectCode().
                    selectFirstTime();
                } else {
                    ToastUtil.showToast(context, "没有约会主题数据");
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, model.getTypeCode());
    }

    /**
     * Same request and labels as getTrystSubjectDurations, but it silently selects row 0 instead
     * of showing the picker.
     */
    private void selectFirstTime() {
        RequestCenter.getTrystSubjectDurations(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                trystTimeDatas = jsonObject.getJSONArray("data");
                Loader.stopLoading();
                if (trystTimeDatas.size() > 0) {
                    trystTimes = new ArrayList<String>();
                    for (int i = 0; i < trystTimeDatas.size(); i++) {
                        String time = trystTimeDatas.getJSONObject(i).getString("name");
                        if (trystTimeDatas.getJSONObject(i).getString("unit").equals("d")) {
                            time += "天";
                        }
                        if (trystTimeDatas.getJSONObject(i).getString("unit").equals("h")) {
                            time += "小时";
                        }
                        trystTimes.add(time);
                    }
                    model.setDuration(trystTimeDatas.getJSONObject(0).getString("name") + trystTimeDatas.getJSONObject(0).getString("unit"));
                    model.setDurationCode(trystTimeDatas.getJSONObject(0).getString("code"));
                    send_tryst_duration_text.setText(trystTimes.get(0));
                } else {
                    ToastUtil.showToast(context, "没有约会时长数据");
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, model.getSubjectCode());
    }

    /**
     * Builds deposit choices for one theme row from its lower and upper bounds, stepping by 5000
     * and dropping the last two digits of each value for display. Example: lower 10000 and upper
     * 20000 give 100, 150 and 200, which are sent back as 10000, 15000 and 20000. A lower bound
     * above the upper one leaves the list empty, which the deposit rows report as 押金为空.
     */
    private void creatDeposit(int selectIndex) {
        int max = trystThemeDatas.getJSONObject(selectIndex).getInteger("trystDepositUpper");
        int min = trystThemeDatas.getJSONObject(selectIndex).getInteger("trystDepositLower");
        trystDeposit = new ArrayList<>();
        for (int i = min; i <= max; i = i + 5000) {
            String s = i + "";
            trystDeposit.add(s.length() > 2 ? s.substring(0, s.length() - 2) : String.valueOf(i / 100));
        }

        // The invitee deposit follows the same step and digit rule, using the invitee bounds of
        // the same theme row.
        int max1 = trystThemeDatas.getJSONObject(selectIndex).getInteger("inviteeDepositUpper");
        int min1 = trystThemeDatas.getJSONObject(selectIndex).getInteger("inviteeDepositLower");
        inviteeDeposit = new ArrayList<>();
        for (int i = min1; i <= max1; i = i + 5000) {
            String s = i + "";
            inviteeDeposit.add(s.length() > 2 ? s.substring(0, s.length() - 2) : String.valueOf(i / 100));
        }
    }

    /**
     * The picker range starts one hour from now and runs to a far-future end. The timestamps are
     * in milliseconds.
     */
    private void initDatePicker() {
        long beginTimestamp = System.currentTimeMillis() + 3600000;
        long endTimestamp = DateFormatUtils.str2Long("2999-12-31 23:59:59", true);

        // 通过时间戳初始化日期，毫秒级别
        mDatePicker = new CustomDatePicker(context, new CustomDatePicker.Callback() {

            @Override
            public void onTimeSelected(long timestamp) {
                // The one-hour floor is checked again on selection because the start of the range
                // was fixed when the page opened. A time 30 minutes away gives 1800000, which is
                // below 3600000 and rejected.
                if (timestamp - System.currentTimeMillis() < 3600000) {
                    ToastUtil.showToast(context, "请选择一小时以后的时间");
                    return;
                }
                String time = DateFormatUtils.long2Str(timestamp, true);
                // The picker string has no seconds, so ":00" is appended for the model while the
                // label shows the string as it is.
                model.setTrystTime(time + ":00");
                send_tryst_time_text.setText(time);
            }
        }, beginTimestamp, endTimestamp);
        // 不允许点击屏幕或物理返回键关闭
        mDatePicker.setCancelable(false);
        mDatePicker.setCanShowPreciseTime(true, true);
        // 不允许循环滚动
        mDatePicker.setScrollLoop(false);
        // 不允许滚动动画
        mDatePicker.setCanShowAnim(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (pickerPop != null && pickerPop.isShowing()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DataConstants.REQUEST_CODE && resultCode == DataConstants.RESULT_CODE) {
            String strAddress = data.getStringExtra("strAddress");
            model.setAddress(strAddress);
            String lng = data.getStringExtra("lng");
            String lat = data.getStringExtra("lat");
            // Stored as longitude,latitude, the same order checkData uses for localXy.
            model.setAddressXy(lng + "," + lat);
            send_tryst_address_text.setText(data.getStringExtra("showText"));
        }
        if (requestCode == DataConstants.REQUEST_CODE && resultCode == 1003) {
            JSONArray array = JSONArray.parseArray(data.getStringExtra("selectArray"));
            for (int i = 0; i < array.size(); i++) {
                SendTrystModel.TrystInviteeModel i_model = JSON.toJavaObject(array.getJSONObject(i), SendTrystModel.TrystInviteeModel.class);
                model.getInviteeList().add(i_model);
            }
            initPraises();
        }
        if (requestCode == DataConstants.REQUEST_CODE && resultCode == 1004) {
            JSONArray array = JSONArray.parseArray(data.getStringExtra("selectArray"));
            // Puts a fresh list in both the field and the model, so invitees removed on the edit
            // screen disappear here.
            inviteeModels = new ArrayList<>();
            model.setInviteeList(inviteeModels);
            for (int i = 0; i < array.size(); i++) {
                SendTrystModel.TrystInviteeModel i_model = JSON.toJavaObject(array.getJSONObject(i), SendTrystModel.TrystInviteeModel.class);
                model.getInviteeList().add(i_model);
            }
            initPraises();
        }

        if (requestCode == DataConstants.REQUEST_CODE && resultCode == 1005) {
            String giftCode = data.getStringExtra("giftCode");
            String giftName = data.getStringExtra("giftName");
            String giftNumber = data.getStringExtra("giftNumber");
            mTvGift.setText(giftName + "x" + giftNumber);
            // Only gift slot 0 is ever filled.
            model.getGiftDtos().get(0).setGiftCode(giftCode);
            model.getGiftDtos().get(0).setGiftName(giftName);
            model.getGiftDtos().get(0).setGiftNumber(giftNumber);
        }
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        switch (event.getCode()) {
            case 6:
                selectMeetingType((MeetingTypeBean) event.getData());
                break;
        }
    }

    /**
     * Rebuilds payTypes and payTypeCodes in parallel from DataConstants.tryst_balance_type. With
     * no dictionary loaded it leaves both empty, refetches all dictionaries and calls itself again
     * on success, while a failure closes the page.
     */
    private void initPayType() {
        payTypes = new ArrayList<String>();
        payTypeCodes = new ArrayList<String>();
        if (DataConstants.tryst_balance_type == null) {
            //重新获取一次字典选项
            RequestCenter.dicts(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                    if (!StringUtils.isEmpty(jsonObject.getString("data"))) {
                        DataConstants.setData(jsonObject.getJSONObject("data"));
                        // Runs again only when the reply carries data; an empty reply leaves both
                        // lists empty.
                        initPayType();
                    }
                }

                @Override
                public void onFailure(Object reasonObj) {
                    ToastUtil.showToast(context, "获取基本数据错误");
                    finish();
                }

                @Override
                public void onTokenInvald(Object reasonObj) {
                    BenXianDialogs.showTokenInvaldDialog(activity);
                }
            }, "all");
        } else {
            for (int i = 0; i < DataConstants.tryst_balance_type.size(); i++) {
                payTypes.add(DataConstants.tryst_balance_type.getJSONObject(i).getString("name"));
                payTypeCodes.add(DataConstants.tryst_balance_type.getJSONObject(i).getString("code"));
            }
        }
    }
}
