/*
 * Shows the user's bills as a paged list that supports pull-to-refresh, loading more rows at the
 * end, swipe-to-delete and tap-to-open-details. getBillList requests page current; page 1 replaces
 * datas and later pages are appended, and total records the page count the server reports.
 * current, total and isLoad are shared by the refresh, load-more, scroll and response code: isLoad
 * stays true while a request is pending, so scrolling does not start a second load, and a response
 * whose page no longer equals current is dropped. Each result ends in one of three views (list,
 * empty image or error image), and each of them clears DataConstants.isRefreshBill, which onStart
 * checks to decide whether to reload. Tapping a row opens a different detail activity for each
 * billType.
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
import pub.benxian.app.adapter.BillAdapter;
import pub.benxian.app.base.DataConstants;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.view.activity.BillAcceptTrystActivity;
import pub.benxian.app.view.activity.BillDialogActivity;
import pub.benxian.app.view.activity.BillGiftConvertActivity;
import pub.benxian.app.view.activity.BillGiftDetailsActivity;
import pub.benxian.app.view.activity.BillIntegralActivity;
import pub.benxian.app.view.activity.BillMemberActivity;
import pub.benxian.app.view.activity.BillRechargeActivity;
import pub.benxian.app.view.activity.BillSendTrystActivity;
import pub.benxian.app.view.activity.BillTrystSettlementActivity;
import pub.benxian.app.view.activity.BillWithdrawalActivity;
import pub.benxian.app.widget.CustomSwipeRefreshLayout;
import pub.benxian.core.base.BaseFragment;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.system.ToastUtil;

/**
 * @ClassName BillAllFragment
 * @Description 账单界面全部账单
 */
public class BillAllFragment extends BaseFragment implements AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * 布局参数
     */
    private View mContentView;

    /**
     * 下拉刷新
     */
    private CustomSwipeRefreshLayout fg_bill_sr;

    /**
     * 加载图片的布局
     */
    private RelativeLayout fg_bill_load_layout;

    /**
     * 加载图片
     */
    private ImageView fg_bill_img;

    /**
     * 账单列表
     */
    private SwipeMenuListView fg_bill_list;

    /**
     * 总页数
     */
    private int total;

    /**
     * 当前页数
     */
    private int current = 1;

    /**
     * 账单集合
     */
    private JSONArray datas;

    /**
     * 适配器
     */
    private BillAdapter adapter;

    /**
     * 是否正在加载
     */
    private boolean isLoad = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stores the host activity in the inherited context field before any code that uses it;
        // the swipe menu, loader and intents all read context.
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_bill, container, false);
        initSwipeMenu();
        initView();
        // Marks a request as pending before the first one is sent, so onScroll cannot start a
        // load-more until a response releases the flag.
        isLoad = true;
        getBillList();
        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // DataConstants.isRefreshBill is a static flag that other screens can set. When it is set,
        // the list reloads from page 1 each time the fragment starts, with the loading overlay
        // shown until one of the show*View methods stops it.
        if (DataConstants.isRefreshBill) {
            Loader.showLoading(context, context.getApplication());
            isLoad = true;
            current = 1;
            //获取账单列表
            getBillList();
        }
    }

    /**
     * 初始化布局
     */
    private void initView() {
        //初始化下拉刷新
        fg_bill_sr = (CustomSwipeRefreshLayout) mContentView.findViewById(R.id.fg_bill_sr);
        // The same color is passed twice, so the refresh spinner shows a single color.
        fg_bill_sr.setColorSchemeResources(R.color.color_ff7171, R.color.color_ff7171);
        fg_bill_sr.setOnRefreshListener(this);
        //初始化加载布局
        fg_bill_load_layout = (RelativeLayout)mContentView.findViewById(R.id.fg_bill_load_layout);
        //初始化加载图片
        fg_bill_img = (ImageView) mContentView.findViewById(R.id.fg_bill_img);
        //初始化列表
        fg_bill_list = (SwipeMenuListView) mContentView.findViewById(R.id.fg_bill_list);
        //设置侧滑菜单
        fg_bill_list.setOnScrollListener(this);
        // The creator builds one delete item for each row; see initSwipeMenu.
        fg_bill_list.setMenuCreator(initSwipeMenu());
        //删除账单选项被点击
        fg_bill_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The delete item is the only menu item, so index 0 is delete. position indexes
                // datas, which is the same array last passed to the adapter, so it points at the
                // swiped row.
                if (index == 0) {
                    //删除账单
                    Loader.showLoading(context, context.getApplication());
                    // The loading overlay shown just above is stopped on failure or invalid token
                    // in removeBill, or, after a successful delete, by the view chosen when the
                    // refreshed list arrives.
                    removeBill(datas.getJSONObject(position).getString("billType"), datas.getJSONObject(position).getString("orderId"));

                }
                // Returning false lets the swipe menu close after the item is handled.
                return false;
            }
        });
        // Starts with an empty array so the adapter and click handlers have a non-null list before
        // the first response arrives.
        datas = new JSONArray();
        adapter = new BillAdapter(datas, getActivity());
        fg_bill_list.setAdapter(adapter);
        fg_bill_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each known billType opens its own detail activity with the row's orderId and
                // billTypeDesc as extras; a billType that matches no case does nothing.
                switch (datas.getJSONObject(position).getString("billType")) {
                    case "GiftGive":
                        //赠送礼物
                        startActivity(new Intent(context, BillGiftDetailsActivity.class)
                                .putExtra("orderId", datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc", datas.getJSONObject(position).getString("billTypeDesc")));
                        break;
                    case "GiftConvert":
                        //赠送礼物转化
                        startActivity(new Intent(context, BillGiftConvertActivity.class)
                                .putExtra("orderId", datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc", datas.getJSONObject(position).getString("billTypeDesc")));
                        break;
                    case "MemberRenew":
                        //会员续费
                        startActivity(new Intent(context, BillMemberActivity.class)
                                .putExtra("orderId", datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc", datas.getJSONObject(position).getString("billTypeDesc")));
                        break;
                    case "Recharge":
                        //充值
                        startActivity(new Intent(context, BillRechargeActivity.class)
                                .putExtra("orderId", datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc", datas.getJSONObject(position).getString("billTypeDesc")));
                        break;
                    case "Withdrawal":
                        //提现
                        startActivity(new Intent(context, BillWithdrawalActivity.class)
                                .putExtra("orderId", datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc", datas.getJSONObject(position).getString("billTypeDesc")));
                        break;
                    case "IntegralConvert":
                        //积分转化
                        startActivity(new Intent(context, BillIntegralActivity.class)
                                .putExtra("orderId", datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc", datas.getJSONObject(position).getString("billTypeDesc")));
                        break;
                    case "TrystReleaseOrder":
                        //发布约订单
                        startActivity(new Intent(context, BillSendTrystActivity.class)
                                .putExtra("orderId", datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc", datas.getJSONObject(position).getString("billTypeDesc")));
                        break;
                    case "TrystAcceptOrder":
                        //接受约订单
                        startActivity(new Intent(context, BillAcceptTrystActivity.class)
                                .putExtra("orderId", datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc", datas.getJSONObject(position).getString("billTypeDesc")));
                        break;
                    case "TrystBalance":
                        //约订结算
                        startActivity(new Intent(context, BillTrystSettlementActivity.class)
                                .putExtra("orderId", datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc", datas.getJSONObject(position).getString("billTypeDesc")));
                        break;
                    case "TrystDialog":
                        //私信
                        startActivity(new Intent(context, BillDialogActivity.class)
                                .putExtra("orderId", datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc", datas.getJSONObject(position).getString("billTypeDesc")));
                        break;
                }
            }
        });
    }

    /**
     * 初始化侧滑菜单
     * @return
     */
    public SwipeMenuCreator initSwipeMenu() {
        // Each delete item is 65dp wide, converted to pixels, with a fixed RGB background and a
        // white title.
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
     * 获取账单列表
     */
    private void getBillList() {
        // Keeps the requested page number so responses can be matched. Example: the user scrolls
        // to page 2 (current 2) and then pulls to refresh (current 1); if the page 2 response
        // arrives late, page 2 differs from current 1 and it is ignored.
        final int page = current;
        RequestCenter.getBillList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if (page != current) {
                    return;
                }
                //转为json对象
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                // The number of pages the server reports; onScroll only loads more while current
                // is below it.
                total = object.getJSONObject("data").getInteger("pages");
                // Page 1 replaces the whole array, so a refresh drops rows left over from earlier
                // pages; later pages append to it.
                if (current == 1) {
                    datas = object.getJSONObject("data").getJSONArray("records");
                } else {
                    datas.addAll(object.getJSONObject("data").getJSONArray("records"));
                }
                // An empty result on page 1 shows the empty image in place of the list.
                if (datas.size() > 0) {
                    showSuccessView();
                } else {
                    showNullView();
                }
            }

            @Override
            public void onFailure(Object responseObj) {
                // Drops failures for a page that is no longer current, the same way onSuccess
                // does.
                if (page != current) {
                    return;
                }
                // A failed later page keeps the rows shown and steps current back. A failed first
                // page switches to the error image and also releases isLoad and the shared flag.
                if (current > 1) {
                    current--;
                    isLoad = false;
                    return;
                }
                showErrorView();
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                // An invalid token shows the dialog, stops the loading indicators and resets isLoad.
                if (fg_bill_sr.isRefreshing()) {
                    fg_bill_sr.setRefreshing(false);
                }
                Loader.stopLoading();
                isLoad = false;
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, current+"", "");
    }

    /**
     * 显示请求成功
     */
    private void showSuccessView() {
        //关闭刷新动画
        if (fg_bill_sr.isRefreshing()) {
            fg_bill_sr.setRefreshing(false);
        }
        //刷新列表
        adapter.setDatas(datas);
        //关闭刷新列表
        DataConstants.isRefreshBill = false;
        // Brings the list back into view, hiding the loading layout and any empty or error image
        // shown before.
        fg_bill_load_layout.setVisibility(View.GONE);
        fg_bill_img.setVisibility(View.GONE);
        fg_bill_list.setVisibility(View.VISIBLE);
        //停止加载
        Loader.stopLoading();
        //关闭加载更多
        isLoad = false;
    }

    /**
     * 显示请求错误
     */
    private void showErrorView() {
        //关闭刷新动画
        if (fg_bill_sr.isRefreshing()) {
            fg_bill_sr.setRefreshing(false);
        }
        //关闭刷新列表
        DataConstants.isRefreshBill = false;
        // Like the other two outcome views, it stops the pull spinner and the loader, clears the
        // shared refresh flag and releases isLoad, so the same ending holds whichever outcome
        // arrives.
        fg_bill_load_layout.setVisibility(View.GONE);
        fg_bill_img.setVisibility(View.VISIBLE);
        fg_bill_list.setVisibility(View.GONE);
        fg_bill_img.setImageResource(R.mipmap.sys_error);
        //停止加载
        Loader.stopLoading();
        //关闭加载更多
        isLoad = false;
    }

    /**
     * 显示空内容
     */
    private void showNullView() {
        //关闭刷新动画
        if (fg_bill_sr.isRefreshing()) {
            fg_bill_sr.setRefreshing(false);
        }
        //关闭刷新列表
        DataConstants.isRefreshBill = false;
        // The empty view uses the same image slot as the error view but sets R.mipmap.no_content.
        fg_bill_load_layout.setVisibility(View.GONE);
        fg_bill_img.setVisibility(View.VISIBLE);
        fg_bill_list.setVisibility(View.GONE);
        fg_bill_img.setImageResource(R.mipmap.no_content);
        //停止加载
        Loader.stopLoading();
        //关闭加载更多
        isLoad = false;
    }

    /**
     * 删除账单
     */
    private void removeBill(String billType, String orderId) {
        RequestCenter.removeBill(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // After a delete the list reloads from page 1 rather than removing the row
                // locally, so the rows and the page count stay in step with the server.
                onRefresh();
            }

            @Override
            public void onFailure(Object responseObj) {
                //停止加载
                Loader.stopLoading();
                //网络请求错误
                OkHttpException e = (OkHttpException) responseObj;
                // The failure object is cast to OkHttpException, and its message is shown as a
                // toast.
                ToastUtil.showToast(context, e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                //停止加载
                Loader.stopLoading();
                //显示重新登录对话框
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, billType, orderId);
    }

    @Override
    public void onRefresh() {
        // Setting isLoad blocks load-more while the reload runs, and resetting current makes any
        // later-page response still in flight count as stale.
        isLoad = true;
        current = 1;
        getBillList();
    }

    /**
     * 加载更多
     */
    public void onLoadMore() {
        // The caller has already set isLoad. current goes up before the request so the
        // stale-response check compares against the new page; if that page fails, onFailure steps
        // it back.
        current++;
        getBillList();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //控制刷新的手势
        View firstView = view.getChildAt(firstVisibleItem);
        // Pull-to-refresh is enabled only when the list is scrolled fully to the top (first row at
        // top 0, or no rows); otherwise a downward drag in the middle of the list would start a
        // refresh instead of scrolling.
        if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
            fg_bill_sr.setEnabled(true);
        } else {
            fg_bill_sr.setEnabled(false);
        }
        /**
         * 可见的List项的最后一个索引等于可加载的总数，可以触发加载更多
         */
        //判断是否锁住了，是否自定义加载更多
        if (firstVisibleItem + visibleItemCount == totalItemCount && current < total) {
            if (!isLoad) {
                isLoad = true;
                onLoadMore();
            }
        }
    }

    /**
     * dp转px
     * @param dp
     * @return
     */
    private int dp2px(int dp) {
        // applyDimension scales by the screen density and returns a float, which the cast
        // truncates; for example, 65dp at density 2.0 gives 130 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
}
