/*
 * Shows a paged, pull-to-refresh list of trysts, fetched with the "invitee" argument, and sends
 * row taps and swipe actions to other screens or server requests. onStart, onHiddenChanged (on
 * becoming visible), the pull-down gesture and a successful delete or top request all call
 * onRefresh, which resets page to 1 and calls getTrystList. Reaching the bottom of the list in
 * onScroll advances page and loads the next page. The fields page, totalPage, isLoad and datas are
 * shared between the scroll logic and the request callbacks. The show*View methods push datas to
 * the adapter, switch between the list and a placeholder image, and clear isLoad so that another
 * page can be requested.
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

public class TrystReceiveFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * Root view inflated in onCreateView; initView looks up every child view from it, so it must
     * be set first.
     */
    private View mContentView;
    private SwipeMenuListView fg_meeting_item_list;
    private CustomSwipeRefreshLayout fg_meeting_sr;
    private ImageView fg_meeting_item_no_content;
    private RelativeLayout g_meeting_item_load;
    /**
     * Guards load-more: while true, onScroll starts no new page request. The show*View methods and
     * the failure and token handlers of getTrystList set it back to false.
     */
    private boolean isLoad = false;
    /**
     * Page count taken from the "pages" field of the last accepted response. It starts at 0, so
     * page < totalPage is false and no load-more can start before the first response arrives.
     */
    private int totalPage;
    /**
     * Set back to 1 by onRefresh, raised by onScroll before a load-more, and lowered again when a
     * later page fails.
     */
    private int page = 1;   // 当前页：需要提交给服务器
    private MeetingAdapter adapter;
    /**
     * Rows shown in the list; the click and menu handlers index into it by list position. A page-1
     * response replaces the whole array, which is why showSuccessView passes it to the adapter
     * again.
     */
    private JSONArray datas;


    /**
     * context is assigned before initSwipeMenu and initView run, because both use it. The first
     * data load is started from onStart, not from here.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_meeting_item, container, false);
        initSwipeMenu();
        initView();
        isLoad = true;  //这是避免刚打开页面就调用加载更多的方法
        return mContentView;
    }

    /**
     * Refreshes every time the fragment starts, so the list reloads after returning from any
     * activity opened from a row.
     */
    @Override
    public void onStart() {
        super.onStart();
        onRefresh();
    }

    /**
     * Reloads page 1 when the fragment is shown again after being hidden; nothing happens on hide.
     */
    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        LogUtils.e("isHidden-->"+isHidden);
        if(!isHidden){
            onRefresh();
        }
    }

    /**
     * Each row gets two menu items, added at index 0 (grey) and index 1 (red). onMenuItemClick
     * relies on that order: index 0 calls trystTop and index 1 calls delTryst, so reordering the
     * items here swaps the actions. Both widths are 65dp, converted through dp2px.
     */
    public SwipeMenuCreator initSwipeMenu(){
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "top" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        context.getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(201,
                        201, 206)));
                // set item width
                openItem.setWidth(dp2px(65));
                // set item title
                openItem.setTitle("\u7f6e\u9876");
                // set item title fontsize
                openItem.setTitleSize(16);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context.getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249,
                        63, 37)));
                // set item width
                deleteItem.setWidth(dp2px(65));
                // set item title
                deleteItem.setTitle("\u5220\u9664");
                // set item title fontsize
                deleteItem.setTitleSize(16);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        return creator;
    }

    private void initView() {
        //SwipeRefreshLayout初始化
        fg_meeting_sr = mContentView.findViewById(R.id.fg_meeting_sr);
        // The same colour is given twice, so the refresh spinner shows a single colour.
        fg_meeting_sr.setColorSchemeResources(R.color.color_ff7171, R.color.color_ff7171);
        fg_meeting_sr.setOnRefreshListener(this);

        //ListView初始化
        fg_meeting_item_list = mContentView.findViewById(R.id.fg_meeting_item_list);
        // The fragment is the scroll listener for two purposes: enabling pull-to-refresh only at
        // the top, and starting load-more at the bottom.
        fg_meeting_item_list.setOnScrollListener(this);
        fg_meeting_item_list.setMenuCreator(initSwipeMenu());
        // Starts with an empty array, so the adapter has a list to draw before the first response
        // arrives.
        datas = new JSONArray();
        adapter = new MeetingAdapter(context, datas);
        fg_meeting_item_list.setAdapter(adapter);
        fg_meeting_item_no_content = mContentView.findViewById(R.id.fg_meeting_item_no_content);
        g_meeting_item_load = mContentView.findViewById(R.id.g_meeting_item_load);
        fg_meeting_item_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 按约会状态打开对应页面，邀请者与被邀约者页面不同
                switch (datas.getJSONObject(i).getString("st")){
                    case "DS01":
                        Loader.showLoading(context,context.getApplication());
                        getSingleTrystInfo(datas.getJSONObject(i).getString("id"),false);
                        break;
                    case "DS011":
                        Loader.showLoading(context,context.getApplication());
                        getSingleTrystInfo(datas.getJSONObject(i).getString("id"),true);
                        break;
                    case "DS02":
                    case "DS021":
                    case "DS03":
                        // When the stored uid equals the row's "trystId", the non-invitee activity
                        // opens; otherwise the Invitee variant opens. The clock and end groups
                        // below use the same test.
                        if(BenXianPreferences.getUid().equals(datas.getJSONObject(i).getString("trystId"))){
                            startActivity(new Intent(context, LiaisonActivity.class).putExtra("tyrstId",datas.getJSONObject(i).getString("id")));
                        }else{
                            startActivity(new Intent(context,InviteeLiaisonActivity.class).putExtra("tyrstId",datas.getJSONObject(i).getString("id")));
                        }
                        break;
                    case "DS04":
                    case "DS05":
                    case "DS06":
                    case "DS07":
                        if(BenXianPreferences.getUid().equals(datas.getJSONObject(i).getString("trystId"))){
                            startActivity(new Intent(context, TrystClockActivity.class).putExtra("tyrstId",datas.getJSONObject(i).getString("id")));
                        }else{
                            startActivity(new Intent(context, InviteeClockActivity.class).putExtra("tyrstId",datas.getJSONObject(i).getString("id")));
                        }
                        break;
                    case "DS071":
                    case "DS08-1":
                    case "DS08":
                    case "DS09-1":
                    case "DS09":
                    case "DS10":
                    case "DS11":
                    case "DS12":
                    case "DS13":
                    case "DS16":
                        if(BenXianPreferences.getUid().equals(datas.getJSONObject(i).getString("trystId"))){
                            startActivity(new Intent(context, TyrstEndActivity.class).putExtra("tyrstId",datas.getJSONObject(i).getString("id")));
                        }else{
                            startActivity(new Intent(context,InviteeEndActivity.class).putExtra("tyrstId",datas.getJSONObject(i).getString("id")));
                        }
                        break;
                }
            }
        });

        fg_meeting_item_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index){
                    case 0:
                        trystTop(datas.getJSONObject(position).getString("id"));
                        break;
                    case 1:
                        delTryst(datas.getJSONObject(position).getString("id"));
                        break;
                }
                return false;
            }
        });
    }

    private void getTrystList(){
        // reqPage records which page this request asked for, so the callback can compare it with
        // page after the response arrives.
        final int reqPage = page;
        RequestCenter.getTrystList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // A later page asked for before a refresh reset page belongs to the old list.
                if(reqPage > page){
                    return;
                }
                // totalPage is refreshed on every accepted response, so a server-side change in
                // the page count takes effect on the next scroll.
                totalPage = jsonObject.getJSONObject("data").getInteger("pages");
                // Page 1 replaces the rows and later pages append. Example: 10 rows held, page 2
                // brings 10 more, giving 20.
                if(reqPage == 1){
                    datas = jsonObject.getJSONObject("data").getJSONArray("records");
                }else{
                    datas.addAll(jsonObject.getJSONObject("data").getJSONArray("records"));
                }
                DataConstants.isRefreshAll = false;
                // An empty result, including an empty page 1, swaps the list for the no-content
                // image.
                if(datas.size() > 0){
                    showSuccessView();
                }else{
                    showNullView();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // A later page that fails keeps the rows already shown and steps the page back.
                if(page > 1){
                    page--;
                    isLoad = false;
                    return;
                }
                // Only a page-1 failure reaches this point, so the placeholder covers the list
                // only when there are no rows to keep.
                if(((OkHttpException)reasonObj).getEcode() == -1){
                    showErrorView(true); //网络错误判断
                }else{
                    showErrorView(false); //服务器错误判断
                }
            }

            @Override
            public void onTokenInvald(Object tokenObj) {
                // Stops the spinner and clears isLoad directly, because no show*View method runs
                // on this path.
                if (fg_meeting_sr.isRefreshing()) {
                    fg_meeting_sr.setRefreshing(false);
                }
                isLoad = false;
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        },page+"","invitee");
    }

    /**
     * 加载成功使用
     */
    private void showSuccessView(){
        // Hands datas to the adapter, makes the list visible and hides both placeholders. It also
        // stops the spinner and the global loader, so it serves both pull-down loads and
        // tap-started loads.
        if (fg_meeting_sr.isRefreshing()) {
            fg_meeting_sr.setRefreshing(false);
        }
        //停止加载
        Loader.stopLoading();
        fg_meeting_item_list.setVisibility(View.VISIBLE);
        fg_meeting_item_no_content.setVisibility(View.GONE);
        g_meeting_item_load.setVisibility(View.GONE);
        adapter.setDatas(datas);
        isLoad = false;
    }

    /**
     * 暂无数据使用
     */
    private void showNullView(){
        // Hides the list and shows the no-content image. It also stops the spinner and the loader
        // and clears isLoad, so a later refresh can still run.
        if (fg_meeting_sr.isRefreshing()) {
            fg_meeting_sr.setRefreshing(false);
        }
        //停止加载
        Loader.stopLoading();
        fg_meeting_item_list.setVisibility(View.GONE);
        g_meeting_item_load.setVisibility(View.GONE);
        fg_meeting_item_no_content.setVisibility(View.VISIBLE);
        fg_meeting_item_no_content.setImageResource(R.mipmap.no_content);
        isLoad = false;
    }

    /**
     * 网络错误或者服务器错误使用
     */
    private void showErrorView(boolean isErrorNet){
        // The same view switch as showNullView, but isErrorNet chooses between the network-error
        // and server-error images.
        if (fg_meeting_sr.isRefreshing()) {
            fg_meeting_sr.setRefreshing(false);
        }
        //停止加载
        Loader.stopLoading();
        fg_meeting_item_list.setVisibility(View.GONE);
        g_meeting_item_load.setVisibility(View.GONE);
        fg_meeting_item_no_content.setVisibility(View.VISIBLE);
        if(isErrorNet){
            fg_meeting_item_no_content.setImageResource(R.mipmap.net_error);
        }else{
            fg_meeting_item_no_content.setImageResource(R.mipmap.sys_error);
        }
        isLoad = false;
    }

    /**
     * Called only from a row tap, after the loader is already showing. When isConfirm is false, it
     * opens TrystOneOrderActivity with the detail JSON. When it is true, it passes the detail JSON
     * on to getTrystOrderInfo, which opens the activity once the order code is known. A failure
     * shows the server message as a toast.
     */
    private void getSingleTrystInfo(String tid,boolean isConfirm){
        RequestCenter.getSingleTrystInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // In the confirm branch the loader stays up until getTrystOrderInfo ends. In the
                // other branch this callback stops it.
                if(isConfirm){
                    getTrystOrderInfo(tid,jsonObject.getJSONObject("data").toString());
                }else{
                    Loader.stopLoading();
                    startActivity(new Intent(context,TrystOneOrderActivity.class).putExtra("data",jsonObject.getJSONObject("data").toString()).putExtra("isConfirm",isConfirm));
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,okHttpException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object tokenObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(context);
            }
        },tid);
    }

    /**
     * Second step of the confirm path. It opens TrystOneOrderActivity with the detail JSON from
     * the first request, isConfirm set to true, and the "orderCode" from this response. Every
     * outcome stops the loader that the row tap started.
     */
    private void getTrystOrderInfo(String tid,String jsonData){
        RequestCenter.getTrystOrderInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                startActivity(new Intent(context,TrystOneOrderActivity.class).putExtra("data",jsonData).putExtra("isConfirm",true).putExtra("orderCode",jsonObject.getJSONObject("data").getString("orderCode")));
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context,okHttpException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object tokenObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(context);
            }
        },tid);
    }

    /**
     * A successful delete reloads from page 1 through onRefresh, so the removed row disappears and
     * paging starts over. A failure shows the server's message as a toast.
     */
    private void delTryst(String tid){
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
            public void onTokenInvald(Object tokenObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        },tid);
    }

    /**
     * Same flow as delTryst, but for the top request. The reload from page 1 lets the server's new
     * order show up.
     */
    private void trystTop(String tid){
        RequestCenter.trystReTop(new DisposeDataListener() {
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
            public void onTokenInvald(Object tokenObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        },tid);
    }

    @Override
    public void onRefresh() {
        // Resetting page before the request also makes any later page still in flight stale;
        // getTrystList's reqPage > page check then drops it.
        page = 1;
        getTrystList();
    }

    /**
     * Required by AbsListView.OnScrollListener. All the logic lives in onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //下拉刷新状态判断
        View firstChild = view.getChildAt(firstVisibleItem);
        // Pull-to-refresh is enabled only when the first item is at the very top, so an upward
        // swipe in the middle of the list scrolls instead of refreshing.
        if (firstVisibleItem == 0 && (firstChild == null || firstChild.getTop() == 0)) {
            fg_meeting_sr.setEnabled(true);
        } else {
            fg_meeting_sr.setEnabled(false);
        }
        //加载更多
        if(firstVisibleItem+visibleItemCount == totalItemCount){ //能显示的条数+第一个数==总数，证明已经到底了
            // Example: page 2 with totalPage 3 loads page 3. At page 3 the test fails, and
            // scrolling to the bottom loads nothing more.
            if(page <totalPage){   //当前页数小于总页数，说明还可以继续分页
                if(!isLoad){  //是否正在加载数据->防止连续调用两次滑到最底时，进行刷新操作
                    isLoad = true;
                    // page is advanced before the request, and a failure steps it back, so the
                    // page that failed is asked for again on the next scroll to the bottom.
                    page++;
                    getTrystList();
                }
            }
        }
    }

    /**
     * dp转成px
     */
    private int dp2px(int dp) {
        // Converts using the screen density. Example: 65dp at density 3.0 gives 195.0, cast to
        // 195px; any fractional part is truncated by the int cast.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                        .getDisplayMetrics());
    }

}
