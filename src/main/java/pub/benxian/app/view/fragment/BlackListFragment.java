/*
 * Lists blacklisted users page by page from RequestCenter.getBlackList. The list reloads page 1 on
 * every resume and on pull-to-refresh, and fetches the next page when the scroll listener reports
 * the bottom. Every outcome, including failure and an invalid token, ends in showSuccessView,
 * which hands datas to the adapter and chooses between the list and a no-data text. Adapter
 * callbacks either open a user's profile or send a blacklist request for that user, after which
 * the list reloads from page 1.
 */
package pub.benxian.app.view.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import pub.benxian.app.adapter.BlackListAdapter;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.listener.OnRcvScrollListener;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.view.activity.FriendActivity;
import pub.benxian.core.base.BaseFragment;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

public class BlackListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BlackListAdapter.OnFollowAdapterListener {
    private View mContentView;
    private SwipeRefreshLayout follow_item_sr;
    private RecyclerView follow_item_rv;
    private RelativeLayout follow_item_load_layout;
    private TextView follow_item_no_data;
    private BlackListAdapter adapter;
    private JSONArray datas;
    /**
     * total is the page count from the last response and current is the page requested; onBottom
     * only fetches another page while current < total.
     */
    private int total, current = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_black_list, container, false);
        initView();
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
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
                // Paging stops once current reaches total; with total 2, for example, only one
                // extra page is fetched.
                if (current < total) {
                    current++;
                    getBlackList();
                }
            }
        });
        follow_item_load_layout = mContentView.findViewById(R.id.follow_item_load_layout);
        follow_item_no_data = mContentView.findViewById(R.id.follow_item_no_data);
        follow_item_no_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                follow_item_sr.setVisibility(View.GONE);
                follow_item_load_layout.setVisibility(View.VISIBLE);
                onRefresh();
            }
        });
        datas = new JSONArray();
        adapter = new BlackListAdapter(datas, getActivity());
        adapter.setOnFollowAdapterListener(this);
        follow_item_rv.setAdapter(adapter);
    }

    private void getBlackList() {
        RequestCenter.getBlackList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                total = object.getJSONObject("data").getInteger("pages");
                // The records field is checked as a string first. If it is missing or empty on page
                // 1, the list becomes an empty array, which leads to the empty-state view.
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
            public void onFailure(Object reasonObj) {
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(mContext, exception.getEmsg().toString());
                // On failure, the error message is shown as a toast. A failed later page keeps the
                // list and steps current back; on page 1 the list is reset to empty and total set
                // to 1, which stops onBottom from paging until a successful response arrives.
                if (current > 1) {
                    current--;
                } else {
                    datas = new JSONArray();
                    total = 1;
                }
                showSuccessView();
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                // Even with an invalid token the view is reset, so the loading layout and the
                // refresh spinner do not stay visible behind the dialog.
                showSuccessView();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, current);
    }

    /**
     * Called after every response. It hides the loading layout, stops the refresh spinner, and
     * shows the list or the no-data text depending on whether datas has rows.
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
        if (follow_item_sr.isRefreshing()) {
            follow_item_sr.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // Resetting current to 1 makes the next successful response replace datas rather than
        // append to it.
        current = 1;
        getBlackList();
    }

    @Override
    public void clickFollowAdapterItem(int position) {
        // Opens the profile screen for the tapped row, passing its uid.
        startActivity(new Intent(mContext, FriendActivity.class).putExtra("uid", datas.getJSONObject(position).getString("uid")));
    }

    @Override
    public void removeBlack(int position) {
        RequestCenter.addBlackList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ToastUtil.showToast(mContext, "操作成功");
                onRefresh();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(mContext, exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, datas.getJSONObject(position).getString("uid"), 0);
    }
}
