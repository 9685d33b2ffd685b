/*
 * Shows a paged list of the current user's finished trysts, fetched with status "finish" and
 * reloaded from page 1 on start, when the fragment is shown again, on pull-to-refresh and after a
 * delete or pin succeeds. getTrystList fills the shared datas array and page counters, and
 * onScroll asks for the next page once the last row is visible, with isLoad holding back a second
 * request until a response clears it. Tapping a row opens a screen chosen by its "st" status and
 * by whether the logged-in user started the tryst. The swipe menu pins or deletes a row, and the
 * evaluate callback may detour through a rules page before opening the evaluation screen.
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
import pub.benxian.app.view.activity.EvaluateActivity;
import pub.benxian.app.view.activity.FirstAgreementActivity;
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

public class TrystEndFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private View mContentView;
    private CustomSwipeRefreshLayout fg_meeting_sr;
    /**
     * True while a list request is pending or the view is still being set up; onScroll pages only
     * when it is false, and every response path of getTrystList resets it, either directly or
     * through a show*View method.
     */
    private boolean isLoad = false;
    /**
     * Rows shown by the adapter, indexed by list position in the click, menu and trystTop
     * handlers; page 1 replaces the array and later pages are appended to it.
     */
    private JSONArray datas;
    /**
     * One-based page to request; onRefresh resets it to 1, onScroll raises it by one, and a failed
     * later page lowers it back so the same page is retried on the next scroll to the end.
     */
    private int page = 1;
    private MeetingAdapter adapter;
    private SwipeMenuListView fg_meeting_item_list;
    private ImageView fg_meeting_item_no_content;
    private RelativeLayout g_meeting_item_load;
    /**
     * Page count from the server's "pages" field; onScroll stops paging once page reaches it, so
     * with pages = 3 nothing is requested after page 3.
     */
    private int totalPage;
    /**
     * Tryst id kept from the adapter's comment callback, because onActivityResult runs later and
     * still needs it to open the evaluation screen.
     */
    private String mMeetingId;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.e("isHidden-->" + hidden);
        // A fragment shown again through hide and show does not pass through onStart, so the list
        // is reloaded here instead.
        if (!hidden) {
            onRefresh();
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_meeting_item, container, false);
        initSwipeMenu();
        initView();
        // Set before any data arrives so onScroll cannot page ahead of the first load; the first
        // getTrystList response clears it.
        isLoad = true;
        return mContentView;
    }

    /**
     * start时刷新数据
     */
    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads from page 1, so rows changed on screens opened from this list show
        // their new state on return.
        onRefresh();
    }



    /**
     * 侧滑菜单的设置
     */
    public SwipeMenuCreator initSwipeMenu() {
        // Builds two menu items in this order, so index 0 is the pin item and index 1 the delete
        // item, matching the indices handled in onMenuItemClick. Each item is 65 dp wide,
        // converted by dp2px, e.g. 130 px on a screen of density 2.0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        context.getApplicationContext());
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
     * 初始化View
     */
    private void initView() {
        fg_meeting_sr = (CustomSwipeRefreshLayout) mContentView.findViewById(R.id.fg_meeting_sr);
        fg_meeting_sr.setColorSchemeResources(R.color.color_ff7171, R.color.color_ff7171);
        fg_meeting_sr.setOnRefreshListener(this);

        fg_meeting_item_list = (SwipeMenuListView) mContentView.findViewById(R.id.fg_meeting_item_list);
        // Scroll events drive both the refresh enable toggle and the paging check in onScroll.
        fg_meeting_item_list.setOnScrollListener(this);
        fg_meeting_item_list.setMenuCreator(initSwipeMenu());

        // Starts empty; getTrystList may replace this array with page 1's records, and the adapter
        // is then handed the new array through setDatas.
        datas = new JSONArray();

        adapter = new MeetingAdapter(context, datas, true);
        adapter.setListener(new MeetingAdapter.OnMeetingClickListener() {
            @Override
            public void comment(String mMeetingId) {
                // Saved on the fragment so the result path in onActivityResult can reach the same
                // tryst.
                TrystEndFragment.this.mMeetingId=mMeetingId;
                //评价之前需要阅读的规则
                if (BenXianPreferences.getFirstComment()) {
                    // While the rules flag is set, the rules page opens for a result and
                    // evaluation continues only after onActivityResult sees its result code;
                    // otherwise evaluation opens at once.
                    startActivityForResult(new Intent(context, FirstAgreementActivity.class)
                                    .putExtra("title", "评价系统规则")
                                    .putExtra("type","3")
                            .putExtra("url", "https://terms.example/%E8%AF%84%E4%BB%B7%E7%B3%BB%E7%BB%9F%E4%BD%BF%E7%94%A8%E8%A7%84%E5%88%99.html"), DataConstants.REQUEST_CODE);
                } else {
                    startActivity(new Intent(mContext, EvaluateActivity.class).putExtra("inviteeId", mMeetingId));
                }

            }
        });
        fg_meeting_item_list.setAdapter(adapter);
        fg_meeting_item_no_content = (ImageView) mContentView.findViewById(R.id.fg_meeting_item_no_content);

        g_meeting_item_load = (RelativeLayout) mContentView.findViewById(R.id.g_meeting_item_load);


        //按约会状态跳转到对应页面
        fg_meeting_item_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Routes by the row's "st" status code: the DS01 pair needs server data first, the
                // other groups open the liaison, clock-in or end screen, and a status not listed
                // here does nothing.
                switch (datas.getJSONObject(position).getString("st")) {
                    case "DS01":
                        // Only the two DS01 variants show the loader, because they first make
                        // network calls. getSingleTrystInfo and getTrystOrderInfo stop it on every
                        // path.
                        Loader.showLoading(context,context.getApplication());
                        // Passing false opens the order screen straight after the single-tryst
                        // request; DS011 below passes true to fetch the order code first.
                        getSingleTrystInfo(datas.getJSONObject(position).getString("id"), false);
                        break;
                    case "DS011":
                        Loader.showLoading(context,context.getApplication());
                        getSingleTrystInfo(datas.getJSONObject(position).getString("id"), true);
                        break;
                    case "DS02":
                    case "DS021":
                    case "DS03":
                        // The row's "trystId" is compared with the logged-in uid to tell the
                        // initiator from the invitee; the two groups below pick their screens with
                        // the same test.
                        if (BenXianPreferences.getUid().equals(datas.getJSONObject(position).getString("trystId"))) {

                            //发起者接头页面
                            startActivity(new Intent(context, LiaisonActivity.class).putExtra("tyrstId", datas.getJSONObject(position).getString("id")));
                        } else {
                            //被邀请者的接头页面
                            startActivity(new Intent(context, InviteeLiaisonActivity.class).putExtra("tyrstId", datas.getJSONObject(position).getString("id")));

                        }
                        break;
                    case "DS04":
                    case "DS05":
                    case "DS06":
                    case "DS07":
                        if (BenXianPreferences.getUid().equals(datas.getJSONObject(position).getString("trystId"))) {

                            //发起者打卡页面
                            startActivity(new Intent(context, TrystClockActivity.class).putExtra("tyrstId", datas.getJSONObject(position).getString("id")));
                        } else {
                            //被邀请者打卡页面
                            startActivity(new Intent(context, InviteeClockActivity.class).putExtra("tyrstId", datas.getJSONObject(position).getString("id")));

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
                        if (BenXianPreferences.getUid().equals(datas.getJSONObject(position).getString("trystId"))) {

                            //发起者结束页面
                            startActivity(new Intent(context, TyrstEndActivity.class).putExtra("tyrstId", datas.getJSONObject(position).getString("id")));
                        } else {
                            //被邀请者结束页面
                            startActivity(new Intent(context, InviteeEndActivity.class).putExtra("tyrstId", datas.getJSONObject(position).getString("id")));

                        }
                        break;
                }
            }
        });
        fg_meeting_item_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index follows the order items were added in initSwipeMenu: 0 pins the row, 1
                // deletes it by its "id".
                switch (index) {
                    case 0:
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

    /**
     * 请求数据
     */
    private void getTrystList() {
        // The page number is captured at send time so the response can be compared with page,
        // which onRefresh or onScroll may change while the request is pending.
        final int requestPage = page;
        RequestCenter.getTrystList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject s = JSONObject.parseObject(responseObj.toString());
                // A later page requested before a refresh reset page belongs to the old list.
                if (requestPage > page) {
                    isLoad = false;
                    return;
                }
                // Updated on every accepted response, so the paging limit in onScroll follows the
                // server's latest count.
                totalPage = s.getJSONObject("data").getInteger("pages");
                // Page 1 replaces the array so a refresh drops old rows; later pages append, e.g.
                // pages 1 and 2 of 10 records each leave 20 rows.
                if (requestPage == 1) {
                    datas = s.getJSONObject("data").getJSONArray("records");
                } else {
                    datas.addAll(s.getJSONObject("data").getJSONArray("records"));
                }
                // Clears the shared refresh flag once a list has been accepted.
                DataConstants.isRefreshAll = false;
                // An empty result shows the no-content image instead of the list.
                if (datas.size() > 0) {
                    showSuccessView();
                } else {
                    showNullView();
                }

            }

            @Override
            public void onFailure(Object reasonObj) {
                // A later page that fails keeps the rows already shown and steps the page back.
                if (page > 1) {
                    page--;
                    isLoad = false;
                    return;
                }
                // An error code of -1 shows the network error image; any other code shows the
                // system error image.
                if (((OkHttpException) reasonObj).getEcode() == -1) {
                    showErrorView(true);
                } else {
                    showErrorView(false);
                }

            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                // No show*View method runs on this path, so the spinner and isLoad are reset here
                // directly.
                if (fg_meeting_sr.isRefreshing()) {
                    fg_meeting_sr.setRefreshing(false);
                }
                isLoad = false;
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, page + "", "finish");
    }

    /**
     * 成功时显示的逻辑
     */
    private void showSuccessView() {
        if (fg_meeting_sr.isRefreshing()) {
            fg_meeting_sr.setRefreshing(false);
        }
        // Also stops the loader shown by a row tap or swipe action, since these views are the end
        // point of a refresh triggered after them.
        Loader.stopLoading();

        fg_meeting_item_list.setVisibility(View.VISIBLE);
        fg_meeting_item_no_content.setVisibility(View.GONE);
        g_meeting_item_load.setVisibility(View.GONE);

        // The adapter gets the current array because page 1 responses replace datas with a new
        // object.
        adapter.setDatas(datas);
        isLoad = false;
    }

    /**
     * 空数据时显示的逻辑
     */
    private void showNullView() {
        if (fg_meeting_sr.isRefreshing()) {
            fg_meeting_sr.setRefreshing(false);
        }
        Loader.stopLoading();

        fg_meeting_item_list.setVisibility(View.GONE);
        g_meeting_item_load.setVisibility(View.GONE);
        fg_meeting_item_no_content.setVisibility(View.VISIBLE);
        fg_meeting_item_no_content.setImageResource(R.mipmap.no_content);

        isLoad = false;
    }

    /**
     * 失败时显示的逻辑
     *
     * @param flag true 网络请求错误
     */
    private void showErrorView(boolean flag) {
        if (fg_meeting_sr.isRefreshing()) {
            fg_meeting_sr.setRefreshing(false);
        }
        Loader.stopLoading();

        fg_meeting_item_list.setVisibility(View.GONE);
        g_meeting_item_load.setVisibility(View.GONE);
        fg_meeting_item_no_content.setVisibility(View.VISIBLE);
        if (flag) {
            fg_meeting_item_no_content.setImageResource(R.mipmap.net_error);
        } else {
            fg_meeting_item_no_content.setImageResource(R.mipmap.sys_error);
        }
        isLoad = false;
    }

    /**
     * 获取请求单个约的信息  看看是否可以跳转
     *
     * @param isConfirm 为true时先获取订单信息再跳转
     */
    private void getSingleTrystInfo(String tid, boolean isConfirm) {
        RequestCenter.getSingleTrystInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject s = JSONObject.parseObject(responseObj.toString());

                // With isConfirm the loader stays visible; getTrystOrderInfo stops it and opens
                // the order screen with this tryst's data plus the fetched "orderCode".
                if (isConfirm) {
                    getTrystOrderInfo(tid, s.getJSONObject("data").toString());
                } else {
                    // Without confirmation the order screen opens now with the tryst data and
                    // isConfirm false.
                    Loader.stopLoading();
                    startActivity(new Intent(context, TrystOneOrderActivity.class)
                            .putExtra("data", s.getJSONObject("data").toString())
                            .putExtra("isConfirm", isConfirm));
                }

            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, exception.getEmsg().toString());

            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(context);
            }
        }, tid);
    }

    /**
     * 获取约会订单信息
     */
    private void getTrystOrderInfo(String id, String jsonData) {
        RequestCenter.getTrystOrderInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject s = JSONObject.parseObject(responseObj.toString());
                Loader.stopLoading();

                // The tryst data comes from the earlier getSingleTrystInfo call; only "orderCode"
                // is read from this response.
                startActivity(new Intent(context, TrystOneOrderActivity.class)
                        .putExtra("data", jsonData)
                        .putExtra("isConfirm", true).putExtra("orderCode", s.getJSONObject("data").getString("orderCode")));
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(context);
            }
        }, id);
    }


    /**
     * 删除约会
     */
    private void delTryst(String id) {
        RequestCenter.delTryst(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // A successful delete reloads from page 1, so the removed row and the page
                // counters are rebuilt from the server.
                onRefresh();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, id);
    }

    /**
     * 置顶
     */
    private void trystTop(int postion) {
        // All four fields are read from the swiped row; which id is sent depends on the user's
        // role in that tryst.
        String id = datas.getJSONObject(postion).getString("id");
        String tid = datas.getJSONObject(postion).getString("tid");
        String trystId = datas.getJSONObject(postion).getString("trystId");
        String inviteeId = datas.getJSONObject(postion).getString("inviteeId");

        // An invitee pins through trystReTop with the row "id", the initiator through trystTop
        // with "tid"; when the uid matches neither, no request is sent.
        if (BenXianPreferences.getUid().equals(inviteeId)) {

            RequestCenter.trystReTop(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    // Reloading from page 1 shows the row in its new place.
                    onRefresh();
                }

                @Override
                public void onFailure(Object reasonObj) {
                    Loader.stopLoading();
                    OkHttpException exception = (OkHttpException) reasonObj;
                    ToastUtil.showToast(context, exception.getEmsg().toString());
                }

                @Override
                public void onTokenInvald(Object reasonObj) {
                    Loader.stopLoading();
                    BenXianDialogs.showTokenInvaldDialog(getActivity());
                }
            }, id);
        } else if (BenXianPreferences.getUid().equals(trystId)) {
            RequestCenter.trystTop(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    onRefresh();
                }

                @Override
                public void onFailure(Object reasonObj) {
                    Loader.stopLoading();
                    OkHttpException exception = (OkHttpException) reasonObj;
                    ToastUtil.showToast(context, exception.getEmsg().toString());
                }

                @Override
                public void onTokenInvald(Object reasonObj) {
                    Loader.stopLoading();
                    BenXianDialogs.showTokenInvaldDialog(getActivity());
                }
            }, tid);
        }
    }

    @Override
    public void onRefresh() {
        // Starting over at page 1 makes the next response replace datas rather than append to it.
        page = 1;
        getTrystList();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pull-to-refresh is enabled only while the first row sits at the very top, so a downward
        // drag further down the list scrolls it instead of reloading.
        View firstView = view.getChildAt(firstVisibleItem);
        if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
            fg_meeting_sr.setEnabled(true);
        } else {
            fg_meeting_sr.setEnabled(false);
        }

        // Loads the next page once the last row is visible: firstVisibleItem 10 plus
        // visibleItemCount 5 equal to totalItemCount 15, with page 1 of 3, requests page 2, and
        // isLoad blocks repeats until the response arrives.
        if (firstVisibleItem + visibleItemCount == totalItemCount && page < totalPage && !isLoad) {
            isLoad = true;
            page++;
            getTrystList();
        }
    }

    /**
     * Converts density-independent pixels to pixels with the current display metrics; the result
     * is truncated to an int.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the rules page opened with DataConstants.REQUEST_CODE and returning result code
        // 1007 continues to the evaluation screen; any other result does nothing.
        if (requestCode == DataConstants.REQUEST_CODE && resultCode == 1007) {
            //此处完成跳转
            startActivity(new Intent(context,EvaluateActivity.class).putExtra("inviteeId",mMeetingId));
        }
    }
}
