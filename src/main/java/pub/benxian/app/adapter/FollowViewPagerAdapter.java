package pub.benxian.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

import pub.benxian.app.base.viewpager.CommonFragmentPageAdapter;

/**
 * The follow pages (followed, fans, recommended, blacklist), which need no titles.
 */
public class FollowViewPagerAdapter extends CommonFragmentPageAdapter {

    public FollowViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments, null);
    }
}
