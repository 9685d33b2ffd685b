/*
 * The account details (明细): the balance ledger and the gift ledger, one page each. The extra
 * "type" = "gift" opens the gift page.
 */
package pub.benxian.app.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.base.viewpager.CommonFragmentPageAdapter;
import pub.benxian.app.view.fragment.ObviousBalanceFragment;
import pub.benxian.app.view.fragment.ObviousGiftFragment;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;

/**
 * Hosts two ledger pages in a ViewPager with a SlidingTabLayout above it. The tab titles are given
 * in the same order as the fragments.
 */
public class ObviousActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obvious);
        // The title bar's back button finishes the activity. Its right button does nothing.
        NavigationWitColorView obvious_bar = findViewById(R.id.obvious_bar);
        obvious_bar.setTitle("明细");
        obvious_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        // The list order sets each page's index: 0 is the balance ledger and 1 is the gift ledger.
        // The title array on the adapter line must keep this order.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new ObviousBalanceFragment());
        fragments.add(new ObviousGiftFragment());
        ViewPager obvious_pager = findViewById(R.id.obvious_pager);
        obvious_pager.setAdapter(new CommonFragmentPageAdapter(getSupportFragmentManager(), fragments, new String[]{"余额明细", "礼物明细"}));
        SlidingTabLayout obvious_tab = findViewById(R.id.obvious_tab);
        // This binds the tabs to the pager, so a tab click and a swipe move together.
        obvious_tab.setViewPager(obvious_pager);
        // The constant is compared with equals, so a missing extra (null) just leaves the first
        // tab selected. The value "gift" selects index 1, the ObviousGiftFragment page.
        if ("gift".equals(getIntent().getStringExtra("type"))) {
            obvious_tab.setCurrentTab(1);
        }
    }
}
