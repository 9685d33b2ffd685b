/*
 * Hosts three bill list tabs (all, in progress and completed) over one container,
 * R.id.bill_content. onCreate binds the views and then shows the "all" fragment. Each tab click
 * recolors the labels and moves the indicator image. In a single transaction it then hides the
 * other two fragments and either adds the chosen one on first use or shows it again. Fragments are
 * created lazily and kept alive afterwards, so switching tabs never recreates one, and the
 * FragmentManager field is first set in showDefaultFragment, which must run before any click
 * handler.
 */
package pub.benxian.app.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pub.benxian.app.R;
import pub.benxian.app.view.fragment.BillAllFragment;
import pub.benxian.app.view.fragment.BillCompleteFragment;
import pub.benxian.app.view.fragment.BillProcessingFragment;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;

/**
 * 账单界面
 */
public class BillActivity extends BaseActivity implements View.OnClickListener {

    private NavigationWitColorView bill_bar;

    /**
     * Set in showDefaultFragment; every click handler begins a transaction on it and needs it to
     * be non-null.
     */
    private FragmentManager fm;

    /**
     * A null fragment field means that tab has not been opened yet, and its click handler creates
     * and adds it on first use.
     */
    private BillAllFragment allFragment;
    private BillProcessingFragment processingFragment;
    private BillCompleteFragment completeFragment;

    private TextView bill_all_tv;
    private ImageView bill_all_img;
    private TextView bill_processing_tv;
    private ImageView bill_processing_img;
    private TextView bill_complete_tv;
    private ImageView bill_complete_img;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);

        initView();
        // Runs after initView and gives fm its value. The tabs cannot be clicked before onCreate
        // returns, so fm is set before any onClick.
        showDefaultFragment();
    }

    private void initView() {
        bill_bar = (NavigationWitColorView) findViewById(R.id.bill_bar);
        bill_bar.setTitle("账单");
        bill_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        findViewById(R.id.bill_all_layout).setOnClickListener(this);
        findViewById(R.id.bill_processing_layout).setOnClickListener(this);
        findViewById(R.id.bill_complete_layout).setOnClickListener(this);

        bill_all_tv = (TextView) findViewById(R.id.bill_all_tv);
        bill_all_img = (ImageView) findViewById(R.id.bill_all_img);
        bill_processing_tv = (TextView) findViewById(R.id.bill_processing_tv);
        bill_processing_img = (ImageView) findViewById(R.id.bill_processing_img);
        bill_complete_tv = (TextView) findViewById(R.id.bill_complete_tv);
        bill_complete_img = (ImageView) findViewById(R.id.bill_complete_img);
    }

    /**
     * allFragment is created eagerly here, so a later tap on the "all" tab finds it non-null and
     * only shows it. Using replace rather than add removes any fragment already in the container.
     */
    private void showDefaultFragment() {
        allFragment = new BillAllFragment();
        fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.bill_content, allFragment);
        transaction.commit();
    }

    /**
     * The selected tab gets label color color_ffc9bf and a visible indicator image. The other two
     * get color_8b8b8b and INVISIBLE, which, unlike GONE, keeps their space in the layout.
     */
    private void clickAllLayout() {
        FragmentTransaction transaction = fm.beginTransaction();

        bill_all_tv.setTextColor(getResources().getColor(R.color.color_ffc9bf));
        bill_processing_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        bill_complete_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        bill_all_img.setVisibility(View.VISIBLE);
        bill_processing_img.setVisibility(View.INVISIBLE);
        bill_complete_img.setVisibility(View.INVISIBLE);

        //隐藏其他的fragment
        hideFragment(processingFragment, transaction);
        // Hiding and showing are queued in the same transaction, so both take effect at the single
        // commit below.
        hideFragment(completeFragment, transaction);

        // After showDefaultFragment this branch takes the show path; the add path covers
        // allFragment still being null.
        if (allFragment == null) {
            allFragment = new BillAllFragment();
            transaction.add(R.id.bill_content, allFragment);
        } else {
            transaction.show(allFragment);
        }
        transaction.commit();
    }

    private void clickProcessingLayout() {
        FragmentTransaction transaction = fm.beginTransaction();

        bill_all_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        bill_processing_tv.setTextColor(getResources().getColor(R.color.color_ffc9bf));
        bill_complete_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        bill_all_img.setVisibility(View.INVISIBLE);
        bill_processing_img.setVisibility(View.VISIBLE);
        bill_complete_img.setVisibility(View.INVISIBLE);

        //隐藏其他的fragment
        hideFragment(allFragment, transaction);
        hideFragment(completeFragment, transaction);

        // The first tap creates and adds the processing fragment, and later taps reuse it, so its
        // state survives switching away. For example, all → processing → all → processing adds it
        // once and only shows it on the second visit.
        if (processingFragment == null) {
            processingFragment = new BillProcessingFragment();
            transaction.add(R.id.bill_content, processingFragment);
        } else {
            transaction.show(processingFragment);
        }
        transaction.commit();
    }

    private void clickComleteLayout() {
        FragmentTransaction transaction = fm.beginTransaction();

        bill_all_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        bill_processing_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        bill_complete_tv.setTextColor(getResources().getColor(R.color.color_ffc9bf));
        bill_all_img.setVisibility(View.INVISIBLE);
        bill_processing_img.setVisibility(View.INVISIBLE);
        bill_complete_img.setVisibility(View.VISIBLE);

        //隐藏其他的fragment
        hideFragment(allFragment, transaction);
        hideFragment(processingFragment, transaction);

        // Follows the same lazy rule as the other two tabs: add on first use, show afterwards.
        if (completeFragment == null) {
            completeFragment = new BillCompleteFragment();
            transaction.add(R.id.bill_content, completeFragment);
        } else {
            transaction.show(completeFragment);
        }
        transaction.commit();
    }


    @Override
    public void onClick(View v) {
        // Ids other than the three tab layouts fall through with no action.
        switch (v.getId()) {
            case R.id.bill_all_layout:
                clickAllLayout();
                break;
            case R.id.bill_processing_layout:
                clickProcessingLayout();
                break;
            case R.id.bill_complete_layout:
                clickComleteLayout();
                break;
        }
    }

    //隐藏指定的fragment
    private void hideFragment(Fragment fragment, FragmentTransaction transaction) {
        // A tab that was never opened has a null field, so it is skipped rather than passed to
        // hide.
        if (fragment != null) {
            transaction.hide(fragment);
        }
    }
}
