/*
 * Shows a paged list of nearby people fetched from the server, switching between the list, an
 * empty view and error images. A refresh or filter event resets mPage to 1 and calls
 * getNearByList, and scrolling to the bottom requests the next page while no request is pending
 * and pages remain. The response callback either replaces mDataList (page 1) or appends to it,
 * then one of the show methods sets visibility and notifies the refresh-end listener. mPage,
 * mTotalPage and isLoading are shared between the scroll listener, the event handler and the
 * callbacks.
 */
package pub.benxian.app.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.adapter.NearByPeopleAdapter;
import pub.benxian.app.bean.NearByPeopleBean;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.listener.OnRcvScrollListener;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.view.activity.FriendActivity;
import pub.benxian.core.base.BaseFragment;
import pub.benxian.core.event.Event;
import pub.benxian.core.event.EventCodes;
import pub.benxian.core.event.ScreenEvent;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.http.request.RequestParams;
import pub.benxian.core.listener.OnNearRefreshEndListener;
import pub.benxian.core.util.log.LogUtils;
import pub.benxian.core.util.storage.BenXianPreferences;

public class NearByPeopleFragment extends BaseFragment {

    private View mContentView;
    private RecyclerView mRecyclerView;
    /**
     * One-based page number sent with the next request; it is reset to 1 by events and stepped
     * back when a later page fails.
     */
    private int mPage = 1;
    /**
     * True while a list request is in flight, so onBottom does not ask for another page yet.
     */
    private boolean isLoading;
    /**
     * Stays 0 until a response supplies "pages", so onBottom cannot request more before the first
     * successful load.
     */
    private int mTotalPage = 0;
    /**
     * Sent as a string with each request and replaced by the filter screen's progress value.
     */
    private int mGeoRadius = 60;
    /**
     * Page 1 replaces this reference with a freshly parsed list and later pages append to it, so
     * the adapter must be handed it again through setNewData.
     */
    private List<NearByPeopleBean> mDataList = new ArrayList<>();
    private NearByPeopleAdapter mAdapter;

    private RelativeLayout mEmptyLayout;
    private ImageView mEmptyView;

    private String mGender;
    private String mLat;
    private String mLng;
    /**
     * Called whenever a load ends: on success, empty or error views, a failed later page, or an
     * invalid token.
     */
    private OnNearRefreshEndListener onNearRefreshEndListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_nearby_people, container, false);
        initView();
        return mContentView;
    }

    private void initView() {
        mRecyclerView = (RecyclerView) mContentView.findViewById(R.id.recyclerview);
        // Must run before setListener, which uses the adapter created here.
        initRecylerView();
        mEmptyLayout = (RelativeLayout) mContentView.findViewById(R.id.fg_home_item_null_layout);
        mEmptyView = (ImageView) mContentView.findViewById(R.id.fg_home_item_null_image);
        setListener();

    }

    private void setListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.ll_nearby_person:
                        // The position indexes the adapter's data, which is the list last passed
                        // to setNewData.
                        NearByPeopleBean bean = mAdapter.getData().get(position);
                        mContext.startActivity(new Intent(mContext, FriendActivity.class).putExtra("uid", bean.getUid()));
                        break;
                }
            }
        });
    }

    private void initRecylerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new NearByPeopleAdapter(R.layout.item_nearby_people_layout, mDataList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mRecyclerView.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // For example, with mPage 2 and mTotalPage 3 this requests page 3; at mPage 3
                // nothing happens.
                if (!isLoading && mPage < mTotalPage) {
                    mPage++;
                    getNearByList();
                }
            }

        });
    }


    private void getNearByList() {
        RequestParams params = new RequestParams();
        params.put("latitude", BenXianPreferences.getLatitude());
        params.put("longitude", BenXianPreferences.getLongitude());
        params.put("page", mPage + "");
        params.put("gender", mGender);
        params.put("geoRadius", mGeoRadius + "");
        // Captured so the callbacks know which page they answer even if mPage has since been reset
        // by an event.
        final int requestPage = mPage;
        isLoading = true;
        RequestCenter.getNearList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // For example, if page 3 was requested and a refresh then set mPage back to 1, the
                // late page 3 response has requestPage 3 > 1 and is dropped.
                if (requestPage > mPage) {
                    return;
                }
                isLoading = false;
                LogUtils.e("onSuccess--->" + responseObj.toString());
                JSONObject jsb = JSONObject.parseObject(responseObj.toString());
                String data = jsb.getString("data");
                // An empty "data" shows the empty view only on page 1; on a later page the else
                // branch still parses it, which relies on "data" being present for a later page.
                if (TextUtils.isEmpty(data) && requestPage == 1) {
                    showNullView();
                } else {
                    JSONObject dataObj = JSONObject.parseObject(data);
                    String records = dataObj.getString("records");
                    // Read again on every successful page, so the last response decides how far
                    // scrolling can go.
                    mTotalPage = dataObj.getInteger("pages");
                    if (requestPage == 1) {
                        // 第一页数据
                        mDataList = JSONObject.parseArray(records, NearByPeopleBean.class);
                    } else {
                        List<NearByPeopleBean> pageList = JSONObject.parseArray(records, NearByPeopleBean.class);
                        mDataList.addAll(pageList);
                    }
                    // On a later page the list already holds earlier pages, so this normally
                    // reaches showSuccessView even if the new page is empty.
                    if (mDataList.size() > 0) {
                        showSuccessView();
                    } else {
                        showNullView();
                    }
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                isLoading = false;
                OkHttpException exception = (OkHttpException) reasonObj;
                // A failed later page keeps the current list on screen and rolls mPage back only
                // if no reset happened meanwhile. For example, a page 3 failure with mPage 3
                // leaves mPage at 2, so the next onBottom asks for page 3 again.
                if (requestPage > 1) {
                    if (requestPage == mPage) {
                        mPage--;
                    }
                    if (onNearRefreshEndListener != null) {
                        onNearRefreshEndListener.onNearEnd();
                    }
                    return;
                }
                // Only page 1 failures reach here. An error code of -1 selects the net_error image
                // (flag 2) and any other code selects sys_error (flag 1).
                if (exception.getEcode() == -1) {
                    showErrorView(2);
                } else {
                    showErrorView(1);
                }
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                isLoading = false;
                if (onNearRefreshEndListener != null) {
                    onNearRefreshEndListener.onNearEnd();
                }
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, params);

    }

    private void showSuccessView() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mContentView.findViewById(R.id.fg_home_item_load).setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
        // Hands the adapter the current list reference, which page 1 may have just replaced.
        mAdapter.setNewData(mDataList);
        if (onNearRefreshEndListener != null) {
            onNearRefreshEndListener.onNearEnd();
        }
    }

    /**
     * Flag 0 shows no_location, 1 shows sys_error, and any other value shows net_error. The list
     * is hidden in every case.
     */
    private void showErrorView(int flag) {
        mRecyclerView.setVisibility(View.GONE);
        mContentView.findViewById(R.id.fg_home_item_load).setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        if (flag == 0) {
            mEmptyView.setImageResource(R.mipmap.no_location);
        } else if (flag == 1) {
            mEmptyView.setImageResource(R.mipmap.sys_error);
        } else {
            mEmptyView.setImageResource(R.mipmap.net_error);
        }
        if (onNearRefreshEndListener != null) {
            onNearRefreshEndListener.onNearEnd();
        }
    }


    private void showNullView() {
        mRecyclerView.setVisibility(View.GONE);
        mContentView.findViewById(R.id.fg_home_item_load).setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        ((ImageView) mContentView.findViewById(R.id.fg_home_item_null_image)).setImageResource(R.mipmap.no_search_data);
        if (onNearRefreshEndListener != null) {
            onNearRefreshEndListener.onNearEnd();
        }
    }

    public void setOnNearRefreshEndListener(OnNearRefreshEndListener onNearRefreshEndListener) {
        this.onNearRefreshEndListener = onNearRefreshEndListener;
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        if (event.getCode() == EventCodes.NEARBY_REFRESH) {
            // Starting again at page 1 makes the next success replace the list instead of
            // appending to it.
            mPage = 1;
            getNearByList();
        } else if (event.getCode() == EventCodes.UPDATE_SCREEN) {
            ScreenEvent data = (ScreenEvent) event.getData();
            mGender = data.getGender();
            mGeoRadius = data.getProgress();
            // A new gender or radius filter restarts paging from page 1.
            mPage = 1;
            getNearByList();
        } else if (event.getCode() == 14) {
            showErrorView(0);
        }
    }
}
