/*
 * Shows four membership tiers as tabs above one shared content container. onCreate shows a loader
 * and fetches the member list; on success, the first four entries' memberName values fill the tab
 * labels and the first tier's fragment is shown. Each tab tap recolours the four names, shows only
 * the tapped tab's marker icon and hides the other fragments that exist. It then either adds the
 * tapped tier's fragment, created on first use from entry 0 to 3 of datas, or shows it again. The
 * right navigation button opens BuyMemberActivity and finishes this one.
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
import pub.benxian.app.view.fragment.ExchangePromaryMemberFragment;
import pub.benxian.app.view.fragment.ExchangeSeniorMemberFragment;
import pub.benxian.app.view.fragment.ExchangeSuperMemberFragment;
import pub.benxian.app.view.fragment.ExchangeSupermeMemberFragment;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.system.ToastUtil;

public class ExchangeMemberActivity extends BaseActivity implements View.OnClickListener{

    //导航栏
    private NavigationWitColorView  exchange_menber_bar;
    //选中标记图标
    private ImageView exchange_menber_primary_img;
    private ImageView exchange_menber_senior_img;
    private ImageView exchange_menber_super_img;
    private ImageView exchange_menber_superme_img;
    //会员名称
    private TextView  exchange_menber_primary_tv;
    private TextView  exchange_menber_senior_tv;
    private TextView exchange_menber_super_tv;
    private TextView exchange_menber_superme_tv;
    /**
     * Assigned only in showDefaultFragment, after the member list has loaded. Every tab handler
     * begins its transaction on it.
     */
    private FragmentManager fm;
    /**
     * The "data" array of the member list response. Entries 0 to 3 are the four tiers in tab
     * order: primary, senior, super, superme.
     */
    private JSONArray datas;

    //每种会员的内容页
    private ExchangePromaryMemberFragment primaryFragment;
    private ExchangeSeniorMemberFragment seniorFragment;
    private ExchangeSuperMemberFragment superFragment;
    private ExchangeSupermeMemberFragment supermeFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_member);
        Loader.showLoading(context,getApplication());
        initView();
        getMemberList();
    }

    private void initView() {

        exchange_menber_bar = (NavigationWitColorView) findViewById(R.id.exchange_menber_bar);
        exchange_menber_bar.setTitle("兑换会员");
        // Sets buy_image as the left compound drawable of the navigation bar's right view.
        exchange_menber_bar.getRightView().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.buy_image),null,null,null);

        exchange_menber_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                // Calling finish after starting BuyMemberActivity removes this screen, so going
                // back from the purchase screen does not return here.
                startActivity(new Intent(context,BuyMemberActivity.class));
                finish();
            }
        });
        //初级tv
        exchange_menber_primary_tv = (TextView) findViewById(R.id.exchange_menber_primary_tv);
        //高级tv
        exchange_menber_senior_tv = (TextView) findViewById(R.id.exchange_menber_senior_tv);
        exchange_menber_super_tv = (TextView) findViewById(R.id.exchange_menber_super_tv);
        exchange_menber_superme_tv = (TextView) findViewById(R.id.exchange_menber_superme_tv);
        //选中标记图标
        exchange_menber_primary_img = (ImageView) findViewById(R.id.exchange_menber_primary_img);
        exchange_menber_senior_img = (ImageView) findViewById(R.id.exchange_menber_senior_img);
        exchange_menber_super_img = (ImageView) findViewById(R.id.exchange_menber_super_img);
        exchange_menber_superme_img = (ImageView) findViewById(R.id.exchange_menber_superme_img);
        // The whole layout of each tier takes taps, not just its name or icon.
        findViewById(R.id.exchange_menber_primary_layout).setOnClickListener(this);
        findViewById(R.id.exchange_menber_senior_layout).setOnClickListener(this);
        findViewById(R.id.exchange_menber_super_layout).setOnClickListener(this);
        findViewById(R.id.exchange_menber_superme_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //初级layout
            case R.id.exchange_menber_primary_layout:
                //点击之后显示初级
                clickPrimaryLayout();
                break;
            //高级layout
            case R.id.exchange_menber_senior_layout:
                clickSeniorLayout();
                break;
            case R.id.exchange_menber_super_layout:
                clickSuperLayout();
                break;
            case R.id.exchange_menber_superme_layout:
                clickSupermeLayout();
                break;
        }
    }



    //获取会员列表
    private void getMemberList(){
        RequestCenter.getMemberList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // Entry i gives the name of tab i, matching the index each tab handler later
                // passes to setPrimaryData.
                datas =  jsonObject.getJSONArray("data");
                exchange_menber_primary_tv.setText(datas.getJSONObject(0).getString("memberName"));
                exchange_menber_senior_tv.setText(datas.getJSONObject(1).getString("memberName"));
                exchange_menber_super_tv.setText(datas.getJSONObject(2).getString("memberName"));
                exchange_menber_superme_tv.setText(datas.getJSONObject(3).getString("memberName"));
                // Runs only after datas is assigned, because the default fragment reads entry 0 of
                // it.
                showDefaultFragment();
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object responseObj) {
                // Any failure shows a toast, stops the loader and closes the screen.
                ToastUtil.showToast(context,"请稍后再试");
                Loader.stopLoading();
                finish();
            }
            @Override
            public void onTokenInvald(Object responseObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });
    }

    //显示默认初级
    private void showDefaultFragment(){
        // Styles only the primary tab; the other three keep the colours and marker visibility from
        // the layout.
        exchange_menber_primary_tv.setTextColor(getResources().getColor(R.color.color_ffc9bf));
        exchange_menber_primary_img.setVisibility(View.VISIBLE);
        primaryFragment =new ExchangePromaryMemberFragment();
        primaryFragment.setPrimaryData(datas.getJSONObject(0));
        fm = getSupportFragmentManager();
        FragmentTransaction transaction=fm.beginTransaction();
        // replace puts primaryFragment into the container. Since the field is then non-null, later
        // primary tab taps show this instance instead of adding another.
        transaction.replace(R.id.exchange_menber_content,primaryFragment);
        transaction.commit();

    }
    //初级get
    private void clickPrimaryLayout(){

        // All four tab handlers follow one pattern. The chosen name gets color_ffc9bf and the rest
        // get color_8b8b8b. Only the chosen marker is VISIBLE, and the others are INVISIBLE, so
        // they keep their layout space.
        FragmentTransaction transaction=fm.beginTransaction();
        exchange_menber_primary_tv.setTextColor(getResources().getColor(R.color.color_ffc9bf));
        exchange_menber_senior_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        exchange_menber_super_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        exchange_menber_superme_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));

        exchange_menber_primary_img.setVisibility(View.VISIBLE);
        exchange_menber_senior_img.setVisibility(View.INVISIBLE);
        exchange_menber_super_img.setVisibility(View.INVISIBLE);
        exchange_menber_superme_img.setVisibility(View.INVISIBLE);

        // Hiding the others and showing the chosen one in a single transaction means one commit
        // leaves exactly one tier fragment visible.
        hideFragment(seniorFragment,transaction);
        hideFragment(superFragment,transaction);
        hideFragment(supermeFragment,transaction);
        // For example, the first senior tap finds seniorFragment null, creates it with datas entry
        // 1, adds it and hides primary. A later primary tap then hides senior and shows the
        // existing primaryFragment.
        if (primaryFragment==null){
            primaryFragment = new ExchangePromaryMemberFragment();
            primaryFragment.setPrimaryData(datas.getJSONObject(0));
            transaction.add(R.id.exchange_menber_content,primaryFragment);

        }else {
            transaction.show(primaryFragment);
        }
        transaction.commit();

    }
    //高级别get
    private void  clickSeniorLayout(){

        FragmentTransaction transaction = fm.beginTransaction();
        exchange_menber_primary_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        exchange_menber_senior_tv.setTextColor(getResources().getColor(R.color.color_ffc9bf));
        exchange_menber_super_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        exchange_menber_superme_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));

        exchange_menber_primary_img.setVisibility(View.INVISIBLE);
        exchange_menber_senior_img.setVisibility(View.VISIBLE);
        exchange_menber_super_img.setVisibility(View.INVISIBLE);
        exchange_menber_superme_img.setVisibility(View.INVISIBLE);
        hideFragment(primaryFragment,transaction);
        hideFragment(superFragment,transaction);
        hideFragment(supermeFragment,transaction);
        // setPrimaryData runs before add, so the fragment has its tier entry when the transaction
        // is committed.
        if (seniorFragment==null){
            seniorFragment = new ExchangeSeniorMemberFragment();
            seniorFragment.setPrimaryData(datas.getJSONObject(1));
            transaction.add(R.id.exchange_menber_content,seniorFragment);

        }else {
            transaction.show(seniorFragment);
        }
        transaction.commit();

    }
    private void clickSuperLayout(){

        FragmentTransaction transaction = fm.beginTransaction();
        exchange_menber_primary_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        exchange_menber_senior_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        exchange_menber_super_tv.setTextColor(getResources().getColor(R.color.color_ffc9bf));
        exchange_menber_superme_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));

        exchange_menber_primary_img.setVisibility(View.INVISIBLE);
        exchange_menber_senior_img.setVisibility(View.INVISIBLE);
        exchange_menber_super_img.setVisibility(View.VISIBLE);
        exchange_menber_superme_img.setVisibility(View.INVISIBLE);
        hideFragment(primaryFragment,transaction);
        hideFragment(seniorFragment,transaction);
        hideFragment(supermeFragment,transaction);
        // The super tier uses datas entry 2, following the tab order used when the names were
        // filled in.
        if (superFragment==null){
            superFragment = new ExchangeSuperMemberFragment();
            superFragment.setPrimaryData(datas.getJSONObject(2));
            transaction.add(R.id.exchange_menber_content,superFragment);

        }else {
            transaction.show(superFragment);
        }
        transaction.commit();

    }
    private void clickSupermeLayout(){

        FragmentTransaction transaction = fm.beginTransaction();
        exchange_menber_primary_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        exchange_menber_senior_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        exchange_menber_super_tv.setTextColor(getResources().getColor(R.color.color_8b8b8b));
        exchange_menber_superme_tv.setTextColor(getResources().getColor(R.color.color_ffc9bf));

        exchange_menber_primary_img.setVisibility(View.INVISIBLE);
        exchange_menber_senior_img.setVisibility(View.INVISIBLE);
        exchange_menber_super_img.setVisibility(View.INVISIBLE);
        exchange_menber_superme_img.setVisibility(View.VISIBLE);
        // The hide order differs from the other handlers but has no effect, since all hides are
        // applied in the same transaction.
        hideFragment(primaryFragment,transaction);
        hideFragment(superFragment,transaction);
        hideFragment(seniorFragment,transaction);
        if (supermeFragment==null){
            supermeFragment = new ExchangeSupermeMemberFragment();
            // The superme tier uses the last of the four entries, index 3.
            supermeFragment.setPrimaryData(datas.getJSONObject(3));
            transaction.add(R.id.exchange_menber_content,supermeFragment);

        }else {
            transaction.show(supermeFragment);
        }
        transaction.commit();

    }

    /**
     * The null check skips tiers that have never been opened, because they have no fragment to
     * hide yet.
     */
    private void hideFragment( Fragment fragment, FragmentTransaction transaction){
        if (fragment!=null){
            transaction.hide(fragment);
        }
    }

}
