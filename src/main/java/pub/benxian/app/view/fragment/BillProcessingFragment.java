/*
 * Shows a paged list of bill records loaded through RequestCenter.getBillList, with
 * pull-to-refresh, load-more on reaching the end of the list, a swipe menu that deletes a record,
 * and a tap that opens a detail screen chosen by the record's billType. getBillList fetches the
 * page in current and either replaces datas (page 1) or appends to it. One of three view-state
 * methods (showSuccessView, showNullView, showErrorView) then hands the rows to the adapter or
 * shows an image, hides the spinners and clears isLoad. The isLoad flag, the billRequest counter
 * and the shared DataConstants.isRefreshBill flag decide when a load may start and whether a late
 * response is still wanted.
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

public class BillProcessingFragment extends BaseFragment implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    private View mContentView;
    private CustomSwipeRefreshLayout fg_bill_sr;
    private RelativeLayout fg_bill_load_layout;
    private ImageView fg_bill_img;
    private SwipeMenuListView fg_bill_list;
    /**
     * Current rows. The page-1 response replaces this array and later pages are appended to it, so
     * the adapter is given it again through setDatas after each successful load.
     */
    private JSONArray datas;
    private BillAdapter adapter;
    /**
     * True while a page request is outstanding. onScroll checks it so that reaching the end of the
     * list starts at most one load-more at a time; the view-state methods and a failed later page
     * reset it.
     */
    private boolean isLoad = false;
    /**
     * total is the page count ("pages") from the last response and current is the page shown or
     * being requested. Load-more only runs while current < total, so with total 3 paging stops
     * after page 3.
     */
    private int total, current = 1;
    /**
     * Incremented for every request. A response whose captured number no longer matches was
     * overtaken by a newer request and is ignored.
     */
    private int billRequest;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_bill, container, false);
        initSwipeMenu();
        initView();
        // isLoad is set before the first page is requested, so scrolling cannot trigger a second
        // load before the first returns.
        isLoad = true;
        getBillList();
        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // DataConstants.isRefreshBill is a static flag. When it is set, the list reloads from page
        // 1 on each start; every view-state method clears it, so the reload happens only once per
        // setting.
        if (DataConstants.isRefreshBill) {
            Loader.showLoading(context, context.getApplication());
            isLoad = true;
            current = 1;
            getBillList();
        }
    }

    private void initView() {
        fg_bill_sr = mContentView.findViewById(R.id.fg_bill_sr);
        fg_bill_sr.setColorSchemeResources(R.color.color_ff7171, R.color.color_ff7171);
        fg_bill_sr.setOnRefreshListener(this);

        fg_bill_load_layout = mContentView.findViewById(R.id.fg_bill_load_layout);
        fg_bill_img = mContentView.findViewById(R.id.fg_bill_img);

        fg_bill_list = mContentView.findViewById(R.id.fg_bill_list);
        fg_bill_list.setOnScrollListener(this);
        // Each row gets the one-item delete menu built by initSwipeMenu.
        fg_bill_list.setMenuCreator(initSwipeMenu());

        fg_bill_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item, the delete action. The loader shown here is
                // stopped either by the view-state method that follows the refresh or by
                // removeBill's failure and token handlers.
                if (index == 0) {
                    Loader.showLoading(context, context.getApplication());
                    removeBill(datas.getJSONObject(position).getString("billType"), datas.getJSONObject(position).getString("orderId"));
                }
                return false;
            }
        });

        datas = new JSONArray();
        adapter = new BillAdapter(datas, getActivity());
        fg_bill_list.setAdapter(adapter);
        fg_bill_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's billType selects the detail activity. Every branch passes the same two
                // extras, orderId and billTypeDesc, and a type not listed here opens nothing.
                switch (datas.getJSONObject(position).getString("billType")) {
                    case "GiftGive":
                        startActivity(new Intent(context, BillGiftDetailsActivity.class)
                                .putExtra("orderId", datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc", datas.getJSONObject(position).getString("billTypeDesc")));
                        break;
                    case "GiftConvert":
                        startActivity(new Intent(context, BillGiftConvertActivity.class)
                                .putExtra("orderId", datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc", datas.getJSONObject(position).getString("billTypeDesc")));
                        break;
                    case "MemberRenew":
                        startActivity(new Intent(context, BillMemberActivity.class)
                                .putExtra("orderId", datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc", datas.getJSONObject(position).getString("billTypeDesc")));
                        break;
                    case "Recharge":
                        startActivity(new Intent(context, BillRechargeActivity.class)
                                .putExtra("orderId", datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc", datas.getJSONObject(position).getString("billTypeDesc")));
                        break;
                    case "Withdrawal":
                        startActivity(new Intent(context, BillWithdrawalActivity.class)
                                .putExtra("orderId", datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc", datas.getJSONObject(position).getString("billTypeDesc")));
                        break;
                    case "IntegralConvert":
                        startActivity(new Intent(context, BillIntegralActivity.class)
                                .putExtra("orderId", datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc", datas.getJSONObject(position).getString("billTypeDesc")));
                        break;
                    case "TrystReleaseOrder":
                        startActivity(new Intent(context, BillSendTrystActivity.class)
                                .putExtra("orderId", datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc", datas.getJSONObject(position).getString("billTypeDesc")));
                        break;
                    case "TrystAcceptOrder":
                        startActivity(new Intent(context, BillAcceptTrystActivity.class)
                                .putExtra("orderId", datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc", datas.getJSONObject(position).getString("billTypeDesc")));
                        break;
                    case "TrystBalance":
                        startActivity(new Intent(context, BillTrystSettlementActivity.class)
                                .putExtra("orderId", datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc", datas.getJSONObject(position).getString("billTypeDesc")));
                        break;
                    case "TrystDialog":
                        startActivity(new Intent(context, BillDialogActivity.class)
                                .putExtra("orderId", datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc", datas.getJSONObject(position).getString("billTypeDesc")));
                        break;
                }
            }
        });
    }

    /**
     * Builds a single red delete item 65dp wide, converted to pixels by dp2px, with a white title
     * of size 16.
     */
    public SwipeMenuCreator initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(context.getApplicationContext());
                item.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                item.setWidth(dp2px(65));
                item.setTitle("删除");
                item.setTitleSize(16);
                item.setTitleColor(Color.WHITE);
                menu.addMenuItem(item);
            }
        };
        return creator;
    }

    private void getBillList() {
        // The incremented counter is captured so the callbacks below can compare it with the
        // latest value. If a pull-to-refresh starts while a load-more is pending, the older
        // response sees request != billRequest and returns without touching datas.
        final int request = ++billRequest;
        RequestCenter.getBillList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if (request != billRequest) {
                    return;
                }
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                total = object.getJSONObject("data").getInteger("pages");
                // Page 1 replaces the array, so a refresh drops rows from earlier pages; later
                // pages are appended. For example, after pages 1 and 2 of 20 rows each, datas
                // holds 40.
                if (current == 1) {
                    datas = object.getJSONObject("data").getJSONArray("records");
                } else {
                    datas.addAll(object.getJSONObject("data").getJSONArray("records"));
                }
                if (datas.size() > 0) {
                    showSuccessView();
                } else {
                    showNullView();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                if (request != billRequest) {
                    return;
                }
                // A failed later page rolls current back so that the next scroll to the end
                // retries the same page. The rows already shown are kept instead of switching to
                // the error image.
                if (current > 1) {
                    current--;
                    isLoad = false;
                    return;
                }
                showErrorView();
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                if (fg_bill_sr.isRefreshing()) {
                    fg_bill_sr.setRefreshing(false);
                }
                Loader.stopLoading();
                isLoad = false;
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, current + "", "0");
    }

    /**
     * Shows the list with the loaded rows; getBillList only calls it when datas is non-empty.
     */
    private void showSuccessView() {
        if (fg_bill_sr.isRefreshing()) {
            fg_bill_sr.setRefreshing(false);
        }
        adapter.setDatas(datas);
        DataConstants.isRefreshBill = false;
        fg_bill_load_layout.setVisibility(View.GONE);
        fg_bill_img.setVisibility(View.GONE);
        fg_bill_list.setVisibility(View.VISIBLE);
        Loader.stopLoading();
        isLoad = false;
    }

    /**
     * Replaces the list with the error image; reached only when a page-1 request fails.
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
     * Replaces the list with the empty-content image when the loaded array has no rows.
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
     * Deletes one record on the server. On success the whole list is reloaded from page 1 through
     * onRefresh rather than the row being removed locally, and the view-state method reached
     * afterwards stops the loader.
     */
    private void removeBill(String billType, String orderId) {
        RequestCenter.removeBill(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                onRefresh();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                // The failure object is cast to OkHttpException, and its message is shown as a
                // toast.
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, billType, orderId);
    }

    @Override
    public void onRefresh() {
        // Resets to page 1. isLoad is set so that scrolling cannot start a load-more while the
        // refresh is pending.
        isLoad = true;
        current = 1;
        getBillList();
    }

    /**
     * Called from onScroll after it has set isLoad. It advances the page and fetches it; a failure
     * in getBillList undoes the increment.
     */
    public void onLoadMore() {
        current++;
        getBillList();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View firstView = view.getChildAt(firstVisibleItem);
        // Pull-to-refresh is enabled only when the first visible item is position 0 and sits at
        // the top edge, so a downward swipe in the middle of the list scrolls instead of
        // refreshing.
        if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
            fg_bill_sr.setEnabled(true);
        } else {
            fg_bill_sr.setEnabled(false);
        }
        // The last item is visible when first plus visible count reaches the total, for example
        // first 12, visible 8, total 20. A page is then requested only if more pages remain and no
        // load is running.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (current < total && !isLoad) {
                isLoad = true;
                onLoadMore();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Converts dp to pixels using the display density. The cast truncates, so 65dp at density 1.5
     * gives 97.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
}
