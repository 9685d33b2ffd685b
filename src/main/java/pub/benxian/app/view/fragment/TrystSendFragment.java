/*
 * Shows the user's own published trysts as a paged list with pull-to-refresh and a per-row swipe
 * menu for pinning to top or deleting. onStart, re-showing the fragment, a pull gesture and every
 * successful menu action all go through onRefresh, which resets to page 1 and calls getTrystList.
 * Scrolling to the bottom fetches the next page and appends it. Each response or failure ends in
 * one of three display states: list, empty image or error image. The fields datas, page, totalPage
 * and isLoad are shared by the request callbacks and the scroll listener, and isLoad stops
 * overlapping next-page requests.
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
import pub.benxian.app.adapter.SendTrystAdapter;
import pub.benxian.app.base.DataConstants;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.view.activity.TrystDetailsActivity;
import pub.benxian.app.view.activity.TrystOneOrderActivity;
import pub.benxian.app.widget.CustomSwipeRefreshLayout;
import pub.benxian.core.base.BaseFragment;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.util.log.LogUtils;
import pub.benxian.core.util.system.ToastUtil;

/**发布的约会
 *
 */
public class TrystSendFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * Paging guard: set true when a list request starts and cleared by each of the three
     * show*View methods, so onScroll cannot start a second request while one is pending.
     */
    private boolean isLoad = false;
    /**
     * One-based page number sent with the list request; the value 1 also tells the response
     * handler to replace the rows rather than append them.
     */
    private int page = 1;
    /**
     * Page count from the server's "pages" field; it stays 0 until the first response, so the page
     * < totalPage check blocks paging before then.
     */
    private int totalPage;
    private ImageView fg_meeting_item_no_content;
    private CustomSwipeRefreshLayout fg_meeting_sr;
    private SwipeMenuListView fg_meeting_item_list;
    private View mContentView;
    private RelativeLayout g_meeting_item_load;
    /**
     * Backing rows for the adapter, which click handlers index by list position; page 1 swaps in a
     * new array, so the adapter must be handed the current reference again.
     */
    private JSONArray datas;
    private SendTrystAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must be set before initView, because the adapter and the swipe menu items are built with
        // it.
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_meeting_item, container, false);
        initSwipeMenu();
        initView();
        // Starts true so scroll-triggered paging stays off until the first list response clears
        // it.
        isLoad = true;
        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads page 1 every time the fragment starts, so the list is current after returning
        // from a detail or order screen.
        onRefresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.e("isHidden-->" + hidden);
        // Only becoming visible triggers a reload; hiding does nothing.
        if (!hidden){
            onRefresh();
        }
    }

    /**
     * Every row gets the same two items in a fixed order: index 0 is pin-to-top and index 1 is
     * delete. The switch in onMenuItemClick relies on this order, so reordering here changes which
     * action runs.
     */
    public SwipeMenuCreator initSwipeMenu(){
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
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
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context.getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(65));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        return creator;
    }

    /**
     * dp转px
     * @param dp
     * @return
     */
    private int dp2px(int dp) {
        // applyDimension multiplies dp by the display density, and the int cast drops any
        // fraction: 65 dp at density 3.0 gives 195 px, and at 1.5 gives 97.5, stored as 97.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * 初始化控件
     */
    private void initView(){
        fg_meeting_sr = (CustomSwipeRefreshLayout) mContentView.findViewById(R.id.fg_meeting_sr);
        // The same colour is passed twice, so the refresh spinner shows a single colour.
        fg_meeting_sr.setColorSchemeResources(R.color.color_ff7171, R.color.color_ff7171);
        fg_meeting_sr.setOnRefreshListener(this);
        fg_meeting_item_list = (SwipeMenuListView) mContentView.findViewById(R.id.fg_meeting_item_list);
        // The fragment's own onScroll both gates pull-to-refresh and triggers next-page loads.
        fg_meeting_item_list.setOnScrollListener(this);
        fg_meeting_item_list.setMenuCreator(initSwipeMenu());
        // Starts as an empty array so the adapter has a non-null list before the first response
        // arrives.
        datas = new JSONArray();
        adapter = new SendTrystAdapter(context, datas);
        fg_meeting_item_list.setAdapter(adapter);
        fg_meeting_item_no_content = (ImageView) mContentView.findViewById(R.id.fg_meeting_item_no_content);
        g_meeting_item_load = (RelativeLayout) mContentView.findViewById(R.id.g_meeting_item_load);
        fg_meeting_item_list.setClickable(true);
        fg_meeting_item_list.setPressed(true);

        fg_meeting_item_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.e("onItemClick--->");
                // The clicked position indexes datas directly, and that row's "tid" goes to the
                // detail screen under the "tid" extra.
                mContext.startActivity(new Intent(mContext, TrystDetailsActivity.class).putExtra("tid", datas.getJSONObject(position).getString("tid")));
            }
        });

        //侧滑点击事件
        fg_meeting_item_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The index is the swipe item's position from initSwipeMenu; both actions send the
                // row's "tid", and any other index does nothing.
                switch (index) {
                    case 0:
                        // 置顶
                        trystTop(datas.getJSONObject(position).getString("tid"));
                        break;
                    case 1:
                        // 删除
                        delTryst(datas.getJSONObject(position).getString("tid"));
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 获取约会列表数据
     */
    private void getTrystList() {
        // Sends the current page as a string together with the type "tryst"; the response fills
        // totalPage and datas.
        final int requestPage = page;
        RequestCenter.getTrystList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                // A later page asked for before a refresh reset page belongs to the old list.
                if(requestPage > page) {
                    return;
                }
                // totalPage is refreshed on every response, so a changed page count on the server
                // is picked up.
                totalPage = object.getJSONObject("data").getInteger("pages");
                // Page 1 replaces all rows; later pages append. Example: a refresh returns 10
                // records, then scrolling to the end fetches page 2 with 10 more, leaving 20 rows.
                if(page == 1) {
                    datas = object.getJSONObject("data").getJSONArray("records");
                } else {
                    datas.addAll(object.getJSONObject("data").getJSONArray("records"));
                }
                // Clears the shared DataConstants.isRefreshAll flag after every successful load.
                DataConstants.isRefreshAll = false;
                // The decision uses the total row count, so an empty later page still leaves the
                // list showing if earlier pages had rows.
                if(datas.size() > 0) {
                    showSuccessView();
                } else {
                    showNullView();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // A later page that fails keeps the rows already shown and steps the page back.
                if(page > 1) {
                    page--;
                    isLoad = false;
                    return;
                }
                // An error code of -1 selects the network-error image; any other code selects the
                // system-error image.
                if(((OkHttpException)reasonObj).getEcode() == -1 ) {
                    showErrorView(true);
                } else {
                    showErrorView(false);
                }
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                if(fg_meeting_sr.isRefreshing()) {
                    fg_meeting_sr.setRefreshing(false);
                }
                isLoad = false;
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        },page+"", "tryst");
    }

    /**
     * 有数据状态
     */
    private void showSuccessView(){
        // Stops the spinner only if a pull gesture started it, since page loads from scrolling do
        // not show it.
        if(fg_meeting_sr.isRefreshing()) {
            fg_meeting_sr.setRefreshing(false);
        }
        fg_meeting_item_list.setVisibility(View.VISIBLE);
        fg_meeting_item_no_content.setVisibility(View.GONE);
        g_meeting_item_load.setVisibility(View.GONE);
        // Hands over the current datas reference, which is required because a page-1 response
        // replaced the array the adapter was built with.
        adapter.setDatas(datas);
        // Releases the paging guard so the next bottom-scroll can load.
        isLoad = false;
    }

    /**
     * 无数据状态
     */
    private void showNullView(){
        if(fg_meeting_sr.isRefreshing()) {
            fg_meeting_sr.setRefreshing(false);
        }
        fg_meeting_item_list.setVisibility(View.GONE);
        g_meeting_item_load.setVisibility(View.GONE);
        fg_meeting_item_no_content.setVisibility(View.VISIBLE);
        // The empty state reuses the same ImageView as the error states and sets its own image
        // here.
        fg_meeting_item_no_content.setImageResource(R.mipmap.no_content);
        isLoad = false;
    }

    /**
     * 网络异常
     */
    private void showErrorView(boolean b){
        if(fg_meeting_sr.isRefreshing()) {
            fg_meeting_sr.setRefreshing(false);
        }
        fg_meeting_item_list.setVisibility(View.GONE);
        g_meeting_item_load.setVisibility(View.GONE);
        fg_meeting_item_no_content.setVisibility(View.VISIBLE);
        // b is true only for error code -1; see getTrystList.
        if(b) {
            fg_meeting_item_no_content.setImageResource(R.mipmap.net_error);
        } else {
            fg_meeting_item_no_content.setImageResource(R.mipmap.sys_error);
        }
        isLoad = false;
    }

    /**
     * 获取单条约会信息
     */
    private void getSingleTrystInfo(final String tid, final boolean isConfirm){
        // Fetches one tryst by tid. With isConfirm true, it passes that tryst's data JSON on to
        // getTrystOrderInfo, which opens TrystOneOrderActivity with an order code as well. With
        // isConfirm false, it opens TrystOneOrderActivity directly with the data and isConfirm
        // false.
        RequestCenter.getSingleTrystInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                if(isConfirm) {
                    getTrystOrderInfo(tid, object.getJSONObject("data").toString());
                } else {
                    startActivity(new Intent(context, TrystOneOrderActivity.class).putExtra("data", object.getJSONObject("data").toString()).putExtra("isConfirm", isConfirm));
                }

            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException okHttpException = (OkHttpException)reasonObj;
                // Shows the server's error message as a toast; the list state is left unchanged.
                ToastUtil.showToast(context, okHttpException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                BenXianDialogs.showTokenInvaldDialog(context);
            }
        },tid);
    }

    /**
     * 获取约会订单信息,
     */
    private void getTrystOrderInfo(String tid, final String jsonData){
        RequestCenter.getTrystOrderInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                // Combines the tryst JSON from the previous request with the orderCode from this
                // response, and always sets isConfirm to true.
                startActivity(new Intent(context, TrystOneOrderActivity.class).putExtra("data", jsonData).putExtra("isConfirm", true).putExtra("orderCode", object.getJSONObject("data").getString("orderCode")));

            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException okHttpException = (OkHttpException)reasonObj;
                ToastUtil.showToast(context, okHttpException.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                BenXianDialogs.showTokenInvaldDialog(context);
            }
        },tid);
    }

    /**
     * 删除约会
     */
    private void delTryst(String tid){
        RequestCenter.delMyTryst(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Reloads from page 1 so the deleted row disappears and paging starts over.
                onRefresh();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException)reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, tid);
    }

    /**
     * 置顶约会
     */
    private void trystTop(String tid){
        RequestCenter.topMyTryst(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Reloads from page 1 so the pinned tryst appears in its new position.
                onRefresh();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException)reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, tid);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // getChildAt takes an index among visible children, not an adapter position; the two agree
        // when firstVisibleItem is 0, which is the only case the check below reads this view.
        View firstVisibleItemView = view.getChildAt(firstVisibleItem);

        // Pull-to-refresh is enabled only when the first row is at the very top, or when there are
        // no children. Otherwise, a downward drag mid-list scrolls the list instead of refreshing.
        if(firstVisibleItem==0 && (firstVisibleItemView == null || firstVisibleItemView.getTop() == 0)){
            //滚动到顶部
            fg_meeting_sr.setEnabled(true);
        } else {
            //其他
            fg_meeting_sr.setEnabled(false);
        }
        //判断列表是否滑动到底
        if((firstVisibleItem + visibleItemCount) == totalItemCount) {
            // Example: on page 2 of 3, page 3 is loaded; on page 3 of 3, nothing is requested.
            if(page < totalPage && !isLoad) {
                // The guard is set before the request starts, because onScroll fires repeatedly
                // while the list sits at the bottom.
                isLoad = true;
                page++;
                getTrystList();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onRefresh() {
        // The reset must come before the request, so that the response replaces the rows instead
        // of appending to them.
        page = 1;
        isLoad = true;
        getTrystList();
    }
}
