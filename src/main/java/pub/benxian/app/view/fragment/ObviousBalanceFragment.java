/*
 * Lists the user's balance bill records page by page. It supports pull-to-refresh, loads the next
 * page when scrolled to the bottom, and deletes a record from a swipe menu. getBalanceObvious
 * fetches page current: page 1 replaces datas and later pages are appended, while the response's
 * page count goes into total. isLoad is set before each request and cleared by the success, null,
 * error and token handlers, so onScroll never starts a second load while one is running. A delete
 * calls removeCashLog, and its success reloads from page 1 through onRefresh.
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
import pub.benxian.app.adapter.ObviousBalanceAdapter;
import pub.benxian.app.base.DataConstants;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.CustomSwipeRefreshLayout;
import pub.benxian.core.base.BaseFragment;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.system.ToastUtil;

/**
 * 用户账单--余额
 */
public class ObviousBalanceFragment extends BaseFragment implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    private View mContentView;

    //布局控件
    private CustomSwipeRefreshLayout fg_bill_sr;
    private RelativeLayout fg_bill_load_layout;
    private ImageView fg_bill_img;
    private SwipeMenuListView fg_bill_list;

    /**
     * 账单数据
     */
    private JSONArray datas;

    private ObviousBalanceAdapter adapter;

    //是否正在加载中
    private boolean isLoad = false;

    /**
     * 当前第几页
     */
    private int current = 1;

    /**
     * 总共多少页
     */
    private int total;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context is assigned first because the delete handler and the swipe menu creator use it
        // later.
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_bill, container, false);
        initSwipeMenu();
        initView();
        // Marked as loading before the first request, so scroll events during the initial load
        // cannot trigger load-more.
        isLoad = true;
        getBalanceObvious();
        return mContentView;
    }

    /**
     * 初始化布局
     */
    private void initView() {
        fg_bill_sr = (CustomSwipeRefreshLayout) mContentView.findViewById(R.id.fg_bill_sr);
        //设置刷新进度的颜色
        fg_bill_sr.setColorSchemeResources(R.color.color_ff7171,R.color.color_ff7171);
        fg_bill_sr.setOnRefreshListener(this);
        fg_bill_load_layout = (RelativeLayout) mContentView.findViewById(R.id.fg_bill_load_layout);
        fg_bill_img = (ImageView) mContentView.findViewById(R.id.fg_bill_img);
        fg_bill_list = (SwipeMenuListView) mContentView.findViewById(R.id.fg_bill_list);
        fg_bill_list.setOnScrollListener(this);
        fg_bill_list.setMenuCreator(initSwipeMenu());
        // Starts empty. A page-1 reply replaces this array object, which is why showSuccessView
        // hands the current datas to the adapter again.
        datas = new JSONArray();
        adapter = new ObviousBalanceAdapter(datas, getActivity());
        fg_bill_list.setAdapter(adapter);
        fg_bill_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only item that initSwipeMenu adds, the delete button.
                switch (index) {
                    case 0:
                        //删除
                        Loader.showLoading(context, context.getApplication());
                        // position indexes datas, the same array the adapter displays. The
                        // record's payId identifies it to the server.
                        removeCashLog(datas.getJSONObject(position).getString("payId"));
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 设置侧滑菜单
     *
     * @return
     */
    public SwipeMenuCreator initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context.getApplicationContext());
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
        return creator;
    }

    /**
     * 显示成功界面
     */
    private void showSuccessView() {
        if (fg_bill_sr.isRefreshing()) {
            fg_bill_sr.setRefreshing(false);
        }
        // Re-sends the list because a page-1 reply points datas at a new array.
        adapter.setDatas(datas);
        // Each of the three end states clears this shared flag after a load finishes.
        DataConstants.isRefreshBill = false;
        fg_bill_load_layout.setVisibility(View.GONE);
        fg_bill_img.setVisibility(View.GONE);
        fg_bill_list.setVisibility(View.VISIBLE);
        Loader.stopLoading();
        // Clearing the flag lets onScroll start the next page.
        isLoad = false;
    }

    /**
     * 显示错误界面
     */
    private void showErrorView() {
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
     * 显示没有数据界面
     */
    private void showNullView() {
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

    /**
     * 刷新数据
     */
    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the reply replace the list instead of appending to it.
        current = 1;
        isLoad = true;
        getBalanceObvious();
    }

    /**
     * 加载更多数据
     */
    public void onLoadMore() {
        // Advances before the request; a failure steps the page counter back.
        current++;
        getBalanceObvious();
    }

    /**
     * 获取用户账单--余额
     */
    private void getBalanceObvious() {
        RequestCenter.getBalanceObvious(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject data = JSONObject.parseObject(responseObj.toString());
                // The total page count from the reply; onScroll stops loading more once current
                // reaches it.
                total = data.getJSONObject("data").getInteger("pages");
                // For example, with current 3 the third page's records are appended to the first
                // two pages already held.
                if (current == 1) {
                    datas = data.getJSONObject("data").getJSONArray("records");
                } else {
                    datas.addAll(data.getJSONObject("data").getJSONArray("records"));
                }
                // An empty list after the reply shows the no-content image instead of the list.
                if (datas.size() > 0) {
                    showSuccessView();
                } else {
                    showNullView();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // A failed load-more steps the page back, for example from 3 to 2, and keeps the
                // current list, so the next scroll to the bottom retries the same page. A failure
                // on page 1 shows the error image instead.
                if (current > 1) {
                    current--;
                    isLoad = false;
                } else {
                    showErrorView();
                }
            }

            @Override
            public void onTokenInvald(Object obj) {
                // An expired token stops both progress indicators and reopens loading, leaving the
                // current views in place before prompting the user.
                if (fg_bill_sr.isRefreshing()) {
                    fg_bill_sr.setRefreshing(false);
                }
                Loader.stopLoading();
                isLoad = false;
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        },current + "");
    }

    /**
     * 删除用户花费记录
     */
    private void removeCashLog(String payId) {
        RequestCenter.removeCashLog(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // A successful delete reloads from page 1, and that reload's view handler stops
                // the loading spinner.
                onRefresh();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                // The failure object is cast to OkHttpException to get its message for the toast.
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object obj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, payId);
    }

    /**
     * ListView滚动状态改变
     *
     * @param view        当前视图
     * @param scrollState 滚动状态
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * ListView正在滚动
     *
     * @param view             当前视图
     * @param firstVisibleItem 第一个可见的Item
     * @param visibleItemCount ListView中可见Item的个数
     * @param totalItemCount   一共多少个Item
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View firstView = view.getChildAt(firstVisibleItem);
        // Pull-to-refresh is enabled only when the list sits at its top, so a downward drag
        // mid-list scrolls the list instead of refreshing.
        if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
            fg_bill_sr.setEnabled(true);
        } else {
            fg_bill_sr.setEnabled(false);
        }
        // Loads more only when the last row is visible, more pages remain and no request is
        // running. For example, with current 2 and total 3, page 3 is requested; at current 3
        // nothing happens.
        if ((firstVisibleItem + visibleItemCount) == totalItemCount
                && current < total && isLoad == false) {
            // Set before the request so the many onScroll calls that follow do not start duplicate
            // loads.
            isLoad = true;
            onLoadMore();
        }
    }

    /**
     * dp转px
     *
     * @param dp （dp值）
     * @return （int）
     */
    private int dp2px(int dp) {
        // applyDimension scales the dp value by the display density, and the cast truncates the
        // result to an int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
}
