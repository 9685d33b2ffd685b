/*
 * Lets the user pick several values in each of four search-condition groups (balance, date type,
 * theme and friend style) and saves them to the server. Startup shows a loader, fills the shared
 * dictionaries in DataConstants if needed, then fetches the saved conditions; showSuccessView
 * copies them into four string lists, shows them in four text views and builds four option arrays
 * from the dictionaries. Tapping a row sets selectTypeCode and opens a dialog that reuses one
 * adapter; item taps and the confirm button both dispatch on selectTypeCode, which maps 1 to date
 * type, 2 to theme, 3 to friend style and 4 to balance. The right bar button packs the four lists
 * into a new ConditionModel and posts it as JSON.
 */
package pub.benxian.app.view.activity;

import android.app.Dialog;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.adapter.FriendTypeAdapter;
import pub.benxian.app.base.DataConstants;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.model.ConditionModel;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

public class ConditionActivity extends BaseActivity implements View.OnClickListener, FriendTypeAdapter.OnFriendTypeAdapterListener {

    private NavigationWitColorView condition_bar;
    private TextView condition_pay_tv;
    private TextView condition_date_type_tv;
    private TextView condition_theme_tv;
    private TextView condition_friend_tv;
    private FriendTypeAdapter adapter;
    private ConditionModel model;
    /**
     * Option arrays, one per group, whose elements are JSONObjects holding "name" and "isSelect";
     * creatPickerData rebuilds them, and onItemClick changes them in place.
     */
    private JSONArray trystTypeDatas;
    private JSONArray trystThemeDatas;
    private JSONArray trystFriendTypeDatas;
    private JSONArray trystBlanceDatas;
    /**
     * Tells onItemClick and the dialog's confirm button which option array and list the open
     * dialog edits; -1 means no dialog, and any value outside 1 to 4 makes both do nothing.
     */
    private int selectTypeCode = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condition);
        initView();
        Loader.showLoading(context, getApplication());
        // A null DataConstants.shapes is taken to mean the dictionaries have not been loaded; both
        // branches end in getSearchFriend, and the loader stays up until one of its callbacks
        // stops it.
        if (DataConstants.shapes == null) {
            dicts();
        } else {
            getSearchFriend();
        }

    }

    private void initView() {
        condition_bar = (NavigationWitColorView) findViewById(R.id.condition_bar);
        condition_bar.getRightView().setText("保存");
        condition_bar.setTitle("择友条件");
        condition_bar.getRightView().setTextColor(getResources().getColor(R.color.color_ff7171));
        condition_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                checkData();
            }
        });
        condition_pay_tv = (TextView) findViewById(R.id.condition_pay_tv);
        condition_date_type_tv = (TextView) findViewById(R.id.condition_date_type_tv);
        condition_theme_tv = (TextView) findViewById(R.id.condition_theme_tv);
        condition_friend_tv = (TextView) findViewById(R.id.condition_friend_tv);
        findViewById(R.id.condition_pay_layout).setOnClickListener(this);
        findViewById(R.id.condition_date_type_layout).setOnClickListener(this);
        findViewById(R.id.condition_theme_layout).setOnClickListener(this);
        findViewById(R.id.condition_friend_layout).setOnClickListener(this);
        // One adapter serves every dialog; it starts empty and showCouponDialog swaps in the array
        // for the group being edited.
        adapter = new FriendTypeAdapter(new JSONArray(), activity);
        adapter.setOnFriendTypeAdapterListener(this);
    }

    private void getSearchFriend() {
        RequestCenter.getFriend(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {

                // The "data" object of the response body is mapped onto ConditionModel, and
                // showSuccessView then fills the screen from it.
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                model = JSON.toJavaObject(jsonObject.getJSONObject("data"), ConditionModel.class);
                showSuccessView();
            }


            @Override
            public void onFailure(Object responseObj) {
                // Without the saved conditions there is nothing to edit, so the screen closes
                // after the toast.
                Loader.stopLoading();
                ToastUtil.showToast(context, "获取信息失败，请稍后再试");
                finish();
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    /**
     * The working selection per group, read by setText, replaced by the dialog's confirm button
     * and sent by checkData; none of them is set until showSuccessView runs.
     */
    private List<String> searchFriendBlance;
    private List<String> searchFriendStyle;
    private List<String> searchFriendTheme;
    private List<String> searchFriendType;

    private void showSuccessView() {

        // With no model, an empty one is kept, so the lists below start empty and the texts and
        // option arrays are still set up.
        if (model == null) {
            model = new ConditionModel();
        }
        searchFriendBlance = model.getSearchFriendBlance();
        // A null list from the server becomes an empty one so setText and creatPickerData can loop
        // over it without a null check.
        if (searchFriendBlance == null) {
            searchFriendBlance = new ArrayList<>();
        }
        searchFriendStyle = model.getSearchFriendStyle();
        if (searchFriendStyle == null) {
            searchFriendStyle = new ArrayList<>();
        }
        searchFriendTheme = model.getSearchFriendTheme();
        if (searchFriendTheme == null) {
            searchFriendTheme = new ArrayList<>();
        }
        searchFriendType = model.getSearchFriendType();
        if (searchFriendType == null) {
            searchFriendType = new ArrayList<>();
        }
        // setText and creatPickerData both read the four lists, so the null replacement above must
        // come first; the loader is stopped only after the screen is filled.
        setText();
        creatPickerData();
        Loader.stopLoading();
    }

    /**
     * Joins each list with single spaces and no trailing space, so ["A","B","C"] shows as "A B C";
     * an empty list skips its view, which keeps whatever text it already had.
     */
    private void setText() {
        String ss = "";
        if (searchFriendBlance.size() > 0) {
            ss = "";
            for (int i = 0; i < searchFriendBlance.size(); i++) {
                if (i < searchFriendBlance.size() - 1) {
                    ss += searchFriendBlance.get(i) + " ";
                } else {
                    ss += searchFriendBlance.get(i);
                }
            }
            condition_pay_tv.setText(ss);
        }
        if (searchFriendStyle.size() > 0) {
            ss = "";
            for (int i = 0; i < searchFriendStyle.size(); i++) {
                if (i < searchFriendStyle.size() - 1) {
                    ss += searchFriendStyle.get(i) + " ";
                } else {
                    ss += searchFriendStyle.get(i);
                }
            }
            condition_friend_tv.setText(ss);
        }

        if (searchFriendTheme.size() > 0) {
            ss = "";
            for (int i = 0; i < searchFriendTheme.size(); i++) {
                if (i < searchFriendTheme.size() - 1) {
                    ss += searchFriendTheme.get(i) + " ";
                } else {
                    ss += searchFriendTheme.get(i);
                }
            }
            condition_theme_tv.setText(ss);
        }
        if (searchFriendType.size() > 0) {
            ss = "";
            for (int i = 0; i < searchFriendType.size(); i++) {
                if (i < searchFriendType.size() - 1) {
                    ss += searchFriendType.get(i) + " ";
                } else {
                    ss += searchFriendType.get(i);
                }
            }
            condition_date_type_tv.setText(ss);
        }
    }

    /**
     * For each group, copies every dictionary entry's "name" into a new option with isSelect
     * false, then sets isSelect true on each option whose name equals a saved value. With
     * dictionary names X, Y, Z and saved values [Z], the flags come out false, false, true. The
     * inner break stops at the first match, so only the first of two equal names is marked, and
     * saved values missing from the dictionary are dropped.
     */
    private void creatPickerData() {
        trystTypeDatas = new JSONArray();
        for (int i = 0; i < DataConstants.search_friend_types.size(); i++) {
            JSONObject obj = new JSONObject();
            obj.put("isSelect", false);
            obj.put("name", DataConstants.search_friend_types.getJSONObject(i).getString("name"));
            trystTypeDatas.add(obj);
        }
        for (int i = 0; i < searchFriendType.size(); i++) {
            for (int j = 0; j < trystTypeDatas.size(); j++) {
                JSONObject object = trystTypeDatas.getJSONObject(j);
                if (searchFriendType.get(i).equals(object.getString("name"))) {
                    trystTypeDatas.getJSONObject(j).put("isSelect", true);
                    break;
                }
            }
        }

        trystThemeDatas = new JSONArray();
        for (int i = 0; i < DataConstants.search_friend_themes.size(); i++) {
            JSONObject obj = new JSONObject();
            obj.put("isSelect", false);
            obj.put("name", DataConstants.search_friend_themes.getJSONObject(i).getString("name"));
            trystThemeDatas.add(obj);
        }
        for (int i = 0; i < searchFriendTheme.size(); i++) {
            for (int j = 0; j < trystThemeDatas.size(); j++) {
                JSONObject object = trystThemeDatas.getJSONObject(j);
                if (searchFriendTheme.get(i).equals(object.getString("name"))) {
                    trystThemeDatas.getJSONObject(j).put("isSelect", true);
                    break;
                }
            }
        }

        trystFriendTypeDatas = new JSONArray();
        for (int i = 0; i < DataConstants.search_friend_styles.size(); i++) {
            JSONObject obj = new JSONObject();
            obj.put("isSelect", false);
            obj.put("name", DataConstants.search_friend_styles.getJSONObject(i).getString("name"));
            trystFriendTypeDatas.add(obj);
        }
        for (int i = 0; i < searchFriendStyle.size(); i++) {
            for (int j = 0; j < trystFriendTypeDatas.size(); j++) {
                JSONObject object = trystFriendTypeDatas.getJSONObject(j);
                if (searchFriendStyle.get(i).equals(object.getString("name"))) {
                    trystFriendTypeDatas.getJSONObject(j).put("isSelect", true);
                    break;
                }
            }
        }

        trystBlanceDatas = new JSONArray();
        for (int i = 0; i < DataConstants.tryst_balance_type.size(); i++) {
            JSONObject obj = new JSONObject();
            obj.put("isSelect", false);
            obj.put("name", DataConstants.tryst_balance_type.getJSONObject(i).getString("name"));
            trystBlanceDatas.add(obj);
        }
        for (int i = 0; i < searchFriendBlance.size(); i++) {
            for (int j = 0; j < trystBlanceDatas.size(); j++) {
                JSONObject object = trystBlanceDatas.getJSONObject(j);
                if (searchFriendBlance.get(i).equals(object.getString("name"))) {
                    trystBlanceDatas.getJSONObject(j).put("isSelect", true);
                    break;
                }
            }
        }

    }

    @Override
    public void onClick(View v) {

        // ignore clicks that follow each other within 500 ms
        long current = System.currentTimeMillis();
        if (current - lastClickTime < 500) {
            return;
        }
        lastClickTime = current;
        switch (v.getId()) {
            case R.id.condition_pay_layout:
                // Codes and arrays pair up here: pay layout uses 4 with the balance options, date
                // type 1, theme 2, friend 3.
                selectTypeCode = 4;
                showCouponDialog(trystBlanceDatas);
                break;
            case R.id.condition_date_type_layout:
                selectTypeCode = 1;
                showCouponDialog(trystTypeDatas);
                break;
            case R.id.condition_theme_layout:
                selectTypeCode = 2;
                showCouponDialog(trystThemeDatas);
                break;
            case R.id.condition_friend_layout:
                selectTypeCode = 3;
                showCouponDialog(trystFriendTypeDatas);
                break;
        }
    }

    /**
     * The array itself is handed to the adapter, so toggles made in onItemClick land in the same
     * object the confirm button reads later.
     */
    public void showCouponDialog(JSONArray array) {
        final Dialog dialog = new Dialog(context);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_friend_type, null);
        ListView dialog_friend_list = (ListView) view.findViewById(R.id.dialog_friend_list);
        dialog_friend_list.setAdapter(adapter);
        adapter.setDatas(array);
        // Cancel only closes the dialog; toggles already written into the option array remain and
        // show again next time, while the string list and text view stay as they were.
        view.findViewById(R.id.dialog_friend_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                selectTypeCode = -1;
            }
        });
        view.findViewById(R.id.dialog_friend_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the current group's list from the options marked isSelect, in
                // option-array order, so the result follows dictionary order and not tap order.
                switch (selectTypeCode) {

                    case 1:
                        searchFriendType = new ArrayList<>();
                        for (int j = 0; j < trystTypeDatas.size(); j++) {
                            if (trystTypeDatas.getJSONObject(j).getBoolean("isSelect")) {
                                searchFriendType.add(trystTypeDatas.getJSONObject(j).getString("name"));
                            }
                        }
                        break;
                    case 2:
                        searchFriendTheme = new ArrayList<>();
                        for (int j = 0; j < trystThemeDatas.size(); j++) {
                            if (trystThemeDatas.getJSONObject(j).getBoolean("isSelect")) {
                                searchFriendTheme.add(trystThemeDatas.getJSONObject(j).getString("name"));
                            }
                        }
                        break;
                    case 3:
                        searchFriendStyle = new ArrayList<>();
                        for (int j = 0; j < trystFriendTypeDatas.size(); j++) {
                            if (trystFriendTypeDatas.getJSONObject(j).getBoolean("isSelect")) {
                                searchFriendStyle.add(trystFriendTypeDatas.getJSONObject(j).getString("name"));
                            }
                        }
                        break;
                    case 4:
                        searchFriendBlance = new ArrayList<>();
                        for (int j = 0; j < trystBlanceDatas.size(); j++) {
                            if (trystBlanceDatas.getJSONObject(j).getBoolean("isSelect")) {
                                searchFriendBlance.add(trystBlanceDatas.getJSONObject(j).getString("name"));
                            }
                        }
                        break;
                }
                // selectTypeCode is reset before the text refresh so that later item events no
                // longer reach this group.
                selectTypeCode = -1;
                setText();
                dialog.cancel();
            }
        });

        // A transparent background lets the inflated layout draw its own shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps are ignored, so only the two buttons close the dialog, and both
        // reset selectTypeCode.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // The width is set to the full display width after show(), and the content view is
        // attached last.
        p.width = (int) (d.getWidth() * 1);
        dialog.getWindow().setAttributes(p);
        dialog.getWindow().setContentView(view);
    }

    /**
     * A fresh model is built from the four current lists; the loader shown here is stopped by
     * every save callback.
     */
    private void checkData() {
        model = new ConditionModel();
        model.setSearchFriendBlance(searchFriendBlance);
        model.setSearchFriendStyle(searchFriendStyle);
        model.setSearchFriendTheme(searchFriendTheme);
        model.setSearchFriendType(searchFriendType);
        Loader.showLoading(context, getApplication());
        save();
    }

    /**
     * Serializes the whole model to JSON as the request body.
     */
    private void save() {
        String json = JSON.toJSONString(model);
        RequestCenter.saveFriend(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ToastUtil.showToast(context, "保存成功");
                Loader.stopLoading();
                finish();
            }

            @Override
            public void onFailure(Object responseObj) {
                // The failure object is cast to OkHttpException and its message is shown; the
                // screen stays open so the user can save again.
                OkHttpException e = (OkHttpException) responseObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, json);
    }

    /**
     * Asks for every dictionary with "all" and stores the "data" object in DataConstants only when
     * that string is not empty; getSearchFriend runs either way.
     */
    private void dicts() {
        RequestCenter.dicts(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                if (!StringUtils.isEmpty(jsonObject.getString("data"))) {
                    DataConstants.setData(jsonObject.getJSONObject("data"));
                }
                // picker data is built in showSuccessView once the saved conditions are loaded
                getSearchFriend();
            }

            @Override
            public void onFailure(Object responseObj) {
                // Without the dictionaries no options can be built, so the screen closes.
                Loader.stopLoading();
                ToastUtil.showToast(context, "获取基本数据错误");
                finish();
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, "all");
    }

    /**
     * Flips isSelect on the tapped row of the array that selectTypeCode points at, for example
     * position 2 from false to true, then passes the same array back to the adapter so the list
     * redraws.
     */
    @Override
    public void onItemClick(int position) {

        switch (selectTypeCode) {
            case 1:
                if (trystTypeDatas.getJSONObject(position).getBoolean("isSelect")) {
                    trystTypeDatas.getJSONObject(position).put("isSelect", false);
                } else {
                    trystTypeDatas.getJSONObject(position).put("isSelect", true);
                }
                adapter.setDatas(trystTypeDatas);
                break;
            case 2:
                if (trystThemeDatas.getJSONObject(position).getBoolean("isSelect")) {
                    trystThemeDatas.getJSONObject(position).put("isSelect", false);
                } else {
                    trystThemeDatas.getJSONObject(position).put("isSelect", true);
                }
                adapter.setDatas(trystThemeDatas);
                break;
            case 3:
                if (trystFriendTypeDatas.getJSONObject(position).getBoolean("isSelect")) {
                    trystFriendTypeDatas.getJSONObject(position).put("isSelect", false);
                } else {
                    trystFriendTypeDatas.getJSONObject(position).put("isSelect", true);
                }
                adapter.setDatas(trystFriendTypeDatas);
                break;
            case 4:
                if (trystBlanceDatas.getJSONObject(position).getBoolean("isSelect")) {
                    trystBlanceDatas.getJSONObject(position).put("isSelect", false);
                } else {
                    trystBlanceDatas.getJSONObject(position).put("isSelect", true);
                }
                adapter.setDatas(trystBlanceDatas);
                break;
        }
    }
}
