/*
 * Builds a search screen where the user sets gender, age and height ranges, four wheel-picked
 * single-choice fields, a region, four multi-choice categories and an introduction, then
 * serializes a SearchConditionModel to JSON and opens a result screen with it. The picker lists
 * come from the shared DataConstants dictionary, which is fetched through RequestCenter only when
 * it is not yet loaded. The loader started in onCreate is stopped when creatPickerData finishes.
 * The location listener fills the model's coordinates in the background. The multi-choice
 * categories share one FriendTypeAdapter, and selectTypeCode tells onItemClick and the dialog's
 * sure button which array and list to use; in the other search mode, a 1003 result from the next
 * screen is passed back to the caller.
 */
package pub.benxian.app.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.adapter.FriendTypeAdapter;
import pub.benxian.app.base.DataConstants;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.model.SearchConditionModel;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.location.LocManager;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.ui.picker.PopWindowUtil;
import pub.benxian.core.ui.picker.WheelView;
import pub.benxian.core.ui.picker.address.AddressPickerView;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

/**
 * Implements the address picker, click, location and adapter callbacks itself, so each listener
 * registration in initView and showAddressPickerPopWindow passes this.
 */
public class SearchActivity extends BaseActivity implements AddressPickerView.OnAddressPickerSureListener, View.OnClickListener,
        LocManager.OnLocationListener, FriendTypeAdapter.OnFriendTypeAdapterListener {

    private NavigationWitColorView search_bar;
    /**
     * Collects every condition sent by checkData. Reset replaces it with a fresh instance, so
     * values written earlier are dropped, including the coordinates until the next location fix
     * arrives.
     */
    private SearchConditionModel model;
    private RadioGroup search_rg;
    private RadioButton search_man_rb;
    private RadioButton search_woman_rb;
    private EditText search_start_age_et;
    private EditText search_end_age_et;
    private TextView search_shape_tv;
    private TextView search_education_tv;
    private TextView search_occupation_tv;
    private TextView search_region_tv;
    private TextView search_marry_tv;
    private TextView search_date_type_tv;
    private TextView search_friend_tv;
    private TextView search_date_theme_tv;
    private TextView search_open_text;
    private LinearLayout search_open_content_layout;
    private ImageView search_open_img;
    private EditText search_end_height_et;
    private EditText search_start_height_et;
    private EditText search_gzj_et;
    private LocManager locManager;
    /**
     * Set only when searchType is the other search type, and forwarded as a string to the person
     * screen in checkData.
     */
    private JSONArray persons;
    /**
     * Passed through unchanged to the person screen; it is 0 when the caller gave no extra.
     */
    private int maxPerson;
    /**
     * Decides where checkData sends the conditions: the home type opens HomeSearchActivity, and
     * any other value opens the person screen for a result.
     */
    private int searchType;
    /**
     * Confirmed picks of the multi-choice categories, rebuilt from the ticked entries each time a
     * dialog is confirmed; null means nothing has been confirmed since start or reset.
     */
    private List<String> searchFriendStyle;
    private List<String> searchFriendType;
    private List<String> searchThemeStyle;
    private TextView search_pay_type_tv;
    /**
     * Option arrays for the four multi-choice dialogs. Each entry is a JSONObject with a name and
     * an isSelect flag that onItemClick toggles in place. They are built only at the end of
     * creatPickerData.
     */
    private JSONArray trystTypeDatas;
    private JSONArray trystFriendTypeDatas;
    private JSONArray trystThemeDatas;
    private JSONArray payTypeDatas;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        // The loading overlay stays up until creatPickerData stops it, on either branch below.
        Loader.showLoading(context, getApplication());
        // A non-null shapes means the dictionary is already loaded, so the lists are built at once
        // and the network call is skipped.
        if ((DataConstants.shapes ==null)){
            dicts();
        }else {
            creatPickerData();
        }
    }

    private void initView() {
        // The "maxPerson" and "persons" extras matter only in the other search mode, where both
        // are forwarded to the next screen.
        maxPerson = getIntent().getIntExtra("maxPerson",0);
        searchType = getIntent().getIntExtra("searchType",DataConstants.SEARCH_HOME_TYPE);
        if (searchType==DataConstants.SEARCH_OTHER_TYPE){
            // A missing extra gives a null array, which is replaced by an empty one so that
            // checkData can call toString on it.
            persons = JSONArray.parseArray(getIntent().getStringExtra("persons"));
            if (persons==null){
                persons = new JSONArray();
            }
        }
        model = new SearchConditionModel();
        // The listener is set here, before startLocation runs at the end of initView, so the first
        // fix lands in the model created just above.
        locManager = LocManager.getInstance(this);
        locManager.setOnLocationListener(this);
        search_bar = (NavigationWitColorView) findViewById(R.id.search_bar);
        search_bar.setTitle("搜索");
        search_bar.getRightView().setText("重置");
        search_bar.getRightView().setTextColor(Color.parseColor("#202020"));
        search_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                // Back closes the screen without returning a result.
                finish();
            }

            @Override
            public void onRightClick() {
                // Reset swaps in a new empty model, which drops the coordinates, so location is
                // started again to refill them.
                model = new SearchConditionModel();
                locManager.startLocation();
                search_rg.check(0);
                search_start_age_et.setText("");
                search_end_age_et.setText("");
                search_start_height_et.setText("");
                search_end_height_et.setText("");
                search_shape_tv.setText("请选择");
                search_education_tv.setText("请选择");
                search_occupation_tv.setText("请选择");
                search_marry_tv.setText("请选择");
                search_region_tv.setText("请选择");
                search_date_type_tv.setText("请选择");
                search_friend_tv.setText("请选择");
                search_date_theme_tv.setText("请选择");
                search_pay_type_tv.setText("请选择");
                search_gzj_et.setText("");
                // Nulling the confirmed lists means the next search sends no category filter. The
                // isSelect flags below are cleared so the dialogs reopen with nothing ticked.
                searchFriendType = null;
                searchFriendStyle = null;
                searchThemeStyle = null;
                payTypeStyle = null;

                // These arrays exist only once creatPickerData has run to its end, so reset relies
                // on the dictionary having been loaded.
                for (int i = 0; i < trystTypeDatas.size(); i++) {
                    trystTypeDatas.getJSONObject(i).put("isSelect",false);
                }
                for (int i = 0; i < trystFriendTypeDatas.size(); i++) {
                    trystFriendTypeDatas.getJSONObject(i).put("isSelect",false);
                }
                for (int i = 0; i < trystThemeDatas.size(); i++) {
                    trystThemeDatas.getJSONObject(i).put("isSelect",false);
                }

                for (int i = 0; i < payTypeDatas.size(); i++) {
                    payTypeDatas.getJSONObject(i).put("isSelect",false);
                }
            }
        });
        // One adapter serves all four multi-choice dialogs. showCouponDialog swaps its data to the
        // array for the tapped category.
        adapter = new FriendTypeAdapter(new JSONArray(), activity);
        adapter.setOnFriendTypeAdapterListener(this);
        search_rg = (RadioGroup) findViewById(R.id.search_rg);
        search_man_rb = (RadioButton) findViewById(R.id.search_man_rb);
        search_woman_rb = (RadioButton) findViewById(R.id.search_woman_rb);
        search_start_age_et = (EditText) findViewById(R.id.search_start_age_et);
        search_end_age_et = (EditText) findViewById(R.id.search_end_age_et);

        search_start_height_et = (EditText) findViewById(R.id.search_start_height_et);
        search_end_height_et = (EditText) findViewById(R.id.search_end_height_et);

        // Each single-choice row opens a wheel picker; its text view shows the chosen value, or
        // the placeholder after reset.
        findViewById(R.id.search_shape_layout).setOnClickListener(this);
        search_shape_tv = (TextView) findViewById(R.id.search_shape_tv);
        findViewById(R.id.search_education_layout).setOnClickListener(this);
        search_education_tv = (TextView) findViewById(R.id.search_education_tv);
        findViewById(R.id.search_occupation_layout).setOnClickListener(this);
        search_occupation_tv = (TextView) findViewById(R.id.search_occupation_tv);
        findViewById(R.id.search_marry_layout).setOnClickListener(this);
        search_marry_tv = (TextView) findViewById(R.id.search_marry_tv);
        findViewById(R.id.search_region_layout).setOnClickListener(this);
        search_region_tv = (TextView) findViewById(R.id.search_region_tv);

        // Each multi-choice row opens the shared list dialog; its text view shows the confirmed
        // names joined by spaces.
        findViewById(R.id.search_date_type_layout).setOnClickListener(this);
        search_date_type_tv = (TextView) findViewById(R.id.search_date_type_tv);
        findViewById(R.id.search_friend_layout).setOnClickListener(this);
        search_friend_tv = (TextView) findViewById(R.id.search_friend_tv);
        findViewById(R.id.search_date_theme_layout).setOnClickListener(this);//约会主题
        search_date_theme_tv = (TextView) findViewById(R.id.search_date_theme_tv);
        findViewById(R.id.search_pay_type_layout).setOnClickListener(this);//平衡条件
        search_pay_type_tv = (TextView) findViewById(R.id.search_pay_type_tv);

        // Toggles the extra conditions section through isOpen and showOpenLayout.
        findViewById(R.id.search_open_layout).setOnClickListener(this);
        search_open_text = (TextView) findViewById(R.id.search_open_text);
        search_open_img = (ImageView) findViewById(R.id.search_open_img);
        search_open_content_layout = (LinearLayout) findViewById(R.id.search_open_content_layout);

        search_gzj_et = (EditText) findViewById(R.id.search_gzj_et);

        search_gzj_et.setFilters(new InputFilter[]{inputFilter});
        findViewById(R.id.search_btn).setOnClickListener(this);

        // Location starts only after the views and the listener are in place. Its result goes into
        // the model, not onto the screen.
        locManager.startLocation();
    }

    /**
     * Flipped on each click of the expand row and applied by showOpenLayout; it starts as false.
     */
    private boolean isOpen = false;

    @Override
    public void onClick(View v) {
        // Clicks that come within 500 ms of the last accepted click are dropped. For example, a
        // click at 1000 ms is accepted, one at 1300 ms is ignored (300 < 500), and one at 1600 ms
        // is accepted (600 since 1000).
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return;
        }
        lastClickTime = time;
        hintKeyBoard();
        switch (v.getId()) {
            case R.id.search_shape_layout://体型
                // selecteIndex is reset before each wheel opens, so an index picked on an earlier
                // wheel cannot be confirmed against the new list.
                selecteIndex = -1;
                showPickerPopWindow(shapeData, PICKER_SHAPE);
                break;
            case R.id.search_education_layout://教育
                selecteIndex = -1;
                showPickerPopWindow(educationData, PICKER_EDUCATION);
                break;
            case R.id.search_occupation_layout://职业
                selecteIndex = -1;
                showPickerPopWindow(occupationData, PICKER_OCCUPATION);
                break;
            case R.id.search_marry_layout:
                selecteIndex = -1;
                showPickerPopWindow(marryData, PICKER_MARRY);
                break;
            case R.id.search_region_layout://地区
                hintKeyBoard();
                showAddressPickerPopWindow();
                break;
            case R.id.search_date_type_layout://约会类型
                // selectTypeCode is set before the dialog opens because onItemClick and the sure
                // button use it to choose the data. Here 1 maps to trystTypeDatas and
                // searchFriendType.
                selectTypeCode = 1;
                showCouponDialog(trystTypeDatas);
                break;

            case R.id.search_friend_layout://交友方式
                // Code 2 maps to trystFriendTypeDatas and searchFriendStyle.
                selectTypeCode = 2;
                showCouponDialog(trystFriendTypeDatas);
                break;

            case R.id.search_date_theme_layout://约会主题
                // Code 3 maps to trystThemeDatas and searchThemeStyle.
                selectTypeCode = 3;
                showCouponDialog(trystThemeDatas);
                break;

            case R.id.search_pay_type_layout://平衡条件
                // Code 4 maps to payTypeDatas and payTypeStyle.
                selectTypeCode = 4;
                showCouponDialog(payTypeDatas);
                break;

            case R.id.search_open_layout:
                if (isOpen){
                    isOpen = false;
                }else {
                    isOpen=true;
                }
                showOpenLayout();
                break;
            case R.id.search_btn:
                checkData();
                break;
            default:
                break;
        }
    }

    /**
     * Applies isOpen: it shows or hides the extra conditions and swaps the icon and the label
     * between the collapse and expand states.
     */
    private void showOpenLayout() {
        if (isOpen){
            search_open_content_layout.setVisibility(View.VISIBLE);
            search_open_img.setImageResource(R.mipmap.no_open);
            search_open_text.setText("收起");
        }else {
            search_open_content_layout.setVisibility(View.GONE);
            search_open_img.setImageResource(R.mipmap.clock_open);
            search_open_text.setText("展开");
        }
    }

    /**
     * Rebuilt on every checkData call, so a failed validation leaves nothing from the previous
     * search in them.
     */
    private List<String> ageList;
    private List<String> heightList;
    private int page=1;
    /**
     * Validates the two ranges, fills the model from the widgets and the confirmed lists, and
     * launches the next screen with the model serialized as JSON. It returns early, after a toast,
     * when a range is reversed.
     */
    private void checkData() {
        ageList = new ArrayList<>();
        heightList = new ArrayList<>();
        // When neither button is checked, the gender is sent as an empty string rather than left
        // unset.
        if (search_man_rb.isChecked()) {
            model.setGender("男");
        } else if (search_woman_rb.isChecked()) {
            model.setGender("女");
        }else {
            model.setGender("");
        }

        // page is never changed in this class, so every search starts at page 1.
        model.setPage(page);

            // Both ends are always added, with "" for a blank field, so the list always has two
            // entries in the order start, end.
            if (StringUtils.isEmpty(search_start_age_et.getText().toString())){
                ageList.add("");
            }else {
                ageList.add(search_start_age_et.getText().toString());
            }
            if (StringUtils.isEmpty(search_end_age_et.getText().toString())){
                ageList.add("");
            }else {
                ageList.add(search_end_age_et.getText().toString());
            }
            // The range is compared only when both ends are filled. For example, 30 and 25 shows
            // the age toast and stops, while a blank start and 25 passes as ["", "25"].
            if (!StringUtils.isEmpty(ageList.get(0)) && !StringUtils.isEmpty(ageList.get(1))) {
                if (Integer.parseInt(ageList.get(0)) > Integer.parseInt(ageList.get(1))) {
                    ToastUtil.showToast(context, "输入的年龄不合理");
                    return;
                }
            }
            model.setAge(ageList);

        // Heights follow the same two-entry rule. For example, 180 and 170 stops with the height
        // toast, while 170 and 180 goes through.
        if (StringUtils.isEmpty(search_start_height_et.getText().toString())){
            heightList.add("");
        }else {
            heightList.add(search_start_height_et.getText().toString());
        }
        if (StringUtils.isEmpty(search_end_height_et.getText().toString())){
            heightList.add("");
        }else {
            heightList.add(search_end_height_et.getText().toString());
        }
        if (!StringUtils.isEmpty(heightList.get(0)) && !StringUtils.isEmpty(heightList.get(1))) {
            if (Integer.parseInt(heightList.get(0)) > Integer.parseInt(heightList.get(1))) {
                ToastUtil.showToast(context, "输入的身高不合理");
                return;
            }
        }
        model.setHeight(heightList);

        // The category lists go in as stored: null when no dialog was confirmed, and an empty list
        // when one was confirmed with nothing ticked.
        model.setSearchFriendStyle(searchFriendStyle);
        model.setSearchFriendType(searchFriendType);
        model.setSearchFriendTheme(searchThemeStyle);

        model.setSearchFriendBlance(payTypeStyle);


        //自我介绍
        if (!StringUtils.isEmpty(search_gzj_et.getText().toString())) {
            model.setIntroduce(search_gzj_et.getText().toString());
        } else {
            // A blank introduction is sent as null rather than as an empty string.
            model.setIntroduce(null);
        }

        // The whole model, including the coordinates set by the location callbacks, travels to the
        // next screen as one JSON string extra.
        String jsonData = JSON.toJSONString(model);
        if (searchType==DataConstants.SEARCH_HOME_TYPE){//默认
            startActivity(new Intent(context,HomeSearchActivity.class).putExtra("jsonData",jsonData));
        }else {
            // The person screen also receives the caller's persons and maxPerson. It is started
            // for a result under REQUEST_CODE, which onActivityResult checks.
            startActivityForResult(new Intent(context,AddTrystPersonForSearchActivity.class)
                    .putExtra("persons",persons.toString()).putExtra("jsonData",jsonData).putExtra("maxPerson",maxPerson),DataConstants.REQUEST_CODE);
        }
    }

    /**
     * The picker type codes tell the wheel's sure button which model field and text view to fill.
     */
    private final int PICKER_SHAPE = 1;//体型
    private final int PICKER_EDUCATION = 2;//教育
    private final int PICKER_OCCUPATION = 3;//职业
    private final int PICKER_MARRY = 4;//婚姻状态


    /**
     * Each single-choice list holds the placeholder at index 0, followed by the dictionary names
     * in order. This is why the wheel's sure button rejects index 0.
     */
    private List<String> shapeData, educationData, occupationData, marryData;

    /**
     * Turns the DataConstants dictionary into the wheel lists and the multi-choice arrays, then
     * stops the loader. It runs either from onCreate with a cached dictionary or from the dicts
     * success callback.
     */
    private void creatPickerData() {
        shapeData = new ArrayList<>();

        shapeData.add("请选择");
        // This early return happens after the placeholder is added but before any other list is
        // built. The loader is stopped and the screen is closed, since the other lists are missing.
        if (DataConstants.shapes == null) {
            ToastUtil.showToast(context, "null");
            Loader.stopLoading();
            finish();
            return;
        }
        // For example, shapes with names A and B gives shapeData = [placeholder, A, B], so wheel
        // index 2 means B.
        for (int i = 0; i < DataConstants.shapes.size(); i++) {
            shapeData.add(DataConstants.shapes.getJSONObject(i).getString("name"));
        }

        educationData = new ArrayList<>();

        educationData.add("请选择");
        for (int i = 0; i < DataConstants.educations.size(); i++) {
            educationData.add(DataConstants.educations.getJSONObject(i).getString("name"));
        }

        occupationData = new ArrayList<>();
        occupationData.add("请选择");
        for (int i = 0; i < DataConstants.occupations.size(); i++) {
            occupationData.add(DataConstants.occupations.getJSONObject(i).getString("name"));
        }

        marryData = new ArrayList<>();
        marryData.add("请选择");
        for (int i = 0; i < DataConstants.marrys.size(); i++) {
            marryData.add(DataConstants.marrys.getJSONObject(i).getString("name"));
        }

        // The multi-choice arrays get no placeholder. Every entry starts unticked and holds only
        // the copied name.
        trystTypeDatas = new JSONArray();
        for (int i = 0; i < DataConstants.search_friend_types.size(); i++) {
            JSONObject data = new JSONObject();
            data.put("isSelect",false);
            data.put("name",DataConstants.search_friend_types.getJSONObject(i).getString("name"));
            trystTypeDatas.add(data);
        }
        trystFriendTypeDatas = new JSONArray();
        for (int i = 0; i < DataConstants.search_friend_styles.size(); i++) {
            JSONObject data = new JSONObject();
            data.put("isSelect",false);
            data.put("name",DataConstants.search_friend_styles.getJSONObject(i).getString("name"));
            trystFriendTypeDatas.add(data);
        }

        trystThemeDatas = new JSONArray();
        for (int i = 0; i < DataConstants.search_friend_themes.size(); i++) {
            JSONObject data = new JSONObject();
            data.put("isSelect",false);
            data.put("name",DataConstants.search_friend_themes.getJSONObject(i).getString("name"));
            trystThemeDatas.add(data);
        }

        payTypeDatas = new JSONArray();
        for (int i = 0; i < DataConstants.tryst_balance_type.size(); i++) {
            JSONObject data = new JSONObject();
            data.put("isSelect",false);
            data.put("name",DataConstants.tryst_balance_type.getJSONObject(i).getString("name"));
            payTypeDatas.add(data);
        }

        // Reached only when every list has been built, which is what reset and the dialogs rely
        // on.
        Loader.stopLoading();
    }

    private TextView pop_wheel_sure;
    private PopupWindow pickerPop;//选择器的弹出窗

    private AddressPickerView addressView;
    private View rootView;
    private PopupWindow popupWindow;
    private FriendTypeAdapter adapter;

    //单项选择器
    private void showPickerPopWindow(List<String> pickersData, final int pickerType) {
        // A new view and a new wheel are built on every call. The only state carried across calls
        // is the selecteIndex field, which the caller resets.
        View timeContent = LayoutInflater.from(context).inflate(R.layout.pop_wheel_view, null);
        WheelView mWheelView = (WheelView) timeContent.findViewById(R.id.test_wheelView);
        TextView pop_wheel_cancel = (TextView) timeContent.findViewById(R.id.pop_wheel_cancel);
        pop_wheel_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the popup without touching the model.
                pickerPop.dismiss();
            }
        });
        pop_wheel_sure = (TextView) timeContent.findViewById(R.id.pop_wheel_sure);
        pop_wheel_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means the wheel has not reported a pick, and 0 is the placeholder; both show
                // the prompt and keep the popup open. Otherwise the index reads straight from
                // pickersData, so with [placeholder, A, B] an index of 2 sets B.
                if (selecteIndex != -1) {
                    if (selecteIndex == 0) {
                        ToastUtil.showToast(context, "请选择");
                        return;
                    }
                    switch (pickerType) {
                        case PICKER_SHAPE:
                            model.setShape(pickersData.get(selecteIndex));
                            search_shape_tv.setText(model.getShape());
                            break;
                        case PICKER_EDUCATION:
                            model.setEducation(pickersData.get(selecteIndex));
                            search_education_tv.setText(model.getEducation());
                            break;
                        case PICKER_OCCUPATION:
                            model.setOccupation(pickersData.get(selecteIndex));
                            search_occupation_tv.setText(model.getOccupation());
                            break;
                        case PICKER_MARRY:
                            model.setMarry(pickersData.get(selecteIndex));
                            search_marry_tv.setText(model.getMarry());
                            break;
                        default:
                            break;
                    }
                    pickerPop.dismiss();
                } else {
                    ToastUtil.showToast(context, "请选择");
                }

            }
        });
        mWheelView.setOffset(1);
        mWheelView.setItems(pickersData);
        // The listener only records the index. Nothing is written to the model until the sure
        // button is pressed.
        mWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                selecteIndex = selectedIndex;
            }
        });
        PopWindowUtil popWindowUtil = new PopWindowUtil(this, timeContent);
        // pickerPop is kept so that both buttons can dismiss it and dispatchTouchEvent can tell
        // whether it is showing.
        pickerPop = popWindowUtil.show();
    }

    private void showAddressPickerPopWindow() {
        // Because both fields are cleared first, the null checks always pass, and a new address
        // layout is inflated on every call.
        rootView=null;
        addressView=null;
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.pop_picker_address, null);
        }
        if (addressView == null) {
            addressView = (AddressPickerView) rootView.findViewById(R.id.pop_apvAddress);
        }

        addressView.setOnAddressPickerSure(this);
        PopWindowUtil popWindowUtil = new PopWindowUtil(this, rootView);
        // popupWindow is kept for onSureClick, onCancle and dispatchTouchEvent.
        popupWindow = popWindowUtil.show();
    }


    private void dicts() {
        // Requests the dictionary with the "all" argument. The callbacks below decide whether the
        // screen stays open.
        RequestCenter.dicts(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject obj = JSONObject.parseObject(responseObj.toString());
                // The dictionary is stored only when the response carries a non-empty "data"
                // field. creatPickerData runs in either case and stops the loader. If shapes is
                // still null, it returns early after the toast and closes the screen, and the
                // other lists are never built.
                if (!StringUtils.isEmpty(obj.getString("data"))) {
                    DataConstants.setData(obj.getJSONObject("data"));
                }

                creatPickerData();
            }

            @Override
            public void onFailure(Object reasonObj) {
                // Without the dictionary no picker can be built, so the screen closes after the
                // toast.
                ToastUtil.showToast(context, "获取基本数据错误");
                finish();
            }

            @Override
            public void onTokenInvald(Object errorObj) {
                // On an invalid token only the dialog is shown, and the loader started in onCreate
                // is not stopped here.
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, "all");
    }

    @Override
    public void onSureClick(String address, String city) {
        // Only the city is stored as the region; the address argument is not used here.
        model.setRegion(city);
        search_region_tv.setText(model.getRegion());
        popupWindow.dismiss();
    }


    @Override
    public void onCancle(boolean isTokenInvald) {
        // The popup is closed first, so the token dialog is not shown underneath it.
        popupWindow.dismiss();
        if (isTokenInvald) {
            BenXianDialogs.showTokenInvaldDialog(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false while either popup is showing keeps touches away from this activity's
        // own views. The popups still get their touches through their own windows.
        if (popupWindow != null && popupWindow.isShowing()) {
            return false;
        }
        if (pickerPop != null && pickerPop.isShowing()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onLocationSeccuss(AMapLocation aMapLocation) {
        // The coordinates are saved as strings by concatenation. The POI name is written only when
        // it is non-empty, so an earlier saved name is kept otherwise.
        BenXianPreferences.setLatitude(aMapLocation.getLatitude() + "");
        BenXianPreferences.setLongitude(aMapLocation.getLongitude() + "");
        BenXianPreferences.setAddress(aMapLocation.getAddress());
        if (!TextUtils.isEmpty(aMapLocation.getPoiName())) {
            BenXianPreferences.setPoiName(aMapLocation.getPoiName());
        }

        // The current model receives the same coordinates; after a reset, the restarted location
        // fix refills the new model.
        model.setLatitude(aMapLocation.getLatitude()+"");
        model.setLongitude(aMapLocation.getLongitude()+"");
    }

    @Override
    public void onLocationError(int code) {
        // Both are blanked, so the search carries empty strings instead of coordinates from an
        // earlier fix.
        model.setLatitude("");
        model.setLongitude("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the person screen's result with code 1003 is handled. The launching intent is
        // reused to carry selectArray back, and this screen closes so that the caller receives it
        // directly.
        if (requestCode==DataConstants.REQUEST_CODE&&resultCode==1003){
            Intent resultIntent = getIntent();
            resultIntent.putExtra("selectArray", data.getStringExtra("selectArray"));
            setResult(1003,resultIntent);
            finish();
        }
    }

    @Override
    public void onItemClick(int position) {
        // Toggles the tapped entry in the array of the open category. With selectTypeCode -1, no
        // case matches and the tap is ignored.
        switch (selectTypeCode) {
            case 1://约会类型
                if (trystTypeDatas.getJSONObject(position).getBoolean("isSelect")) {
                    trystTypeDatas.getJSONObject(position).put("isSelect",false);
                }else{
                    trystTypeDatas.getJSONObject(position).put("isSelect",true);
                }
                // Passing the same array back makes the adapter redraw the ticks.
                adapter.setDatas(trystTypeDatas);
                break;
            case 2://交友方式
                if (trystFriendTypeDatas.getJSONObject(position).getBoolean("isSelect")) {
                    trystFriendTypeDatas.getJSONObject(position).put("isSelect",false);
                }else{
                    trystFriendTypeDatas.getJSONObject(position).put("isSelect",true);
                }
                adapter.setDatas(trystFriendTypeDatas);
                break;
            case 3://约会主题
                if (trystThemeDatas.getJSONObject(position).getBoolean("isSelect")) {
                    trystThemeDatas.getJSONObject(position).put("isSelect",false);
                }else{
                    trystThemeDatas.getJSONObject(position).put("isSelect",true);
                }
                adapter.setDatas(trystThemeDatas);
                break;
            case 4://平衡条件
                if (payTypeDatas.getJSONObject(position).getBoolean("isSelect")) {
                    payTypeDatas.getJSONObject(position).put("isSelect",false);
                }else{
                    payTypeDatas.getJSONObject(position).put("isSelect",true);
                }
                adapter.setDatas(payTypeDatas);
                break;
        }
    }

    /**
     * -1 when no multi-choice dialog is open. Values 1 to 4 select the date type, friend style,
     * theme and balance data.
     */
    private int selectTypeCode=-1;

    /**
     * Opens a full-width list dialog over the given category array. Within this method the
     * parameter persons means that array, not the persons field it shadows.
     */
    public void showCouponDialog(JSONArray persons) {

        final Dialog dialog = new Dialog(context);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View mConView = inflater.inflate(R.layout.dialog_friend_type, null);
        ListView dialog_friend_list = (ListView) mConView.findViewById(R.id.dialog_friend_list);
        dialog_friend_list.setAdapter(adapter);
        // The ticks shown come straight from the category array, so entries ticked during earlier
        // visits, confirmed or cancelled, show as ticked again.
        adapter.setDatas(persons);
        mConView.findViewById(R.id.dialog_friend_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel keeps any toggled isSelect flags in the array but does not update the
                // confirmed list, so the text view keeps the last confirmed picks.
                dialog.cancel();
                selectTypeCode = -1;
            }
        });
        mConView.findViewById(R.id.dialog_friend_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds only the open category's list, from the ticked entries in array order.
                // For example, ticks on entries 0 and 2 give a list of those two names.
                switch (selectTypeCode) {
                    case 1:
                        searchFriendType = new ArrayList<>();
                        for (int i = 0; i < trystTypeDatas.size(); i++) {
                            if (trystTypeDatas.getJSONObject(i).getBoolean("isSelect")) {
                                searchFriendType.add(trystTypeDatas.getJSONObject(i).getString("name"));
                            }
                        }
                        break;
                    case 2:
                        searchFriendStyle = new ArrayList<>();
                        for (int i = 0; i < trystFriendTypeDatas.size(); i++) {
                            if (trystFriendTypeDatas.getJSONObject(i).getBoolean("isSelect")) {
                                searchFriendStyle.add(trystFriendTypeDatas.getJSONObject(i).getString("name"));
                            }
                        }
                        break;
                    case 3:
                        searchThemeStyle = new ArrayList<>();
                        for (int i = 0; i < trystThemeDatas.size(); i++) {
                            if (trystThemeDatas.getJSONObject(i).getBoolean("isSelect")) {
                                searchThemeStyle.add(trystThemeDatas.getJSONObject(i).getString("name"));
                            }
                        }
                        break;
                    case 4:
                        payTypeStyle = new ArrayList<>();
                        for (int i = 0; i < payTypeDatas.size(); i++) {
                            if (payTypeDatas.getJSONObject(i).getBoolean("isSelect")) {
                                payTypeStyle.add(payTypeDatas.getJSONObject(i).getString("name"));
                            }
                        }
                        break;
                }

                // Clearing the code makes any later tap reaching onItemClick a no-op until another
                // row sets it.
                selectTypeCode = -1;
                // setText refreshes all four text views from their lists, not only the one for the
                // category just confirmed.
                setText();
                dialog.cancel();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With both settings off, the dialog closes only through its two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // Multiplying by 1 gives the full display width. These attributes are applied after show()
        // and before the content view is set.
        p.width = (int) (display.getWidth() * 1); //宽度
        dialog.getWindow().setAttributes(p);     //设置生效
        dialog.getWindow().setContentView(mConView);
    }

    /**
     * Joins each confirmed list with single spaces into its text view; for example, [A, B, C]
     * gives "A B C". A null or empty list shows the placeholder.
     */
    private void setText() {
        String text = "";
        if (searchFriendStyle!=null&&searchFriendStyle.size()>0) {
            for (int i = 0; i < searchFriendStyle.size(); i++) {
                if (i<searchFriendStyle.size()-1){
                    text = text + searchFriendStyle.get(i) + " ";
                }else {
                    text = text + searchFriendStyle.get(i);
                }
            }
            search_friend_tv.setText(text);
        }else {
            search_friend_tv.setText("请选择");
        }


        text = "";
        if (searchFriendType!=null&&searchFriendType.size()>0) {
            for (int i = 0; i < searchFriendType.size(); i++) {
                if (i<searchFriendType.size()-1){
                    text = text + searchFriendType.get(i) + " ";
                }else {
                    text = text + searchFriendType.get(i);
                }
            }
            search_date_type_tv.setText(text);
        }else {
            search_date_type_tv.setText("请选择");
        }


        text = "";
        if (searchThemeStyle!=null&&searchThemeStyle.size()>0) {
            for (int i = 0; i < searchThemeStyle.size(); i++) {
                if (i<searchThemeStyle.size()-1){
                    text = text + searchThemeStyle.get(i) + " ";
                }else {
                    text = text + searchThemeStyle.get(i);
                }
            }
            search_date_theme_tv.setText(text);
        }else{
            search_date_theme_tv.setText("请选择");
        }


        text = "";
        if (payTypeStyle!=null&&payTypeStyle.size()>0) {
            for (int i = 0; i < payTypeStyle.size(); i++) {
                if (i<payTypeStyle.size()-1){
                    text = text + payTypeStyle.get(i) + " ";
                }else {
                    text = text + payTypeStyle.get(i);
                }
            }
            search_pay_type_tv.setText(text);
        }else {
            search_pay_type_tv.setText("请选择");
        }
    }

    /**
     * Stays -1 until the open wheel reports a selection through onSelected; 0 is the placeholder
     * row.
     */
    private int selecteIndex = -1;
    /**
     * Confirmed picks of the fourth category, sent as the model's balance condition; null until a
     * dialog confirm or after a reset.
     */
    private List<String> payTypeStyle;


}
