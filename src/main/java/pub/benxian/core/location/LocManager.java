/*
 * Wraps an AMap location client as a lazily created singleton that takes one high-accuracy fix and
 * then reverse-geocodes it. The constructor applies the default options and registers this object
 * as the location listener. startLocation triggers a fix, and onLocationChanged forwards success
 * or error to the one registered OnLocationListener. On success it starts an asynchronous
 * reverse-geocode query, whose callback onRegeocodeSearched stores the formatted address in
 * preferences. setOnLocationListener must be called before a fix arrives, and destoryLocation
 * drops the singleton so the next getInstance builds a new client.
 */
package pub.benxian.core.location;

import android.content.Context;
import android.location.LocationManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import pub.benxian.core.util.log.LogUtils;
import pub.benxian.core.util.storage.BenXianPreferences;

public class LocManager implements AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {
    private AMapLocationClient mapLocationClient;
    private AMapLocationClientOption option;
    private OnLocationListener onLocationListener;
    private Context mContext;

    private LocManager(Context context) {
        mContext = context;
        mapLocationClient = new AMapLocationClient(context);

        option = getDefaultOption();
        mapLocationClient.setLocationOption(option);
        mapLocationClient.setLocationListener(this);
    }

    private static LocManager instance;

    /**
     * Double-checked creation: only the context passed on the first call is kept, and later calls
     * return the same instance whatever context they pass.
     */
    public static LocManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LocManager.class) {
                if (instance == null) {
                    instance = new LocManager(context);
                }
            }
        }
        return instance;
    }

    //初始化默认定位参数
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//高精度模式
        option.setGpsFirst(false);//gps优先
        option.setHttpTimeOut(30000);//请求超时时间
        option.setOnceLocationLatest(true); //返回精度最高的一次定位结果；
        option.setInterval(2000);//间隔时间
        option.setNeedAddress(true);//需要地址
        option.setOnceLocation(true);//是否单次定位
        return option;
    }

    // 开始定位
    public void startLocation() {
        if (mapLocationClient != null) {
            mapLocationClient.startLocation();
        }
    }

    // 停止定位
    public void stopLocation() {
        if (mapLocationClient != null) {
            mapLocationClient.stopLocation();
        }
    }

    // 销毁定位
    public void destoryLocation() {
        if (mapLocationClient != null) {
            mapLocationClient.onDestroy();
            // After onDestroy the client cannot be reused, so the singleton is cleared and a later
            // getInstance creates a fresh client.
            destroyInstance();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        LogUtils.e("onLocationChanged---->");
        // A null location is ignored, and neither listener callback runs.
        if (location != null) {
            // Error code 0 means success; any other code is handed unchanged to onLocationError.
            if (location.getErrorCode() == 0) {
                LogUtils.e("LocationSuccess---->");
                onLocationListener.onLocationSeccuss(location);

                //逆向地理编码查询
                LatLonPoint point = new LatLonPoint(location.getLatitude(), location.getLongitude());
                float range = location.getAccuracy();

                // A new search object is made for each fix; because this object is its listener,
                // the result arrives in onRegeocodeSearched.
                GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);
                RegeocodeQuery query = new RegeocodeQuery(point, 1.f, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                geocoderSearch.getFromLocationAsyn(query);
                // The listener is registered right after the asynchronous request is sent, and the
                // answer comes back through the callback.
                geocoderSearch.setOnGeocodeSearchListener(this);
            } else {
                LogUtils.e("onLocationError---->");
                onLocationListener.onLocationError(location.getErrorCode());
            }
        }

    }

    public void setOnLocationListener(OnLocationListener onLocationListener) {
        this.onLocationListener = onLocationListener;
    }

    public interface OnLocationListener {
        void onLocationSeccuss(AMapLocation location);

        void onLocationError(int errorCode);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int i) {
        // On a failure code or an empty result, the method returns early, so the address saved
        // earlier stays in preferences.
        if (i != AMapException.CODE_AMAP_SUCCESS || result == null || result.getRegeocodeAddress() == null) {
            LogUtils.e("onRegeocodeSearched error---->" + i);
            return;
        }
        String formatAddress = result.getRegeocodeAddress().getFormatAddress();
        // Each successful reverse-geocode overwrites the stored search address with the latest
        // formatted address.
        BenXianPreferences.setSearchAddress(formatAddress);

        LogUtils.e("逆回调地址--->" + formatAddress);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        // This class issues no forward geocode query, so this callback only logs.
        LogUtils.e("onGeocodeSearched--->");
    }

    public boolean isGpsEnabled() {
        // Only the GPS provider is checked, and the method returns false when the system location
        // service is unavailable.
        LocationManager locService = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return locService != null && locService.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * This locks on the class, the same lock used in getInstance, so clearing the instance cannot
     * interleave with its creation.
     */
    public synchronized static void destroyInstance() {
        if (null != instance) {
            instance = null;
        }
    }
}
