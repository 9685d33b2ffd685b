/*
 * Edits the user's basic profile: gender, nickname, height, weight, birthday, body shape,
 * education, occupation, marital status and region. onCreate first makes sure the shared option
 * lists in DataConstants are loaded, fetching them when absent. It turns them into picker lists,
 * then fetches the profile into model and fills the form. Wheel, date and address pickers write
 * their choices straight into model and the matching label, while the three text fields reach
 * model only when save runs checkData. checkData screens a changed nickname against a local
 * keyword list before saveBaseInfo posts the whole model as JSON.
 */
package pub.benxian.app.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.base.DataConstants;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.model.BaseInfoModel;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.uitl.BenXianUitls;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.ui.picker.PopWindowUtil;
import pub.benxian.core.ui.picker.WheelView;
import pub.benxian.core.ui.picker.address.AddressPickerView;
import pub.benxian.core.ui.picker.date.CustomDatePicker;
import pub.benxian.core.ui.picker.date.DateFormatUtils;
import pub.benxian.core.util.date.DateUtil;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

/**
* @Desc: 基本资料
*/

public class BaseInfoActivity extends BaseActivity implements View.OnClickListener,AddressPickerView.OnAddressPickerSureListener {
    private NavigationWitColorView base_info_bar;
    private RadioButton base_info_man_rb;
    private RadioButton base_info_woman_rb;
    private EditText base_info_name_et;
    private EditText base_info_height_et;
    private EditText base_info_weight_et;
    private TextView base_info_birthday_tv;
    private TextView base_info_shape_tv;
    private TextView base_info_education_tv;
    private TextView base_info_occupation_tv;
    private TextView base_info_marry_tv;
    private TextView base_info_region_tv;
    private CustomDatePicker mDatePicker;


    /**
     * Profile being edited; null until getBaseInfo responds, then the server's data or an empty
     * model, and every picker callback and saveBaseInfo writes into it.
     */
    private BaseInfoModel model;
    /**
     * Option lists for the wheel pickers; index 0 always holds the placeholder, so real choices
     * start at 1.
     */
    private List<String> shapeData;
    private List<String> educationData;
    private List<String> occupationData;
    private List<String> marryData;

    private PopupWindow popupWindow;
    private View rootView;
    private AddressPickerView addressView;


    /**
     * Wheel position last reported by the open picker; reset to -1 before each picker opens, so
     * confirming without scrolling is rejected.
     */
    private int selecteIndex=-1;
    /**
     * Picker types passed to showPickerPopWindow to choose which model field the confirmed item
     * goes into.
     */
    private final int PICKER_SHAPE = 1;
    private final int PICKER_EDUCATION = 2;
    private final int PICKER_OCCUPATION = 3;
    private final int PICKER_MARRY = 4;


    private PopupWindow pickerPop;
    /**
     * Date the birthday picker opens at; this fallback is used until a birthday is loaded or
     * picked.
     */
    private String showDate = "2000-01-01";
    private boolean isFirstClick;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_info);
        initView();
        // The loader stays up until showSuccessView or a failure callback stops it.
        Loader.showLoading(context,getApplication());
        // Option lists are cached in DataConstants and fetched only when absent; in that case the
        // picker lists and the profile request wait for the dictionary response.
        if (DataConstants.shapes==null){
            dicts();
        }else {
            getBaseInfo();
            creatPickerData();
        }
        initDatePicker();


    }

    private void initView() {
        base_info_bar = (NavigationWitColorView) findViewById(R.id.base_info_bar);
        base_info_bar.setTitle("基本资料");
        base_info_bar.getRightView().setText("保存");
        base_info_bar.getRightView().setTextColor(getResources().getColor(R.color.color_ff7171));
        base_info_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                BaseInfoActivity.this.finish();
            }

            @Override
            public void onRightClick() {
                checkData();
            }
        });


        base_info_man_rb = (RadioButton) findViewById(R.id.base_info_man_rb);
        // Both radio listeners write gender. Checking man fires this one with true and the woman
        // listener with false, and both yield the male value, so the order of the two callbacks
        // does not matter.
        base_info_man_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    model.setGender("男");
                }else {
                    model.setGender("女");
                }
            }
        });

        base_info_woman_rb = (RadioButton) findViewById(R.id.base_info_woman_rb);
        base_info_woman_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b){
                    model.setGender("女");
                }else {
                    model.setGender("男");
                }
            }
        });

        base_info_name_et = (EditText) findViewById(R.id.base_info_name_et);
        // inputFilter is applied to the nickname field, and focus plus the soft keyboard are
        // requested so typing can start at once.
        base_info_name_et.setFilters(new InputFilter[]{inputFilter});
        base_info_name_et.setFocusable(true);
        base_info_name_et.setFocusableInTouchMode(true);
        base_info_name_et.requestFocus();

        InputMethodManager imm = (InputMethodManager) base_info_name_et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(base_info_name_et, 0);

        base_info_height_et = (EditText) findViewById(R.id.base_info_height_et);
        base_info_weight_et = (EditText) findViewById(R.id.base_info_weight_et);

        base_info_birthday_tv = (TextView) findViewById(R.id.base_info_birthday_tv);
        base_info_shape_tv = (TextView) findViewById(R.id.base_info_shape_tv);
        base_info_education_tv = (TextView) findViewById(R.id.base_info_education_tv);
        base_info_occupation_tv = (TextView) findViewById(R.id.base_info_occupation_tv);
        base_info_marry_tv = (TextView) findViewById(R.id.base_info_marry_tv);
        base_info_region_tv = (TextView) findViewById(R.id.base_info_region_tv);


        findViewById(R.id.base_info_birthday_layout).setOnClickListener(this);
        findViewById(R.id.base_info_shape_layout).setOnClickListener(this);
        findViewById(R.id.base_info_education_layout).setOnClickListener(this);
        findViewById(R.id.base_info_occupation_layout).setOnClickListener(this);
        findViewById(R.id.base_info_marry_layout).setOnClickListener(this);
        findViewById(R.id.base_info_region_layout).setOnClickListener(this);
    }

    /**
     * Fetches every option dictionary with the "all" key. setData runs only when data is
     * non-empty, but creatPickerData still runs either way, then the profile is requested.
     */
    private void dicts(){
        RequestCenter.dicts(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {

                JSONObject object = JSONObject.parseObject(responseObj.toString());
                if (!StringUtils.isEmpty(object.getString("data"))){
                    DataConstants.setData(object.getJSONObject("data"));
                }
                creatPickerData();
                getBaseInfo();
            }

            @Override
            public void onFailure(Object reasonObj) {
                // A failed dictionary fetch shows a toast and closes the screen.
                Loader.stopLoading();
                ToastUtil.showToast(context,"获取基本数据错误");
                finish();

            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);

            }
        },"all");
    }

    /**
     * Loads the profile into model through fastjson. Success hands off to showSuccessView, which
     * stops the loader; the failure paths stop it here.
     */
    private void getBaseInfo(){
        RequestCenter.getBaseInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                model = JSON.toJavaObject(object.getJSONObject("data"), BaseInfoModel.class);
                showSuccessView();

            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context,"获取信息失败，请稍后再试");
                finish();

            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    private void showSuccessView(){
        // A null model is replaced by a blank one so pickers and saving still have something to
        // write into, and the form stays empty.
        if (model==null){
            model = new BaseInfoModel();
            Loader.stopLoading();
            return;
        }
        
        if (!StringUtils.isEmpty(model.getGender())){
            // Checking a radio button here fires its listener, which writes the same gender back
            // into model.
            switch (model.getGender()){
                case "男":
                    base_info_man_rb.setChecked(true);
                    break;
                case "女":
                    base_info_woman_rb.setChecked(true);
                    break;
            }
        }
        // The two placeholder nicknames are shown as an empty field; the stored user name gets the
        // raw nickname in both branches.
        if (!StringUtils.isEmpty(model.getNickname())&&!model.getNickname().equals("未设置")&&!model.getNickname().equals("匿名用户")){
            base_info_name_et.setText(model.getNickname());
            BenXianPreferences.setUserName(model.getNickname());
        }else {
            base_info_name_et.setText("");
            BenXianPreferences.setUserName(model.getNickname());

        }

        if (!StringUtils.isEmpty(model.getHeight())){
            base_info_height_et.setText(model.getHeight());
        }

        if (!StringUtils.isEmpty(model.getWeight())){
            base_info_weight_et.setText(model.getWeight());
        }

        if (!StringUtils.isEmpty(model.getBirthday())){
            base_info_birthday_tv.setText(model.getBirthday());
            // Keeps the date picker opening at the saved birthday.
            showDate = model.getBirthday();
        }

        if (!StringUtils.isEmpty(model.getShape())){
            base_info_shape_tv.setText(model.getShape());
        }

        if (!StringUtils.isEmpty(model.getEducation())){
            base_info_education_tv.setText(model.getEducation());
        }

        if (!StringUtils.isEmpty(model.getOccupation())){
            base_info_occupation_tv.setText(model.getOccupation());
        }

        if (!StringUtils.isEmpty(model.getMarry())){
            base_info_marry_tv.setText(model.getMarry());
        }

        if (!StringUtils.isEmpty(model.getRegion())){
            base_info_region_tv.setText(model.getRegion());
        }

        Loader.stopLoading();
    }

    @Override
    public void onClick(View view) {
        // Clicks within 500 ms of the last accepted one are ignored, so a double tap cannot open
        // two popups.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < 500) {
            return;
        }
        lastClickTime = currentTimeMillis;
        switch (view.getId()){
            case R.id.base_info_birthday_layout:
                mDatePicker.show(showDate);
                break;
            case R.id.base_info_shape_layout:
                // Cleared before each picker so an index left by an earlier picker cannot be
                // confirmed.
                selecteIndex = -1;
                showPickerPopWindow(shapeData,PICKER_SHAPE);
                break;
            case R.id.base_info_education_layout:
                selecteIndex = -1;
                showPickerPopWindow(educationData,PICKER_EDUCATION);
                break;
            case R.id.base_info_occupation_layout:
                selecteIndex = -1;
                showPickerPopWindow(occupationData,PICKER_OCCUPATION);
                break;
            case R.id.base_info_marry_layout:
                selecteIndex = -1;
                showPickerPopWindow(marryData,PICKER_MARRY);
                break;
            case R.id.base_info_region_layout:
                hintKeyBoard();

                showAddressPickerPopWindow();
                break;
        }
    }


    private void showAddressPickerPopWindow(){
         // Both are reset first, so each call inflates a fresh layout and address picker and
         // registers this activity as its listener. popupWindow keeps the newest popup for
         // onSureClick and onCancle to dismiss.
         rootView = null;
         addressView=null;
        if (rootView==null){
            rootView =  LayoutInflater.from(context).inflate(R.layout.pop_picker_address,null);
        }
        if (addressView==null){
            addressView = (AddressPickerView) rootView.findViewById(R.id.pop_apvAddress);
        }
        addressView.setOnAddressPickerSure(this);
        popupWindow = new PopWindowUtil(this,rootView).show();
    }


    /**
     * Builds the four picker lists from DataConstants, each starting with the placeholder followed
     * by every entry's name field. If shapes is null, a toast shows and all four lists hold only
     * the placeholder.
     */
    private void creatPickerData(){
        shapeData = new ArrayList<>();
        shapeData.add("请选择");
        if (DataConstants.shapes==null){
            ToastUtil.showToast(context,"null");
            educationData = occupationData = marryData = shapeData;
            return;
        }
        for (int i = 0; i < DataConstants.shapes.size(); i++) {
            shapeData.add(DataConstants.shapes.getJSONObject(i).getString("name"));
        }


        educationData = new ArrayList<>();
        educationData.add("请选择");
        for (int i = 0; i <DataConstants.educations.size(); i++) {
            educationData.add(DataConstants.educations.getJSONObject(i).getString("name"));
        }


        occupationData = new ArrayList<>();
        occupationData.add("请选择");
        for (int i = 0; i <DataConstants.occupations.size(); i++) {
            occupationData.add(DataConstants.occupations.getJSONObject(i).getString("name"));
        }

        marryData = new ArrayList<>();
        marryData.add("请选择");

        for (int i = 0; i <DataConstants.marrys.size(); i++) {
            marryData.add(DataConstants.marrys.getJSONObject(i).getString("name"));
        }
    }

    /**
     * Shows a wheel over list. On confirm, it stores the item at selecteIndex in the model field
     * chosen by type and updates its label; cancel only dismisses.
     */
    private void showPickerPopWindow(final List<String> list, final int type){
        View view = LayoutInflater.from(context).inflate(R.layout.pop_wheel_view,null);
        WheelView wheelView = (WheelView)view. findViewById(R.id.test_wheelView);
        TextView pop_wheel_cancel = (TextView) view.findViewById(R.id.pop_wheel_cancel);
        pop_wheel_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickerPop.dismiss();
            }
        });
        TextView pop_wheel_sure = (TextView) view.findViewById(R.id.pop_wheel_sure);
        pop_wheel_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 means the wheel never reported a position and 0 is the placeholder, so both
                // keep the popup open with a prompt.
                if (selecteIndex==-1||selecteIndex==0){
                    ToastUtil.showToast(context,"请选择");
                }else {
                    switch (type){
                        case PICKER_SHAPE:
                            model.setShape(list.get(selecteIndex));
                            base_info_shape_tv.setText(model.getShape());
                            break;
                        case PICKER_EDUCATION:
                            model.setEducation(list.get(selecteIndex));
                            base_info_education_tv.setText(model.getEducation());
                            break;
                        case PICKER_OCCUPATION:
                            model.setOccupation(list.get(selecteIndex));
                            base_info_occupation_tv.setText(model.getOccupation());
                            break;
                        case PICKER_MARRY:
                            model.setMarry(list.get(selecteIndex));
                            base_info_marry_tv.setText(model.getMarry());
                            break;
                    }
                    pickerPop.dismiss();
                }

            }
        });
        // The wheel is set up with offset 1 before its items. selecteIndex is then used directly
        // as an index into list, so index 2 yields the second real option.
        wheelView.setOffset(1);
        wheelView.setItems(list);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Only records the position; nothing is written until sure is pressed.
                selecteIndex = selectedIndex;
            }
        });
        // pickerPop keeps the popup so its buttons and dispatchTouchEvent can reach it.
        pickerPop = new PopWindowUtil(this,view).show();
    }

    /**
     * Birthdays range from the fixed start date up to today minus 18 years. For a current year Y,
     * the last allowed date is year Y-18 with today's month and day.
     */
    private void initDatePicker() {
        long beginTimestamp = DateFormatUtils.str2Long("1970-01-02", false);
        long endTimestamp = DateFormatUtils.str2Long(DateUtil.getCurrentYear()-18+"-"+ DateUtil.getCurrentMonth() +"-"+ DateUtil.getCurrentDay(), false);


        mDatePicker = new CustomDatePicker(context, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // A chosen date also updates showDate, so reopening the picker starts there.
                String time = DateFormatUtils.long2Str(timestamp, false);
                showDate = time;
                model.setBirthday(time);
                base_info_birthday_tv.setText(model.getBirthday());
            }
        }, beginTimestamp,endTimestamp);

        // The picker is built once here and reused for every birthday click, so these settings
        // apply to all of them.
        mDatePicker.setCancelable(false);

        mDatePicker.setCanShowPreciseTime(true, false);

        mDatePicker.setScrollLoop(false);

        mDatePicker.setCanShowAnim(false);
    }

    /**
     * Validates, then saves. The loader shown here is stopped on every early return and, on the
     * save path, by saveBaseInfo's callbacks.
     */
    private void checkData(){
        Loader.showLoading(context,getApplication());
        // Only a nickname that differs from the loaded one is screened, so an unchanged name saves
        // without reading the keyword file.
        if (!base_info_name_et.getText().toString().equals(model.getNickname())){
            boolean isContainKey = false;
            String keywordString = "";
            // keyword.json is read through BenXianUitls.getJson and parsed as a JSON array; a null
            // result aborts the save.
            JSONArray keywords = JSONArray.parseArray(BenXianUitls.getJson("keyword.json",context));
            if (keywords==null){
                ToastUtil.showToast(context,"检验数据出错");
                Loader.stopLoading();
                return;
            }


            String s = base_info_name_et.getText().toString();

                // Plain substring search in list order; the first keyword found anywhere in the
                // name aborts the save and is named in the toast.
                for (int b = 0; b < keywords.size(); b++) {
                    if (s.indexOf(keywords.getString(b))!=-1){
                        keywordString = keywords.getString(b);
                        isContainKey = true;
                        break;
                    }
                }

                if (isContainKey){
                    Loader.stopLoading();
                    ToastUtil.showToast(context,"昵称中包含"+keywordString+"敏感词");
                    return;
                }else {


                // Height and weight are copied as typed text, with no parsing or range check.
                model.setNickname(base_info_name_et.getText().toString());
                model.setHeight(base_info_height_et.getText().toString());
                model.setWeight(base_info_weight_et.getText().toString());
                saveBaseInfo();
            }
        }else {

            model.setNickname(base_info_name_et.getText().toString());
            model.setHeight(base_info_height_et.getText().toString());
            model.setWeight(base_info_weight_et.getText().toString());

            saveBaseInfo();
        }
    }

    /**
     * Sends the whole model, including picker choices already stored, as one fastjson string.
     * Success closes the screen; failure keeps it open and shows the server's message.
     */
    public void saveBaseInfo(){
        String userJson = JSON.toJSONString(model);
        RequestCenter.saveBaseInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ToastUtil.showToast(context,"保存成功");
                Loader.stopLoading();
                finish();
            }

            @Override
            public void onFailure(Object reasonObj) {
                // The failure object is cast to OkHttpException and its getEmsg text is shown.
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,okHttpException.getEmsg().toString());
                Loader.stopLoading();

            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },userJson);
    }


    @Override
    public void onSureClick(String address, String bCode) {
        model.setRegion(bCode);
        base_info_region_tv.setText(model.getRegion());
        popupWindow.dismiss();
    }

    @Override
    public void onCancle(boolean isInvald) {
        popupWindow.dismiss();
        if (isInvald){
            BenXianDialogs.showTokenInvaldDialog(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (popupWindow!=null&&popupWindow.isShowing()){
            return false;
        }else if (pickerPop!=null&&pickerPop.isShowing()){
            return false;
        }else {
           return super.dispatchTouchEvent(motionEvent);
        }
    }

}
