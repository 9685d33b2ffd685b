/*
 * Shows the user's trysts, fetched with the "begin" filter, as a paged pull-to-refresh list.
 * Tapping a row opens a screen picked by the row's status code and by whether the user is the
 * row's inviter or invitee. onStart, showing the fragment again, a delete and a pin all go through
 * onRefresh, which resets page to 1 and calls getTrystList. Scrolling to the bottom requests the
 * next page through the same method. The fields page, totalPage, isLoad and datas are shared by
 * the scroll listener and the request callbacks, and isLoad stops a second list request from
 * starting while one is pending.
 */
package pub.benxian.app.view.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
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
import pub.benxian.app.view.activity.LiaisonActivity;
import pub.benxian.app.view.activity.TrystClockActivity;
import pub.benxian.app.view.activity.TrystOneOrderActivity;
import pub.benxian.app.view.activity.TyrstEndActivity;
import pub.benxian.app.view.activity.invitee.InviteeClockActivity;
import pub.benxian.app.view.activity.invitee.InviteeEndActivity;
import pub.benxian.app.view.activity.invitee.InviteeLiaisonActivity;
import pub.benxian.app.widget.CustomSwipeRefreshLayout;
import pub.benxian.core.base.BaseFragment;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.log.LogUtils;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.system.ToastUtil;

/**
 * The fragment is its own refresh listener for the swipe layout and its own scroll listener for
 * the list, so both gestures arrive in onRefresh and onScroll below.
 */
public class TrystStartFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    private CustomSwipeRefreshLayout fg_meeting_sr;
    private SwipeMenuListView fg_meeting_item_list;
    private ImageView fg_meeting_item_no_content;
    private RelativeLayout g_meeting_item_load;
    private MeetingAdapter adapter;
    private View mContentView;
    /**
     * True while a list request is pending. onCreateView, onRefresh and onScroll set it; the
     * show*View methods, a failed later page and an invalid token clear it.
     */
    private boolean isLoad=false;
    /**
     * One-based number of the last page requested. onRefresh resets it to 1, onScroll raises it,
     * and a failed later page lowers it again.
     */
    private int page=1;
    /**
     * Page count taken from the "pages" field of the last successful list response. It stays 0
     * until then, which keeps onScroll from loading more.
     */
    private int totalPage;
    /**
     * Records that back the adapter and are read by the click and menu handlers by position. A
     * first-page response replaces it; later pages are appended to it.
     */
    private JSONArray datas;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The hosting activity is kept in the inherited context field because the request
        // callbacks and the item handlers use it later to start activities and show toasts.
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_meeting_item, container, false);
        initSwipeMenu();
        initView();
        // Marks a load as pending before the first onStart refresh, so scroll events fired while
        // the list is being set up cannot start a load-more.
        isLoad = true;
        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning from one of the detail activities reloads page 1.
        onRefresh();
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        LogUtils.e("isHidden-->" + isHidden);
        // Fires when the fragment is shown again after being hidden, which reloads the list.
        // Hiding it does nothing.
        if (!isHidden) {
            onRefresh();
        }
    }
    /**
     * Each call returns a new creator. The one installed on the list in initView adds its two
     * items in order, so they become menu indices 0 and 1 in onMenuItemClick.
     */
    public SwipeMenuCreator initSwipeMenu(){
        return new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "top" item
                SwipeMenuItem openItem = new SwipeMenuItem(context.getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                        0xCE)));
                // set item width
                openItem.setWidth(dp2px(65));
                // set item title
                openItem.setTitle("置顶");
                // set item title fontsize
                openItem.setTitleSize(16);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(context.getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(65));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(16);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
    }


    /**
     * Wires the views, the adapter and the row and menu listeners. It must run after mContentView
     * is inflated and before the first getTrystList call, because the callbacks use these views.
     */
    private void initView() {
        fg_meeting_sr = (CustomSwipeRefreshLayout) mContentView.findViewById(R.id.fg_meeting_sr);
        fg_meeting_sr.setColorSchemeResources(R.color.color_ff7171, R.color.color_ff7171);
        fg_meeting_sr.setOnRefreshListener(this);
        fg_meeting_item_list = (SwipeMenuListView) mContentView.findViewById(R.id.fg_meeting_item_list);
        // The scroll callback decides both when pull-to-refresh is allowed and when the next page
        // is requested.
        fg_meeting_item_list.setOnScrollListener(this);
        fg_meeting_item_list.setMenuCreator(initSwipeMenu());
        // The list starts empty. After a first-page response datas points to a new array, so
        // showSuccessView passes it to the adapter with setDatas to keep rows and datas aligned.
        datas = new JSONArray();
        adapter = new MeetingAdapter(context, datas);
        fg_meeting_item_list.setAdapter(adapter);
        fg_meeting_item_no_content = (ImageView) mContentView.findViewById(R.id.fg_meeting_item_no_content);
        g_meeting_item_load = (RelativeLayout) mContentView.findViewById(R.id.g_meeting_item_load);
        fg_meeting_item_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // "st" is the row's status code, and it alone selects the branch. A status not
                // listed below makes the tap do nothing.
                String st=datas.getJSONObject(position).getString("st");
                switch (st){
                    case "DS16":case "DS09-1":case "DS09":case "DS10":case "DS08-1":
                    case "DS08":case "DS11":case "DS12":case "DS13":case "DS071":
                        // If the current user's id equals the row's "trystId", the inviter-side
                        // screen opens; otherwise the invitee-side one does. Every target gets the
                        // record's "id" under the extra key "tyrstId".
                        if(BenXianPreferences.getUid().equals(datas.getJSONObject(position).getString("trystId"))){
                            startActivity(new Intent(context, TyrstEndActivity.class).putExtra("tyrstId",datas.getJSONObject(position).getString("id")));
                        }else{
                            startActivity(new Intent(context, InviteeEndActivity.class).putExtra("tyrstId",datas.getJSONObject(position).getString("id")));
                        }
                        break;
                    // DS01 needs the full tryst detail before the order screen opens. The loader
                    // shown here is cleared in getSingleTrystInfo's callbacks.
                    case "DS01":
                        Loader.showLoading(context, context.getApplication());
                        getSingleTrystInfo(datas.getJSONObject(position).getString("id"),false);
                        break;
                    case "DS02":case "DS021":case "DS03":
                        if(BenXianPreferences.getUid().equals(datas.getJSONObject(position).getString("trystId"))){
                            startActivity(new Intent(context, LiaisonActivity.class).putExtra("tyrstId",datas.getJSONObject(position).getString("id")));
                        }else{
                            startActivity(new Intent(context, InviteeLiaisonActivity.class).putExtra("tyrstId",datas.getJSONObject(position).getString("id")));
                        }
                        break;
                    case "DS04":case "DS05":case "DS06":case "DS07":
                        if(BenXianPreferences.getUid().equals(datas.getJSONObject(position).getString("trystId"))){
                            startActivity(new Intent(context, TrystClockActivity.class).putExtra("tyrstId",datas.getJSONObject(position).getString("id")));
                        }else{
                            startActivity(new Intent(context, InviteeClockActivity.class).putExtra("tyrstId",datas.getJSONObject(position).getString("id")));
                        }
                        break;
                    // DS011 takes the confirm path: the detail fetch is followed by an order
                    // fetch, and the loader stays up across both.
                    case "DS011":
                        Loader.showLoading(context, context.getApplication());
                        getSingleTrystInfo(datas.getJSONObject(position).getString("id"),true);
                        break;
                }
            }
        });
        fg_meeting_item_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the first item added in create, the "top" item, which pins the row.
                // Index 1 is the delete item.
                switch (index) {
                    case 0:
                        trystTop(position);
                        break;
                    case 1:
                        delTryst(datas.getJSONObject(position).getString("id"));
                        break;
                }
                // Returning false lets the swipe list close the menu after the tap.
                return false;
            }
        });
    }



    /**
     * Requests the page held in page with the "begin" filter. Each success or failure on the first
     * page ends in one of the show*View methods, which clear isLoad.
     */
    private void getTrystList() {

        // The page number is captured at send time. If page 2 is requested, a pull-to-refresh then
        // resets page to 1, and the page-2 reply arrives afterwards, then 2 > 1 and that reply is
        // dropped.
        final int requestPage=page;
        RequestCenter.getTrystList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject=JSONObject.parseObject(responseObj.toString());
                // A later page asked for before a refresh reset page belongs to the old list.
                if (requestPage>page) {
                    return;
                }
                // totalPage is updated before the rows are used, so the next onScroll compares
                // against the latest count.
                totalPage=jsonObject.getJSONObject("data").getInteger("pages");
                // This checks the current page. When it is 1, the records replace datas; otherwise
                // they are appended after the rows already loaded.
                if (page==1) {
                    datas = jsonObject.getJSONObject("data").getJSONArray("records");
                }else{
                    datas.addAll(jsonObject.getJSONObject("data").getJSONArray("records"));
                }
                // The shared isRefreshAll flag is cleared once a list has arrived.
                DataConstants.isRefreshAll=false;
                // An empty result, including an empty first page, shows the no-content image
                // instead of the list.
                if(datas.size()>0) {
                    showSuccessView();
                }else{
                    showNullView();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // A later page that fails keeps the rows already shown and steps the page back.
                if (page>1) {
                    page--;
                    isLoad=false;
                    return;
                }
                // An error code of -1 selects the network-error image; any other code selects the
                // system-error image. Both hide the list.
                if(((OkHttpException)reasonObj).getEcode()==-1){
                    showErrorView(true);
                }else{
                    showErrorView(false);
                }

            }

            @Override
            public void onTokenInvald(Object tokenErrorCall) {
                // The refresh spinner is stopped here directly, because none of the show*View
                // methods runs on this path.
                if (fg_meeting_sr.isRefreshing()) {
                    fg_meeting_sr.setRefreshing(false);
                }
                isLoad=false;
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        },page+"","begin");

    }
    /**
     * Each of the three views stops the spinner and the loader, then clears isLoad, so every list
     * outcome allows the next load-more.
     */
    private void showSuccessView(){
        if (fg_meeting_sr.isRefreshing()) {
            fg_meeting_sr.setRefreshing(false);
        }
        Loader.stopLoading();
        fg_meeting_item_list.setVisibility(View.VISIBLE);
        fg_meeting_item_no_content.setVisibility(View.GONE);
        g_meeting_item_load.setVisibility(View.GONE);
        // datas is handed to the adapter each time, because a first-page response replaced the
        // array the adapter was built with.
        adapter.setDatas(datas);
        isLoad=false;
    }
    private void showNullView() {
        if (fg_meeting_sr.isRefreshing()) {
            fg_meeting_sr.setRefreshing(false);
        }
        Loader.stopLoading();
        fg_meeting_item_list.setVisibility(View.GONE);
        g_meeting_item_load.setVisibility(View.GONE);
        fg_meeting_item_no_content.setVisibility(View.VISIBLE);
        // The same image view shows either the empty image or the error images, depending on which
        // view method ran.
        fg_meeting_item_no_content.setImageResource(R.mipmap.no_content);
        isLoad=false;
    }

    private void showErrorView(boolean isNetError){
        if (fg_meeting_sr.isRefreshing()) {
            fg_meeting_sr.setRefreshing(false);
        }
        Loader.stopLoading();
        fg_meeting_item_list.setVisibility(View.GONE);
        g_meeting_item_load.setVisibility(View.GONE);
        fg_meeting_item_no_content.setVisibility(View.VISIBLE);
        if (isNetError) {
            fg_meeting_item_no_content.setImageResource(R.mipmap.net_error);
        } else {
            fg_meeting_item_no_content.setImageResource(R.mipmap.sys_error);
        }
        isLoad=false;
    }
    /**
     * Fetches one tryst's detail by id. isConfirm decides whether an order lookup follows before
     * the order screen opens.
     */
    private void getSingleTrystInfo(String tid,boolean isConfirm){
        RequestCenter.getSingleTrystInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject=JSONObject.parseObject(responseObj.toString());
                // On the confirm path the loader is not stopped here; getTrystOrderInfo stops it
                // when its own request ends.
                if(isConfirm){
                    getTrystOrderInfo(tid,jsonObject.getJSONObject("data").toString());
                }else {
                    Loader.stopLoading();
                    // The non-confirm path opens the order screen with the detail JSON as a string
                    // and isConfirm false, with no order code.
                    startActivity(new Intent(context, TrystOneOrderActivity.class).putExtra("data",jsonObject.getJSONObject("data").toString()).putExtra("isConfirm", isConfirm));
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());

            }

            @Override
            public void onTokenInvald(Object tokenErrorCall) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(context);
            }
        },tid);
    }

    /**
     * This is the second step of the DS011 path. It carries the detail JSON through unchanged and
     * adds the "orderCode" from this response.
     */
    private void getTrystOrderInfo(String id,String jsonData){
        RequestCenter.getTrystOrderInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject=JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                // The order screen gets the detail JSON, isConfirm true and the order code, so it
                // has everything the confirm path needs.
                startActivity(new Intent(context, TrystOneOrderActivity.class).putExtra("data",jsonData).putExtra("isConfirm", true).putExtra("orderCode",jsonObject.getJSONObject("data").getString("orderCode")));
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());

            }

            @Override
            public void onTokenInvald(Object tokenErrorCall) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(context);
            }
        },id);
    }

    //del
    private void delTryst(String id){
        // After a delete the whole list is reloaded from page 1 instead of the row being removed
        // locally.
        RequestCenter.delTryst(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                onRefresh();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object tokenErrorCall) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        },id);
    }

    /**
     * The row's ids are compared with the current user's. The invitee check runs first and sends
     * the row's "id"; the inviter check sends "tid". If the user matches neither, no request is
     * made.
     */
    private void trystTop(int position){
        String id=datas.getJSONObject(position).getString("id");
        String tid=datas.getJSONObject(position).getString("tid");
        String trystId=datas.getJSONObject(position).getString("trystId");
        String inviteeId=datas.getJSONObject(position).getString("inviteeId");
        if(BenXianPreferences.getUid().equals(inviteeId)){
            // The invitee-side pin uses trystReTop. Like delete, success reloads page 1 to show
            // the new order.
            RequestCenter.trystReTop(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    onRefresh();
                }

                @Override
                public void onFailure(Object reasonObj) {
                    Loader.stopLoading();
                    OkHttpException e = (OkHttpException) reasonObj;
                    ToastUtil.showToast(context, e.getEmsg().toString());
                }

                @Override
                public void onTokenInvald(Object tokenErrorCall) {
                    Loader.stopLoading();
                    BenXianDialogs.showTokenInvaldDialog(getActivity());
                }
            },id);
        }else if(BenXianPreferences.getUid().equals(trystId)){
            // The inviter-side pin uses trystTop with the row's "tid".
            RequestCenter.trystTop(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    onRefresh();
                }

                @Override
                public void onFailure(Object reasonObj) {
                    Loader.stopLoading();
                    OkHttpException e = (OkHttpException) reasonObj;
                    ToastUtil.showToast(context, e.getEmsg().toString());
                }

                @Override
                public void onTokenInvald(Object tokenErrorCall) {
                    Loader.stopLoading();
                    BenXianDialogs.showTokenInvaldDialog(getActivity());
                }
            },tid);
        }
    }

    @Override
    public void onRefresh() {
        // Resetting page to 1 both restarts pagination and makes getTrystList replace datas.
        // Setting isLoad first blocks load-more until this request ends.
        page=1;
        isLoad=true;
        getTrystList();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Pull-to-refresh is enabled only when the first row is at the top. With no rows the child
        // is null, so it stays enabled.
        View firstVisibleItemView = view.getChildAt(firstVisibleItem);
        if (firstVisibleItem == 0 && (firstVisibleItemView == null || firstVisibleItemView.getTop() == 0)) {
            fg_meeting_sr.setEnabled(true);
        } else {
            fg_meeting_sr.setEnabled(false);
        }
        // This is true when the last row is visible. For example, with rows 4 to 9 visible out of
        // 10, 4 + 6 equals 10.
        if(firstVisibleItem + visibleItemCount == totalItemCount){
            // The next page is requested only if more pages exist and no list request is pending.
            // With page 2 of 3 loaded, page becomes 3 and is fetched.
            if(page < totalPage&&!isLoad){
                isLoad=true;
                page++;
                getTrystList();
            }

        }
    }

    /**
     * Converts dp to whole pixels with the display density and truncates the result. At density
     * 2.0, the 65 dp menu width becomes 130 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

}
