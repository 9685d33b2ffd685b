/*
 * Lets the user pick a place near their current position. After the location permission is
 * granted, LocManager gives one fix. That fix sets the city, the coordinates, a POI query keyed on
 * the street, and a 3000 m search circle. Refreshing or reaching the list bottom runs paged POI
 * searches of 20 items, replacing the list on page 0 and appending later pages. Typing switches
 * the list to input tips limited to the city, and clearing the text goes back to the page 0 POI
 * search. query, bound, mDPoint, currentPage and isLoading are shared between the location, search
 * and scroll callbacks.
 */
package pub.benxian.app.view.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import pub.benxian.app.R;
import pub.benxian.app.adapter.LocationAdapter;
import pub.benxian.app.bean.PositionBean;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.listener.OnRcvScrollListener;
import pub.benxian.app.uitl.MapToastUtil;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.event.Event;
import pub.benxian.core.event.RxBus;
import pub.benxian.core.location.LocManager;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.log.LogUtils;

/**
 * The permission-annotated methods below are called from LocationActivityPermissionsDispatcher in
 * the same package, so they must not be made private.
 */
@RuntimePermissions
public class LocationActivity extends BaseActivity implements View.OnClickListener,
        LocManager.OnLocationListener, Inputtips.InputtipsListener, TextWatcher, PoiSearch.OnPoiSearchListener,
        SwipeRefreshLayout.OnRefreshListener {

    private LocManager mLocManager;
    private NavigationWitColorView mTitleBar;
    private SwipeRefreshLayout mRefresh;
    private AutoCompleteTextView mEtContent;
    private TextView mTvNoLocation;
    private RelativeLayout mEmptyLayout;
    private RecyclerView mRecyclerView;
    private LocationAdapter mAdapter;
    /**
     * Used as the input-tips city until a location fix replaces it with the located city.
     */
    private String city = "成都";
    /**
     * Scratch bean reassigned for each row built in the search callbacks, so after a callback it
     * holds the last row added.
     */
    private PositionBean mLocationBean;
    /**
     * Null until the first location fix, so initPoisearch does nothing before then.
     */
    private PoiSearch.Query query;
    /**
     * Passed to setPageNum: page 0 replaces the adapter contents and any higher page is appended.
     */
    private int currentPage = 0;//当前页
    /**
     * Set when a POI search starts and cleared first thing in onPoiSearched, even on failure;
     * while true, onBottom asks for nothing.
     */
    private boolean isLoading;
    /**
     * Coordinates of the fix; null before it, in which case input tips carry no distance.
     */
    private DPoint mDPoint;
    private PoiSearch.SearchBound bound;//poi查询的范围

    /**
     * 初始化布局
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        // initView must run first because the permission check may start locating at once, and the
        // location and search callbacks use mRefresh and mAdapter.
        initView();
        initLocation();
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        mLocManager = LocManager.getInstance(this);
        mLocManager.setOnLocationListener(this);
        // If both permissions are already held, needPermission runs right away; otherwise a
        // rationale dialog or the system request comes first.
        LocationActivityPermissionsDispatcher.needPermissionWithPermissionCheck(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mTitleBar = (NavigationWitColorView) findViewById(R.id.location_bar);
        mTitleBar.setTitle("添加地点");
        mTitleBar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        mRefresh = (SwipeRefreshLayout) findViewById(R.id.location_sr);
        mRefresh.setOnRefreshListener(this);
        mRefresh.setColorSchemeResources(R.color.color_ff7171, R.color.color_ff7171);
        mEtContent = (AutoCompleteTextView) findViewById(R.id.et_keyword_location);
        mEtContent.addTextChangedListener(this);
        mTvNoLocation = (TextView) findViewById(R.id.tv_nodisplay_location);
        mTvNoLocation.setOnClickListener(this);
        mEmptyLayout = (RelativeLayout) findViewById(R.id.home_search_null_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_location);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new LocationAdapter(LocationActivity.this, new ArrayList<PositionBean>());
        mRecyclerView.setAdapter(mAdapter);
        // Reaching the bottom loads the next page and appends it, unless a search is pending or
        // input tips are shown.
        mRecyclerView.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                if (query == null || isLoading || !TextUtils.isEmpty(mEtContent.getText())) {
                    return;
                }
                // For example, after page 0 has filled 20 rows, the first bottom event asks for
                // page 1 and appends up to 20 more.
                currentPage += 1;
                initPoisearch(currentPage);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_nodisplay_location:
                // Only this view is handled: it posts an Event of type 8 with a null PositionBean
                // to RxBus for whoever listens, then closes the screen.
                RxBus.getDefault().post(new Event<PositionBean>(8, null));
                finish();
                break;
        }
    }

    /**
     * 输入提示回调
     *
     * @param tips     返回的数据结果
     * @param rcode    状态码
     */
    @Override
    public void onGetInputtips(List<Tip> tips, int rcode) {
        // A new list is built for each response and handed to update, so tips replace whatever POI
        // pages were shown rather than adding to them.
        List<PositionBean> mList = new ArrayList<>();
        if (rcode == 1000) {// 正确返回
            if (tips != null) {
                for (int i = 0; i < tips.size(); i++) {// 排除无效数据
                    // Tips without an adcode or without a point are skipped.
                    if (!TextUtils.isEmpty(tips.get(i).getAdcode()) && tips.get(i).getPoint() != null) {
                        mLocationBean = new PositionBean();
                        mLocationBean.setAddress(tips.get(i).getName());
                        mLocationBean.setDis(tips.get(i).getAddress());
                        // The point is known to be present here.
                        LatLonPoint point = tips.get(i).getPoint();
                        //得到经度和纬度
                        double latitude = point.getLatitude();
                        double longitude = point.getLongitude();
                        DPoint dPoint = new DPoint(latitude, longitude);
                        // Distance from the fix to the tip in metres, truncated to int, for
                        // example 1234.7 becomes 1234. It is left unset when there is no fix yet.
                        if (mDPoint != null) {
                            int distance = (int) CoordinateConverter.calculateLineDistance(mDPoint, dPoint);
                            mLocationBean.setDistance(distance);
                        }
                        mList.add(mLocationBean);
                    }

                }
                // update runs even when every tip was filtered out, which leaves the list empty; a
                // null tips list leaves it unchanged.
                mAdapter.update(mList);
            }
        } else {//返回异常
            // Any code other than 1000 is passed as is to the map error toast.
            MapToastUtil.showerror(this, rcode);
        }

    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }

    /**
     * poi查询回调
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // isLoading and the spinner are reset before the result code is checked, so a failed page
        // still frees scrolling and stops the refresh animation.
        isLoading = false;
        if (mRefresh.isRefreshing()) {
            mRefresh.setRefreshing(false);
        }
        if (rCode == 1000) {
            List<PositionBean> mList = new ArrayList<>();
            if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                // Results are used only when their query equals the current query field; others
                // are dropped with no message.
                if (poiResult.getQuery().equals(query)) {// 是否是同一条
                    List<PoiItem> poiItems = poiResult.getPois();// 取得搜索到的poiitems
                    // An empty page changes nothing and shows no toast, so paging past the last
                    // results leaves the list as it was.
                    if (poiItems != null && poiItems.size() > 0) {
                        for (int i = 0; i < poiItems.size(); i++) {
                            mLocationBean = new PositionBean();
                            PoiItem poiItem = poiItems.get(i);
                            //将结果封装成bean，显示在recyclerview中
                            mLocationBean.setDistance(poiItem.getDistance());
                            mLocationBean.setAddress(poiItem.getTitle());
                            mLocationBean.setDis(poiItem.getAdName());
                            mLocationBean.setLatitude(poiItem.getLatLonPoint().getLatitude());
                            mLocationBean.setLongitude(poiItem.getLatLonPoint().getLongitude());
                            mList.add(mLocationBean);
                        }
                        // Page 0 comes from a refresh, the first fix or cleared text, and replaces
                        // the list; later pages from onBottom are appended.
                        if (currentPage == 0) {
                            if (mRefresh.isRefreshing()) {
                                mRefresh.setRefreshing(false);
                            }
                            mAdapter.update(mList);
                        } else {
                            mAdapter.addList(mList);
                        }
                    }
                }

            } else {
                // A null result, or one with no query, still shows the error toast with the code
                // as received.
                MapToastUtil.showerror(this, rCode);
            }
        } else {
            MapToastUtil.showerror(this, rCode);
        }


    }


    /**
     * 开始进行poi搜索
     */
    private void initPoisearch(int currentPage) {
        // 构造 PoiSearch 对象
        if (query == null) {
            // Before the first fix there is nothing to search, so only the refresh spinner is
            // stopped and isLoading is left as it was.
            mRefresh.setRefreshing(false);
            return;
        }
        isLoading = true;
        // The parameter shadows the field, so the page requested is whatever the caller passed.
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查询页码
        // A new PoiSearch is built for every page, each limited to the circle in bound and
        // reporting back to onPoiSearched.
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.setBound(bound);
        poiSearch.searchPOIAsyn();// 异步搜索

    }

    /**
     * Turns a fix into the search state: the located city, the coordinates for tip distances, a
     * query with the street as keyword and an empty type, and the search circle.
     */
    private void getLocationResult(AMapLocation location) {
        city = location.getCity();
        String street = location.getStreet();
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        mDPoint = new DPoint(latitude, longitude);
        query = new PoiSearch.Query(street, "", city);
        LatLonPoint lp = new LatLonPoint(latitude, longitude);
        // Searches are limited to a 3000 m radius around the fix.
        bound = new PoiSearch.SearchBound(lp, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the shared locator and detaches the text watcher so no callback
        // reaches the finished screen.
        mLocManager.stopLocation();
        mLocManager.destoryLocation();
        mEtContent.removeTextChangedListener(this);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh always restarts at page 0, so the list is replaced rather than
        // extended.
        currentPage = 0;
        initPoisearch(currentPage);
    }

    /**
     * 定位
     */
    @NeedsPermission({
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION})
    void needPermission() {
        LogUtils.e("开始定位--->");
        // The loader stays up until onLocationSeccuss or onLocationError stops it.
        Loader.showLoading(this, getApplication());
        mLocManager.startLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The dispatcher maps the result to needPermission on a grant, or to againPermission or
        // deniedPermission on a denial.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        LocationActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale({
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION})
    void whyPermission(PermissionRequest request) {
        // The dialog gets the request object, so proceeding asks the system again and cancelling
        // ends in deniedPermission.
        BenXianDialogs.showWhyPermission(this, request);
    }

    @OnNeverAskAgain({
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION})
    void againPermission() {
        BenXianDialogs.showAgainPermission(this,false);

    }

    @OnPermissionDenied({
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION})
    void deniedPermission() {

    }

    @Override
    public void onLocationSeccuss(AMapLocation aMapLocation) {
        if (aMapLocation != null) {// 定位成功
            Loader.stopLoading();
            // getLocationResult must run before initPoisearch because it creates query and bound.
            // Locating stops after one fix, so later moves do not change the results.
            getLocationResult(aMapLocation);
            mLocManager.stopLocation();//停止定位
            initPoisearch(currentPage);
        } else {//定位失败
            Loader.stopLoading();
            LogUtils.e("定位失败--->");
        }
    }

    @Override
    public void onLocationError(int i) {
        // The error code is ignored; with no fix, query stays null and the list can only show
        // input tips.
        Loader.stopLoading();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * 地点搜索输入框的文本改变事件
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * 文本提示
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Clearing the text empties the list and reloads page 0 of the POI search around the fix;
        // before a fix it only stops the spinner.
        if (TextUtils.isEmpty(s)) {
            //置空地址集合
            mAdapter.clear();
            currentPage = 0;
            initPoisearch(currentPage);
        } else {
            // The trimmed text is searched in the located city, or the default one before a fix,
            // and setCityLimit keeps tips inside that city.
            InputtipsQuery inputquery = new InputtipsQuery(s.toString().trim(), city);
            //限制在当前城市
            inputquery.setCityLimit(true);
            Inputtips inputTips = new Inputtips(this, inputquery);
            inputTips.setInputtipsListener(this);
            // Every text change sends its own asynchronous request, and each response replaces the
            // list in onGetInputtips.
            inputTips.requestInputtipsAsyn();
        }
    }
}
