/*
 * Hosts three child fragments behind sliding tabs and obtains the device location for them.
 * Building the view creates the tabs, registers this fragment as the LocManager listener and runs
 * the location permission check, which starts location through needPermission once both
 * permissions are granted. A location fix is saved to BenXianPreferences and announced on RxBus
 * with NEARBY_REFRESH, and a location error posts event 14. updateScreend posts a gender and
 * progress filter on RxBus and switches to the second tab.
 */
package pub.benxian.app.view.fragment;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import pub.benxian.app.R;
import pub.benxian.app.base.viewpager.CommonFragmentPageAdapter;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.core.base.BaseFragment;
import pub.benxian.core.event.Event;
import pub.benxian.core.event.EventCodes;
import pub.benxian.core.event.RxBus;
import pub.benxian.core.event.ScreenEvent;
import pub.benxian.core.listener.OnNearRefreshEndListener;
import pub.benxian.core.location.LocManager;
import pub.benxian.core.util.log.LogUtils;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.system.ToastUtil;

@RuntimePermissions
public class NearByFragment2 extends BaseFragment implements LocManager.OnLocationListener {

    private View mContentView;

    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Passed to the first two child fragments in createFragment during onCreateView. It must be
     * set before the view is created, or those children receive null.
     */
    private OnNearRefreshEndListener onNearRefreshEndListener;

    private LocManager mLocManager; // 定位管理类

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_near_by_fragment,container,false);
        initView();
        return mContentView;
    }

    private void initView() {
        mTabLayout = (SlidingTabLayout) mContentView.findViewById(R.id.slidingTabLayout);
        mViewPager = (ViewPager) mContentView.findViewById(R.id.viewpager);
        initTab();
        // Runs after initTab, so the child fragments exist before the first location result is
        // posted.
        initLocation();
    }

    private void initLocation() {
        mLocManager = LocManager.getInstance(mContext);
        mLocManager.setOnLocationListener(this);
        LogUtils.e("是否开启GPS--->"+LocManager.getInstance(mContext).isGpsEnabled());
        //开启定位前先获取定位权限
        NearByFragment2PermissionsDispatcher.needPermissionWithPermissionCheck(this);
    }

    private void initTab() {
        mTabLayout.setIndicatorWidth(30);
        mTabLayout.setIndicatorColor(getResources().getColor(R.color.color_ffc9bf));
        mTabLayout.setTextSelectColor(getResources().getColor(R.color.color_ffc9bf));
        mTabLayout.setTextUnselectColor(getResources().getColor(R.color.color_8b8b8b));
        mTabLayout.setTextsize(16);
        mTabLayout.setIndicatorHeight(2);

        // The order of titles from getTabTitle must match the fragment order from createFragment,
        // because the adapter pairs them by index.
        CommonFragmentPageAdapter adapter = new CommonFragmentPageAdapter(getChildFragmentManager(), createFragment(), getTabTitle());
        mViewPager.setAdapter(adapter);
        mTabLayout.setViewPager(mViewPager);
    }

    private String[] getTabTitle(){
        return new String[]{mContext.getString(R.string.nearby_movement),mContext.getString(R.string.nearby_people),mContext.getString(R.string.screen)};
    }

    private List<Fragment> createFragment(){
        List<Fragment> fragmentList = new ArrayList<>();
        NearbyMovementFragment nearbyMovementFragment = new NearbyMovementFragment();
        fragmentList.add(nearbyMovementFragment);
        nearbyMovementFragment.setOnNearRefreshEndListener(onNearRefreshEndListener);
        NearByPeopleFragment nearByPeopleFragment = new NearByPeopleFragment();
        fragmentList.add(nearByPeopleFragment);
        nearByPeopleFragment.setOnNearRefreshEndListener(onNearRefreshEndListener);
        NearbyScreenFragment nearbyScreenFragment = new NearbyScreenFragment();
        // The third fragment gets a reference to this fragment but no refresh-end listener.
        nearbyScreenFragment.setFragment(this);
        fragmentList.add(nearbyScreenFragment);
        return fragmentList;
    }

    /**
     * 开启定位
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION})
    void needPermission() {
        mLocManager.startLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can match its request code and call
        // needPermission, deniedPermission or againPermission.
        NearByFragment2PermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION})
    void whyPermission(PermissionRequest request) {
        BenXianDialogs.showWhyPermission(mContext, request);
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION})
    void deniedPermission() {
        ToastUtil.showToast(mContext, "你已禁止应用程序权限");
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION})
    void againPermission() {
        // Runs when the user has chosen not to be asked again, so the system prompt can no longer
        // be shown.
        BenXianDialogs.showAgainPermission(getActivity(), false);
    }


    /**
     * Repeats the permission check, so each refresh starts a new location request whose result
     * arrives in onLocationSeccuss or onLocationError.
     */
    public void onRefresh() {
        NearByFragment2PermissionsDispatcher.needPermissionWithPermissionCheck(this);
    }

    public void setOnNearRefreshEndListener(OnNearRefreshEndListener onNearRefreshEndListener) {
        this.onNearRefreshEndListener = onNearRefreshEndListener;
    }

    /**
     * Wraps gender and progress in a ScreenEvent posted as UPDATE_SCREEN, then selects tab 1, the
     * NearByPeopleFragment added second in createFragment.
     */
    public void updateScreend(String gender, int progress) {
        ScreenEvent screenEvent = new ScreenEvent();
        screenEvent.setGender(gender);
        screenEvent.setProgress(progress);
        RxBus.getDefault().post(new Event(EventCodes.UPDATE_SCREEN,screenEvent));
        mTabLayout.setCurrentTab(1);
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
    }

    @Override
    public void onLocationSeccuss(AMapLocation aMapLocation) {
        LogUtils.e("NearByLocationSuccess--->");
        LogUtils.e("address--->"+aMapLocation.getAddress());
        LogUtils.e("poiName--->"+aMapLocation.getPoiName());
        // Latitude and longitude are stored as strings built by concatenation.
        BenXianPreferences.setLatitude(""+aMapLocation.getLatitude());
        BenXianPreferences.setLongitude(""+aMapLocation.getLongitude());
        BenXianPreferences.setAddress(aMapLocation.getAddress());
        // The POI name is stored only when it is non-empty, so an empty result keeps the
        // previously stored name.
        if(!TextUtils.isEmpty(aMapLocation.getPoiName())){
            BenXianPreferences.setPoiName(aMapLocation.getPoiName());
        }
        // Posted after the coordinates are stored, so subscribers that read BenXianPreferences see
        // the new values.
        RxBus.getDefault().post(new Event(EventCodes.NEARBY_REFRESH,null));
    }

    // 定位失败
    @Override
    public void onLocationError(int errorCode) {
        RxBus.getDefault().post(new Event(14, null));
    }
}
