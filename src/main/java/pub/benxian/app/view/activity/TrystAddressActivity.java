/*
 * Lets the user pick a meeting place on a map and returns it to the screen that opened it. The
 * user pans the map, or searches a keyword and taps a result to jump there. The map centre is then
 * reverse-geocoded into a shortened address, returned with result code 1001. Views are set up only
 * after location permission is granted. Camera moves keep lat and lng current, and location fixes
 * set the origin used to rank search results by distance. Confirming needs a selected centre, and
 * the reverse-geocode reply is what closes the screen.
 */
package pub.benxian.app.view.activity;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import pub.benxian.app.R;
import pub.benxian.app.adapter.SearchAddressAdapter;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.app.base.DataConstants;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

@RuntimePermissions
public class TrystAddressActivity extends BaseActivity implements
        AMap.OnCameraChangeListener,
        AMap.OnMyLocationChangeListener,
        View.OnClickListener,
        GeocodeSearch.OnGeocodeSearchListener,
        Inputtips.InputtipsListener {

    /**
     * Needs the activity's lifecycle calls forwarded to it (create, resume, pause, save, destroy)
     * for the map to work.
     */
    private MapView mMapView = null;

    private NavigationWitColorView tryst_address_bar;
    private AMap aMap;
    private GeocodeSearch geoSearch;
    private SearchAddressAdapter sugAdapter = null;
    private EditText tryst_address_et;
    /**
     * Map centre after the last finished camera move. A value of 0 means nothing has been chosen
     * yet, and the confirm button refuses to proceed.
     */
    private double lat = 0;
    private double lng = 0;
    private ListView tryst_address_search_data_list;
    /**
     * Suggestions in the order the list shows them. An item click reads "lat" and "lnt" from this
     * array by the clicked position, so it must match the adapter's contents.
     */
    JSONArray suggest = null;
    /**
     * Unsorted search results built from the latest input tips, before jsonArraySort orders them.
     */
    JSONArray datas = null;

    private RelativeLayout tryst_address_search_data_layout;

    /**
     * Last device fix, used as the origin for suggestion distances. It stays 0,0 until the first
     * location update arrives.
     */
    private double currentLat = 0, currentLnt = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tryst_address);
        mMapView = findViewById(R.id.tryst_address_map);
        // The map view's onCreate runs here unconditionally, while initView waits for the
        // permission dispatcher. It runs at once if location access is already held, otherwise
        // after the user grants it.
        mMapView.onCreate(savedInstanceState);
        TrystAddressActivityPermissionsDispatcher.needPermissionWithPermissionCheck(this);
    }

    private void initView() {
        tryst_address_bar = findViewById(R.id.tryst_address_bar);
        tryst_address_bar.setTitle("约会地点");
        tryst_address_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        //初始化地图控制器对象
        if (aMap == null) {
            // Reuses an existing controller if one was already obtained.
            aMap = mMapView.getMap();
        }
        // Camera callbacks are what fill lat and lng, the point the confirm button sends.
        aMap.setOnCameraChangeListener(this);
        //地图
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);//地图上右下角缩放图标是否显示

        //调用缩放
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));

        //UI初始化

        MyLocationStyle myLocationStyle = new MyLocationStyle()
                .myLocationType(1);
        // Hides the location marker while location stays enabled below, so fixes still reach
        // onMyLocationChange.
        myLocationStyle.showMyLocation(false);
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        // Each fix updates the distance origin and recentres the camera.
        aMap.setOnMyLocationChangeListener(this);

        //初始化
        geoSearch = new GeocodeSearch(this);
        geoSearch.setOnGeocodeSearchListener(this);
        findViewById(R.id.tryst_address_btn).setOnClickListener(this);

        //附近搜索
        tryst_address_et = findViewById(R.id.tryst_address_et);
        findViewById(R.id.tryst_address_search_btn).setOnClickListener(this);
        tryst_address_search_data_layout = findViewById(R.id.tryst_address_search_data_layout);
        tryst_address_search_data_list = findViewById(R.id.tryst_address_search_data_list);
        suggest = new JSONArray();
        // The adapter starts with this empty array. Later results are handed over through
        // setSuggest because suggest is replaced rather than filled.
        sugAdapter = new SearchAddressAdapter(suggest, activity);
        tryst_address_search_data_list.setAdapter(sugAdapter);
        tryst_address_search_data_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                //点击后地图便移动到指定地点
                hintKeyBoard();
                // Hides the keyboard and the result list first; the camera moves 250 ms later.
                tryst_address_search_data_layout.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The "lnt" key holds the longitude, matching how onGetInputtips stores
                        // it.
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(suggest.getJSONObject(position).getDouble("lat"), suggest.getJSONObject(position).getDouble("lnt"))));
                        // Zooms closer (17) than the initial level of 15 after centring on the
                        // chosen place.
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
                    }
                },250);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tryst_address_btn://确定
                // Either coordinate being exactly 0 counts as no selection.
                if (lat == 0 || lng == 0) {
                    ToastUtil.showToast(context, "请在地图上选择位置");
                    return;
                }
                Loader.showLoading(context, getApplication());
                LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
                // Searches within 200 metres of the selected centre.
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二个参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                // The loading indicator stays up until onRegeocodeSearched stops it.
                geoSearch.getFromLocationAsyn(query);// 异步逆地理编码请求
                break;
            case R.id.tryst_address_search_btn:
                // Blank input sends no request.
                if (!StringUtils.isEmpty(tryst_address_et.getText().toString())) {
                    hintKeyBoard();
                    // No city is passed, while city limiting is switched on in the next step.
                    InputtipsQuery inputquery = new InputtipsQuery(tryst_address_et.getText().toString(), "");
                    inputquery.setCityLimit(true);
                    Inputtips inputTips = new Inputtips(TrystAddressActivity.this, inputquery);
                    inputTips.setInputtipsListener(this);
                    // Results arrive in onGetInputtips.
                    inputTips.requestInputtipsAsyn();
                }
                break;
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // Only the presence of an address decides success. A null result or address shows a toast,
        // stops the loader and keeps the screen open.
        RegeocodeAddress address = regeocodeResult == null ? null : regeocodeResult.getRegeocodeAddress();
        if (address == null) {
            ToastUtil.showToast(context, "请选择其他地址");
            Loader.stopLoading();
            return;
        }
        Log.e("TAG", "返回逆地理编码结果所在区（县）的编码：" + address.getAdCode());
        Log.e("TAG", "逆地理编码返回的建筑物名称：" + address.getBuilding());
        Log.e("TAG", "城市名称：" + address.getCity());
        Log.e("TAG", "城市编码：" + address.getCityCode());
        Log.e("TAG", "城市编码：" + address.getCityCode());
        Log.e("TAG", "区（县）名称：" + address.getDistrict());
        Log.e("TAG", "格式化地址：" + address.getFormatAddress());
        Log.e("TAG", "社区名称：" + address.getNeighborhood());
        Log.e("TAG", "省名称、直辖市的名称：" + address.getProvince());
        Log.e("TAG", "乡镇街道编码：" + address.getTowncode());
        Log.e("TAG", "乡镇名称：" + address.getTownship());

        String fAddress = address.getFormatAddress();
        // Province, city and district joined without separators, the prefix to strip from the
        // formatted address.
        String yuan = address.getProvince() + address.getCity() + address.getDistrict();

        // Example: province "P", city "C", district "D", township "T", formatted "PCDTRoad 8".
        // "PCD" is found and removed, giving "TRoad 8", then "T" is removed, giving "Road 8". An
        // empty formatted address becomes "P CD" instead. The township is only stripped when the
        // prefix was found.
        if (StringUtils.isEmpty(fAddress)) {
            fAddress = address.getProvince() + " " + address.getCity() + address.getDistrict();
        } else if (fAddress.indexOf(yuan) != -1) {
            fAddress = fAddress.replace(yuan, "");
            if (fAddress.indexOf(address.getTownship()) != -1) {
                fAddress = fAddress.replace(address.getTownship(), "");
            }
        }
        Loader.stopLoading();
        // The launching intent is reused as the result data, with the coordinates stored as
        // strings.
        Intent intent = getIntent();
        intent.putExtra("lat", lat + "");
        intent.putExtra("lng", lng + "");
        // The same trimmed address goes under both keys.
        intent.putExtra("strAddress", fAddress);
        intent.putExtra("showText", fAddress);
        // Result code 1001 is what the caller receives. The activity finishes right after.
        setResult(DataConstants.RESULT_CODE, intent);
        finish();
    }

    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        // 1000 is the AMap success code; other codes are ignored without feedback.
        if (rCode == 1000) {
            if (list.size() > 0) {
                datas = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getPoint() == null) {
                        continue;
                    }
                    JSONObject obj = new JSONObject();
                    obj.put("name", list.get(i).getName());
                    obj.put("address", list.get(i).getAddress());
                    // Each tip with a point becomes a JSON object with name, address, coordinates and distance,
                    // the shape the adapter and the item click read.
                    obj.put("lat", list.get(i).getPoint().getLatitude());
                    obj.put("lnt", list.get(i).getPoint().getLongitude());
                    // Straight-line distance in metres from the last device fix. Before any fix
                    // this is measured from 0,0.
                    obj.put("distance", AMapUtils.calculateLineDistance(new LatLng(currentLat, currentLnt),
                            new LatLng(list.get(i).getPoint().getLatitude(), list.get(i).getPoint().getLongitude())));
                    datas.add(obj);
                }
                // Nearest first; assigning to suggest keeps item clicks aligned with what the
                // adapter shows.
                suggest = jsonArraySort(datas);
                tryst_address_search_data_layout.setVisibility(View.VISIBLE);
                sugAdapter.setSuggest(suggest);
            } else {
                ToastUtil.showToast(context, "没有搜索结果");
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Only the final resting position is recorded; intermediate moves in onCameraChange are
        // ignored.
        LatLng latLng = cameraPosition.target;
        lat = latLng.latitude;
        lng = latLng.longitude;
    }

    @Override
    public void onMyLocationChange(Location location) {
        if (location.getLatitude() == 0 && location.getLongitude() == 0) {
            return;
        }
        currentLat = location.getLatitude();
        currentLnt = location.getLongitude();
        // Also persists the fix as strings in shared preferences for other screens.
        BenXianPreferences.setLatitude("" + location.getLatitude());
        BenXianPreferences.setLongitude("" + location.getLongitude());
        // Every fix moves the map back to the device position, replacing whatever centre the user
        // had panned to.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
    }

    /**
     * Returns a new array ordered by ascending "distance", without changing the input. Example:
     * distances 350, 120, 900 come out as 120, 350, 900. Collections.sort is stable, so equal
     * distances keep their original order.
     */
    public static JSONArray jsonArraySort(JSONArray jsonArray) {
        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
        for (int i = 0; i < jsonArray.size(); i++) {
            jsonValues.add(jsonArray.getJSONObject(i));
        }
        Collections.sort(jsonValues, new Comparator<JSONObject>() {
            private static final String KEY_NAME = "distance";

            @Override
            public int compare(JSONObject a, JSONObject b) {
                float valA = 0;
                float valB = 0;
                valA = a.getFloat(KEY_NAME);
                valB = b.getFloat(KEY_NAME);
                // Greater distance sorts later, giving ascending order.
                if (valA > valB) {
                    return 1;
                } else if (valA == valB) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });

        JSONArray sortedJsonArray = new JSONArray();
        for (int i = 0; i < jsonArray.size(); i++) {
            sortedJsonArray.add(jsonValues.get(i));
        }
        return sortedJsonArray;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }

    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void needPermission() {
        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to the dispatcher, which routes it to needPermission, deniedPermission
        // or againPermission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        TrystAddressActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void whyPermission(PermissionRequest request) {
        BenXianDialogs.showWhyPermission(activity, request);
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void deniedPermission() {
        // Without permission the screen closes, since the map was never set up.
        ToastUtil.showToast(context, "请开启权限");
        finish();
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void againPermission() {
        // Unlike a plain denial, this shows a dialog and leaves the activity open with initView
        // never having run.
        BenXianDialogs.showAgainPermission(activity, false);
    }


}
