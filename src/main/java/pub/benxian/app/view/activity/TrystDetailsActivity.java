/*
 * Shows one date (tryst) and the people invited to it, and lets its owner pin, delete or open each
 * invitation, or end the ones not yet accepted. Every time the screen resumes, getTrystAllInfo
 * fetches the whole record for tid into allData. showSuccessView then fills the list header, hands
 * inviteeList to the adapter, and calls setText to decide whether the bottom button shows. Row
 * taps, swipe-menu actions and the end-date dialog all read allData, and each one reloads through
 * getTrystAllInfo when its request succeeds. A loading spinner is shown before requests and
 * stopped by the success view or by any failure callback.
 */
package pub.benxian.app.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import pub.benxian.app.R;
import pub.benxian.app.adapter.MeetingAdapter;
import pub.benxian.app.base.DataConstants;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.view.activity.invitee.InviteeClockActivity;
import pub.benxian.app.view.activity.invitee.InviteeEndActivity;
import pub.benxian.app.view.activity.invitee.InviteeLiaisonActivity;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

/**
 * Listens for its own clicks, pull-to-refresh and the two-button dialog, so the callbacks below
 * all share the fields of this one instance.
 */
public class TrystDetailsActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BenXianDialogs.TowBtnDialogListener {
    private NavigationWitColorView tryst_details_bar ;
    private RelativeLayout tryst_details_btn_layout;
    private TextView tryst_details_btn;
    private SwipeMenuListView tryst_details_list;
    private View mHeaderView;
    private TextView tryst_details_info_type_text;
    private TextView tryst_details_info_theme_text;
    private TextView tryst_details_info_duration_text;
    private TextView tryst_details_info_time_text;
    private TextView tryst_details_info_address_text;
    private TextView tryst_details_info_pay_type_text;
    private TextView tryst_details_info_max_person;
    private RelativeLayout tryst_details_info_trystDeposit_layout;
    private TextView tryst_details_info_trystDeposit_text;
    private RelativeLayout tryst_details_info_inviteeDeposit_layout;
    private TextView tryst_details_info_inviteeDeposit_text;
    private RelativeLayout tryst_details_info_gift_layout;
    private TextView tryst_details_info_gift_text;
    private ImageView tryst_details_list_no_content;

    /**
     * Id of the date on display, read once from the "tid" intent extra; it is sent with the fetch,
     * the order-info request and the cancel-all request.
     */
    private String tid;
    /**
     * Given the inviteeList array each time the data loads; its rows appear below the header view
     * in the list.
     */
    private MeetingAdapter adapter;
    /**
     * The "data" object of the last successful fetch, replaced whole on each reload; it stays null
     * until the first response, and the list callbacks read it.
     */
    private JSONObject allData;
    private boolean isShowInfoView = true;
    private BenXianDialogs dialogs;
    /**
     * Created anew on each button tap and kept so that both dialog callbacks can cancel the same
     * dialog that was shown.
     */
    private Dialog dialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tryst_details);
        // The spinner shown here is stopped only when the first fetch in onResume succeeds or
        // fails.
        Loader.showLoading(context,getApplication());
        // The creator this call returns is discarded; the creator actually used is the one
        // initView sets on the list.
        initSwipeMenu();
        initView();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so details changed in the screens opened from here
        // appear without a manual refresh.
        getTrystAllInfo();
    }
    private void initView(){
        // Stays null if the extra is missing, and every request that takes tid then receives null.
        tid = getIntent().getStringExtra("tid");
        dialogs = new BenXianDialogs();
        // Sends both buttons of the end-date dialog back to onClickCancel and onClickSure below.
        dialogs.setTowBtnDialogListener(this);
        tryst_details_bar = (NavigationWitColorView) findViewById(R.id.tryst_details_bar);
        tryst_details_bar.setTitle("我的约会");
        tryst_details_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        tryst_details_btn_layout = (RelativeLayout) findViewById(R.id.tryst_details_btn_layout);
        tryst_details_btn = (TextView) findViewById(R.id.tryst_details_btn);
        tryst_details_btn.setOnClickListener(this);
        tryst_details_list = (SwipeMenuListView) findViewById(R.id.tryst_details_list);
        // Inflated with no parent, so the header is attached only by addHeaderView further down
        // and scrolls together with the invitee rows.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.header_tryst_details_layout,null);
        mHeaderView.findViewById(R.id.tryst_details_info_btn).setOnClickListener(this);
        mHeaderView.findViewById(R.id.tryst_details_list_btn).setOnClickListener(this);
        tryst_details_info_type_text = (TextView) mHeaderView.findViewById(R.id.tryst_details_info_type_text);
        tryst_details_info_theme_text = (TextView) mHeaderView.findViewById(R.id.tryst_details_info_theme_text);
        tryst_details_info_duration_text = (TextView) mHeaderView.findViewById(R.id.tryst_details_info_duration_text);
        tryst_details_info_time_text = (TextView) mHeaderView.findViewById(R.id.tryst_details_info_time_text);
        tryst_details_info_address_text = (TextView) mHeaderView.findViewById(R.id.tryst_details_info_address_text);
        tryst_details_info_pay_type_text = (TextView) mHeaderView.findViewById(R.id.tryst_details_info_pay_type_text);
        tryst_details_info_max_person = (TextView) mHeaderView.findViewById(R.id.tryst_details_info_max_person);
        tryst_details_info_trystDeposit_layout = (RelativeLayout) mHeaderView.findViewById(R.id.tryst_details_info_trystDeposit_layout);
        tryst_details_info_trystDeposit_text = (TextView) mHeaderView.findViewById(R.id.tryst_details_info_trystDeposit_text);
        tryst_details_info_inviteeDeposit_layout = (RelativeLayout) mHeaderView.findViewById(R.id.tryst_details_info_inviteeDeposit_layout);
        tryst_details_info_inviteeDeposit_text = (TextView) mHeaderView.findViewById(R.id.tryst_details_info_inviteeDeposit_text);
        tryst_details_info_gift_layout = (RelativeLayout) mHeaderView.findViewById(R.id.tryst_details_info_gift_layout);
        tryst_details_info_gift_text = (TextView) mHeaderView.findViewById(R.id.tryst_details_info_gift_text);
        tryst_details_list_no_content = (ImageView) mHeaderView.findViewById(R.id.tryst_details_list_no_content);
        // Every row gets the same two-item menu, and its item order sets the index values handled
        // in the menu click listener.
        tryst_details_list.setMenuCreator(initSwipeMenu());
        tryst_details_list_no_content.setVisibility(View.VISIBLE);
        adapter = new MeetingAdapter(activity);
        tryst_details_list.setAdapter(adapter);
        tryst_details_list.addHeaderView(mHeaderView);
        tryst_details_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index){
                    case 0:// 置顶
                        // Index 0 is the first item added in initSwipeMenu; it sends the row's
                        // "id" to trystTop, which reloads the list if the request succeeds.
                        trystTop(allData.getJSONArray("inviteeList").getJSONObject(position).getString("id"));
                        break;
                    case 1:// 删除
                        // Index 1 is the second item; the row's "id" goes to delTryst, which also
                        // reloads on success.
                        delTryst(allData.getJSONArray("inviteeList").getJSONObject(position).getString("id"));
                        break;
                }
                // The listener gives the same result for both indexes and for any other index.
                return false;
            }
        });
        tryst_details_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // the list header takes position 0
                    switch (allData.getJSONArray("inviteeList").getJSONObject(i-1).getString("st")){
                        // DS01 and DS011 both fetch the order info for the whole date (tid, not
                        // this row's id) and open TrystOrderActivity. The only difference is
                        // isConfirm, false here and true for DS011.
                        case "DS01":
                            Loader.showLoading(context,getApplication());
                            getCreateTrystInfo(false);
                            break;
                        case "DS011":
                            Loader.showLoading(context,getApplication());
                            getCreateTrystInfo(true);
                            break;
                        case "DS02":
                        case "DS021":
                        case "DS03":
                            // If the stored user id equals the row's "trystId", the owner's screen
                            // opens; any other user gets the invitee screen. The row's "id" is
                            // passed under the "tyrstId" key either way.
                            if (BenXianPreferences.getUid().equals(allData.getJSONArray("inviteeList").getJSONObject(i-1).getString("trystId"))){
                                startActivity(new Intent(context, LiaisonActivity.class)
                                        .putExtra("tyrstId",allData.getJSONArray("inviteeList").getJSONObject(i-1).getString("id")));
                            }else {
                                startActivity(new Intent(context, InviteeLiaisonActivity.class)
                                        .putExtra("tyrstId",allData.getJSONArray("inviteeList").getJSONObject(i-1).getString("id")));
                            }
                            break;
                        // DS04 to DS07 open the clock screen and choose owner or invitee on the
                        // same user-id test.
                        case "DS04":
                        case "DS05":
                        case "DS06":
                        case "DS07":
                            if (BenXianPreferences.getUid().equals(allData.getJSONArray("inviteeList").getJSONObject(i-1).getString("trystId"))){
                                startActivity(new Intent(context, TrystClockActivity.class)
                                        .putExtra("tyrstId",allData.getJSONArray("inviteeList").getJSONObject(i-1).getString("id")));
                            }else {
                                startActivity(new Intent(context, InviteeClockActivity.class)
                                        .putExtra("tyrstId",allData.getJSONArray("inviteeList").getJSONObject(i-1).getString("id")));
                            }
                            break;
                        // The cases from here to DS16 fall through to one branch that opens the
                        // end screen, split by owner or invitee.
                        case "DS071":
                        case "DS08":

                        case "DS08-1":

                        case "DS09":

                        case "DS09-1":

                        case "DS10":

                        case "DS11":

                        case "DS12":

                        case "DS13":

                        case "DS16":
                            if (BenXianPreferences.getUid().equals(allData.getJSONArray("inviteeList").getJSONObject(i-1).getString("trystId"))){
                                startActivity(new Intent(context, TyrstEndActivity.class)
                                        .putExtra("tyrstId",allData.getJSONArray("inviteeList").getJSONObject(i-1).getString("id")));
                            }else {
                                startActivity(new Intent(context, InviteeEndActivity.class)
                                        .putExtra("tyrstId",allData.getJSONArray("inviteeList").getJSONObject(i-1).getString("id")));
                            }
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The static flag is cleared in showSuccessView, so this reload runs once for each time
        // some other code sets it. Because onResume follows onStart, getTrystAllInfo also runs
        // again right after.
        if (DataConstants.isRefreshOrder){
            Loader.showLoading(context,getApplication());
            // Sets the shared isRefreshAll flag for other code to read; nothing in this class
            // reads it.
            DataConstants.isRefreshAll = true;
            onRefresh();
        }
    }

    /**
     * Converts dp to pixels with the screen density and truncates. For example, 65 dp at density
     * 2.0 becomes 130 px, and at 1.5 it becomes 97.5, cut to 97.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    public SwipeMenuCreator initSwipeMenu(){
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem item1 = new SwipeMenuItem(context.getApplicationContext());
                item1.setBackground(new ColorDrawable(Color.rgb(0xC9,0xC9, 0xCE)));
                item1.setWidth(dp2px(65));
                item1.setTitle("置顶");
                item1.setTitleSize(16);
                item1.setTitleColor(Color.WHITE);
                menu.addMenuItem(item1);
                SwipeMenuItem item2 = new SwipeMenuItem(context.getApplicationContext());
                item2.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                item2.setWidth(dp2px(65));
                item2.setTitle("删除");
                item2.setTitleSize(16);
                item2.setTitleColor(Color.WHITE);
                menu.addMenuItem(item2);
            }
        };
        return creator;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Only the bottom button is handled here. The dialog's request code 1 comes back to
            // onClickSure, which does not use it.
            case R.id.tryst_details_btn:
                dialog = new Dialog(context);
                dialogs.showTowBtnDialog2(activity, dialog,"终止约会?","未接受的约会会被终止，\n已有用户参加的约会请在约会列表中处理",1);
                break;
        }
    }
    private void getTrystAllInfo(){
        RequestCenter.getTrystAllInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Reads the response text as JSON and keeps only its "data" object. A response
                // with no "data" leaves allData null, and showSuccessView then fails on its first
                // read.
                JSONObject mData = JSONObject.parseObject(responseObj.toString());
                allData = mData.getJSONObject("data");
                showSuccessView();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,okHttpException.getEmsg().toString());
                // A failed load closes the screen, because there would be nothing to show; the
                // failure callbacks of the other requests leave the screen open.
                finish();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },tid);
    }
    private void showSuccessView(){
        // Each field comes straight from the data object; a missing key gives null from getString.
        tryst_details_info_type_text.setText(allData.getString("type"));
        tryst_details_info_theme_text.setText(allData.getString("subject"));
        tryst_details_info_duration_text.setText(allData.getString("duration"));
        tryst_details_info_time_text.setText(allData.getString("trystTime"));
        tryst_details_info_address_text.setText(allData.getString("address"));
        tryst_details_info_pay_type_text.setText(allData.getString("payType"));
        tryst_details_info_max_person.setText(allData.getString("limitNumber"));
        // Each *IsAlter flag picks the colour of its field: exactly "0" shows the grey colour, and
        // any other value, null included, shows the red one.
        if ("0".equals(allData.getString("subjectIsAlter"))){
            tryst_details_info_theme_text.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        }else {
            tryst_details_info_theme_text.setTextColor(getResources().getColor(R.color.color_FD3E30));
        }
        if ("0".equals(allData.getString("durationIsAlter"))){
            tryst_details_info_duration_text.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        }else {
            tryst_details_info_duration_text.setTextColor(getResources().getColor(R.color.color_FD3E30));
        }
        if ("0".equals(allData.getString("trystTimeIsAlter"))){
            tryst_details_info_time_text.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        }else {
            tryst_details_info_time_text.setTextColor(getResources().getColor(R.color.color_FD3E30));
        }
        if ("0".equals(allData.getString("addressIsAlter"))){
            tryst_details_info_address_text.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        }else {
            tryst_details_info_address_text.setTextColor(getResources().getColor(R.color.color_FD3E30));
        }
        if ("0".equals(allData.getString("inviteeDepositIsAlter"))){
            tryst_details_info_inviteeDeposit_text.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        }else {
            tryst_details_info_inviteeDeposit_text.setTextColor(getResources().getColor(R.color.color_FD3E30));
        }
        // deposits are given in cents
        if (StringUtils.isEmpty(allData.getString("trystDeposit")) || allData.getInteger("trystDeposit") == 0){
            tryst_details_info_trystDeposit_layout.setVisibility(View.GONE);
        }else {
            tryst_details_info_trystDeposit_layout.setVisibility(View.VISIBLE);
            tryst_details_info_trystDeposit_text.setText(df.format(allData.getInteger("trystDeposit")*0.01));
        }
        if (StringUtils.isEmpty(allData.getString("inviteeDeposit")) || allData.getInteger("inviteeDeposit") == 0){
            tryst_details_info_inviteeDeposit_layout.setVisibility(View.GONE);
        }else {
            tryst_details_info_inviteeDeposit_layout.setVisibility(View.VISIBLE);
            tryst_details_info_inviteeDeposit_text.setText(df.format(allData.getInteger("inviteeDeposit")*0.01));
        }
        // Only the first gift is shown, as its name, "X" and its count; for example, giftName
        // "Rose" and giftNumber "3" give "RoseX3".
        if (StringUtils.isEmpty(allData.getString("giftDtos")) || allData.getJSONArray("giftDtos").isEmpty()){
            tryst_details_info_gift_layout.setVisibility(View.GONE);
        }else {
            JSONObject giftData = allData.getJSONArray("giftDtos").getJSONObject(0);
            tryst_details_info_gift_layout.setVisibility(View.VISIBLE);
            tryst_details_info_gift_text.setText(giftData.getString("giftName")+"X"+allData.getJSONArray("giftDtos").getJSONObject(0).getString("giftNumber"));

        }
        // The list is refreshed before setText, and setText reads the same inviteeList to decide
        // on the bottom button.
        adapter.setDatas(allData.getJSONArray("inviteeList"));
        tryst_details_list_no_content.setVisibility(allData.getJSONArray("inviteeList") == null || allData.getJSONArray("inviteeList").isEmpty() ? View.VISIBLE : View.GONE);
        setText();
        // Clearing the shared flag stops onStart from reloading again until some other code sets
        // it.
        DataConstants.isRefreshOrder = false;
        Loader.stopLoading();
    }
    /**
     * Fetches the order info for the whole date by tid. The isConfirm value from the row tap is
     * passed through unchanged to TrystOrderActivity, along with the response's data object as a
     * JSON string.
     */
    private void getCreateTrystInfo(boolean isConfirm){
        RequestCenter.getCreateTrystInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject mData = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                startActivity(new Intent(context, TrystOrderActivity.class)
                        .putExtra("data",mData.getJSONObject("data").toString())
                        .putExtra("isConfirm",isConfirm));
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                // The toast shows the error's message; the screen stays open, so the user can tap
                // the row again.
                ToastUtil.showToast(context,okHttpException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },tid);
    }

    private void setText(){
        // With more than one invitee, the end button shows if any invitee is outside the finished
        // set DS08, DS09, DS10, DS11, DS12, DS13 and DS16. For example, DS08 then DS02 first sets
        // false, then DS02 sets true and the loop stops.
        if(!StringUtils.isEmpty(allData.getString("inviteeList"))  && allData.getJSONArray("inviteeList").size()>1){
            // the button shows as long as one invitee is not in a finished state
            boolean isVisiale = true;
            for (int i = 0; i < allData.getJSONArray("inviteeList").size(); i++) {
                String st = allData.getJSONArray("inviteeList").getJSONObject(i).getString("st");
                // DS071, DS08-1 and DS09-1 are not in this set, so in the multi-invitee case they
                // still count as unfinished and keep the button visible.
                if (st.equals("DS08")
                        ||st.equals("DS09")
                        ||st.equals("DS10")
                        ||st.equals("DS11")
                        ||st.equals("DS12")
                        ||st.equals("DS13")
                        ||st.equals("DS16")){
                    isVisiale = false;
                }else {
                    isVisiale = true;
                    break;
                }
            }
            if (isVisiale){
                tryst_details_btn_layout.setVisibility(View.VISIBLE);
                tryst_details_btn.setText("终止未接受的约会");
            }else {
                tryst_details_btn_layout.setVisibility(View.GONE);
            }
        }else if (!StringUtils.isEmpty(allData.getString("inviteeList")) && allData.getJSONArray("inviteeList").size() == 1){
                // With one invitee, only DS01, DS011 and DS02 show the button. A code not listed
                // here leaves the visibility as it was after the last load.
                switch (allData.getJSONArray("inviteeList").getJSONObject(0).getString("st")){
                    case "DS01":
                        tryst_details_btn_layout.setVisibility(View.VISIBLE);
                        tryst_details_btn.setText("终止未接受的约会");
                        break;
                    case "DS011":
                        tryst_details_btn_layout.setVisibility(View.VISIBLE);
                        tryst_details_btn.setText("终止未接受的约会");
                        break;
                    case "DS02":
                        tryst_details_btn_layout.setVisibility(View.VISIBLE);
                        tryst_details_btn.setText("终止未接受的约会");
                        break;
                    case "DS021":
                        tryst_details_btn_layout.setVisibility(View.GONE);
                        break;
                    case "DS03":
                        tryst_details_btn_layout.setVisibility(View.GONE);
                        break;

                    case "DS04":
                    case "DS05":
                    case "DS06":
                    case "DS07":
                    case "DS071":
                    case "DS08":
                    case "DS08-1":
                    case "DS09":
                    case "DS09-1":
                    case "DS10":
                    case "DS11":
                    case "DS12":
                    case "DS13":
                    case "DS16":
                        tryst_details_btn_layout.setVisibility(View.GONE);
                        break;
                }
        }else {
            tryst_details_btn_layout.setVisibility(View.GONE);
        }
        // Hides the button when there are no invitees, whatever the branches above decided.
        if (StringUtils.isEmpty(allData.getString("inviteeList")) || allData.getJSONArray("inviteeList").size() <= 0){
            tryst_details_btn_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        getTrystAllInfo();
    }

    /**
     * Ends the invitations for tid that are not yet accepted. onClickSure shows the spinner first,
     * and on success showSuccessView stops it once the reload completes.
     */
    private void trystAllCancel(){
        RequestCenter.trystAllCancel(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Set before the reload, so other code that reads the shared flag sees the change.
                DataConstants.isRefreshAll = true;
                getTrystAllInfo();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,okHttpException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },tid);
    }
    /**
     * Deletes the invitation whose id is given. On success it reloads, and the reload rebuilds the
     * list and the button state.
     */
    private void delTryst(String trystId){
        RequestCenter.delTryst(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                onRefresh();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,okHttpException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },trystId);
    }

    /**
     * Pins the invitation whose id is given. On success it reloads, so the server's new order
     * appears in the list.
     */
    private void trystTop(String trystId){
        RequestCenter.trystTop(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                onRefresh();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,okHttpException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },trystId);
    }
    @Override
    public void onClickCancel() {
        // dialog is only assigned in onClick, right before the dialog is shown, so it is set
        // whenever this callback can run.
        dialog.cancel();
    }

    @Override
    public void onClickSure(String str, int requestCode) {
        dialog.cancel();
        // The spinner started here is stopped by the failure callbacks of trystAllCancel or by
        // showSuccessView after the reload.
        Loader.showLoading(context,getApplication());
        trystAllCancel();
    }
}
