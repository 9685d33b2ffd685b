/*
 * Shows a member's profile screen for the uid passed in the launching intent. Each onResume
 * reloads the member detail from the server. The first successful load builds the info and
 * movement tabs, while later loads are broadcast as event code 5; every load then requests the
 * album, switches between the own-profile and other-profile bottom bars, and rebuilds the share
 * data. Button taps run chained server checks (chat status, then blacklist; tryst availability)
 * before opening the chat or invitation screens. Media results come back through onActivityResult:
 * videos must be at most 15 seconds, photos are compressed, and both go to the release screen.
 * Pull-to-refresh posts event code 12 and stops only when the movement fragment calls
 * onRefreshEnd.
 */
package pub.benxian.app.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.flyco.tablayout.SlidingTabLayout;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import pub.benxian.app.R;
import pub.benxian.app.adapter.FriendAlbumPagerAdapter;
import pub.benxian.app.base.BenXianApplication;
import pub.benxian.app.base.viewpager.CommonFragmentPageAdapter;
import pub.benxian.app.bean.AlbumBean;
import pub.benxian.app.bean.ReleaseBean;
import pub.benxian.app.chat.activity.ChattingActivity;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.listener.AppBarLayoutStateChangeListener;
import pub.benxian.app.model.MemberDetaiModel;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.share.QQShareData;
import pub.benxian.app.share.QQShareManager;
import pub.benxian.app.view.fragment.FriendInfoFragment;
import pub.benxian.app.view.fragment.FriendMovementFragment;
import pub.benxian.app.widget.dialog.CustomDialog;
import pub.benxian.app.widget.pop.BottomMenuDialog;
import pub.benxian.app.base.DataConstants;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.event.Event;
import pub.benxian.core.event.RxBus;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.share.WxShareUtil;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.file.FileSizeUtil;
import pub.benxian.core.util.log.LogUtils;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

/**
 * The PermissionsDispatcher processor generates FriendActivityPermissionsDispatcher from the
 * annotated methods below. That class is what needPermissionWithPermissionCheck and
 * onRequestPermissionsResult route through, so the annotated methods must keep package visibility.
 */
@RuntimePermissions
public class FriendActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, FriendMovementFragment.OnRefreshEndListener {
    /**
     * Used both by the instance api created in onCreate and by the static isWeixinAvilible check,
     * so the two always talk to the same WeChat registration.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private SlidingTabLayout mTabLayout;
    private ViewPager mContentViewPager;
    /**
     * Replaced on every successful detail load. The click handlers, tab listener, share setup and
     * setInfoTag all read it, so they see whatever the latest load returned.
     */
    private MemberDetaiModel mModel;
    /**
     * Stays false until the first successful detail load. It ensures the tab fragments are created
     * only once; later loads push the new model through RxBus instead of rebuilding the pager.
     */
    private boolean isFirst;
    private SwipeRefreshLayout mRefreshLayout;
    private ViewPager mAlbumViewPager;
    private AppBarLayout mAppBar;
    /**
     * Holds only album entries whose type is "image". The album pager adapter and the position
     * counter both read this same list.
     */
    private List<AlbumBean> mAlbumList = new ArrayList<>();
    private TextView mTvModiy, mTvRelease;
    private ImageView mIvCover;
    private TextView mTvPos;
    /**
     * These three request codes let onActivityResult tell photo picks, video picks and camera
     * recordings apart.
     */
    private static final int REQUEST_IMAGE_CODE = 10000;
    private static final int REQUEST_VIDEO_CODE = 10001;
    private static final int REQUEST_RECORD_VIDEO_CODE = 10002;
    private TextView mTvChat;
    private RelativeLayout mRlScrollContent;
    private LinearLayout mMineBottomLayout;
    /**
     * Collects compressed photos across the asynchronous compression callbacks. It is emptied
     * after every hand-off to the release screen so the next batch starts fresh.
     */
    private List<ReleaseBean> mReleasePhotoList = new ArrayList<>();
    /**
     * Counts failed compressions in the current photo batch. Together with the list size it tells
     * when every callback of the batch has reported back.
     */
    private int compressError = 0;
    /**
     * Sent as the target of the detail, album, blacklist and gift requests. The code itself passes
     * an empty string here when reopening the signed-in user's own profile.
     */
    private String mUid;
    private LinearLayout member_info_btn_layout;
    /**
     * Set just before the camera is launched, because the recording result is read back from this
     * file path rather than from the returned intent.
     */
    private String mVideoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before setListener, since the listener is attached to mAppBar, which
        // initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);
        initView();
        setListener();
        // This api instance is the one shareUrlToWx sends requests through.
        api = WXAPIFactory.createWXAPI(context, APP_ID);
        api.registerApp(APP_ID);
    }

    private void setListener() {
        // Swipe-refresh is enabled only while the app bar is fully expanded. In the collapsed or
        // in-between states a downward drag scrolls the header back instead of starting a refresh.
        mAppBar.addOnOffsetChangedListener(new AppBarLayoutStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                switch (state) {
                    case EXPANDED:
                        // 展开
                        LogUtils.e("EXPANDED---->");
                        mRefreshLayout.setEnabled(true);
                        break;
                    case COLLAPSED:
                        LogUtils.e("COLLAPSED---->");
                        mRefreshLayout.setEnabled(false);
                        // 折叠
                        break;
                    case INTERMEDIATE:
                        LogUtils.e("INTERMEDIATE---->");
                        //中间状态
                        mRefreshLayout.setEnabled(false);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void initView() {

        // Read first because every server request on this screen is keyed by this value.
        mUid = getIntent().getStringExtra("uid");

        mTabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout);
        mAlbumViewPager = (ViewPager) findViewById(R.id.vp_album);
        mContentViewPager = (ViewPager) findViewById(R.id.viewpager);
        mRlScrollContent = (RelativeLayout) findViewById(R.id.rl_scroll_content);
        mMineBottomLayout = (LinearLayout) findViewById(R.id.mine_bottom_layout);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.color_ff7171, R.color.color_ff7171);
        mRefreshLayout.setOnRefreshListener(this);
        mAppBar = (AppBarLayout) findViewById(R.id.appBar);
        mTvModiy = (TextView) findViewById(R.id.tv_modify);
        mTvRelease = (TextView) findViewById(R.id.tv_relase);
        mIvCover = (ImageView) findViewById(R.id.iv_cover);
        mTvPos = (TextView) findViewById(R.id.tv_position);
        mTvChat = (TextView) findViewById(R.id.tv_chat);
        member_info_btn_layout = (LinearLayout) findViewById(R.id.member_info_btn_layout);

        findViewById(R.id.member_info_tryst_btn).setOnClickListener(this);
        findViewById(R.id.member_info_gift_btn).setOnClickListener(this);
        mTvChat.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        mTvModiy.setOnClickListener(this);
        mTvRelease.setOnClickListener(this);

        // The header is sized to full screen width with a 13:18 height ratio. For example, a 1080
        // px wide screen gives a height of 1080 * 13 / 18 = 780 px.
        int width = getResources().getDisplayMetrics().widthPixels;
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mRlScrollContent.getLayoutParams();
        params.width = width;
        params.height = (int) (width * 13d / 18d);
        mRlScrollContent.setLayoutParams(params);

    }

    /**
     * 查询用户的相册
     */
    private void getAlbum() {

        // Called only from the detail success callback, so mModel is already set when the cover
        // click handlers below read it.
        RequestCenter.getAlbum(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                List<AlbumBean> albumList = JSONArray.parseArray(jsonObject.getString("data"), AlbumBean.class);
                // An empty or missing "data" array falls through to the default-cover branch,
                // which leaves the previous mAlbumList contents untouched.
                if (albumList != null && albumList.size() > 0) {
                    // Cleared before refilling, so repeated loads on resume do not duplicate
                    // images.
                    mAlbumList.clear();
                    for (AlbumBean albumBean : albumList) {
                        if ("image".equals(albumBean.getType())) {
                            mAlbumList.add(albumBean);
                        }
                    }
                    // Non-image entries are dropped. An album holding only non-image items
                    // therefore also ends up with the default cover.
                    if (mAlbumList != null && mAlbumList.size() > 0) {
                        mAlbumViewPager.setVisibility(View.VISIBLE);
                        mIvCover.setVisibility(View.GONE);
                        initPagerAdapter();
                    } else {
                        mAlbumViewPager.setVisibility(View.GONE);
                        mIvCover.setVisibility(View.VISIBLE);
                        mIvCover.setImageResource(R.mipmap.icon_person_page_default_cover);
                        mIvCover.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the album screen with an empty uid for the signed-in
                                // user's own profile, and with the member's uid otherwise.
                                if (mModel.getUid().equals(BenXianPreferences.getUid())) {
                                    startActivity(new Intent(FriendActivity.this, AlbumActivity.class).putExtra("uid", ""));
                                } else {
                                    startActivity(new Intent(FriendActivity.this, AlbumActivity.class).putExtra("uid", mModel.getUid()));
                                }
                            }
                        });
                    }
                } else {
                    mAlbumViewPager.setVisibility(View.GONE);
                    mIvCover.setVisibility(View.VISIBLE);
                    mIvCover.setImageResource(R.mipmap.icon_person_page_default_cover);
                    mIvCover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mModel.getUid().equals(BenXianPreferences.getUid())) {
                                startActivity(new Intent(FriendActivity.this, AlbumActivity.class).putExtra("uid", ""));
                            } else {
                                startActivity(new Intent(FriendActivity.this, AlbumActivity.class).putExtra("uid", mModel.getUid()));
                            }
                        }
                    });
                }

            }

            // A failed album request changes nothing, so the pager or cover from the previous load
            // stays on screen.
            @Override
            public void onFailure(Object reasonObj) {

            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, mUid);
    }

    private void initPagerAdapter() {

        // A fresh adapter is built over mAlbumList on every call, so the pager always reflects the
        // current filtered list.
        FriendAlbumPagerAdapter adapter = new FriendAlbumPagerAdapter(this, mAlbumList);
        mAlbumViewPager.setAdapter(adapter);
        // The counter appears only when there is more than one image. With 3 images it starts as
        // "1/3", and selecting position 2 shows "3/3".
        mTvPos.setVisibility(mAlbumList.size() > 1 ? View.VISIBLE : View.GONE);
        mTvPos.setText(1 + "/" + mAlbumList.size());
        mAlbumViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTvPos.setText((position + 1) + "/" + mAlbumList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The values are ViewPager's scroll states: 0 idle, 1 dragging, 2 settling.
                // Refresh is disabled while the user drags, so a sideways swipe through photos is
                // not taken as a pull-to-refresh.
                switch (state) {
                    case 0:
                        mRefreshLayout.setEnabled(true);
                        break;
                    case 1:
                        mRefreshLayout.setEnabled(false);
                        break;
                    case 2:
                        mRefreshLayout.setEnabled(true);
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume brings back edits made on other screens, such as the personal
        // info screen.
        getUserDetail();
    }

    private void getUserDetail() {
        RequestCenter.getUserDetail(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {

                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // The detail is read from the "data" object of the response and mapped onto
                // MemberDetaiModel with fastjson.
                mModel = JSON.toJavaObject(jsonObject.getJSONObject("data"), MemberDetaiModel.class);
                // The audit status is stored in preferences only when the profile being viewed is
                // the user's own.
                if (mModel.isMyself()) {
                    BenXianPreferences.setAuditStatus(mModel.getAuditStatus());
                }
                // The first load creates the fragments with this model. Later loads post event
                // code 5 carrying the new model, so the existing fragments can update without
                // being rebuilt.
                if (!isFirst) {
                    isFirst = true;
                    initTab();
                } else {
                    RxBus.getDefault().post(new Event(5, mModel));
                }

                // The album request is chained here rather than started in onCreate, because its
                // cover click handlers need mModel.
                getAlbum();

                initIsSelf();

                // Appends the member uid and "&type=2" to the url field. For uid 42 the link ends
                // in "refereeUid=42&type=2".
                shareUrl = url + mModel.getUid() + "&type=2";
                // The QQ and Weibo share setup is redone on each load so the share data carries
                // the current shareUrl.
                initQQShare();
                initWeiBo();

                Loader.stopLoading();


            }

            @Override
            public void onFailure(Object reasonObj) {
                // Failure reasons are cast to OkHttpException, and their error message is shown as
                // a toast.
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                BenXianDialogs.showTokenInvaldDialog(activity);
                Loader.stopLoading();
            }
        }, mUid);
    }

    /**
     * Shows the edit/release bar for the user's own profile and the member action layout for
     * anyone else's. The tab listener applies the same split per page.
     */
    private void initIsSelf() {

        if (StringUtils.isEmpty(mModel.isMyself() + "")) {
            member_info_btn_layout.setVisibility(View.GONE);
            mMineBottomLayout.setVisibility(View.VISIBLE);
        } else {
            if (mModel.isMyself()) {
                member_info_btn_layout.setVisibility(View.GONE);
                mMineBottomLayout.setVisibility(View.VISIBLE);
            } else {
                member_info_btn_layout.setVisibility(View.VISIBLE);
                mMineBottomLayout.setVisibility(View.GONE);
            }
        }
    }

    private void initTab() {
        // Sets the indicator and text styling of the sliding tabs before the pager is attached to
        // them.
        mTabLayout.setIndicatorWidth(30);
        mTabLayout.setIndicatorColor(getResources().getColor(R.color.color_ffc9bf));
        mTabLayout.setTextSelectColor(getResources().getColor(R.color.color_ffc9bf));
        mTabLayout.setTextUnselectColor(getResources().getColor(R.color.color_8b8b8b));
        mTabLayout.setTextsize(16);
        mTabLayout.setIndicatorHeight(2);

        // Titles and fragments are paired by index, so getTabTitle and createFragment must list
        // them in the same order.
        CommonFragmentPageAdapter adapter = new CommonFragmentPageAdapter(getSupportFragmentManager(), createFragment(), getTabTitle());
        mContentViewPager.setAdapter(adapter);

        mContentViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On page 0, the info tab, the own-profile bar shows the modify button and hides
                // the release button.
                if (position == 0) {
                    if (StringUtils.isEmpty(mModel.isMyself() + "")) {
                        member_info_btn_layout.setVisibility(View.GONE);
                        mMineBottomLayout.setVisibility(View.VISIBLE);
                        mTvModiy.setVisibility(View.VISIBLE);
                        mTvRelease.setVisibility(View.GONE);
                    } else {
                        if (mModel.isMyself()) {
                            member_info_btn_layout.setVisibility(View.GONE);
                            mMineBottomLayout.setVisibility(View.VISIBLE);
                            mTvModiy.setVisibility(View.VISIBLE);
                            mTvRelease.setVisibility(View.GONE);
                        } else {
                            member_info_btn_layout.setVisibility(View.VISIBLE);
                            mMineBottomLayout.setVisibility(View.GONE);
                        }
                    }

                } else {
                    // On page 1, the movement tab, the own-profile bar swaps in the release
                    // button. Other profiles keep the member action layout.
                    member_info_btn_layout.setVisibility(View.GONE);
                    if (StringUtils.isEmpty(mModel.isMyself() + "")) {
                        mMineBottomLayout.setVisibility(View.VISIBLE);
                        member_info_btn_layout.setVisibility(View.GONE);
                        mTvModiy.setVisibility(View.GONE);
                        mTvRelease.setVisibility(View.VISIBLE);
                    } else {
                        if (mModel.isMyself()) {
                            mMineBottomLayout.setVisibility(View.VISIBLE);
                            member_info_btn_layout.setVisibility(View.GONE);
                            mTvModiy.setVisibility(View.GONE);
                            mTvRelease.setVisibility(View.VISIBLE);
                        } else {
                            mMineBottomLayout.setVisibility(View.GONE);
                            member_info_btn_layout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The tab strip reads its titles from the pager adapter, so it is attached after the
        // adapter has been set.
        mTabLayout.setViewPager(mContentViewPager);
        // Opens on the movement tab. Because the listener is already added, the switch from page 0
        // fires onPageSelected, which sets the bottom bar for that tab.
        mContentViewPager.setCurrentItem(1);
    }

    private String[] getTabTitle() {
        // Info comes first and movement second, matching the fragment order in createFragment.
        String[] tabs = {getString(R.string.friend_info), getString(R.string.friend_movement)};
        return tabs;
    }

    private List<Fragment> createFragment() {
        List<Fragment> fragmentList = new ArrayList<>();
        // The info fragment gets the model and uid through its factory. The movement fragment gets
        // the model under the "model" key of its arguments.
        fragmentList.add(FriendInfoFragment.getInstance(mModel, mUid));
        FriendMovementFragment fragment = new FriendMovementFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", mModel);
        fragment.setArguments(bundle);
        // Registering this activity lets the movement fragment call onRefreshEnd to stop the
        // pull-to-refresh spinner.
        fragment.setOnRefreshEndListener(this);
        fragmentList.add(fragment);
        return fragmentList;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                // Each share item first checks that the target client is installed and shows a
                // toast if it is not.
                new BottomMenuDialog.BottomMenuBuilder()
                        .addItem("微信好友", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!isWeixinAvilible(context)) {
                                    ToastUtil.showToast(context, "未安装微信客户端");
                                } else {
                                    // The scene value is passed straight into the WeChat request:
                                    // 0 shares to a chat and 1 to the timeline.
                                    shareUrlToWx(0);
                                }
                            }
                        })
                        .addItem("朋友圈", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!isWeixinAvilible(context)) {
                                    ToastUtil.showToast(context, "未安装微信客户端");
                                } else {
                                    shareUrlToWx(1);
                                }
                            }
                        })
                        .addItem("QQ好友", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!isQQClientAvailable(context)) {
                                    ToastUtil.showToast(context, "未安装QQ客户端");
                                } else {
                                    // Uses the QQShareData built in initQQShare, which runs after
                                    // each successful profile load.
                                    QQShareManager.getInstance().shareData(data, activity, null);
                                }
                            }
                        })
                        .addItem("微博", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // uninstallSoftware returns true when the package is found, so
                                // this branch runs when Weibo is not installed.
                                if (!uninstallSoftware(context, "com.sina.weibo")) {
                                    ToastUtil.showToast(context, "未安装微博客户端");
                                } else {
                                    sendMessageToWb(true, true);
                                }
                            }
                        })
                        .addItem("取消", null)
                        .build()
                        .show(getSupportFragmentManager());
                break;
            case R.id.member_info_gift_btn:
                // The gift screen receives mUid from the intent, whereas the tryst request below
                // uses the loaded model's uid.
                startActivity(new Intent(this, GiftGivingActivity.class).putExtra("receiveUid", mUid));
                break;
            case R.id.member_info_tryst_btn:
                // The loading indicator started here is stopped by every callback of isTryst.
                Loader.showLoading(this, BenXianApplication.getInstance());
                isTryst();
                break;
            case R.id.tv_chat:
                checkChatPermission();

                break;
            case R.id.tv_modify:
                startActivity(new Intent(this, PersonalInfoActivity.class));
                break;
            case R.id.tv_relase:
                // The generated dispatcher checks the camera and storage permissions. It may show
                // the rationale first and calls needPermission only once all three are granted.
                FriendActivityPermissionsDispatcher.needPermissionWithPermissionCheck(FriendActivity.this);
                break;
        }
    }

    /**
     * The first step of opening a chat. If the server allows it, the blacklist check runs next;
     * otherwise the user is offered the membership purchase screen.
     */
    private void checkChatPermission() {
        RequestCenter.checkChatStatus(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // getBooleanValue returns false when "data" is missing, so a response without it
                // is treated as not allowed.
                if (jsonObject.getBooleanValue("data")) {
                    checkBlackStatus();
                } else {
                    CustomDialog dialog = new CustomDialog(FriendActivity.this);
                    dialog.show("只有充值会员才可以发起私信哦！", "去充值", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            startActivity(new Intent(FriendActivity.this,BuyMemberActivity.class));
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(FriendActivity.this, e.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(FriendActivity.this);
            }
        });
    }

    private void checkBlackStatus() {
        RequestCenter.checkBlackStatus(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // A false "data" means the member is not blacklisted. In that case the chat opens
                // with the member's uid, nickname and portrait URL.
                if (!jsonObject.getBooleanValue("data")) {

                    startActivity(new Intent(FriendActivity.this, ChattingActivity.class)
                            .putExtra("uid", mModel.getUid())
                            .putExtra("userName", mModel.getNickname())
                            .putExtra("sportrait", mModel.getHeadImageUrl()));
                } else {
                    CustomDialog dialog = new CustomDialog(FriendActivity.this);
                    // The "settings" button closes the dialog and opens the bottom menu, which can
                    // take the member off the blacklist.
                    dialog.show("TA在你黑名单中，不能聊天哦！", "设置", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            showBottomDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(FriendActivity.this, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                BenXianDialogs.showTokenInvaldDialog(FriendActivity.this);
                Loader.stopLoading();
            }
        }, mUid);
    }

    /**
     * A two-item menu whose only action calls removeBlack; the cancel item has no listener.
     */
    private void showBottomDialog() {
        new BottomMenuDialog.BottomMenuBuilder()
                .addItem("移除黑名单", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeBlack();
                    }
                })
                .addItem("取消", null)
                .build()
                .show(getSupportFragmentManager());
    }

    /**
     * Sends the addBlackList request for this member with a final argument of 0. Success only
     * shows a toast, so the user must tap chat again to retry.
     */
    private void removeBlack() {
        RequestCenter.addBlackList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ToastUtil.showToast(FriendActivity.this, "操作成功");
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException e = (OkHttpException) reasonObj;
                ToastUtil.showToast(FriendActivity.this, e.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                BenXianDialogs.showTokenInvaldDialog(FriendActivity.this);
                Loader.stopLoading();
            }
        }, mUid, 0);
    }

    /**
     * Runs only through the dispatcher, after all three permissions have been granted.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needPermission() {
        startActivity(new Intent(this, ReleaseActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system's permission result to the dispatcher. It then calls needPermission,
        // deniedPermission or againPermission depending on the outcome.
        FriendActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void whyPermission(final PermissionRequest request) {
        BenXianDialogs.showWhyPermission(context, request);
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPermission() {
        ToastUtil.showToast(context, "你已禁止应用程序权限");
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void againPermission() {
        // Reached when a permission was denied with "never ask again", so the system will not
        // prompt any more.
        BenXianDialogs.showAgainPermission(activity, false);
    }

    /**
     * Builds the publishing menu: record a video, pick a video, or pick photos. Each choice
     * returns through onActivityResult with its own request code.
     */
    private void release() {
        new BottomMenuDialog.BottomMenuBuilder()
                .addItem("拍摄视频", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The recording goes into a "video" folder on external storage. mkdir
                        // creates only this one folder level.
                        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "video";
                        File dir = new File(filePath);
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                        // The file is named after the current time in milliseconds, so each
                        // recording gets a new file.
                        String fileName = System.currentTimeMillis() + ".mp4";
                        File video = new File(dir, fileName);
                        mVideoPath = video.getAbsolutePath();
                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        // From API 24, passing a file URI to another app throws
                        // FileUriExposedException. Those versions therefore get a content URI from
                        // the FileProvider authority instead.
                        if (Build.VERSION.SDK_INT >= 24){

                            Uri uri = FileProvider.getUriForFile(FriendActivity.this,"pub.benxian.app.BenXianPhotoPicker"
                                    ,video);
                            LogUtils.e("uri--->"+uri.toString());
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        }else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(video.getAbsolutePath())));
                        }
                        // Quality 0 asks for low quality, and the 15-second limit matches the
                        // duration check applied when the result returns.
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);

                        startActivityForResult(intent, REQUEST_RECORD_VIDEO_CODE);
                    }
                })
                .addItem("上传视频", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Opens the picker for exactly one video. The picked-video branch of
                        // onActivityResult reads only the first result.
                        Matisse.from(activity)
                                .choose(MimeType.ofVideo())
                                .countable(true)
                                .maxSelectable(1)
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .thumbnailScale(0.85f)
                                .imageEngine(new PicassoEngine())
                                .theme(R.style.Matisse_Dracula)
                                .forResult(REQUEST_VIDEO_CODE);
                    }
                })
                .addItem("上传照片", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Up to six JPEG or PNG images, with an in-picker camera option. The
                        // captured photos are stored through the same FileProvider authority used
                        // for recording.
                        Matisse.from(activity)
                                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                                .countable(true)
                                .maxSelectable(6)
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .thumbnailScale(0.85f)
                                .capture(true)
                                .captureStrategy(new CaptureStrategy(true, "pub.benxian.app.BenXianPhotoPicker"))
                                .imageEngine(new PicassoEngine())
                                .theme(R.style.Matisse_Dracula)
                                .forResult(REQUEST_IMAGE_CODE);
                    }
                })
                .addItem("取消", null)
                .build()
                .show(getSupportFragmentManager());
    }

    /**
     * 判断对方是否可约
     */
    private void isTryst() {
        // Any failure, whatever its cause, is reported as the member not being available for a
        // date.
        RequestCenter.isTryst(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {

                Loader.stopLoading();
                // On the first tryst the agreement screen opens for a result. Its result code 1007
                // is handled in onActivityResult, which then opens the invitation screen.
                if (BenXianPreferences.getFirstTyrst()) {
                    startActivityForResult(new Intent(FriendActivity.this, FirstAgreementActivity.class)
                            .putExtra("title", "约会协议")
                            .putExtra("type", "2")
                            .putExtra("index", 0)
                            .putExtra("url", "https://agree.app.example/%E7%BA%A6%E4%BC%9A%E5%8D%8F%E8%AE%AE%E6%9D%A1%E6%AC%BE.html"), DataConstants.REQUEST_CODE);
                } else {
                    // The same six extras are also sent from onActivityResult after the agreement,
                    // so changes here should be mirrored there.
                    startActivity(new Intent(FriendActivity.this, SendTrystActivity.class)
                            .putExtra("inviteeId", mModel.getUid())
                            .putExtra("inviteeName", mModel.getNickname())
                            .putExtra("inviteeImg", mModel.getHeadImageUrl())
                            .putExtra("searchFriendType", mModel.getSearchFriendType())
                            .putExtra("searchFriendTheme", mModel.getSearchFriendTheme())
                            .putExtra("introduce", mModel.getIntroduce()));
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                ToastUtil.showToast(context, "对方不可约");
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(FriendActivity.this);
            }
        }, mModel.getUid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Media results are handled only for RESULT_OK with a non-null intent. The agreement
        // result is checked separately by its result code.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_RECORD_VIDEO_CODE){
                LogUtils.e("filePath--->" + mVideoPath);
                //判断时间
                MediaPlayer mp = new MediaPlayer();
                try {
                    mp.setDataSource(mVideoPath);
                    mp.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.e("异常--->" + e.getMessage());
                    mp.release();
                    return;
                }
                // The millisecond duration is integer-divided to whole seconds. A 15900 ms clip
                // becomes 15 and passes, while a 16000 ms clip becomes 16 and is rejected.
                long longTime = mp.getDuration() / 1000;
                mp.release();
                LogUtils.e("time--->" + longTime);
                if (longTime > 15) {
                    ToastUtil.showToast(context, "请将视频时间控制在15秒以内");
                } else {

                    Loader.showLoading(context, getApplication());


                    // The video's frame from getFrameAtTime is saved as an image file and used as
                    // its cover.
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    media.setDataSource(mVideoPath);
                    Bitmap bitmap = media.getFrameAtTime();
                    try {
                        media.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String framePath = FileSizeUtil.saveBitmap(context, bitmap);

                    // The release screen receives the video and cover paths together in a single
                    // ReleaseBean.
                    ReleaseBean bean = new ReleaseBean();
                    bean.setVideoPath(mVideoPath);
                    bean.setFrameAtTime(framePath);
                    startActivity(new Intent(this, ReleaseActivity.class)
                            .putExtra("video", bean)
                            .putExtra("isVideo", true));
                    mReleasePhotoList.clear();
                }

            } else if (requestCode == REQUEST_IMAGE_CODE) {
                // Each selected photo is compressed asynchronously. Every callback either adds a
                // ReleaseBean or counts a failure.
                final List<Uri> uris = Matisse.obtainResult(data);
                // Reset per batch, so failures from an earlier selection do not count toward this
                // one.
                compressError = 0;

                for (int i = 0; i < uris.size(); i++) {
                    Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                    // The index is copied into a final variable so the callback can look up the
                    // original path of its own photo.
                    final int finalIndex = i;
                    Tiny.getInstance().source(FileSizeUtil.getRealFilePath(context, uris.get(i))).asFile().withOptions(options).compress(new FileCallback() {
                        @Override
                        public void callback(boolean isSuccess, String outfile, Throwable t) {

                            if (isSuccess) {
                                ReleaseBean photoBean = new ReleaseBean();
                                photoBean.setCompressPath(outfile);
                                photoBean.setOriginalPath(FileSizeUtil.getRealFilePath(context, uris.get(finalIndex)));
                                mReleasePhotoList.add(photoBean);

                                // The release screen opens when successes plus failures equal the
                                // selection count. For example, 4 photos with 3 successes and 1
                                // failure give 3 + 1 = 4, and the list of 3 is sent.
                                if (mReleasePhotoList.size() + compressError == uris.size()) {
                                    startActivity(new Intent(FriendActivity.this, ReleaseActivity.class)
                                            .putExtra("image", (Serializable) mReleasePhotoList)
                                            .putExtra("isVideo", false));
                                    mReleasePhotoList.clear();
                                }
                            } else {
                                compressError++;
                                // The failure path applies the same completion test. If every
                                // compression fails, the release screen is started with an empty
                                // list.
                                if (mReleasePhotoList.size() + compressError == uris.size()) {
                                    startActivity(new Intent(FriendActivity.this, ReleaseActivity.class)
                                            .putExtra("image", (Serializable) mReleasePhotoList)
                                            .putExtra("isVideo", false));
                                    mReleasePhotoList.clear();
                                }
                            }
                        }
                    });
                }
            } else if (requestCode == REQUEST_VIDEO_CODE) {
                List<Uri> uris = Matisse.obtainResult(data);
                // Only the first URI is read, because the video picker allows a single selection.
                String filePath = FileSizeUtil.getRealFilePath(context, uris.get(0));
                File file = new File(filePath);
                //判断时间
                MediaPlayer mp = new MediaPlayer();
                try {
                    mp.setDataSource(file.getPath());
                    mp.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    mp.release();
                    return;
                }
                int duration = mp.getDuration();
                mp.release();

                // The duration is compared in milliseconds here. Unlike the recording branch, a
                // 15900 ms clip is rejected on this path.
                if (duration > 15 * 1000) {
                    ToastUtil.showToast(context, "请将视频时间控制在15秒以内");
                } else {
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    media.setDataSource(filePath);
                    Bitmap bitmap = media.getFrameAtTime();
                    try {
                        media.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // As for recordings, the frame is saved and passed as the cover together with
                    // the video path.
                    String framePath = FileSizeUtil.saveBitmap(context, bitmap);

                    ReleaseBean bean = new ReleaseBean();
                    bean.setVideoPath(file.getAbsolutePath());
                    bean.setFrameAtTime(framePath);

                    startActivity(new Intent(this, ReleaseActivity.class)
                            .putExtra("video", bean)
                            .putExtra("isVideo", true));
                    mReleasePhotoList.clear();
                }
            }
        } else if (resultCode == 1007 && requestCode == DataConstants.REQUEST_CODE) {
            startActivity(new Intent(context, SendTrystActivity.class)
                    .putExtra("inviteeId", mModel.getUid())
                    .putExtra("inviteeName", mModel.getNickname())
                    .putExtra("inviteeImg", mModel.getHeadImageUrl())
                    .putExtra("searchFriendType", mModel.getSearchFriendType())
                    .putExtra("searchFriendTheme", mModel.getSearchFriendTheme())
                    .putExtra("introduce", mModel.getIntroduce()));
        }
    }

    /**
     * Built in initQQShare and read by the QQ share item of the share menu.
     */
    private QQShareData data;
    private final String QQ_ID = "YOUR_QQ_APP_ID";
    private String url = "http://www.app.example/app.html?refereeUid=";
    private final String logoUrl = "http://www.app.example/img/logo.png";
    /**
     * Rebuilt from url and the member uid on every successful detail load.
     */
    private String shareUrl;
    private String shareTitle = "爽见";
    private String shareDesc = "一款以见面为主题的社交应用";

    /**
     * Re-initialises the QQ SDK and rebuilds the share payload with the current shareUrl, title,
     * description and logo image.
     */
    private void initQQShare() {
        QQShareManager.initSDK(QQ_ID, getApplicationContext());

        data = new QQShareData();
        data.setName("2131820716" + QQ_ID);
        data.setImageUrl(logoUrl);
        data.setUrl(shareUrl);
        data.setTitle(shareTitle);
        data.setDesc(shareDesc);
    }


    private IWXAPI api;
    private SendMessageToWX.Req req;

    private void initWeiBo() {

        // Installs the Weibo SDK with an app key, redirect URL and scope list, then creates and
        // registers the share handler.
        WbSdk.install(FriendActivity.this, new AuthInfo(FriendActivity.this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        shareHandler = new WbShareHandler(FriendActivity.this);
        shareHandler.registerApp();
    }

    //判断微信客户端是否存在
    public static boolean isWeixinAvilible(Context context) {
        // A separate WeChat API instance is created with the check flag set, only to ask whether
        // the client is installed.
        final IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        if (api.isWXAppInstalled()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the package manager finds the package, and false when it throws
     * NameNotFoundException.
     */
    private boolean uninstallSoftware(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            if (packageManager.getPackageInfo(packageName, 0) != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    //判断QQ客户端是否存在
    public static boolean isQQClientAvailable(Context context) {
        // Scans every installed package for either of the two QQ package names, ignoring case.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }


    //微信分享
    public void shareUrlToWx(int statu) {

        // The WeChat message carries only a web page link with the shared title, description and a
        // share_logo thumbnail.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareTitle;
        msg.description = shareDesc;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo);
        msg.thumbData = WxShareUtil.bmpToByteArray(thumb, true);
        // A local request object is built for each call, so repeated shares do not share state.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = statu;
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Gives each request a unique transaction string. For example, "webpage" becomes "webpage"
        // followed by the current millisecond time, and a null type gives the time alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    //微博分享
    private WbShareHandler shareHandler;

    /**
     * The share menu always calls this with text and image both set.
     */
    private void sendMessageToWb(boolean hasText, boolean hasImage) {
        sendMultiMessage(hasText, hasImage);
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     *
     * @param hasText   分享的内容是否有文本
     * @param hasImage  分享的内容是否有图片
     */
    private void sendMultiMessage(boolean hasText, boolean hasImage) {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // The text and image parts are optional, but the web page part is always attached.
        if (hasText) {
            weiboMessage.textObject = getTextObj();
        }
        if (hasImage) {
            weiboMessage.imageObject = getImageObj(context);
        }
        weiboMessage.mediaObject = getWebpageObj();

        // The share handler registered in initWeiBo exists only after a profile load has
        // succeeded, so nothing is shared before that.
        if (shareHandler == null) {
            return;
        }
        shareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject getTextObj() {
        // Uses the same title, description and link as the WeChat and QQ shares.
        TextObject textObject = new TextObject();
        textObject.text = shareDesc;
        textObject.title = shareTitle;
        textObject.actionUrl = shareUrl;
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject getImageObj(Context context) {
        ImageObject imageObject = new ImageObject();

        // share_logo is decoded again for every share and attached as the image.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_logo);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }


    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // A new GUID is generated for every share as the identify value of the web page object.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareTitle;
        mediaObject.description = shareDesc;

        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.share_logo);
        mediaObject.setThumbImage(bitmap);
        mediaObject.actionUrl = shareUrl;
        mediaObject.defaultText = "Webpage 默认文案";
        return mediaObject;
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        // Event code 4 makes this screen reload the member detail, which follows the same path as
        // onResume.
        if (event.getCode() == 4) {
            getUserDetail();
        }
    }

    /**
     * Reopens this screen by finishing it and starting a new instance. The new one gets an empty
     * uid for the user's own profile and the member's uid otherwise.
     */
    public void setInfoTag() {
        // mContentViewPager is set in initView, so this restart runs only once the views have been
        // looked up.
        if (mContentViewPager != null) {
            finish();
            if (BenXianPreferences.getUid().equals(mModel.getUid())) {
                startActivity(new Intent(this, FriendActivity.class).putExtra("uid", ""));
            } else {
                startActivity(new Intent(this, FriendActivity.class).putExtra("uid", mModel.getUid()));
            }
        }
    }

    @Override
    public void onRefresh() {
        // Posts event code 12; the spinner keeps showing until onRefreshEnd is called.
        RxBus.getDefault().post(new Event(12,null));
    }

    @Override
    public void onRefreshEnd() {
        // Stops the spinner only if it is running, so a call that arrives without a pull does
        // nothing.
        if (mRefreshLayout.isRefreshing()){
            mRefreshLayout.setRefreshing(false);
        }
    }
}
