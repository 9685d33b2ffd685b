/*
 * Shows four membership tiers as tabs, each backed by its own purchase fragment in one content
 * container. On create it shows a loader, binds the views and requests the member list. A
 * successful response stores the "data" array, labels the four tabs from it and shows the first
 * tier. Tab clicks restyle the tabs and then hide the other tier fragments and show or lazily add
 * the chosen one, so each fragment is built once and kept. The click handlers rely on `datas` and
 * `fm`, which are only set once the member list has loaded.
 */
package pub.benxian.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import pub.benxian.app.R;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.view.fragment.BuyPrimaryMemberFragment;
import pub.benxian.app.view.fragment.BuySeniorMemberFragment;
import pub.benxian.app.view.fragment.BuySuperMenberFragment;
import pub.benxian.app.view.fragment.BuySupermeMemberFragment;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.system.ToastUtil;

/**
 * 购买会员
 */
public class BuyMemberActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Selection indicators, one per tier; each click handler leaves exactly one of them visible.
     */
    private ImageView buy_menber_primary_img;
    private ImageView buy_menber_senior_img;
    private ImageView buy_menber_super_img;
    private ImageView buy_menber_superme_img;

    /**
     * Tab labels whose text comes from the "memberName" of each server entry.
     */
    private TextView buy_menber_primary_tv;
    private TextView buy_menber_senior_tv;
    private TextView buy_menber_super_tv;
    private TextView buy_menber_superme_tv;

    /**
     * Assigned only in `onSuccess`; entries 0 to 3 feed the primary, senior, super and superme
     * tiers in that order.
     */
    private JSONArray datas;
    private NavigationWitColorView buy_menber_bar;
    /**
     * Set in `showDefaultFragment` and reused by every click handler to begin its transaction.
     */
    private FragmentManager fm;

    /**
     * Each tier fragment is created on first selection and then kept, so switching tabs hides and
     * shows it instead of rebuilding it.
     */
    private BuyPrimaryMemberFragment primaryFragment;
    private BuySeniorMemberFragment seniorFragment;
    private BuySuperMenberFragment superFragment;
    private BuySupermeMemberFragment supermeFragment;

    /**
     * Passed unchanged to every tier fragment through `setBuyType`.
     */
    private final int BUY_TYPE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_member);
        // Each of the request's three callbacks stops this loader.
        Loader.showLoading(context, getApplication());
        initView();
        // Runs after `initView` because the success callback writes to the tab views found there.
        getMemberList();
    }

    private void initView() {
        buy_menber_bar = (NavigationWitColorView) findViewById(R.id.buy_menber_bar);
        buy_menber_bar.setTitle("购买会员");
        // Draws the icon at the left of the bar's right view.
        buy_menber_bar.getRightView().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.buy_yh), null, null, null);
        buy_menber_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                // Finishing after the start means Back from the exchange screen does not return
                // here.
                startActivity(new Intent(context,ExchangeMemberActivity.class));
                finish();
            }
        });
        buy_menber_primary_tv = (TextView) findViewById(R.id.buy_menber_primary_tv);
        buy_menber_senior_tv = (TextView) findViewById(R.id.buy_menber_senior_tv);
        buy_menber_super_tv = (TextView) findViewById(R.id.buy_menber_super_tv);
        buy_menber_superme_tv = (TextView) findViewById(R.id.buy_menber_superme_tv);
        buy_menber_primary_img = (ImageView) findViewById(R.id.buy_menber_primary_img);
        buy_menber_senior_img = (ImageView) findViewById(R.id.buy_menber_senior_img);
        buy_menber_super_img = (ImageView) findViewById(R.id.buy_menber_super_img);
        buy_menber_superme_img = (ImageView) findViewById(R.id.buy_menber_superme_img);
        findViewById(R.id.buy_menber_primary_layout).setOnClickListener(this);
        findViewById(R.id.buy_menber_senior_layout).setOnClickListener(this);
        findViewById(R.id.buy_menber_super_layout).setOnClickListener(this);
        findViewById(R.id.buy_menber_superme_layout).setOnClickListener(this);
    }


    private void getMemberList() {
        RequestCenter.getMemberList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response is turned into text and parsed again as a JSON object, and its
                // "data" array is kept for the fragments.
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                datas = object.getJSONArray("data");
                // Needs at least four entries; a shorter array makes `getJSONObject` throw before
                // any tab or fragment is shown.
                buy_menber_primary_tv.setText(datas.getJSONObject(0).getString("memberName"));
                buy_menber_senior_tv.setText(datas.getJSONObject(1).getString("memberName"));
                buy_menber_super_tv.setText(datas.getJSONObject(2).getString("memberName"));
                buy_menber_superme_tv.setText(datas.getJSONObject(3).getString("memberName"));
                // Called only after `datas` is set, since the default fragment reads entry 0.
                showDefaultFragment();
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object responseObj) {
                // A failed load closes the screen, so no tab can be used without data.
                ToastUtil.showToast(context,"请稍后再试");
                Loader.stopLoading();
                finish();
            }

            @Override
            public void onTokenInvald(Object responseObj) {
                // Unlike failure, an invalid token leaves the activity open behind the dialog.
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    /**
     * Marks the primary tab as selected and places the primary fragment. The other tabs keep their
     * layout styling, since nothing here resets them.
     */
    private void showDefaultFragment() {
        buy_menber_primary_tv.setTextColor(getResources().getColor(R.color.color_ffc9bf));
        buy_menber_primary_img.setVisibility(View.VISIBLE);
        primaryFragment = new BuyPrimaryMemberFragment();
        // Data and buy type are set on the fragment before the transaction commits.
        primaryFragment.setPrimaryData(datas.getJSONObject(0));
        primaryFragment.setBuyType(BUY_TYPE);
        fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // `replace` clears anything already in the container. Storing the fragment in
        // `primaryFragment` means a later primary click takes the show branch instead of adding a
        // second copy.
        transaction.replace(R.id.buy_menber_content,primaryFragment);
        transaction.commit();
    }

    /**
     * Every click handler follows the same steps: recolor all four labels, show one indicator,
     * hide the other three fragments and show or add the chosen one, all in one transaction.
     */
    private void clickPrimaryLayout() {
        FragmentTransaction transaction = fm.beginTransaction();
        buy_menber_primary_tv.setTextColor(getResources().getColor(R.color.color_ffc9bf));
        buy_menber_senior_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        buy_menber_super_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        buy_menber_superme_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));

        buy_menber_primary_img.setVisibility(View.VISIBLE);
        buy_menber_senior_img.setVisibility(View.INVISIBLE);
        buy_menber_super_img.setVisibility(View.INVISIBLE);
        buy_menber_superme_img.setVisibility(View.INVISIBLE);

        // Hiding and showing in the same transaction swaps the visible tier in one commit.
        hideFragment(seniorFragment,transaction);
        hideFragment(superFragment,transaction);
        hideFragment(supermeFragment,transaction);

        // `add` rather than `replace` leaves the hidden sibling fragments in the container with
        // their state intact.
        if (primaryFragment == null){
            primaryFragment = new BuyPrimaryMemberFragment();
            primaryFragment.setPrimaryData(datas.getJSONObject(0));
            primaryFragment.setBuyType(BUY_TYPE);
            transaction.add(R.id.buy_menber_content,primaryFragment);
        }else {
            transaction.show(primaryFragment);
        }
        transaction.commit();
    }

    /**
     * Same steps as the primary handler, selecting the senior tier and entry 1.
     */
    private void clickSeniorLayout() {
        FragmentTransaction transaction = fm.beginTransaction();
        buy_menber_primary_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        buy_menber_senior_tv.setTextColor(getResources().getColor(R.color.color_ffc9bf));
        buy_menber_super_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        buy_menber_superme_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));

        buy_menber_primary_img.setVisibility(View.INVISIBLE);
        buy_menber_senior_img.setVisibility(View.VISIBLE);
        buy_menber_super_img.setVisibility(View.INVISIBLE);
        buy_menber_superme_img.setVisibility(View.INVISIBLE);

        hideFragment(primaryFragment,transaction);
        hideFragment(superFragment,transaction);
        hideFragment(supermeFragment,transaction);

        // On its first selection the senior fragment is built from entry 1 and added.
        if (seniorFragment == null){
            seniorFragment = new BuySeniorMemberFragment();
            seniorFragment.setSeniorData(datas.getJSONObject(1));
            seniorFragment.setBuyType(BUY_TYPE);
            transaction.add(R.id.buy_menber_content,seniorFragment);
        }else {
            transaction.show(seniorFragment);
        }
        transaction.commit();
    }

    /**
     * Same steps, selecting the super tier and entry 2.
     */
    private void clickSuperLayout() {
        FragmentTransaction transaction = fm.beginTransaction();
        buy_menber_primary_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        buy_menber_senior_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        buy_menber_super_tv.setTextColor(getResources().getColor(R.color.color_ffc9bf));
        buy_menber_superme_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));

        buy_menber_primary_img.setVisibility(View.INVISIBLE);
        buy_menber_senior_img.setVisibility(View.INVISIBLE);
        buy_menber_super_img.setVisibility(View.VISIBLE);
        buy_menber_superme_img.setVisibility(View.INVISIBLE);

        hideFragment(primaryFragment,transaction);
        hideFragment(seniorFragment,transaction);
        hideFragment(supermeFragment,transaction);

        // On its first selection the super fragment is built from entry 2 and added.
        if (superFragment == null){
            superFragment = new BuySuperMenberFragment();
            superFragment.setSuperData(datas.getJSONObject(2));
            superFragment.setBuyType(BUY_TYPE);
            transaction.add(R.id.buy_menber_content,superFragment);
        }else {
            transaction.show(superFragment);
        }
        transaction.commit();

    }

    /**
     * Same steps, selecting the superme tier and entry 3; the siblings are hidden in a different
     * order, which does not change the result.
     */
    private void clickSupermeLayout() {
        FragmentTransaction transaction = fm.beginTransaction();
        buy_menber_primary_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        buy_menber_senior_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        buy_menber_super_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        buy_menber_superme_tv.setTextColor(getResources().getColor(R.color.color_ffc9bf));

        buy_menber_primary_img.setVisibility(View.INVISIBLE);
        buy_menber_senior_img.setVisibility(View.INVISIBLE);
        buy_menber_super_img.setVisibility(View.INVISIBLE);
        buy_menber_superme_img.setVisibility(View.VISIBLE);

        hideFragment(primaryFragment,transaction);
        hideFragment(superFragment,transaction);
        hideFragment(seniorFragment,transaction);

        // On its first selection the superme fragment is built from entry 3 and added.
        if (supermeFragment == null){
            supermeFragment = new BuySupermeMemberFragment();
            supermeFragment.setSupermeData(datas.getJSONObject(3));
            supermeFragment.setBuyType(BUY_TYPE);
            transaction.add(R.id.buy_menber_content,supermeFragment);
        }else {
            transaction.show(supermeFragment);
        }
        transaction.commit();
    }

    /**
     * Skips tiers whose fragment has not been created yet, since there is nothing in the container
     * to hide.
     */
    private void hideFragment(Fragment fragment,FragmentTransaction transaction) {
        if (fragment != null){
            transaction.hide(fragment);
        }
    }

    @Override
    public void onClick(View v) {
        // Sends each of the four tab layouts to its handler; clicks from other views fall through
        // the switch and do nothing.
        switch (v.getId()) {
            case R.id.buy_menber_primary_layout:
                clickPrimaryLayout();
                break;
            case R.id.buy_menber_senior_layout:
                clickSeniorLayout();
                break;
            case R.id.buy_menber_super_layout:
                clickSuperLayout();
                break;
            case R.id.buy_menber_superme_layout:
                clickSupermeLayout();
                break;
        }
    }
}
