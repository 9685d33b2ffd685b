/*
 * Shows a paged list of tryst records of the "all" kind, with pull-to-refresh, a swipe menu to pin
 * or delete a row, and taps that open a different screen depending on each row's status code.
 * getTrystList fetches one page through RequestCenter. Its callback replaces or extends the shared
 * JSONArray datas and hands it to MeetingAdapter through one of three show*View methods. The
 * fields page, totalPage and isLoad are shared by the scroll listener, onRefresh and the network
 * callbacks, and keep only one page load going at a time. initView has to run before the first
 * request, because every callback touches the views it looks up.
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
 * 全部约 页面
 */
public class TrystAllFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    private View mContentView;
    private CustomSwipeRefreshLayout fg_meeting_sr;
    private SwipeMenuListView fg_meeting_item_list;
    private ImageView fg_meeting_item_no_content;
    /**
     * Row data shared by the adapter and the click handlers. A page-1 response replaces the whole
     * reference, and later pages are appended to it, so showSuccessView must pass the current
     * reference back to the adapter.
     */
    private JSONArray datas;
    private MeetingAdapter adapter;
    private RelativeLayout g_meeting_item_load;
    /**
     * True while a list request is in flight. The show*View methods, the token callback and a
     * failed later page set it back to false, and the scroll listener will not start another page
     * while it is true.
     */
    private boolean isLoad = false;
    /**
     * page is 1-based and is the page being shown or requested. totalPage comes from the
     * response's "pages" value and stays 0 until the first success, which blocks paging until
     * then.
     */
    private int page = 1, totalPage;

    /**
     * 创建View视图
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_meeting_item, container, false);
        initSwipeMenu();
        // 初始化View
        initView();
        // Marks the first request as running before it starts, just as onRefresh does.
        isLoad = true;
        getTrystList();
        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared only by a successful list response, so each time it is set it causes
        // at most one reload when the fragment starts. The Loader shown here is stopped by one of
        // the show*View methods.
        if (DataConstants.isRefreshAll) {
            Loader.showLoading(context, context.getApplication());
            onRefresh();

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.e("isHidden-->" + hidden);
        // When the fragment is shown again through show/hide, the list is reloaded from page 1.
        if (!hidden) {
            onRefresh();
        }
    }

    /**
     * The order in which items are added sets the index that onMenuItemClick receives: 0 is pin
     * and 1 is delete. Both items use dp2px, which needs getResources, so the menu can only be
     * built while the fragment is attached.
     */
    public SwipeMenuCreator initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "top" item
                SwipeMenuItem openItem = new SwipeMenuItem(context.getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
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
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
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
        // The menu creator is applied to every row, so each row offers both pin and delete.
        fg_meeting_item_list.setMenuCreator(initSwipeMenu());
        datas = new JSONArray();
        adapter = new MeetingAdapter(context, datas);
        fg_meeting_item_list.setAdapter(adapter);
        fg_meeting_item_no_content = (ImageView) mContentView.findViewById(R.id.fg_meeting_item_no_content);
        g_meeting_item_load = (RelativeLayout) mContentView.findViewById(R.id.g_meeting_item_load);

        // position indexes datas directly, so datas must hold the same records the adapter is
        // showing.
        fg_meeting_item_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String st = datas.getJSONObject(position).getString("st");
                // Rows are routed by the "st" status code. A code not listed here, such as "DS14",
                // does nothing. In the three grouped cases, the current user id is compared with
                // the row's "trystId": a match opens the first screen of each pair, otherwise the
                // invitee screen. The row "id" is passed under the extra key spelled "tyrstId".
                switch (st) {
                    // For DS01 and DS011 the loading indicator is started here and stopped by the
                    // detail-fetch callbacks. DS011 differs only in going on to fetch order info
                    // before opening the screen.
                    case "DS01":
                        Loader.showLoading(context, context.getApplication());
                        getSingleTrystInfo(datas.getJSONObject(position).getString("id"), false);
                        break;
                    case "DS011":
                        Loader.showLoading(context, context.getApplication());
                        getSingleTrystInfo(datas.getJSONObject(position).getString("id"), true);
                        break;
                    case "DS02":
                    case "DS021":
                    case "DS03":
                        if (BenXianPreferences.getUid().equals(datas.getJSONObject(position).getString("trystId"))) {
                            startActivity(new Intent(context, LiaisonActivity.class).putExtra("tyrstId",
                                    datas.getJSONObject(position).getString("id")));
                        } else {
                            startActivity(new Intent(context, InviteeLiaisonActivity.class).putExtra("tyrstId",
                                    datas.getJSONObject(position).getString("id")));
                        }
                        break;
                    case "DS04":
                    case "DS05":
                    case "DS06":
                    case "DS07":
                        if (BenXianPreferences.getUid().equals(datas.getJSONObject(position).getString("trystId"))) {
                            startActivity(new Intent(context, TrystClockActivity.class).putExtra("tyrstId",
                                    datas.getJSONObject(position).getString("id")));
                        } else {
                            startActivity(new Intent(context, InviteeClockActivity.class).putExtra("tyrstId",
                                    datas.getJSONObject(position).getString("id")));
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
                        if (BenXianPreferences.getUid().equals(datas.getJSONObject(position).getString("trystId"))) {
                            startActivity(new Intent(context, TyrstEndActivity.class).putExtra("tyrstId",
                                    datas.getJSONObject(position).getString("id")));
                        } else {
                            startActivity(new Intent(context, InviteeEndActivity.class).putExtra("tyrstId",
                                    datas.getJSONObject(position).getString("id")));
                        }
                        break;
                }
            }
        });

        fg_meeting_item_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                                                            @Override
                                                            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                                                                // index matches the item order in initSwipeMenu.
                                                                // Returning false does not consume the click, so the
                                                                // library closes the swipe menu afterwards.
                                                                switch (index) {
                                                                    case 0:
                                                                        // 置顶
                                                                        trystTop(datas.getJSONObject(position).getString("id"));
                                                                        break;
                                                                    case 1:
                                                                        // 删除
                                                                        delTryst(datas.getJSONObject(position).getString("id"));
                                                                        break;

                                                                }
                                                                return false;
                                                            }
                                                        }
        );

    }

    private void getTrystList() {
        // The page number is captured now because page can change before the response arrives. For
        // example, if page 3 is requested and the user pulls to refresh, page becomes 1. When the
        // page-3 response comes back, 3 > 1 and it is ignored.
        final int requestPage = page;
        RequestCenter.getTrystList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // A later page asked for before a refresh reset page belongs to the old list.
                if (requestPage > page) {
                    return;
                }
                totalPage = jsonObject.getJSONObject("data").getInteger("pages");
                // A first-page response replaces the array, dropping older rows. Any other page is
                // appended in order.
                if (page == 1) {
                    datas = jsonObject.getJSONObject("data").getJSONArray("records");
                } else {
                    datas.addAll(jsonObject.getJSONObject("data").getJSONArray("records"));
                }
                // Clears the global flag so that onStart does not reload again until the flag is
                // set elsewhere.
                DataConstants.isRefreshAll=false;
                // An empty list shows the empty-state image. A later page with no records still
                // leaves earlier rows, so the list stays visible.
                if (datas.size() > 0) {
                    showSuccessView();
                } else {
                    showNullView();
                }
            }

            @Override

            public void onFailure(Object reasonObj) {
                // Stepping page back lets the next scroll to the bottom request the same page
                // again. For example, if page 2 fails, page returns to 1 and the following
                // bottom-scroll asks for page 2 again.
                if (page > 1) {
                    page--;
                    isLoad = false;
                } else {
                    // Only a failed first page replaces the list with the error image. A failed
                    // later page keeps the rows already shown.
                    showErrorView();
                }
            }

            /**
             * token失效
             * @param response
             */
            @Override
            public void onTokenInvald(Object response) {
                // Stops the pull spinner and releases the paging guard before the token dialog is
                // shown.
                if (fg_meeting_sr.isRefreshing()) {
                    fg_meeting_sr.setRefreshing(false);
                }
                isLoad = false;
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, page + "", "all");
    }

    /**
     * 数据展示成功
     */
    private void showSuccessView() {
        // Each of the three show*View methods stops both the pull spinner and the Loader and
        // clears isLoad, which ends the load started by getTrystList. They differ only in which
        // views are visible and which image is set.
        if (fg_meeting_sr.isRefreshing()) {
            fg_meeting_sr.setRefreshing(false);
        }
        Loader.stopLoading();
        fg_meeting_item_list.setVisibility(View.VISIBLE);
        fg_meeting_item_no_content.setVisibility(View.GONE);
        g_meeting_item_load.setVisibility(View.GONE);
        // Passes the current reference because a page-1 load swaps datas for a new array.
        adapter.setDatas(datas);
        isLoad = false;
    }

    private void showNullView() {
        if (fg_meeting_sr.isRefreshing()) {
            fg_meeting_sr.setRefreshing(false);
        }
        Loader.stopLoading();
        fg_meeting_item_list.setVisibility(View.GONE);
        g_meeting_item_load.setVisibility(View.GONE);
        fg_meeting_item_no_content.setVisibility(View.VISIBLE);
        // The same ImageView serves both the empty state and, in showErrorView, the error state.
        // Only the image resource differs.
        fg_meeting_item_no_content.setImageResource(R.mipmap.no_content);
        isLoad = false;
    }

    private void showErrorView() {
        if (fg_meeting_sr.isRefreshing()) {
            fg_meeting_sr.setRefreshing(false);
        }
        Loader.stopLoading();
        fg_meeting_item_list.setVisibility(View.GONE);
        g_meeting_item_load.setVisibility(View.GONE);
        fg_meeting_item_no_content.setVisibility(View.VISIBLE);
        fg_meeting_item_no_content.setImageResource(R.mipmap.sys_error);
        isLoad = false;
    }

    /**
     * When isConfirm is false the detail screen opens here. In that case the loading indicator is
     * stopped in this callback before the screen opens.
     */
    private void getSingleTrystInfo(String tid, boolean isConfirm) {
        RequestCenter.getSingleTrystInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // With isConfirm true, the detail JSON is forwarded as a string to
                // getTrystOrderInfo. The loading indicator stays up until that second request
                // finishes.
                if (isConfirm) {
                    getTrystOrderInfo(tid, jsonObject.getJSONObject("data").toString());
                } else {
                    Loader.stopLoading();
                    startActivity(new Intent(context, TrystOneOrderActivity.class).putExtra("data",
                            jsonObject.getJSONObject("data").toString()).putExtra("isConfirm", isConfirm));
                }
            }

            @Override

            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                // The failure object is cast to OkHttpException, so this callback expects that
                // type. Its message is shown in a toast.
                OkHttpException okException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, okException.getEmsg().toString());
            }

            /**
             * token失效
             * @param response
             */
            @Override
            public void onTokenInvald(Object response) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(context);
            }
        }, tid);

    }

    /**
     * Second step of the DS011 path. It opens the same order screen as DS01, with isConfirm set to
     * true, the detail JSON from the first request, and the "orderCode" read from this response.
     */
    private void getTrystOrderInfo(String tid, String data) {
        RequestCenter.getTrystOrderInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();
                startActivity(new Intent(context, TrystOneOrderActivity.class).putExtra("data",
                        data).putExtra("isConfirm", true).putExtra("orderCode",
                        jsonObject.getJSONObject("data").getString("orderCode")));
            }

            @Override

            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException okException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, okException.getEmsg().toString());
            }

            /**
             * token失效
             * @param response
             */
            @Override
            public void onTokenInvald(Object response) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(context);
            }
        }, tid);
    }

    /**
     * On success the whole list is reloaded from page 1, so the deleted row disappears without
     * being removed locally.
     */
    private void delTryst(String tid) {
        RequestCenter.delTryst(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                onRefresh();
            }

            @Override

            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException okException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, okException.getEmsg().toString());
            }

            /**
             * token失效
             * @param response
             */
            @Override
            public void onTokenInvald(Object response) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, tid);
    }

    /**
     * Works like delTryst: on success the list is reloaded from page 1, so the row appears in its
     * new position as returned by the server.
     */
    private void trystTop(String tid) {
        RequestCenter.trystTop(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                onRefresh();
            }

            @Override

            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException okException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, okException.getEmsg().toString());
            }

            /**
             * token失效
             * @param response
             */
            @Override
            public void onTokenInvald(Object response) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, tid);
    }


    /**
     * 刷新回调
     */
    @Override
    public void onRefresh() {
        // Reset to the first page. Any later-page response still in flight will then fail the
        // requestPage check in getTrystList and be dropped. onRefresh is called by the pull
        // gesture, onStart, onHiddenChanged, and after pin or delete.
        page = 1;
        isLoad = true;
        getTrystList();
    }

    /**
     * 滑动监听回调
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // firstView is read only when firstVisibleItem is 0, where child index 0 is the top row.
        // It is null when the list has no rows, and in that case pull-to-refresh stays enabled.
        View firstView = absListView.getChildAt(firstVisibleItem);
        // Pull-to-refresh is enabled only when the top row is at the very top of the list.
        // Anywhere else, a downward drag scrolls the list instead of refreshing.
        if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
            fg_meeting_sr.setEnabled(true);
        } else {
            fg_meeting_sr.setEnabled(false);
        }
        /** 判断滚动到底部 */
        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
            // For example, with page 1 of 3 and nothing loading, page becomes 2 and that page is
            // fetched. When totalPage is 0 or page already equals it, nothing happens.
            if (page < totalPage && !isLoad) {
                isLoad = true;
                page++;
                getTrystList();
            }
        }

    }

    /**
     * Converts density-independent pixels to pixels using the screen density. For example, 65 dp
     * at density 2.0 gives 130 px, and the cast drops any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
}
