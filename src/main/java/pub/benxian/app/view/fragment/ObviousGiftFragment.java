/*
 * Shows a paged list of gift log records from the server, with pull-to-refresh, loading of the
 * next page when the list is scrolled to its end, and a swipe-left delete action on each row.
 * onCreateView builds the views and requests page 1. onRefresh, onScroll and a successful delete
 * all lead into getGiftObvious, whose callback picks one of three screens: the list, the
 * no-content image or the error image. The fields current, total and isLoad are shared by these
 * paths: current is the page being requested, total is the page count the server reports, and
 * isLoad blocks a second page request while one is running.
 */
package pub.benxian.app.view.fragment;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import pub.benxian.app.R;
import pub.benxian.app.adapter.ObviousGiftAdapter;
import pub.benxian.app.base.DataConstants;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.CustomSwipeRefreshLayout;
import pub.benxian.core.base.BaseFragment;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.system.ToastUtil;

public class ObviousGiftFragment extends BaseFragment implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    private View mContentView;

    private CustomSwipeRefreshLayout fg_bill_sr;
    private RelativeLayout fg_bill_load_layout;
    private ImageView fg_bill_img;
    private SwipeMenuListView fg_bill_list;

    private JSONArray datas;
    private ObviousGiftAdapter adapter;

    /**
     * Set when a request starts and cleared by the show*View methods, by a failed later page or by
     * an invalid token; onScroll starts paging only while it is false.
     */
    private boolean isLoad = false;//是否正在加载
    /**
     * One-based page number sent with each request; onRefresh resets it to 1 and onLoadMore raises
     * it.
     */
    private int current = 1;
    /**
     * Page count taken from the "pages" value of the last successful response; with 3 pages the
     * list loads pages 2 and 3 on scroll and then stops.
     */
    private int total;

    public ObviousGiftFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_bill, container, false);
        initSwipeMenu();
        initView();
        // Set before the first request so that a scroll event during the initial load does not
        // also call onLoadMore.
        isLoad = true;
        getGiftObvious();
        return mContentView;
    }

    private void initView() {
        fg_bill_sr = mContentView.findViewById(R.id.fg_bill_sr);
        fg_bill_sr.setColorSchemeResources(R.color.color_ff7171, R.color.color_ff7171);
        fg_bill_sr.setOnRefreshListener(this);
        fg_bill_load_layout = mContentView.findViewById(R.id.fg_bill_load_layout);
        fg_bill_img = mContentView.findViewById(R.id.fg_bill_img);
        fg_bill_list = mContentView.findViewById(R.id.fg_bill_list);
        fg_bill_list.setOnScrollListener(this);
        // Every row gets the single delete item built by initSwipeMenu, so menu index 0 is the
        // delete button.
        fg_bill_list.setMenuCreator(initSwipeMenu());
        datas = new JSONArray();
        adapter = new ObviousGiftAdapter(datas, getActivity());
        fg_bill_list.setAdapter(adapter);
        fg_bill_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // On success this loader is closed by the view method that handles the
                        // reloaded page; on failure or an invalid token, removeGiftLog closes it.
                        Loader.showLoading(context, context.getApplication());
                        // The position is looked up in datas, the array that showSuccessView last
                        // handed to the adapter.
                        removeGiftLog(datas.getJSONObject(position).getString("logId"));
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Gives every row one red delete button 65dp wide, with white title text of size 16.
     */
    public SwipeMenuCreator initSwipeMenu() {
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(context.getApplicationContext());
                //设置背景颜色
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xf9, 0x3F, 0x25)));
                //设置宽高
                deleteItem.setWidth(dp2px(65));
                //设置文字
                deleteItem.setTitle("删除");
                //设置文字大小
                deleteItem.setTitleSize(16);
                //设置文字颜色
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        return swipeMenuCreator;
    }


    /**
     * 获取明显的礼物
     */
    private void getGiftObvious() {
        RequestCenter.getGiftObvious(new DisposeDataListener() {
            @Override
            public void onSuccess(Object response) {
                JSONObject object = JSONObject.parseObject(response.toString());
                total = object.getJSONObject("data").getInteger("pages");
                // Page 1 (the first load or a refresh) replaces the list with the returned
                // records, and a later page appends to it; pages 1 and 2 of 10 records each leave
                // 20 rows.
                if (current == 1) {
                    datas = object.getJSONObject("data").getJSONArray("records");
                } else {
                    datas.addAll(object.getJSONObject("data").getJSONArray("records"));
                }
                // An empty result shows the no-content image, and the adapter keeps whatever it
                // held before.
                if (datas.size() > 0) {
                    showSuccessView();
                } else {
                    showNullView();
                }
            }

            @Override
            public void onFailure(Object reason) {
                // A failed later page steps current back, so the next scroll to the end asks for
                // the same page again, and the rows already shown stay; only a failed first page
                // shows the error image.
                if (current > 1) {
                    current--;
                    isLoad = false;
                } else {
                    showErrorView();
                }
            }

            @Override
            public void onTokenInvald(Object reason) {
                // Stops the spinner and clears isLoad so that paging or a refresh can start again.
                fg_bill_sr.setRefreshing(false);
                isLoad = false;
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, current + "");
    }

    /**
     * 显示Bill成功
     */
    private void showSuccessView() {
        // Hides the loading layout and the status image, shows the list and ends both the spinner
        // and the loader.
        if (fg_bill_sr.isRefreshing()) {
            fg_bill_sr.setRefreshing(false);
        }
        adapter.setDatas(datas);
        // Cleared after every completed load, whichever of the three screens it shows.
        DataConstants.isRefreshBill = false;
        fg_bill_load_layout.setVisibility(View.GONE);
        fg_bill_img.setVisibility(View.GONE);
        fg_bill_list.setVisibility(View.VISIBLE);
        Loader.stopLoading();
        isLoad = false;
    }

    /**
     * 请求失败
     */
    private void showErrorView() {
        // Like showSuccessView, but the list is hidden and the error image takes its place.
        if (fg_bill_sr.isRefreshing()) {
            fg_bill_sr.setRefreshing(false);
        }
        DataConstants.isRefreshBill = false;
        fg_bill_load_layout.setVisibility(View.GONE);
        fg_bill_img.setVisibility(View.VISIBLE);
        fg_bill_list.setVisibility(View.GONE);
        fg_bill_img.setImageResource(R.mipmap.sys_error);
        Loader.stopLoading();
        isLoad = false;
    }

    /**
     * 没有内容
     */
    private void showNullView() {
        // Used when a successful response leaves datas empty; same steps as showErrorView, with
        // the no-content image.
        if (fg_bill_sr.isRefreshing()) {
            fg_bill_sr.setRefreshing(false);
        }
        DataConstants.isRefreshBill = false;
        fg_bill_load_layout.setVisibility(View.GONE);
        fg_bill_img.setVisibility(View.VISIBLE);
        fg_bill_list.setVisibility(View.GONE);
        fg_bill_img.setImageResource(R.mipmap.no_content);
        Loader.stopLoading();
        isLoad = false;
    }


    @Override
    public void onRefresh() {
        // Going back to page 1 makes the next success replace the list instead of appending to it.
        current = 1;
        isLoad = true;
        getGiftObvious();
    }

    public void onLoadMore() {
        // onScroll has already set isLoad before calling this, so current rises only once per
        // pending request.
        current++;
        getGiftObvious();
    }

    private void removeGiftLog(String logId) {
        RequestCenter.removeGiftLog(new DisposeDataListener() {
            @Override
            public void onSuccess(Object response) {
                // Reloading page 1 takes the deleted row off the screen, and the reply's view
                // method closes the loader.
                onRefresh();
            }

            @Override
            public void onFailure(Object reason) {
                Loader.stopLoading();
                // The failure reason is cast to OkHttpException so its message can be shown.
                OkHttpException e = (OkHttpException) reason;
                ToastUtil.showToast(context, e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reason) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, logId);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pull-to-refresh is enabled only at the very top of the list: the first item is position
        // 0 and its top edge is at 0, or no child is laid out. Elsewhere a downward drag scrolls
        // the list.
        View childAt = view.getChildAt(firstVisibleItem);
        if (firstVisibleItem == 0 && (childAt == null || childAt.getTop() == 0)) {
            fg_bill_sr.setEnabled(true);
        } else {
            fg_bill_sr.setEnabled(false);
        }
        // Loads the next page when the last row is visible, more pages remain and no request is
        // running. With the first visible row at 5, 5 rows visible and 10 rows in total, 5 + 5 ==
        // 10, so with current 1 and total 3, page 2 is requested.
        if (firstVisibleItem + visibleItemCount == totalItemCount && current < total && !isLoad) {
            isLoad = true;
            onLoadMore();
        }
    }

    private int dp2px(int dp) {
        // Converts density-independent pixels to whole pixels, dropping any fraction; 65dp at
        // density 2.0 gives 130 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

}
