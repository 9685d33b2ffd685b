/*
 * Shows four tabbed lists (followed, fans, recommended follows and blacklist) as pages of a
 * ViewPager, with a row of tab headers above it. onCreateView first builds the four page fragments
 * into mFragmentList and then wires the views, so the adapter is created from an already filled
 * list. Taps on a tab header move the pager to that page, and every page change, whether from a
 * tap or a swipe, goes through onPageSelected, which recolors the headers and shows only the
 * selected tab's indicator image. The position of each fragment in mFragmentList must match the
 * indices used in onClick and onPageSelected.
 */
package pub.benxian.app.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.adapter.FollowViewPagerAdapter;
import pub.benxian.core.base.BaseFragment;

/**
 * @ClassName AttentionFragment
 * @Description 关注fragment
 */
public class AttentionFragment extends BaseFragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    /**
     * 布局参数
     */
    private View mContentView;

    /**
     * 已关注
     */
    private TextView fg_follow_idol_tv;

    /**
     * 粉丝
     */
    private TextView fg_follow_fans_tv;

    /**
     * 推荐关注
     */
    private TextView fg_follow_tj_tv;

    /**
     * 黑名单
     */
    private TextView fg_follow_black_tv;

    /**
     * 选中已关注时,显示的图片
     */
    private ImageView fg_follow_idol_img;

    /**
     * 选中粉丝时，显示的图片
     */
    private ImageView fg_follow_fans_img;

    /**
     * 选中推荐关注时，显示的图片
     */
    private ImageView fg_follow_tj_img;

    /**
     * 选中黑名单时，显示的图片
     */
    private ImageView fg_follow_black_img;

    /**
     * 关注内容布局
     */
    private ViewPager fg_follow_content_layout;

    /**
     * viewpager适配器
     */
    private FollowViewPagerAdapter adapter;

    /**
     * fragment管理
     */
    private FragmentManager fm;

    /**
     * 关注数据集合
     */
    private List<Fragment> mFragmentList = new ArrayList<>();

    /**
     * RecommendFragment
     */
    private RecommendFragment recommendFragment;

    /**
     * IdolFragment
     */
    private IdolFragment idolFragment;

    /**
     * FansFragment
     */
    private FansFragment fansFragment;

    /**
     * 我的黑名单列表
     */
    private BlackListFragment mBlackListFragment;

    /**
     * Inflates without attaching to the container, since the framework attaches the returned view
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_attention, container, false);
        // Must run before initView, because initView hands mFragmentList to the adapter; with an
        // empty list the pager would start with a count of zero.
        initFragmetList();
        initView();
        return mContentView;
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // Text headers and indicator images come from the fragment_attention layout; initView must
        // run after inflation because it reads them from mContentView.
        fg_follow_idol_tv = (TextView) mContentView.findViewById(R.id.fg_follow_idol_tv);
        fg_follow_fans_tv = (TextView) mContentView.findViewById(R.id.fg_follow_fans_tv);
        fg_follow_tj_tv = (TextView) mContentView.findViewById(R.id.fg_follow_tj_tv);
        fg_follow_black_tv = (TextView) mContentView.findViewById(R.id.fg_follow_black_tv);

        fg_follow_idol_img = (ImageView) mContentView.findViewById(R.id.fg_follow_idol_img);
        fg_follow_fans_img = (ImageView) mContentView.findViewById(R.id.fg_follow_fans_img);
        fg_follow_tj_img = (ImageView) mContentView.findViewById(R.id.fg_follow_tj_img);
        fg_follow_black_img = (ImageView) mContentView.findViewById(R.id.fg_follow_black_img);

        // All four header layouts share this fragment as their listener, and onClick tells them
        // apart by view id.
        mContentView.findViewById(R.id.fg_follow_idol_layout).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_follow_fans_layout).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_follow_tj_layout).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_follow_black_layout).setOnClickListener(this);

        fg_follow_content_layout = (ViewPager) mContentView.findViewById(R.id.fg_follow_content_layout);
        //设置页面跳转监听
        fg_follow_content_layout.addOnPageChangeListener(this);
        //设置加载fragment数量
        fg_follow_content_layout.setOffscreenPageLimit(3);
        // The pages are nested fragments, so they are managed by this fragment's child
        // FragmentManager rather than the activity's.
        adapter = new FollowViewPagerAdapter(
                getChildFragmentManager(), mFragmentList);
        // Setting item 0 while page 0 is already current does not count as a page change, so the
        // first tab's highlight has to come from the layout's initial state, not from
        // onPageSelected.
        fg_follow_content_layout.setAdapter(adapter);
        //默认显示第一页
        fg_follow_content_layout.setCurrentItem(0);
    }

    /**
     * 初始化viewpager的fragment集合
     */
    public void initFragmetList() {

        // mFragmentList is a field that outlives the view, so clearing it stops a second
        // onCreateView call from appending four more pages to the old ones.
        mFragmentList.clear();
        idolFragment = new IdolFragment();
        fansFragment = new FansFragment();
        recommendFragment = new RecommendFragment();
        mBlackListFragment = new BlackListFragment();

        // The order added here fixes the page indices: 0 followed, 1 fans, 2 recommended, 3
        // blacklist.
        mFragmentList.add(idolFragment);
        mFragmentList.add(fansFragment);
        mFragmentList.add(recommendFragment);
        mFragmentList.add(mBlackListFragment);
    }

    @Override
    public void onClick(View v) {
        // Uses the same indices as initFragmetList; an id with no matching case leaves the pager
        // where it is.
        switch (v.getId()) {
            case R.id.fg_follow_idol_layout:
                fg_follow_content_layout.setCurrentItem(0);
                break;
            case R.id.fg_follow_fans_layout:
                fg_follow_content_layout.setCurrentItem(1);
                break;
            case R.id.fg_follow_tj_layout:
                fg_follow_content_layout.setCurrentItem(2);
                break;
            case R.id.fg_follow_black_layout:
                fg_follow_content_layout.setCurrentItem(3);
                break;
        }
    }

    /**
     * Left empty; only the selected page matters to the headers, so scroll progress is ignored.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * 页面跳转监听
     * @param position
     */
    @Override
    public void onPageSelected(int position) {
        // Each case gives the selected header R.color.color_ffc9bf and the other three
        // R.color.color_8b8b8b, and makes only the selected tab's image visible. For example,
        // swiping to position 2 highlights the recommended header and shows fg_follow_tj_img. Any
        // position outside 0 to 3 changes nothing.
        switch (position) {
            case 0:
                fg_follow_idol_tv.setTextColor(getResources().getColor(R.color.color_ffc9bf));
                fg_follow_fans_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
                fg_follow_tj_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
                fg_follow_black_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));

                fg_follow_idol_img.setVisibility(View.VISIBLE);
                fg_follow_fans_img.setVisibility(View.GONE);
                fg_follow_tj_img.setVisibility(View.GONE);
                fg_follow_black_img.setVisibility(View.GONE);
                break;
            case 1:
                fg_follow_idol_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
                fg_follow_fans_tv.setTextColor(getResources().getColor(R.color.color_ffc9bf));
                fg_follow_tj_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
                fg_follow_black_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));

                fg_follow_idol_img.setVisibility(View.GONE);
                fg_follow_fans_img.setVisibility(View.VISIBLE);
                fg_follow_tj_img.setVisibility(View.GONE);
                fg_follow_black_img.setVisibility(View.GONE);
                break;
            case 2:
                fg_follow_idol_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
                fg_follow_fans_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
                fg_follow_tj_tv.setTextColor(getResources().getColor(R.color.color_ffc9bf));
                fg_follow_black_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));

                fg_follow_idol_img.setVisibility(View.GONE);
                fg_follow_fans_img.setVisibility(View.GONE);
                fg_follow_tj_img.setVisibility(View.VISIBLE);
                fg_follow_black_img.setVisibility(View.GONE);
                break;
            case 3:
                fg_follow_idol_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
                fg_follow_fans_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
                fg_follow_tj_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
                fg_follow_black_tv.setTextColor(getResources().getColor(R.color.color_ffc9bf));

                fg_follow_idol_img.setVisibility(View.GONE);
                fg_follow_fans_img.setVisibility(View.GONE);
                fg_follow_tj_img.setVisibility(View.GONE);
                fg_follow_black_img.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Left empty for the same reason as onPageScrolled.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
