/*
 * Shows a paged list of trysts requested with the "refuse" filter, and opens the matching screen
 * when a row is tapped. Page 1 is reloaded on start, when the fragment is shown again, on
 * pull-down, and after a pin or delete succeeds; reaching the list bottom appends the next page.
 * The fields page, totalPage, isLoad and datas are shared by the list request, the scroll handler
 * and the view-state methods, so each load must end by clearing isLoad. Tapping a DS01 or DS011
 * row chains one or two requests before opening the order screen, while other statuses open a
 * screen directly.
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
 * The fragment is its own refresh and scroll listener, so the scroll position decides whether
 * pull-to-refresh is allowed.
 */
public class TrystRefuseFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private View mContentView;

    private CustomSwipeRefreshLayout fg_meeting_sr;
    private SwipeMenuListView fg_meeting_item_list;
    private RelativeLayout g_meeting_item_load;
    private ImageView fg_meeting_item_no_content;

    /**
     * Rows on screen: a page-1 response replaces this array object, and later pages are appended
     * to it.
     */
    private JSONArray datas;
    private MeetingAdapter adapter;

    /**
     * Guards onScroll against starting another page request while one is in flight. It is set
     * before every request and cleared by the three show methods, a failed later page and an
     * invalid token.
     */
    private boolean isLoad = false;

    /**
     * 1-based page number, sent to the server as a string; onRefresh resets it and onScroll
     * advances it.
     */
    private int page = 1;
    /**
     * Set from data.pages of each successful list reply. It stays 0 until then, so page <
     * totalPage is false and no bottom load can start before the first reply.
     */
    private int totalPage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context is assigned before initSwipeMenu and initView, whose code dereferences it.
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_meeting_item, container, false);
        initSwipeMenu();
        initView();
        // Marks a load as pending before onStart issues the first page-1 request.
        isLoad = true;
        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again whenever the fragment restarts, so coming back from an opened screen
        // reloads page 1.
        onRefresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.e("isHidden-->"+hidden);
        // Only becoming visible triggers a reload; being hidden just logs.
        if (!hidden){
            onRefresh();
        }
    }

    /**
     * Adds two items per row in this order, so pin gets menu index 0 and delete gets index 1,
     * which is what the menu click switch relies on.
     */
    public SwipeMenuCreator initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                {
                    // 置顶
                    SwipeMenuItem item = new SwipeMenuItem(context.getApplicationContext());
                    item.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
                            0xCE)));
                    // 65 dp converted for the current screen; at density 2.0 this is 130 px.
                    item.setWidth(dp2px(65));
                    item.setTitle("置顶");
                    item.setTitleSize(16);
                    item.setTitleColor(Color.WHITE);
                    menu.addMenuItem(item);
                }

                {
                    // 删除
                    SwipeMenuItem deleteItem = new SwipeMenuItem(context.getApplicationContext());
                    //设置左滑出现的删除的item的背景色
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                    deleteItem.setWidth(dp2px(65));
                    deleteItem.setTitle("删除");
                    deleteItem.setTitleSize(16);
                    deleteItem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(deleteItem);
                }
            }
        };
        return creator;
    }

    private void initView() {
        fg_meeting_sr = (CustomSwipeRefreshLayout) mContentView.findViewById(R.id.fg_meeting_sr);
        fg_meeting_sr.setColorSchemeResources(R.color.color_ff7171, R.color.color_ff7171);
        fg_meeting_sr.setOnRefreshListener(this);

        fg_meeting_item_list = (SwipeMenuListView) mContentView.findViewById(R.id.fg_meeting_item_list);
        fg_meeting_item_list.setOnScrollListener(this);

        fg_meeting_item_list.setMenuCreator(initSwipeMenu());

        // The adapter starts on this empty array and keeps it until showSuccessView hands it the
        // loaded one.
        datas = new JSONArray();
        adapter = new MeetingAdapter(context, datas);
        fg_meeting_item_list.setAdapter(adapter);

        fg_meeting_item_no_content = (ImageView) mContentView.findViewById(R.id.fg_meeting_item_no_content);
        g_meeting_item_load = (RelativeLayout) mContentView.findViewById(R.id.g_meeting_item_load);

        fg_meeting_item_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's "st" status picks the destination, and statuses not listed here do
                // nothing. Except for DS01 and DS011, each branch compares the stored uid with the
                // row's "trystId" to choose between the initiator's and the invitee's screen, and
                // passes the row's "id" under the key "tyrstId".
                switch (datas.getJSONObject(position).getString("st")){
                    case "DS01":
                        // DS01 and DS011 differ only in the confirm flag; with true,
                        // getSingleTrystInfo also fetches order info before opening the order
                        // screen.
                        Loader.showLoading(context,context.getApplication());
                        getSingleTrystInfo(datas.getJSONObject(position).getString("id"),false);
                        break;
                    case "DS011":
                        Loader.showLoading(context,context.getApplication());
                        getSingleTrystInfo(datas.getJSONObject(position).getString("id"),true);
                        break;
                    case "DS02":
                    case "DS021":
                    case "DS03":
                        if (BenXianPreferences.getUid().equals(datas.getJSONObject(position).getString("trystId"))){
                            startActivity(new Intent(context, LiaisonActivity.class).putExtra("tyrstId",datas.getJSONObject(position).getString("id")));
                        }else {
                            startActivity(new Intent(context, InviteeLiaisonActivity.class).putExtra("tyrstId",datas.getJSONObject(position).getString("id")));
                        }
                        break;
                    case "DS04":
                    case "DS05":
                    case "DS06":
                    case "DS07":
                        if (BenXianPreferences.getUid().equals(datas.getJSONObject(position).getString("trystId"))){
                            startActivity(new Intent(context, TrystClockActivity.class).putExtra("tyrstId",datas.getJSONObject(position).getString("id")));
                        }else {
                            startActivity(new Intent(context, InviteeClockActivity.class).putExtra("tyrstId",datas.getJSONObject(position).getString("id")));
                        }
                        break;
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
                        if (BenXianPreferences.getUid().equals(datas.getJSONObject(position).getString("trystId"))){
                            startActivity(new Intent(context, TyrstEndActivity.class).putExtra("tyrstId",datas.getJSONObject(position).getString("id")));
                        }else {
                            startActivity(new Intent(context, InviteeEndActivity.class).putExtra("tyrstId",datas.getJSONObject(position).getString("id")));
                        }
                        break;
                }
            }
        });

        //参数position代表的是点中第几个item，参数index代表的是第几个菜单项，这里0代表“置顶”，1代表“删除”
        fg_meeting_item_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Pinning reads the row itself because it needs several fields, while
                        // delete needs only the row id.
                        trystTop(position);
                        break;
                    case 1:
                        delTryst(datas.getJSONObject(position).getString("id"));
                        break;
                }
                return false;
            }
        });
    }

    private void getTrystList() {
        // The page is captured at request time so the reply can be compared with the current page
        // after a refresh may have reset it.
        final int requestPage = page;
        RequestCenter.getTrystList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // A later page asked for before a refresh reset page belongs to the old list.
                if (requestPage > page){
                    return;
                }
                totalPage = jsonObject.getJSONObject("data").getInteger("pages");
                // Page 1 replaces the whole array, and later pages append. For example, a refresh
                // after three pages were loaded drops those rows in favour of the new page 1.
                if (page == 1){
                    datas = jsonObject.getJSONObject("data").getJSONArray("records");
                }else {
                    datas.addAll(jsonObject.getJSONObject("data").getJSONArray("records"));
                }
                DataConstants.isRefreshAll = false;
                // An empty page 1 shows the empty image instead of a blank list. A later page
                // cannot reach this branch with zero rows, because the rows already shown remain.
                if (datas.size() > 0){
                    showSuccessView();
                }else {
                    showNullView();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // A later page that fails keeps the rows already shown and steps the page back.
                if (page > 1){
                    page--;
                    isLoad = false;
                    return;
                }
                // An error code of -1 selects the network-error image, and any other code selects
                // the system-error image.
                if (((OkHttpException)reasonObj).getEcode() == -1){
                    showErrorView(true);
                }else {
                    showErrorView(false);
                }
            }

            @Override
            public void onTokenInvald(Object reason) {
                // An invalid token stops the spinner and releases the load guard but leaves the
                // current views as they are.
                if (fg_meeting_sr.isRefreshing()){
                    fg_meeting_sr.setRefreshing(false);
                }
                isLoad = false;
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        },"" + page,"refuse");
    }

    /**
     * The three show methods share the same teardown: stop the spinner, stop the loader and clear
     * isLoad. They differ only in which view is visible.
     */
    private void showSuccessView(){
        if (fg_meeting_sr.isRefreshing()){
            fg_meeting_sr.setRefreshing(false);
        }
        Loader.stopLoading();
        fg_meeting_item_list.setVisibility(View.VISIBLE);
        fg_meeting_item_no_content.setVisibility(View.GONE);
        g_meeting_item_load.setVisibility(View.GONE);
        // Rebinding is needed because a page-1 reply replaced datas with a new array that the
        // adapter does not yet hold.
        adapter.setDatas(datas);
        isLoad = false;
    }

    private void showNullView(){
        if (fg_meeting_sr.isRefreshing()){
            fg_meeting_sr.setRefreshing(false);
        }
        Loader.stopLoading();
        fg_meeting_item_list.setVisibility(View.GONE);
        fg_meeting_item_no_content.setVisibility(View.VISIBLE);
        g_meeting_item_load.setVisibility(View.GONE);
        fg_meeting_item_no_content.setImageResource(R.mipmap.no_content);
        isLoad = false;
    }

    private void showErrorView(boolean isNet){
        if (fg_meeting_sr.isRefreshing()){
            fg_meeting_sr.setRefreshing(false);
        }
        Loader.stopLoading();
        fg_meeting_item_list.setVisibility(View.GONE);
        g_meeting_item_load.setVisibility(View.GONE);
        fg_meeting_item_no_content.setVisibility(View.VISIBLE);
        if (isNet){
            fg_meeting_item_no_content.setImageResource(R.mipmap.net_error);
        }else {
            fg_meeting_item_no_content.setImageResource(R.mipmap.sys_error);
        }
        isLoad = false;
    }

    /**
     * Fetches one tryst's details by row id. With isConfirm false it opens the order screen
     * directly with those details; with true it chains to getTrystOrderInfo.
     */
    private void getSingleTrystInfo(String id,boolean isConfirm){
        // The loading indicator started in the click handler is stopped on failure here, and on
        // success here before the direct path with isConfirm false opens the screen, or else in
        // getTrystOrderInfo.
        RequestCenter.getSingleTrystInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // The details are passed on as a JSON string so the second request can forward
                // them to the order screen together with the order code.
                if (isConfirm){
                    getTrystOrderInfo(id,jsonObject.getJSONObject("data").toString());
                }else {
                    Loader.stopLoading();
                    startActivity(new Intent(context, TrystOneOrderActivity.class)
                            .putExtra("data",jsonObject.getJSONObject("data").toString())
                            .putExtra("isConfirm",isConfirm));
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException httpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,httpException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reason) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(context);
            }
        },id);
    }

    /**
     * Second step of the DS011 path: it opens the order screen with the earlier details, isConfirm
     * true and the orderCode from this reply's data.
     */
    private void getTrystOrderInfo(final String id,final String jsonData){
        RequestCenter.getTrystOrderInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                startActivity(new Intent(context, TrystOneOrderActivity.class)
                .putExtra("data",jsonData)
                .putExtra("isConfirm",true)
                        .putExtra("orderCode",jsonObject.getJSONObject("data").getString("orderCode")));
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException httpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,httpException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reason) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(context);
            }
        },id);
    }

    /**
     * Deletes by row id. On success the list reloads from page 1, so the row disappears only after
     * the new list arrives.
     */
    private void delTryst(String id){
        RequestCenter.delTryst(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                onRefresh();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException httpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,httpException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reason) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        },id);
    }

    /**
     * The endpoint is chosen by the user's role in the row. As invitee, trystReTop is sent with
     * the row's "id"; as initiator ("trystId"), trystTop is sent with the row's "tid". The invitee
     * check comes first, and if the uid matches neither field no request is sent.
     */
    private void trystTop(int position){
        final String id =  datas.getJSONObject(position).getString("id");
        final String tid =  datas.getJSONObject(position).getString("tid");
        String trystId = datas.getJSONObject(position).getString("trystId");
        String inviteeId = datas.getJSONObject(position).getString("inviteeId");
        if (BenXianPreferences.getUid().equals(inviteeId)){
            RequestCenter.trystReTop(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    onRefresh();
                }

                @Override
                public void onFailure(Object reasonObj) {
                    Loader.stopLoading();
                    OkHttpException httpException = (OkHttpException) reasonObj;
                    ToastUtil.showToast(context,httpException.getEmsg().toString());
                }

                @Override
                public void onTokenInvald(Object reason) {
                    Loader.stopLoading();
                    BenXianDialogs.showTokenInvaldDialog(getActivity());
                }
            },id);
        }else if (BenXianPreferences.getUid().equals(trystId)){
            RequestCenter.trystTop(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    onRefresh();
                }

                @Override
                public void onFailure(Object reasonObj) {
                    Loader.stopLoading();
                    OkHttpException httpException = (OkHttpException) reasonObj;
                    ToastUtil.showToast(context,httpException.getEmsg().toString());
                }

                @Override
                public void onTokenInvald(Object reason) {
                    Loader.stopLoading();
                    BenXianDialogs.showTokenInvaldDialog(getActivity());
                }
            },tid);
        }
    }

    /**
     * Resets to page 1 and raises the load guard so no later page is requested while page 1 is in
     * flight. A reply to an older, higher page is then dropped by the requestPage > page check.
     */
    @Override
    public void onRefresh() {
        page = 1;
        isLoad = true;
        getTrystList();
    }

    /**
     * Required by the scroll listener interface; only onScroll is used.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pull-to-refresh is enabled only when the first row is at the very top, so dragging down
        // mid-list scrolls the list instead of refreshing.
        View firstVisibleItemChild = view.getChildAt(firstVisibleItem);
        if ((firstVisibleItem == 0) && (firstVisibleItemChild == null || firstVisibleItemChild.getTop() == 0)) {
            //到达顶部
            fg_meeting_sr.setEnabled(true);
        }else {
            //没有到达顶部
            fg_meeting_sr.setEnabled(false);
        }

        //滚动到底部了
        if(firstVisibleItem + visibleItemCount == totalItemCount) {
            // The bottom test also holds when all rows fit on screen, e.g. 0 + 5 == 5. With page 2
            // of totalPage 3 and nothing loading, page 3 is requested; once page equals totalPage,
            // no more requests are made. onScroll fires repeatedly, and isLoad keeps this to one
            // request per page.
            if (page < totalPage && !isLoad){
                isLoad = true;
                page++;
                getTrystList();
            }
        }
    }

    /**
     * Converts dp to pixels with the display density and truncates the result; 65 dp at density
     * 1.5 gives 97.5, which becomes 97.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,getResources().getDisplayMetrics());
    }

}
