/*
 * Shows the user's bills as a paged list fetched through RequestCenter.getBillList, with
 * pull-to-refresh, loading of further pages when the list is scrolled to its end, swipe-to-delete
 * and tap-to-open detail screens. The fields current, total, isLoad and datas are shared by every
 * request callback and scroll handler: current is the page last requested, total is the page count
 * the server reported, and isLoad stops a second page load from starting while one is pending.
 * Page 1 replaces the list and later pages are appended. Each of the three show*View methods ends
 * a load by hiding spinners, clearing isLoad and clearing the global DataConstants.isRefreshBill
 * flag; onStart checks that flag to reload the list.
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

public class BillCompleteFragment extends BaseFragment implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    private View                                        mContentView;
    private CustomSwipeRefreshLayout fg_bill_sr;
    private ImageView                                   fg_bill_img;
    private RelativeLayout                              fg_bill_load_layout;
    private SwipeMenuListView                           fg_bill_list;

    /**
     * Backing array for the list. It is replaced on each page-1 load, so the click handlers read
     * this field each time rather than keeping their own reference.
     */
    private JSONArray                                   datas;
    private BillAdapter                                 adapter;
    /**
     * True while a list request is pending. onScroll checks it so that reaching the end of the
     * list does not start a second load on top of a pending one.
     */
    private boolean                                     isLoad    = false;

    /**
     * One-based number of the page last requested. It moves forward before a load-more request and
     * is rolled back if that request fails.
     */
    private int                                         current   = 1;
    /**
     * Page count from the last successful response. It stays 0 until the first success, so current
     * < total cannot hold and load-more stays off.
     */
    private int                                         total;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_bill, container, false);
        initSwipeMenu();
        initView();
        // Marked as loading before the first request so that onScroll cannot start a load-more
        // while page 1 is still pending.
        isLoad = true;
        getBillList();
        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Another screen can set this global flag to force a reload from page 1 when the fragment
        // becomes visible again; whichever show*View method ends that load clears the flag.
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
        fg_bill_list.setMenuCreator(initSwipeMenu());
        fg_bill_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The menu built by initSwipeMenu has a single item, so index 0 is the delete
                // action. The loader shown here is stopped by removeBill's failure path or by the
                // list reload that follows a successful delete.
                switch (index) {
                    case 0:
                        Loader.showLoading(context, context.getApplication());
                        removeBill(datas.getJSONObject(position).getString("billType"),datas.getJSONObject(position).getString("orderId"));
                        break;
                }
                // With this swipe-menu library, returning false lets the menu close after the
                // click.
                return false;
            }
        });
        datas = new JSONArray();
        adapter = new BillAdapter(datas, getActivity());
        fg_bill_list.setAdapter(adapter);
        fg_bill_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The billType string selects the detail screen, and each screen receives the
                // row's orderId and billTypeDesc as extras. A type not listed here matches no
                // case, so the tap does nothing.
                switch (datas.getJSONObject(position).getString("billType")) {
                    case "GiftGive":
                        startActivity(new Intent(context, BillGiftDetailsActivity.class)
                                .putExtra("orderId",datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc",datas.getJSONObject(position).getString("billTypeDesc"))
                        );
                        break;
                    case "GiftConvert":
                        startActivity(new Intent(context, BillGiftConvertActivity.class)
                                .putExtra("orderId",datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc",datas.getJSONObject(position).getString("billTypeDesc"))
                        );
                        break;
                    case "MemberRenew":
                        startActivity(new Intent(context, BillMemberActivity.class)
                                .putExtra("orderId",datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc",datas.getJSONObject(position).getString("billTypeDesc"))
                        );
                        break;
                    case "Recharge":
                        startActivity(new Intent(context, BillRechargeActivity.class)
                                .putExtra("orderId",datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc",datas.getJSONObject(position).getString("billTypeDesc"))
                        );
                        break;
                    case "Withdrawal":
                        startActivity(new Intent(context, BillWithdrawalActivity.class)
                                .putExtra("orderId",datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc",datas.getJSONObject(position).getString("billTypeDesc"))
                        );
                        break;
                    case "IntegralConvert":
                        startActivity(new Intent(context, BillIntegralActivity.class)
                                .putExtra("orderId",datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc",datas.getJSONObject(position).getString("billTypeDesc"))
                        );
                        break;
                    case "TrystReleaseOrder":
                        startActivity(new Intent(context, BillSendTrystActivity.class)
                                .putExtra("orderId",datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc",datas.getJSONObject(position).getString("billTypeDesc"))
                        );
                        break;
                    case "TrystAcceptOrder":
                        startActivity(new Intent(context, BillAcceptTrystActivity.class)
                                .putExtra("orderId",datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc",datas.getJSONObject(position).getString("billTypeDesc"))
                        );
                        break;
                    case "TrystBalance":
                        startActivity(new Intent(context, BillTrystSettlementActivity.class)
                                .putExtra("orderId",datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc",datas.getJSONObject(position).getString("billTypeDesc"))
                        );
                        break;
                    case "TrystDialog":
                        startActivity(new Intent(context, BillDialogActivity.class)
                                .putExtra("orderId",datas.getJSONObject(position).getString("orderId"))
                                .putExtra("billTypeDesc",datas.getJSONObject(position).getString("billTypeDesc"))
                        );
                        break;
                }
            }
        });
    }

    /**
     * Builds the swipe menu for each row: one item 65 dp wide with a red background and white
     * title text, which the click listener treats as delete.
     */
    public SwipeMenuCreator initSwipeMenu() {
        return new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(context.getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                openItem.setWidth(dp2px(65));
                openItem.setTitle("删除");
                openItem.setTitleSize(16);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };
    }

    private void getBillList() {
        // Keeps the page this request was made for, so that each callback can tell whether the
        // user has since refreshed or moved to another page.
        final int page = current;
        RequestCenter.getBillList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object data) {
                // Drops a response that no longer matches the current page. For example, page 2 is
                // pending when the user pulls to refresh and current is reset to 1; the page-2
                // result arrives with page 2 != 1 and is ignored. The page-1 request then clears
                // isLoad.
                if (page != current) {
                    return;
                }
                final JSONObject object = JSONObject.parseObject(data.toString());
                // Number of pages the server reports. onScroll compares it with current to decide
                // whether another page exists.
                total = object.getJSONObject("data").getInteger("pages");
                // Page 1 replaces the whole array, which drops rows from before a refresh or
                // delete. Later pages are added to the end of the rows already shown.
                if (current == 1) {
                    datas = object.getJSONObject("data").getJSONArray("records");
                } else {
                    datas.addAll(object.getJSONObject("data").getJSONArray("records"));
                }
                // The placeholder appears only when the combined list is empty, so an empty later
                // page keeps the rows already loaded on screen.
                if (datas.size()>0){
                    showSuccessView();
                } else {
                    showNullView();
                }
            }

            @Override
            public void onFailure(Object data) {
                if (page != current) {
                    return;
                }
                // If a later page fails, the page number steps back so the next scroll to the end
                // requests the same page again, and the rows already shown stay. For example, page
                // 3 fails, current goes back to 2, and the next load-more asks for 3 again. Only a
                // page-1 failure shows the error image.
                if (current > 1) {
                    current--;
                    isLoad = false;
                    return;
                }
                showErrorView();
            }

            @Override
            public void onTokenInvald(Object data) {
                // Unlike the other callbacks, this one runs whatever the page. It ends every
                // loading indicator and clears isLoad before showing the token dialog.
                if (fg_bill_sr.isRefreshing()) {
                    fg_bill_sr.setRefreshing(false);
                }
                Loader.stopLoading();
                isLoad = false;
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, current+"", "1");
    }

    /**
     * Pushes the current array to the adapter, because a page-1 load created a new array the
     * adapter does not yet hold. It then shows the list in place of the placeholder image and ends
     * the load state.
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
     * Shown only when page 1 fails. It hides the list and shows the error image in the placeholder
     * view.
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
     * Same layout as the error view, with the no-content image, used when no rows were returned.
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

    private void removeBill(String billType,String orderId) {
        RequestCenter.removeBill(new DisposeDataListener() {

            @Override
            public void onSuccess(Object data) {
                // After a delete succeeds, the list is reloaded from page 1 instead of the row
                // being removed locally. That reload stops the loader when it finishes.
                onRefresh();
            }

            @Override
            public void onFailure(Object data) {
                Loader.stopLoading();
                // A failure from this request is expected to carry an OkHttpException, whose
                // message is shown as a toast.
                OkHttpException exception = (OkHttpException) data;
                ToastUtil.showToast(context, exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object data) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }

        }, billType, orderId);
    }

    /**
     * Called by the swipe layout and after a delete. It starts again from page 1 and marks the
     * list as loading so scrolling cannot trigger load-more at the same time.
     */
    @Override
    public void onRefresh() {
        isLoad = true;
        current = 1;
        getBillList();
    }

    /**
     * Requests the next page. The caller has already set isLoad and checked that current is below
     * total.
     */
    public void onLoadMore() {
        current = current + 1;
        getBillList();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // While firstVisibleItem is 0 this child index is the top row, so its top is 0 only when
        // the list is scrolled fully up.
        View firstChild = view.getChildAt(firstVisibleItem);
        // Pull-to-refresh is enabled only when the list is at its very top, so a downward drag in
        // the middle of the list scrolls it instead of starting a refresh.
        if (firstVisibleItem == 0 && (firstChild == null || firstChild.getTop() == 0)) {
            fg_bill_sr.setEnabled(true);
        } else {
            fg_bill_sr.setEnabled(false);
        }
        // True when the last row is on screen. For example, with total 3, current 1 and no load
        // pending, this requests page 2.
        if (firstVisibleItem + visibleItemCount == totalItemCount){
            if (current<total && !isLoad) {
                isLoad = true;
                onLoadMore();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Turns dp into pixels with the display density and truncates the result. For example, 65 dp
     * at density 2.0 gives 130 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
