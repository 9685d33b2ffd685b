/*
 * Shows paged search results for a search condition that the caller passes as JSON in the
 * "jsonData" intent extra. initView parses that condition into a SearchConditionModel, wires
 * pull-to-refresh and scroll-to-bottom paging, and binds a SearchAdapter to the datas array.
 * getList posts the model and then either replaces datas (page 1) or appends to it. Row buttons in
 * the adapter read entries of datas by position to follow or unfollow, open the date, gift or
 * friend-detail screens, and onActivityResult writes returned values into the same rows. The
 * model's page number and totalPage are the only paging state, so a refresh resets the page to 1
 * before fetching.
 */
package pub.benxian.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.app.adapter.SearchAdapter;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.listener.OnRcvScrollListener;
import pub.benxian.app.model.SearchConditionModel;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.app.base.DataConstants;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

public class HomeSearchActivity extends BaseActivity implements SearchAdapter.OnClickHotAdapterListener, SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout home_search_sr;
    private NavigationWitColorView home_search_bar;
    private RecyclerView home_search_rv;
    private SearchAdapter adapter;
    private SearchConditionModel model;
    /**
     * Handed to the adapter at construction; a page-1 response replaces this reference, so
     * showSuccessView must call setDatas to rebind the adapter to the new array.
     */
    private JSONArray datas;
    /**
     * Page count from the last non-empty response; it stays 0 until one arrives, so onBottom never
     * asks for more pages before the first page has loaded.
     */
    private int totalPage;
    /**
     * Row whose detail screen was opened last, read back when that screen returns result code
     * 1001.
     */
    private int index;
    /**
     * True while a search request is in flight, so onBottom does not ask for another page yet.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search);
        // initView must run first because getList reads the model it builds.
        initView();
        getList();
    }

    private void initView() {
        // The whole condition, including its page number, comes from the caller's JSON; the
        // location fields are then overwritten from stored preferences.
        model = JSON.toJavaObject(JSONObject.parseObject(getIntent().getStringExtra("jsonData")),SearchConditionModel.class);
        model.setLatitude(BenXianPreferences.getLatitude());
        model.setLongitude(BenXianPreferences.getLongitude());

        home_search_sr = (SwipeRefreshLayout) findViewById(R.id.home_search_sr);
        // The same colour is passed twice, so the refresh spinner shows a single colour.
        home_search_sr.setColorSchemeResources(R.color.color_ff7171, R.color.color_ff7171);
        home_search_sr.setOnRefreshListener(this);

        home_search_bar = (NavigationWitColorView) findViewById(R.id.home_search_bar);
        home_search_bar.setTitle("搜索结果");
        home_search_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        home_search_rv = (RecyclerView) findViewById(R.id.home_search_rv);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        home_search_rv.setLayoutManager(manager);
        home_search_rv.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // Only requests another page while the current one is below totalPage; e.g. with
                // pages=3 and page=2, reaching the bottom raises page to 3 and fetches, and later
                // bottoms do nothing.
                if (!isLoading && model.getPage() < totalPage) {
                    int page = model.getPage()+1;
                    model.setPage(page);
                    getList();
                }
            }
        });
        datas = new JSONArray();
        adapter = new SearchAdapter(datas,activity);
        adapter.setOnClickHotAdapterListener(this);
        home_search_rv.setAdapter(adapter);
    }

    public void getList(){
        isLoading = true;
        // Location is re-read on every request, so refreshes and later pages use the latest stored
        // coordinates.
        model.setLongitude(BenXianPreferences.getLongitude());
        model.setLatitude(BenXianPreferences.getLatitude());
        String modelJson = JSON.toJSONString(model);
        RequestCenter.homeSearch(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                isLoading = false;
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                // An empty data field clears the list only on page 1; on later pages the rows
                // already shown are kept and totalPage is left unchanged.
                if (StringUtils.isEmpty(object.getString("data"))){
                    if (model.getPage() == 1){
                        datas = new JSONArray();
                    }
                }else {
                    // Page 1 replaces the list with the returned records, while later pages append
                    // to it.
                    totalPage = object.getJSONObject("data").getInteger("pages");
                    if (model.getPage() == 1) {
                        datas = object.getJSONObject("data").getJSONArray("records");
                    }else {
                        datas.addAll(object.getJSONObject("data").getJSONArray("records"));
                    }
                }
                showSuccessView();
            }

            @Override
            public void onFailure(Object reasonObj) {
                isLoading = false;
                home_search_sr.setRefreshing(false);
                // Error code 4000 shows a membership toast with the no-data image; any other
                // failure shows the error image.
                if (((OkHttpException)reasonObj).getEcode()==4000){
                    ToastUtil.showToast(context,"付费会员才能搜索");
                    showNoDataView();
                }else {
                    showErrorView();
                }
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                isLoading = false;
                home_search_sr.setRefreshing(false);
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        },modelJson);
    }

    private void showSuccessView(){
        // records may be absent from the response, so datas can be null here; an empty list is
        // then used, which leads to the no-data view.
        if (datas==null){
            datas = new JSONArray();
        }
        adapter.setDatas(datas);
        if (datas.size() == 0) {
            showNoDataView();
        } else {
            home_search_rv.setVisibility(View.VISIBLE);
            findViewById(R.id.home_search_load).setVisibility(View.GONE);
            findViewById(R.id.home_search_null_layout).setVisibility(View.GONE);
        }
        // Ends the pull-to-refresh spinner on every successful load, whether or not rows came
        // back.
        if (home_search_sr.isRefreshing()){
            home_search_sr.setRefreshing(false);
        }
    }

    private void showErrorView(){
        // Differs from showNoDataView only in the image set on the empty layout.
        home_search_rv.setVisibility(View.GONE);
        findViewById(R.id.home_search_load).setVisibility(View.GONE);
        findViewById(R.id.home_search_null_layout).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.home_search_null_image)).setImageResource(R.mipmap.sys_error);
    }

    private void showNoDataView() {
        home_search_rv.setVisibility(View.GONE);
        findViewById(R.id.home_search_load).setVisibility(View.GONE);
        findViewById(R.id.home_search_null_layout).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.home_search_null_image)).setImageResource(R.mipmap.no_search_data);
    }

    @Override
    public void clickHotAdapterFollowBtn(int position, boolean isFollow) {
        // The loader started here is stopped by whichever callback of addFollow or cancelFollow
        // runs.
        Loader.showLoading(context, getApplication());
        if (isFollow) {
            addFollow(datas.getJSONObject(position).getString("uid"),position);
        } else {
            cancelFollow(datas.getJSONObject(position).getString("uid"),position);
        }
    }

    @Override
    public void clickHotAdapterAppointmentBtn(int position) {
        // The first date attempt opens the agreement screen under request code 1000 and passes the
        // row as "index"; a 1007 result then opens the invitation for that row.
        if (BenXianPreferences.getFirstTyrst()){
            startActivityForResult(new Intent(context,FirstAgreementActivity.class)
                            .putExtra("title","约会协议")
                            .putExtra("type","2")
                            .putExtra("index",position)
                            .putExtra("url", "https://agree.example/%E7%BA%A6%E4%BC%9A%E5%8D%8F%E8%AE%AE%E6%9D%A1%E6%AC%BE.html"),
                    DataConstants.REQUEST_CODE);
        }else {
            // The invitation screen gets the row's user id, nickname, avatar, search type, theme
            // and introduction.
            startActivity(new Intent(context, SendTrystActivity.class)
                    .putExtra("inviteeId", datas.getJSONObject(position).getString("uid"))
                    .putExtra("inviteeName", datas.getJSONObject(position).getString("nickname"))
                    .putExtra("inviteeImg", datas.getJSONObject(position).getString("headImageUrl"))
                    .putExtra("searchFriendType", datas.getJSONObject(position).getString("searchFriendType"))
                    .putExtra("searchFriendTheme", datas.getJSONObject(position).getString("searchFriendTheme"))
                    .putExtra("introduce",datas.getJSONObject(position).getString("introduce")));
        }
    }

    @Override
    public void clickHotAdapterGiftBtn(int position) {
        startActivity(new Intent(context,GiftGivingActivity.class)
                .putExtra("receiveUid", datas.getJSONObject(position).getString("uid")));
    }

    @Override
    public void clickHotAdapterDetailsBtn(int idx) {
        // Stored so that the isConcern value returned by the detail screen lands on the same row.
        index = idx;
        startActivityForResult(new Intent(context, FriendActivity.class)
                .putExtra("uid", datas.getJSONObject(idx).getString("uid")), DataConstants.REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1000 is shared by the detail and agreement screens, so the result code
        // tells them apart: 1001 returns a follow state and 1007 means the agreement was accepted.
        if (requestCode == DataConstants.REQUEST_CODE && resultCode == DataConstants.RESULT_CODE) {
            datas.getJSONObject(index).put("isConcern", intent.getBooleanExtra("isConcern",false));
            adapter.notifyDataSetChanged();
        }
        if (requestCode == DataConstants.REQUEST_CODE && resultCode == 1007) {
            // The row comes from the "index" extra echoed back by the agreement screen, or 0 if
            // that extra is missing.
            startActivity(new Intent(context, SendTrystActivity.class)
                    .putExtra("inviteeId", datas.getJSONObject(intent.getIntExtra("index",0)).getString("uid"))
                    .putExtra("inviteeName", datas.getJSONObject(intent.getIntExtra("index",0)).getString("nickname"))
                    .putExtra("inviteeImg", datas.getJSONObject(intent.getIntExtra("index",0)).getString("headImageUrl"))
                    .putExtra("searchFriendType", datas.getJSONObject(intent.getIntExtra("index",0)).getString("searchFriendType"))
                    .putExtra("searchFriendTheme", datas.getJSONObject(intent.getIntExtra("index",0)).getString("searchFriendTheme"))
                    .putExtra("introduce",datas.getJSONObject(intent.getIntExtra("index",0)).getString("introduce")));
        }
    }

    private void addFollow(String uid,int index) {
        RequestCenter.addFollow(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Updates the row's follow flag locally instead of reloading the list; index is
                // the position captured when the button was clicked.
                datas.getJSONObject(index).put("isConcern", true);
                adapter.notifyDataSetChanged();
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, uid);
    }

    private void cancelFollow(String uid,int index) {
        RequestCenter.cancelFollow(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Mirrors addFollow, clearing the row's isConcern flag after the server confirms.
                datas.getJSONObject(index).put("isConcern", false);
                adapter.notifyDataSetChanged();
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, uid);
    }


    @Override
    public void onRefresh() {
        // Going back to page 1 makes getList replace datas rather than append to it.
        model.setPage(1);
        getList();
    }
}
