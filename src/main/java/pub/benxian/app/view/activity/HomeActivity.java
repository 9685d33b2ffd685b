/*
 * Hosts the main screen: four bottom-bar tabs swap fragments inside content_layout, and a fifth
 * button opens a QR scanner once runtime permissions are granted. onCreate builds the views, picks
 * the first tab from the "type" extra and asks the server whether profile info must be completed.
 * onStart then refreshes base info and the data dictionary, and submits any stored recommend
 * value. Scan results come back through onActivityResult and open a two-button dialog held in the
 * dialog field. That dialog's confirm callback posts the scan to the server, while permission
 * handling goes through HomeActivityPermissionsDispatcher, which calls back into the annotated
 * methods.
 */
package pub.benxian.app.view.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import pub.benxian.app.R;
import pub.benxian.app.base.DataConstants;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.model.BaseInfoModel;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.view.fragment.FollowFragment;
import pub.benxian.app.view.fragment.HomeFragment;
import pub.benxian.app.view.fragment.MeFragment;
import pub.benxian.app.view.fragment.MeetingFragment;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.event.Event;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;
import pub.benxian.core.zxing.app.CaptureActivity;

/**
 * 主界面
 */
@RuntimePermissions
public class HomeActivity extends BaseActivity implements View.OnClickListener, BenXianDialogs.TowBtnDialogListener {

    /**
     * Each tab fragment stays null until its tab is first opened; after that it is hidden and
     * shown rather than recreated, so its state survives tab switches.
     */
    private HomeFragment homeFragment;                  //主页
    private MeetingFragment meetingFragment;            //约会
    private FollowFragment followFragment;              //关注
    private MeFragment meFragment;                      //我的
    /**
     * Set by showDefaultFragment or lazily in clickMeetingLayout; clickHomeLayout,
     * clickFollowLayout and clickMeLayout read it without a null check, so one of those two must
     * run first, which onCreate ensures.
     */
    private FragmentManager fm;

    /**
     * Tab icons; every click method resets all four backgrounds, so exactly one shows its selected
     * image.
     */
    private TextView mHomeView;
    private TextView mMeetingView;
    private TextView mFollowView;
    private TextView mMeView;
    /**
     * Unread marker, toggled by checkMessageStatus and by onEvent.
     */
    private ImageView mIvUnReadDot;

    /**
     * Created in initView with this activity as its listener, so onClickCancel and onClickSure
     * below receive its button clicks.
     */
    private BenXianDialogs benXianDialogs;
    /**
     * Replaced each time a recognised QR code is scanned; onClickCancel and onClickSure cancel
     * whichever instance is current, so they rely on onActivityResult having set it.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        initView();

        // The meeting tab opens first only when the "type" extra equals "tyrst"; isEmpty rules out
        // a null extra before equals is called, and every other case, including no extra, shows
        // the home tab.
        if (!StringUtils.isEmpty(getIntent().getStringExtra("type")) && getIntent().getStringExtra("type").equals("tyrst")) {
            clickMeetingLayout();
        } else showDefaultFragment();

        //请求完善信息状态
        RequestCenter.getInfoStatus(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The "data" field is read as a string and parsed a second time to reach
                // needSetInfo; when true, PerfectInfoActivity is started on top, and this screen
                // stays underneath.
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                String dataString = jsonObject.getString("data");
                JSONObject dataObj = JSONObject.parseObject(dataString);
                boolean setInfo = dataObj.getBoolean("needSetInfo");

                //需要完善信息时进入完善信息页面
                if (setInfo) {
                    startActivity(new Intent(HomeActivity.this, PerfectInfoActivity.class));
                }
            }

            // Failures and token errors for the info-status request are ignored, leaving the user
            // on the home screen.
            @Override
            public void onFailure(Object reasonObj) {

            }

            @Override
            public void onTokenInvald(Object reasonObj) {

            }
        });
    }

    @Override
    protected void onStart() {
        // Runs on every return to the foreground, so base info and the dictionary are fetched
        // again each time, not only at launch.
        super.onStart();
        getBaseInfo();
        // A non-empty stored recommend value means a submission is pending; each setRecommend
        // callback stops the loader shown here.
        if (!StringUtils.isEmpty(BenXianPreferences.getRecommend())) {
            Loader.showLoading(context, getApplication());
            setRecommend();
        }
    }


    /**
     * 获取用户基础信息
     */
    private void getBaseInfo() {
        RequestCenter.getBaseInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The nickname is cached only when it is non-empty and not the placeholder "未设置",
                // so an unset nickname never overwrites a stored name.
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                JSONObject data = jsonObject.getJSONObject("data");
                BaseInfoModel baseInfoModel = JSON.toJavaObject(data, BaseInfoModel.class);
                if (!StringUtils.isEmpty(baseInfoModel.getNickname()) && !baseInfoModel.getNickname().equals("未设置"))
                    BenXianPreferences.setUserName(baseInfoModel.getNickname());

            }

            @Override
            public void onFailure(Object reasonObj) {
                ToastUtil.showToast(context, "获取信息失败，请稍后再试");
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        });

        // Issued right after the base-info request without waiting for its reply; the two requests
        // do not depend on each other.
        dicts();
    }


    /**
     * 初始化控件
     */
    private void initView() {
        //对话框
        benXianDialogs = new BenXianDialogs();
        benXianDialogs.setTowBtnDialogListener(this);

        // All five bar buttons share onClick, which dispatches on the view id.
        findViewById(R.id.home_layout_view).setOnClickListener(this);
        findViewById(R.id.meeting_layout_view).setOnClickListener(this);
        findViewById(R.id.follow_layout_view).setOnClickListener(this);
        findViewById(R.id.me_layout_view).setOnClickListener(this);
        findViewById(R.id.camara_layout_view).setOnClickListener(this);

        mHomeView = (TextView) findViewById(R.id.home_image_view);
        mMeetingView = (TextView) findViewById(R.id.meeting_image_view);
        mFollowView = (TextView) findViewById(R.id.follow_image_view);
        mMeView = (TextView) findViewById(R.id.me_image_view);
        mIvUnReadDot = (ImageView) findViewById(R.id.iv_unread_dot);

        // On first launch, a full-screen guide image is laid over the whole content. Tapping it
        // hides the image and clears the flag, so the guide returns on later launches until it is
        // tapped once.
        if (BenXianPreferences.getFirstLauncher()) {
            final ImageView imageView = new ImageView(HomeActivity.this);
            imageView.setImageResource(R.mipmap.icon_homepage_guide);
            getWindow().addContentView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageView.setVisibility(View.GONE);
                    // 保存标记
                    BenXianPreferences.setFirstLauncher(false);
                }
            });
        }

        // Checked once when the views are built; onEvent triggers later checks.
        checkMessageStatus();
    }


    /**
     * 消息提示点
     */
    private void checkMessageStatus() {
        RequestCenter.checkNewMessage(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // getBooleanValue gives false when "data" is missing, so the dot is shown only
                // when the server returns true.
                boolean b = JSONObject.parseObject(responseObj.toString()).getBooleanValue("data");
                mIvUnReadDot.setVisibility(b ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Object reasonObj) {
                // The failure reason is cast to OkHttpException and its message is shown as a
                // toast.
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, exception.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {

            }
        });
    }

    /**
     * 事件
     *
     * @param event
     */
    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        // Codes 13 and 15 trigger a new server check, while 14 and 16 hide the dot directly
        // without a request; every other code is handled only by the base class.
        if (event.getCode() == 13 || event.getCode() == 15) {
            checkMessageStatus();
        } else if (event.getCode() == 14 || event.getCode() == 16) {
            mIvUnReadDot.setVisibility(View.GONE);
        }
    }

    /**
     * Null-safe, so tabs that were never opened are skipped.
     */
    private void hideFragment(Fragment fragment, FragmentTransaction fragmentTransaction) {
        if (fragment != null) {
            fragmentTransaction.hide(fragment);
        }
    }

    /**
     * Uses replace, so the container holds only the home fragment. This is where fm is first set
     * on the default path; the tab icons keep whatever the layout defines.
     */
    private void showDefaultFragment() {
        homeFragment = new HomeFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fm = fragmentManager;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_layout, homeFragment);
        fragmentTransaction.commit();
    }

    /**
     * 主页
     */
    private void clickHomeLayout() {
        // All four click methods follow one pattern: a single transaction hides the other three
        // fragments, then adds the target on first use or shows it otherwise, and commits. For
        // example, the first Follow click after Home hides Home, skips the null Meeting and Me
        // fragments, and adds Follow.
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        mHomeView.setBackgroundResource(R.mipmap.home_select);
        mMeetingView.setBackgroundResource(R.mipmap.meeting_no_select);
        mFollowView.setBackgroundResource(R.mipmap.follow_no_select);
        mMeView.setBackgroundResource(R.mipmap.me_no_select);

        hideFragment(meetingFragment, fragmentTransaction);
        hideFragment(followFragment, fragmentTransaction);
        hideFragment(meFragment, fragmentTransaction);

        if (homeFragment == null) {
            homeFragment = new HomeFragment();
            fragmentTransaction.add(R.id.content_layout, homeFragment);
        } else {
            fragmentTransaction.show(homeFragment);
        }

        fragmentTransaction.commit();
    }

    /**
     * 约会
     */
    private void clickMeetingLayout() {
        // fm can still be null here when this is called from onCreate's "tyrst" branch, because
        // showDefaultFragment has not run.
        if (fm == null) {
            fm = getSupportFragmentManager();
        }
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        mHomeView.setBackgroundResource(R.mipmap.home_no_select);
        mMeetingView.setBackgroundResource(R.mipmap.meeting_select);
        mFollowView.setBackgroundResource(R.mipmap.follow_no_select);
        mMeView.setBackgroundResource(R.mipmap.me_no_select);

        hideFragment(homeFragment, fragmentTransaction);
        hideFragment(followFragment, fragmentTransaction);
        hideFragment(meFragment, fragmentTransaction);

        // On the "tyrst" path no home fragment was ever created, so a later home click takes the
        // add branch.
        if (meetingFragment == null) {
            meetingFragment = new MeetingFragment();
            fragmentTransaction.add(R.id.content_layout, meetingFragment);
        } else {
            fragmentTransaction.show(meetingFragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * 关注
     */
    private void clickFollowLayout() {
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        mHomeView.setBackgroundResource(R.mipmap.home_no_select);
        mMeetingView.setBackgroundResource(R.mipmap.meeting_no_select);
        mFollowView.setBackgroundResource(R.mipmap.follow_select);
        mMeView.setBackgroundResource(R.mipmap.me_no_select);

        hideFragment(homeFragment, fragmentTransaction);
        hideFragment(meetingFragment, fragmentTransaction);
        hideFragment(meFragment, fragmentTransaction);

        if (followFragment == null) {
            followFragment = new FollowFragment();
            fragmentTransaction.add(R.id.content_layout, followFragment);
        } else {
            fragmentTransaction.show(followFragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * 我的
     */
    private void clickMeLayout() {
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        mHomeView.setBackgroundResource(R.mipmap.home_no_select);
        mMeetingView.setBackgroundResource(R.mipmap.meeting_no_select);
        mFollowView.setBackgroundResource(R.mipmap.follow_no_select);
        mMeView.setBackgroundResource(R.mipmap.me_select);

        hideFragment(homeFragment, fragmentTransaction);
        hideFragment(meetingFragment, fragmentTransaction);
        hideFragment(followFragment, fragmentTransaction);

        if (meFragment == null) {
            meFragment = new MeFragment();
            fragmentTransaction.add(R.id.content_layout, meFragment);
        } else {
            fragmentTransaction.show(meFragment);
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_layout_view:                 //主页
                clickHomeLayout();
                break;
            case R.id.meeting_layout_view:              //约会
                clickMeetingLayout();
                break;
            case R.id.follow_layout_view:               //关注
                clickFollowLayout();
                break;
            case R.id.me_layout_view:                   //我的
                clickMeLayout();
                break;

            case R.id.camara_layout_view:               //扫描二维码
                // The double-tap guard covers only the scan button. For example, clicks at 1000 ms
                // and 1300 ms leave the second ignored, while a click at 1600 ms proceeds and
                // becomes the new lastClickTime.
                long curreentTime = System.currentTimeMillis();
                //防止500毫秒内连续点击两次
                if (curreentTime - lastClickTime < 500L) {
                    return;
                } else {
                    lastClickTime = curreentTime;
                }
                // Routed through the dispatcher rather than calling needPermission directly, so
                // the scanner opens only once all three permissions are held.
                HomeActivityPermissionsDispatcher.needPermissionWithPermissionCheck(this);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the startActivityForResult call in needPermission.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String scanResult = data.getStringExtra("SCAN_RESULT");
                // Only "concern" and "referee" types open a confirmation dialog, and any other
                // value falls through silently. The raw scan string is passed into the dialog so
                // onClickSure can send it on unchanged.
                if (scanResult.contains("qrCodeTYpe")) {
                    String qrCodeTYpe = null;
                    try {
                        qrCodeTYpe = JSONObject.parseObject(scanResult).getString("qrCodeTYpe");
                    } catch (RuntimeException e) {
                        ToastUtil.showToast(context, "不支持的二维码");
                    }
                    switch (qrCodeTYpe == null ? "" : qrCodeTYpe) {
                        case "concern":
                            dialog = new Dialog(context);
                            benXianDialogs.showTowBtnDialog(activity, dialog, "是否互相关注?", scanResult, -1);
                            break;

                        case "referee":
                            dialog = new Dialog(context);
                            benXianDialogs.showTowBtnDialog(activity, dialog, "是否设为自己推荐人?", scanResult, -1);
                            break;
                    }
                } else if (scanResult.contains("trystId")) {
                    ToastUtil.showToast(context, "请在约会详情扫描");
                } else ToastUtil.showToast(context, "不支持的二维码");
            }
            // Result codes 201 and 202 open QRCodeActivity to show the user's own referee or
            // concern code, instead of handling a scan.
            if (resultCode == 201)
                startActivity(new Intent(context, QRCodeActivity.class).putExtra("qrCodeType", "referee").putExtra("title", "我的推荐码").putExtra("desc", "扫一扫成为对方推荐人"));
            if (resultCode == 202)
                startActivity(new Intent(context, QRCodeActivity.class).putExtra("qrCodeType", "concern").putExtra("title", "我的关注码").putExtra("desc", "扫一扫互相关注"));

        }
    }


    /**
     * Reached only through the dispatcher, once all three permissions are granted.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needPermission() {
        // 打开二维码扫描界面
        startActivityForResult(new Intent(context, CaptureActivity.class), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded so the dispatcher can match its own request code and route the outcome.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated function
        HomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void whyPermission(PermissionRequest request) {
        // The PermissionRequest given here re-requests the permissions on proceed and routes to
        // deniedPermission on cancel.
        BenXianDialogs.showWhyPermission(context, request);
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPermission() {
        ToastUtil.showToast(context, "你已禁止应用程序使用权限");
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void againPermission() {
        // Called when the user has denied the permissions with "never ask again", so the system
        // dialog can no longer be shown.
        BenXianDialogs.showAgainPermission(activity, false);
    }


    /**
     * 取消
     */
    @Override
    public void onClickCancel() {
        // Relies on the dialog field holding the dialog opened by onActivityResult.
        dialog.cancel();
    }

    /**
     * 确定
     *
     * @param scanResult
     */
    @Override
    public void onClickSure(String scanResult, int type) {
        // Closes the dialog before showing the loader and posting the scan; scan's callbacks stop
        // the loader in every outcome.
        dialog.cancel();
        Loader.showLoading(context, getApplication());
        scan(scanResult);
    }

    private void scan(String scanResult) {
        RequestCenter.scan(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // On success, the server's "desc" text is shown as the toast.
                ToastUtil.showToast(context, jsonObject.getString("desc"));
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, exception.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, scanResult);
    }

    /**
     * Sends the stored recommend and type values. Every outcome clears both preferences, so a
     * failed submission is not retried on the next onStart.
     */
    private void setRecommend() {
        RequestCenter.setRecommend(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                BenXianPreferences.setRecommend("");
                BenXianPreferences.setType("");
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, exception.getEmsg().toString());
                BenXianPreferences.setRecommend("");
                BenXianPreferences.setType("");
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianPreferences.setRecommend("");
                BenXianPreferences.setType("");
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, BenXianPreferences.getRecommend(), BenXianPreferences.getType());
    }

    /**
     * 自由数据字典
     */
    private void dicts() {
        // Requests the whole dictionary with "all"; it is stored in DataConstants only when "data"
        // is present, and on failure the previous dictionary stays as it was.
        RequestCenter.dicts(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject response = JSONObject.parseObject(responseObj.toString());
                if (!StringUtils.isEmpty(response.getString("data")))
                    DataConstants.setData(response.getJSONObject("data"));
            }

            @Override
            public void onFailure(Object reasonObj) {

            }

            @Override
            public void onTokenInvald(Object reasonObj) {

            }
        }, "all");
    }
}
