/*
 * Shows a paged list of recommended people, fetched through getFollow with the "recommend" type
 * and a one-based page number. onCreateView requests page 1. The RecyclerView's bottom callback
 * asks for later pages, and pull-to-refresh or a tap on the no-data text starts again at page 1.
 * Every outcome of getRecommend (success, failure or invalid token) ends in showSuccessView, which
 * hands datas to the adapter and shows either the list or the no-data text. Tapping a row opens
 * FriendActivity for that person's uid.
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

public class RecommendFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, FollowAdapter.OnFollowAdapterListener {

    private static final String TAG = "RecommendFragment";

    private View mContentView;

    private SwipeRefreshLayout follow_item_sr;
    private RecyclerView follow_item_rv;
    private TextView follow_item_no_data;
    private RelativeLayout follow_item_load_layout;

    private FollowAdapter adapter;

    private JSONArray datas;
    /**
     * One-based page sent with each request; onRefresh resets it to 1 and the bottom callback
     * raises it.
     */
    private int current = 1;
    /**
     * Page count from the last response's "pages" value; once current reaches it, no further page
     * is requested.
     */
    private int total;
    /**
     * Set by getRecommend before it sends and cleared in each of its three callbacks.
     */
    private boolean loading;
    /**
     * Passed unchanged as the type argument of every getFollow call.
     */
    private String concernType = "recommend";

    public RecommendFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.follow_item_layout, container, false);
        initView();
        getRecommend();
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
                // Bottom events are ignored while a request is still in flight.
                if (!loading && current < total) {
                    current++;
                    getRecommend();
                }
            }
        });
        follow_item_load_layout = mContentView.findViewById(R.id.follow_item_load_layout);
        follow_item_no_data = mContentView.findViewById(R.id.follow_item_no_data);
        follow_item_no_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the refresh area for the loading layout while page 1 reloads;
                // showSuccessView swaps them back when the reply arrives.
                follow_item_sr.setVisibility(View.GONE);
                follow_item_load_layout.setVisibility(View.VISIBLE);
                onRefresh();
            }
        });
        // The adapter starts on an empty array, and showSuccessView hands it the current datas
        // after each reply.
        datas = new JSONArray();
        adapter = new FollowAdapter(datas, getActivity());
        adapter.setOnFollowAdapterListener(this);
        follow_item_rv.setAdapter(adapter);
    }

    @Override
    public void clickFollowAdapterItem(int position) {
        // The position indexes datas, the array last handed to the adapter, so the opened profile
        // matches the tapped row.
        startActivity(new Intent(context, FriendActivity.class).putExtra("uid", datas.getJSONObject(position).getString("uid")));
    }

    /**
     * 获取推荐的人员
     */
    private void getRecommend() {
        // Set before the request so that onBottom cannot start a second page load while this one
        // runs.
        loading = true;
        RequestCenter.getFollow(new DisposeDataListener() {
            @Override
            public void onSuccess(Object response) {
                loading = false;
                JSONObject object = JSONObject.parseObject(response.toString());
                // With 3 pages and current at 2, a non-empty records array is appended after the
                // page-1 rows, and one more bottom event can still fetch page 3.
                total = object.getJSONObject("data").getInteger("pages");
                // An empty or absent records value clears the list only on page 1; a later page
                // keeps the rows already loaded.
                if (!StringUtils.isEmpty(object.getJSONObject("data").getString("records"))) {
                    if (current == 1) {
                        datas = object.getJSONObject("data").getJSONArray("records");
                    } else {
                        datas.addAll(object.getJSONObject("data").getJSONArray("records"));
                    }
                } else if (current == 1) {
                    datas = new JSONArray();
                }
                showSuccessView();
            }

            @Override
            public void onFailure(Object reason) {
                loading = false;
                OkHttpException e = (OkHttpException) reason;
                ToastUtil.showToast(context, e.getEmsg().toString());
                // On failure of page 1, total becomes 1 so that onBottom stops paging, and the list
                // is emptied to show the no-data text, which also acts as the retry button. A later
                // page keeps the loaded rows and steps current back.
                if (current > 1) {
                    current--;
                } else {
                    datas = new JSONArray();
                    total = 1;
                }
                showSuccessView();
            }

            @Override
            public void onTokenInvald(Object reason) {
                loading = false;
                // Still refreshes the views so the spinner and the loading layout are dismissed;
                // datas, current and total stay as they were.
                showSuccessView();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, concernType, current);
    }

    private void showSuccessView() {
        adapter.setDatas(datas);
        // The list and the no-data text never show together; which one appears depends only on
        // whether datas has rows.
        if (datas.size() > 0) {
            follow_item_rv.setVisibility(View.VISIBLE);
            follow_item_no_data.setVisibility(View.GONE);
        } else {
            follow_item_rv.setVisibility(View.GONE);
            follow_item_no_data.setVisibility(View.VISIBLE);
        }
        // Always made visible here, because the no-data tap handler hides it before reloading.
        follow_item_sr.setVisibility(View.VISIBLE);
        follow_item_load_layout.setVisibility(View.GONE);
        if (follow_item_sr.isRefreshing()) {
            follow_item_sr.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // Starting again at page 1 makes the next success replace datas instead of appending to
        // it.
        current = 1;
        getRecommend();
    }

}
