/*
 * Shows a paged, pull-to-refresh list of the user's fans and opens a friend's page when an item is
 * tapped. onCreateView inflates the layout, wires the views in initView and then requests page 1.
 * Scrolling to the bottom requests the next page while pages remain, and a swipe or a tap on the
 * empty-state text starts again from page 1. Each response either replaces the shared datas array
 * (page 1) or appends to it, then showSuccessView hands it to the adapter and switches between the
 * list, the empty text and the loading layout.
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

public class FansFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, FollowAdapter.OnFollowAdapterListener {
    private View mContentView;
    private static final String TAG = "FansFragment";
    private RecyclerView follow_item_rv;
    private RelativeLayout follow_item_load_layout;
    private TextView follow_item_no_data;
    private SwipeRefreshLayout follow_item_sr;
    /**
     * current is the 1-based page number sent with each request; total holds the page count the
     * server last reported.
     */
    private int current = 1;
    private JSONArray datas;
    private int total;
    /**
     * Passed to RequestCenter.getFollow together with current on every request.
     */
    private String concernType = "fans";
    private FollowAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        mContentView = inflater.inflate(R.layout.follow_item_layout, container, false);
        initView();
        // The first request starts only after initView, because its callbacks use the adapter and
        // the views created there.
        getFans();
        return mContentView;
    }

    private void initView() {
        follow_item_sr = (SwipeRefreshLayout) mContentView.findViewById(R.id.follow_item_sr);
        follow_item_sr.setOnRefreshListener(this);
        follow_item_sr.setColorSchemeResources(R.color.color_ff7171,R.color.color_ff7171);
        follow_item_rv = (RecyclerView) mContentView.findViewById(R.id.follow_item_rv);
        follow_item_rv.setLayoutManager(new LinearLayoutManager(mContext));
        follow_item_rv.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // With total 3, bottom scrolls load pages 2 and 3; at current 3 nothing more is
                // requested.
                if (current < total) {
                    current++;
                    getFans();
                }
            }
        });
        follow_item_load_layout = (RelativeLayout) mContentView.findViewById(R.id.follow_item_load_layout);
        follow_item_no_data = (TextView) mContentView.findViewById(R.id.follow_item_no_data);
        follow_item_no_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the list and shows the loading layout until showSuccessView reverses it
                // once the page-1 response arrives.
                follow_item_sr.setVisibility(View.GONE);
                follow_item_load_layout.setVisibility(View.VISIBLE);
                onRefresh();
            }
        });
        // Starts empty so showSuccessView and item clicks work before the first response arrives.
        datas = new JSONArray();
        adapter = new FollowAdapter(datas, getActivity());
        adapter.setOnFollowAdapterListener(this);
        follow_item_rv.setAdapter(adapter);
    }

    @Override
    public void clickFollowAdapterItem(int position) {
        // position indexes datas directly, which matches the adapter because showSuccessView
        // always passes it this same array.
        startActivity(new Intent(context, FriendActivity.class).putExtra("uid", datas.getJSONObject(position).getString("uid")));
    }

    private void getFans() {
        RequestCenter.getFollow(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject obj = JSONObject.parseObject(responseObj.toString());
                // total is refreshed from every successful response, so the bottom-scroll limit
                // follows the server.
                total = obj.getJSONObject("data").getInteger("pages");
                // Missing or empty records clear the list only on page 1; on later pages the rows
                // already loaded are kept.
                if (!StringUtils.isEmpty(obj.getJSONObject("data").getString("records"))) {
                    if (current == 1) {
                        // Page 1 swaps in a new array rather than clearing the old one, so the
                        // adapter has to be re-pointed in showSuccessView.
                        datas = obj.getJSONObject("data").getJSONArray("records");
                    } else {
                        datas.addAll(obj.getJSONObject("data").getJSONArray("records"));
                    }
                } else if (current == 1) {
                    datas = new JSONArray();
                }
                showSuccessView();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException ex = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, ex.getEmsg().toString());
                // A page-1 failure empties the list and sets total to 1 so bottom scrolls stop. A
                // later failure steps current back, so if page 3 fails, current returns to 2 and
                // the next bottom scroll asks for page 3 again.
                if (current == 1) {
                    datas = new JSONArray();
                    total = 1;
                } else {
                    current--;
                }
                showSuccessView();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                // The views are restored before the dialog is shown; current is left as it was.
                showSuccessView();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, concernType, current);
    }

    /**
     * Runs after success and failure alike, so the loading layout and refresh spinner never stay
     * up.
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
        // Resetting to page 1 makes the response replace the list instead of appending to it.
        current = 1;
        getFans();
    }
}
