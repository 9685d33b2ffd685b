/*
 * Shows a vertical, pull-to-refresh list of records fetched through RequestCenter.getFollow with
 * concernType "idol", loaded one page at a time. Pull-to-refresh and a tap on the empty-state text
 * both reset current to 1 and reload. Reaching the bottom loads the next page until current
 * reaches total, the page count from the server. Success, failure and token error all end in
 * showSuccessView, which gives datas to the adapter, switches between the list and the empty text,
 * and stops the refresh spinner.
 */
package pub.benxian.app.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.app.adapter.FollowAdapter;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.listener.OnRcvScrollListener;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.view.activity.FriendActivity;
import pub.benxian.core.base.BaseFragment;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

/**
 * 偶像
 */

public class IdolFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        FollowAdapter.OnFollowAdapterListener {
    private static final String TAG = "IdolFragment";
    private View mContentView;
    private SwipeRefreshLayout follow_item_sr;
    private RecyclerView follow_item_rv;
    private RelativeLayout follow_item_load_layout;
    private TextView follow_item_no_data;

    /**
     * current is the 1-based page sent with the next request; total is the last page count
     * received, 0 at first, so no paging happens before the first response.
     */
    private int current = 1;
    private int total;
    private FollowAdapter adapter;
    private JSONArray datas;
    /**
     * Sent with every request to choose which follow list the server returns.
     */
    private String concernType = "idol";


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.follow_item_layout, container, false);
        initView();
        // The first load runs after initView, because showSuccessView uses the views found there.
        getIdol();
        return mContentView;
    }

    private void initView() {
        follow_item_sr = mContentView.findViewById(R.id.follow_item_sr);
        follow_item_sr.setOnRefreshListener(this);
        follow_item_sr.setColorSchemeResources(R.color.color_ff7171, R.color.color_ff7171);
        follow_item_rv = mContentView.findViewById(R.id.follow_item_rv);
        follow_item_rv.setLayoutManager(new LinearLayoutManager(mContext));
        follow_item_rv.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // With current 1 and total 3, bottom events load page 2 and then page 3, and after
                // that nothing more.
                if (current < total) {
                    current++;
                    getIdol();
                }
            }
        });
        follow_item_load_layout = mContentView.findViewById(R.id.follow_item_load_layout);
        follow_item_no_data = mContentView.findViewById(R.id.follow_item_no_data);
        follow_item_no_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty text hides the list container and shows the loading layout
                // before reloading page 1; showSuccessView turns this back.
                follow_item_sr.setVisibility(View.GONE);
                follow_item_load_layout.setVisibility(View.VISIBLE);
                onRefresh();
            }
        });
        datas = new JSONArray();
        adapter = new FollowAdapter(datas, getActivity());
        adapter.setOnFollowAdapterListener(this);
        follow_item_rv.setAdapter(adapter);
    }

    @Override
    public void clickFollowAdapterItem(final int position) {
        startActivity(new Intent(context, FriendActivity.class).putExtra("uid", datas
                .getJSONObject(position).getString("uid")));
    }

    private void getIdol() {
        RequestCenter.getFollow(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                // total is updated from data.pages on every success, before records are checked.
                total = object.getJSONObject("data").getInteger("pages");
                if (!StringUtils.isEmpty(object.getJSONObject("data").getString("records"))) {
                    if (current == 1) {
                        // Page 1 replaces the reference, and showSuccessView then passes the new
                        // array to the adapter.
                        datas = object.getJSONObject("data").getJSONArray("records");
                    } else {
                        datas.addAll(object.getJSONObject("data").getJSONArray("records"));
                    }
                } else if (current == 1) {
                    // Empty records clear the list only when page 1 is loaded; later pages keep
                    // the rows that had already loaded.
                    datas = new JSONArray();
                }
                showSuccessView();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                // On failure of page 1 the list is cleared and total is set to 1, which stops further
                // paging until a refresh. A later page keeps loaded rows and steps current back.
                if (current > 1) {
                    // For example, if page 3 fails, current goes back to 2, so the next bottom
                    // event asks for page 3 again.
                    current--;
                } else {
                    datas = new JSONArray();
                    total = 1;
                }
                showSuccessView();
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                // Token failure stops the refresh spinner by calling showSuccessView.
                showSuccessView();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }

        }, concernType, current);
    }

    /**
     * Called after every response. An empty datas shows the no-data text in place of the list; in
     * every case the container is made visible and the loading layout hidden.
     */
    private void showSuccessView() {
        adapter.setDatas(datas);
        if (datas.size() > 0) {
            follow_item_rv.setVisibility(View.VISIBLE);
            follow_item_no_data.setVisibility(View.GONE);
        } else {
            follow_item_rv.setVisibility(View.GONE);
            follow_item_no_data.setVisibility(View.VISIBLE);
        }
        follow_item_sr.setVisibility(View.VISIBLE);
        follow_item_load_layout.setVisibility(View.GONE);
        // The spinner is stopped only if it is running, so loads started by scrolling or by the
        // empty-text tap leave it alone.
        if (follow_item_sr.isRefreshing()) {
            follow_item_sr.setRefreshing(false);
        }
    }


    @Override
    public void onRefresh() {
        // Only current is reset here; total keeps its old value until the page-1 response replaces
        // it.
        current = 1;
        getIdol();
    }
}
