/*
 * Runs a home screen: a pull-to-refresh container, an avatar, a search entry, an audit-status
 * label and two tabs that switch child fragments (a hot list and a nearby list) in one content
 * area. onCreateView inflates the layout, wires views and listeners in initView, then puts the hot
 * child in place with showDefaultFragment. Tab clicks hide the current child and show the other
 * one, creating it on first use, and record the active tab in currentCode. A pull gesture is
 * forwarded to the active child through onRefresh, and that child calls onHotEnd or onNearEnd back
 * to stop the spinner.
 */
package pub.benxian.app.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.youth.banner.Banner;

import pub.benxian.app.R;
import pub.benxian.app.view.activity.FriendActivity;
import pub.benxian.app.view.activity.SearchActivity;
import pub.benxian.app.base.DataConstants;
import pub.benxian.core.base.BaseFragment;
import pub.benxian.core.listener.OnNearRefreshEndListener;
import pub.benxian.core.ui.widget.CircleImageView;
import pub.benxian.core.util.log.LogUtils;
import pub.benxian.core.util.storage.BenXianPreferences;

public class HomeFragment extends BaseFragment implements HotFragment.OnHotRefreshEndListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, OnNearRefreshEndListener {

    private SwipeRefreshLayout fg_home_sr;
    private Banner fg_home_banner;
    private TextView mTvAuditStatus;
    private View mContentView;
    private CircleImageView fg_home_head_image;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must be set before initView and onResume, since Glide and the activity intents use it.
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_home, container, false);
        initView();
        // Runs after initView so that the hot child matches the hot tab state already recorded in
        // currentCode.
        showDefaultFragment();
        return mContentView;
    }

    private void initView() {
        // Starts on the hot tab to match the child added by showDefaultFragment; onRefresh picks
        // its target from this value.
        currentCode = SHOWHOTCODE;

        fg_home_sr = (SwipeRefreshLayout) mContentView.findViewById(R.id.fg_home_sr);
        fg_home_sr.setColorSchemeResources(R.color.color_ff7171, R.color.color_ff7171);
        fg_home_sr.setOnRefreshListener(this);

        //头像
        fg_home_head_image = (CircleImageView) mContentView.findViewById(R.id.fg_home_head_image);
        fg_home_head_image.setOnClickListener(this);

        //认证状态显示
        mTvAuditStatus = (TextView) mContentView.findViewById(R.id.tv_audit_status);
        // The label shows only when the stored status is exactly "1"; TextUtils.equals returns
        // false for a null status, so the label is then hidden.
        mTvAuditStatus.setVisibility(TextUtils.equals("1", BenXianPreferences.getAuditStatus()) ? View.VISIBLE : View.GONE);

        //搜索
        mContentView.findViewById(R.id.fg_home_search).setOnClickListener(this);
        //点击热门
        mContentView.findViewById(R.id.fg_home_hot_layout).setOnClickListener(this);
        fg_home_hot_iamge = (ImageView) mContentView.findViewById(R.id.fg_home_hot_iamge);
        fg_home_hot_normal_tv = (TextView) mContentView.findViewById(R.id.fg_home_hot_normal_tv);
        fg_home_hot_select_tv = (TextView) mContentView.findViewById(R.id.fg_home_hot_select_tv);

        //点击附近
        mContentView.findViewById(R.id.fg_home_nearby_layout).setOnClickListener(this);
        fg_home_nearby_iamge = (ImageView) mContentView.findViewById(R.id.fg_home_nearby_iamge);
        fg_home_nearby_normal_tv = (TextView) mContentView.findViewById(R.id.fg_home_nearby_normal_tv);
        fg_home_nearby_select_tv = (TextView) mContentView.findViewById(R.id.fg_home_nearby_select_tv);

        //banner
        fg_home_banner = (Banner) mContentView.findViewById(R.id.fg_home_banner);
    }

    @Override
    public void onResume() {
        super.onResume();

        //显示头像
        Glide.with(context).load(BenXianPreferences.getHeadImage()).into(fg_home_head_image);

        // The status is checked again on every resume so a change made on another screen shows up
        // on return.
        if (mTvAuditStatus != null) {
            mTvAuditStatus.setVisibility(TextUtils.equals("1", BenXianPreferences.getAuditStatus()) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The avatar and search buttons share lastClickTime, so a click on either is dropped if it
        // comes within 1000 ms of the last accepted one. For example, a click accepted at 5000
        // blocks a click at 5800 (gap 800) but allows one at 6100. Tab clicks are not throttled.
        long currTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.fg_home_head_image://进自己的详情
                if (currTime - lastClickTime < 1000) return;
                lastClickTime = currTime;

                startActivity(new Intent(context, FriendActivity.class).putExtra("uid", ""));
                break;
            case R.id.fg_home_hot_layout:
                clickHotLayout();
                break;
            case R.id.fg_home_nearby_layout:
                clickNearLayout();
                break;
            case R.id.fg_home_search:
                if (currTime - lastClickTime < 1000) return;
                lastClickTime = currTime;

                //开始搜索
                startActivity(new Intent(context, SearchActivity.class).putExtra("searchType", DataConstants.SEARCH_HOME_TYPE));
                break;
        }
    }

    //热门需要传递刷新结束标记
    private HotFragment hotFragment;
    private TextView fg_home_hot_normal_tv;
    private TextView fg_home_hot_select_tv;
    private ImageView fg_home_hot_iamge;
    private ImageView fg_home_nearby_iamge;
    private TextView fg_home_nearby_select_tv;
    private TextView fg_home_nearby_normal_tv;
    /**
     * Stays null until the nearby tab is first clicked, and it is created lazily there.
     */
    private NearByFragment2 nearbyFragment;
    /**
     * Set in showDefaultFragment; both tab handlers need it, so they depend on onCreateView having
     * run.
     */
    private FragmentManager fm;
    public static final int SHOWHOTCODE = 100001;//热门
    public static final int SHOWNEARCODE = 100002;//附近
    /**
     * Holds SHOWHOTCODE or SHOWNEARCODE and decides which child receives the pull-to-refresh call.
     */
    public int currentCode;

    private void showDefaultFragment() {
        hotFragment = new HotFragment();
        hotFragment.setOnHotRefreshEndListener(this);
        // Cleared each time the view is built, so the first nearby click after that adds a new
        // nearby child.
        nearbyFragment = null;
        fm = getChildFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        // replace clears anything already in the container. After this, the tabs only add, hide
        // and show children, so both stay attached and keep their state while hidden.
        ft.replace(R.id.fg_home_content, hotFragment);
        ft.commit();
    }

    //点击热门布局
    private void clickHotLayout() {
        currentCode = SHOWHOTCODE;
        FragmentTransaction ft = fm.beginTransaction();

        //改变热门 附近条件
        fg_home_hot_normal_tv.setVisibility(View.INVISIBLE);
        fg_home_hot_select_tv.setVisibility(View.VISIBLE);
        fg_home_hot_iamge.setVisibility(View.VISIBLE);

        fg_home_nearby_iamge.setVisibility(View.INVISIBLE);
        fg_home_nearby_normal_tv.setVisibility(View.VISIBLE);
        fg_home_nearby_select_tv.setVisibility(View.INVISIBLE);

        // Nothing is hidden if the nearby child was never created.
        hideFragment(nearbyFragment, ft);
        if (hotFragment == null) {
            hotFragment = new HotFragment();
            hotFragment.setOnHotRefreshEndListener(this);
            ft.add(R.id.fg_home_content, hotFragment);
        } else {
            ft.show(hotFragment);
        }
        ft.commit();
    }

    //点击附近布局
    private void clickNearLayout() {
        currentCode = SHOWNEARCODE;
        FragmentTransaction ft = fm.beginTransaction();

        //改变热门 附近条件
        fg_home_hot_normal_tv.setVisibility(View.VISIBLE);
        fg_home_hot_select_tv.setVisibility(View.INVISIBLE);
        fg_home_hot_iamge.setVisibility(View.INVISIBLE);

        fg_home_nearby_iamge.setVisibility(View.VISIBLE);
        fg_home_nearby_normal_tv.setVisibility(View.INVISIBLE);
        fg_home_nearby_select_tv.setVisibility(View.VISIBLE);

        // Hides the hot child rather than removing it, so returning to the hot tab shows it again
        // as it was.
        hideFragment(hotFragment, ft);
        if (nearbyFragment == null) {
            nearbyFragment = new NearByFragment2();
            nearbyFragment.setOnNearRefreshEndListener(this);
            ft.add(R.id.fg_home_content, nearbyFragment);
        } else {
            ft.show(nearbyFragment);
        }
        ft.commit();
    }

    /**
     * 隐藏fragment
     */
    private void hideFragment(Fragment fragment, FragmentTransaction ft) {
        // A null child means its tab was never opened, so there is nothing to hide.
        if (fragment != null) {
            ft.hide(fragment);
        }
    }

    @Override
    public void onRefresh() {
        LogUtils.e("onRefresh---->");
        // Any value other than SHOWHOTCODE sends the refresh to the nearby child.
        if (currentCode == SHOWHOTCODE) {
            hotFragment.onRefresh();
        } else {
            nearbyFragment.onRefresh();
        }
    }

    @Override
    public void onHotEnd() {
        // The spinner is stopped only if it is running; the child may report the end of a load
        // that the user did not trigger with a pull.
        if (fg_home_sr.isRefreshing()) {
            fg_home_sr.setRefreshing(false);
        }
    }

    @Override
    public void onNearEnd() {
        if (fg_home_sr.isRefreshing()) {
            fg_home_sr.setRefreshing(false);
        }
    }
}
