/*
 * Shows another member's profile for the "uid" passed in the launching intent. onCreate binds
 * every view first and then requests the member's details. The response is parsed into the shared
 * model field, and showSuccessView draws it. Clicks can open the album, start the gift flow,
 * follow or unfollow the member, or check whether the member can be invited to a tryst. Following
 * or unfollowing triggers a new detail request, so the model always reflects the server state. On
 * exit, the activity returns the latest follow state to its caller under result code 1001.
 */
package pub.benxian.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import pub.benxian.app.R;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.model.MemberDetaiModel;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.base.DataConstants;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.ui.widget.CircleImageView;
import pub.benxian.core.util.date.DateUtil;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

/**
 * 用户详情
 */
public class MemberInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Member id read from the "uid" intent extra in onCreate; it is sent with the detail request
     * and passed as "receiveUid" to the gift screen, while the album and tryst paths use the id
     * from the loaded model instead.
     */
    private String uid;

    // bg img
    private ImageView member_info_bg_img;

    /**
     * Avatar view; showSuccessView loads the same head image URL into it as into the background
     * image.
     */
    private CircleImageView member_info_head_img;

    private TextView member_info_name_tv;

    private ImageView member_info_sex_img;

    private TextView member_info_sex_tv;

    /**
     * Follow icon that also acts as the follow/unfollow button; it is gone for the user's own
     * profile and otherwise shows follow_2 when already following and follow_1 when not.
     */
    private ImageView member_info_follow_state;

    // good comment
    private TextView member_info_good_comment;
    private TextView member_info_mid_comment;
    private TextView member_info_low_comment;

    // has base data layout
    private LinearLayout member_info_has_base_data_layout;

    // no base data layout
    private LinearLayout member_info_no_base_data_layout;

    // has yh data layout
    private LinearLayout member_info_has_yh_data_layout;

    // no yh data layout
    private LinearLayout member_info_no_yh_data_layout;

    /**
     * These base-data views are filled only when at least one of height, education, occupation,
     * shape or region is non-empty; each empty item is hidden on its own.
     */
    private TextView member_info_has_base_height;
    private TextView member_info_has_base_education;
    private TextView member_info_has_base_occupation;
    private TextView member_info_has_base_shape;
    private TextView member_info_has_base_region;

    /**
     * Preference views filled from the four searchFriend fields; the style value goes to the ftype
     * view and the balance value goes to the pay view.
     */
    private TextView member_info_yh_data_ytype;
    private TextView member_info_yh_data_theme;
    private TextView member_info_yh_data_ftype;
    private TextView member_info_yh_data_pay;

    /**
     * Introduction text view that falls back to a fixed placeholder sentence when the member has
     * no introduction.
     */
    private TextView menber_info_js_tv;

    /**
     * Holds the tryst and gift buttons and is visible only when the profile belongs to someone
     * other than the current user.
     */
    private LinearLayout member_info_btn_layout;

    /**
     * Null until the first detail response is parsed, and replaced on every refetch, including
     * after follow or unfollow; onClick, isTryst, onActivityResult and onFinish all read it.
     */
    private MemberDetaiModel model;

    /**
     * Passed to the agreement screen as the "index" extra.
     */
    private int index;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views, and initView must run before
        // getUserDetail, because the network callback writes straight into those fields.
        setContentView(R.layout.activity_member_info);
        uid = getIntent().getStringExtra("uid");
        initView();
        getUserDetail();
    }

    /**
     * Looks up every view once and registers this activity as the single click listener for
     * return, album, follow, tryst and gift, all of which onClick dispatches by view id.
     */
    private void initView() {
        findViewById(R.id.member_info_return).setOnClickListener(this);

        member_info_bg_img = (ImageView) findViewById(R.id.member_info_bg_img);
        member_info_head_img = (CircleImageView) findViewById(R.id.member_info_head_img);
        member_info_name_tv = (TextView) findViewById(R.id.member_info_name_tv);
        member_info_sex_img = (ImageView) findViewById(R.id.member_info_sex_img);
        member_info_sex_tv = (TextView) findViewById(R.id.member_info_sex_tv);
        member_info_follow_state = (ImageView) findViewById(R.id.member_info_follow_state);
        member_info_good_comment = (TextView) findViewById(R.id.member_info_good_comment);
        member_info_mid_comment = (TextView) findViewById(R.id.member_info_mid_comment);
        member_info_low_comment = (TextView) findViewById(R.id.member_info_low_comment);
        member_info_has_base_data_layout = (LinearLayout) findViewById(R.id.member_info_has_base_data_layout);
        member_info_no_base_data_layout = (LinearLayout) findViewById(R.id.member_info_no_base_data_layout);
        member_info_has_base_height = (TextView) findViewById(R.id.member_info_has_base_height);
        member_info_has_base_education = (TextView) findViewById(R.id.member_info_has_base_education);
        member_info_has_base_occupation = (TextView) findViewById(R.id.member_info_has_base_occupation);
        member_info_has_base_shape = (TextView) findViewById(R.id.member_info_has_base_shape);
        member_info_has_base_region = (TextView) findViewById(R.id.member_info_has_base_region);
        member_info_has_yh_data_layout = (LinearLayout) findViewById(R.id.member_info_has_yh_data_layout);
        member_info_no_yh_data_layout = (LinearLayout) findViewById(R.id.member_info_no_yh_data_layout);
        member_info_yh_data_ytype = (TextView) findViewById(R.id.member_info_yh_data_ytype);
        member_info_yh_data_theme = (TextView) findViewById(R.id.member_info_yh_data_theme);
        member_info_yh_data_ftype = (TextView) findViewById(R.id.member_info_yh_data_ftype);
        member_info_yh_data_pay = (TextView) findViewById(R.id.member_info_yh_data_pay);
        menber_info_js_tv = (TextView) findViewById(R.id.menber_info_js_tv);
        member_info_btn_layout = (LinearLayout) findViewById(R.id.member_info_btn_layout);

        findViewById(R.id.member_info_in_to_album).setOnClickListener(this);
        member_info_follow_state.setOnClickListener(this);
        findViewById(R.id.member_info_tryst_btn).setOnClickListener(this);
        findViewById(R.id.member_info_gift_btn).setOnClickListener(this);
    }

    /**
     * 获取用户详情
     */

    private void getUserDetail() {
        // Requests the member's details for the field uid; every callback stops the loader, and
        // the same method is reused after follow changes to redraw the whole page.
        RequestCenter.getUserDetail(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The response text is parsed as JSON and only its "data" object is mapped onto
                // MemberDetaiModel, replacing any previous model.
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                model = JSON.toJavaObject(jsonObject.getJSONObject("data"), MemberDetaiModel.class);
                showSuccessView();
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                // The failure reason is cast to OkHttpException, and its message is shown as a
                // toast.
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, okHttpException.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object obj) {
                // An invalid token shows the shared token dialog instead of a toast.
                BenXianDialogs.showTokenInvaldDialog(activity);
                Loader.stopLoading();
            }
        }, uid);
    }

    private void showSuccessView() {
        // With no model there is nothing to draw, so the method returns without touching any view;
        // otherwise both the background and the avatar load from the head image URL.
        if (model == null) {
            return;
        }
        // 背景图片
        Glide.with(context).load(model.getHeadImageUrl()).into(member_info_bg_img);
        // 头像
        Glide.with(context).load(model.getHeadImageUrl()).into(member_info_head_img);
        // 姓名
        if (StringUtils.isEmpty(model.getNickname())) {
            // An empty nickname is replaced by a fixed anonymous-user label.
            member_info_name_tv.setText("匿名用户");
        } else {
            member_info_name_tv.setText(model.getNickname());
        }
        // 性别年龄
        if (StringUtils.isEmpty(model.getBirthday())) {
            // The sex text view holds the age; with no birthday it shows "0", and otherwise it
            // shows the age DateUtil computes from the birthday string.
            member_info_sex_tv.setText("0");
        } else {
            member_info_sex_tv.setText(
                    DateUtil.getAgeFromBirthTime(model.getBirthday()) + ""
            );
        }
        if (StringUtils.isEmpty(model.getGender())) {
            member_info_sex_img.setVisibility(View.INVISIBLE);
        } else {
            // The icon is hidden first and made visible only for the two gender values matched
            // below; any other value keeps it hidden and leaves the age text colour unchanged.
            member_info_sex_img.setVisibility(View.INVISIBLE);
            switch (model.getGender()) {
                case "男":
                    member_info_sex_img.setVisibility(View.VISIBLE);
                    member_info_sex_img.setImageResource(R.mipmap.sex_man);
                    // Each gender sets its own icon and a matching colour for the age text.
                    member_info_sex_tv.setTextColor(getResources().getColor(R.color.color_19b6ff));
                    break;
                case "女":
                    member_info_sex_img.setVisibility(View.VISIBLE);
                    member_info_sex_img.setImageResource(R.mipmap.sex_woman);
                    member_info_sex_tv.setTextColor(getResources().getColor(R.color.color_ff7171));
                    break;
                default:
                    break;
            }
        }
        // 是否自己的关注标识
        if (StringUtils.isEmpty(model.isMyself() + "")) {
            member_info_follow_state.setVisibility(View.GONE);
            member_info_btn_layout.setVisibility(View.INVISIBLE);
        } else {
            // Viewing one's own profile hides both the follow icon and the action buttons;
            // otherwise the buttons show and the icon reflects isConcern.
            if (model.isMyself()) {
                member_info_follow_state.setVisibility(View.GONE);
                member_info_btn_layout.setVisibility(View.INVISIBLE);
            } else {
                member_info_btn_layout.setVisibility(View.VISIBLE);
                if (StringUtils.isEmpty(model.isConcern() + "")) {
                    member_info_follow_state.setVisibility(View.GONE);
                } else {
                    if (model.isConcern()) {
                        member_info_follow_state.setVisibility(View.VISIBLE);
                        member_info_follow_state.setImageResource(R.mipmap.follow_2);
                    } else {
                        member_info_follow_state.setVisibility(View.VISIBLE);
                        member_info_follow_state.setImageResource(R.mipmap.follow_1);
                    }
                }
            }

        }

        // 评价
        if (StringUtils.isEmpty(model.getCommentGood())) {
            // Comment counts arrive as strings and are shown as given, with "0" when a count is
            // empty.
            member_info_good_comment.setText("0");
        } else {
            member_info_good_comment.setText(model.getCommentGood());
        }
        if (StringUtils.isEmpty(model.getCommentMiddle())) {
            member_info_mid_comment.setText("0");
        } else {
            member_info_mid_comment.setText(model.getCommentMiddle());
        }
        if (StringUtils.isEmpty(model.getCommentBad())) {
            member_info_low_comment.setText("0");
        } else {
            member_info_low_comment.setText(model.getCommentBad());
        }

        // When all five base fields are empty, the whole base block is replaced by its empty-state
        // layout; otherwise each item is shown or hidden on its own.
        if (StringUtils.isEmpty(model.getHeight()) && StringUtils.isEmpty(model.getEducation()) && StringUtils.isEmpty(model.getOccupation()) && StringUtils.isEmpty(model.getShape()) && StringUtils.isEmpty(model.getRegion())) {
            member_info_has_base_data_layout.setVisibility(View.GONE);
            member_info_no_base_data_layout.setVisibility(View.VISIBLE);
        } else {
            member_info_has_base_data_layout.setVisibility(View.VISIBLE);
            member_info_no_base_data_layout.setVisibility(View.GONE);
            // 身高
            if (StringUtils.isEmpty(model.getHeight())) {
                member_info_has_base_height.setVisibility(View.GONE);
            } else {
                member_info_has_base_height.setVisibility(View.VISIBLE);
                // Height is shown with a "cm" suffix, so "175" is displayed as "175cm".
                member_info_has_base_height.setText(model.getHeight() + "cm");
            }
            // 学历
            if (StringUtils.isEmpty(model.getEducation())) {
                member_info_has_base_education.setVisibility(View.GONE);
            } else {
                member_info_has_base_education.setVisibility(View.VISIBLE);
                member_info_has_base_education.setText(model.getEducation());
            }
            // 职业
            if (StringUtils.isEmpty(model.getOccupation())) {
                member_info_has_base_occupation.setVisibility(View.GONE);
            } else {
                member_info_has_base_occupation.setVisibility(View.VISIBLE);
                member_info_has_base_occupation.setText(model.getOccupation());
            }
            // 体型
            if (StringUtils.isEmpty(model.getShape())) {
                member_info_has_base_shape.setVisibility(View.GONE);
            } else {
                member_info_has_base_shape.setVisibility(View.VISIBLE);
                member_info_has_base_shape.setText(model.getShape());
            }
            // 地区
            if (StringUtils.isEmpty(model.getRegion())) {
                member_info_has_base_region.setVisibility(View.GONE);
            } else {
                member_info_has_base_region.setVisibility(View.VISIBLE);
                member_info_has_base_region.setText(model.getRegion());
            }
        }

        // Same pattern for the four preference fields: all empty shows the empty-state layout, and
        // otherwise each line is shown only if it has a value.
        if (StringUtils.isEmpty(model.getSearchFriendType()) && StringUtils.isEmpty(model.getSearchFriendTheme()) && StringUtils.isEmpty(model.getSearchFriendStyle()) && StringUtils.isEmpty(model.getSearchFriendBlance())) {
            member_info_has_yh_data_layout.setVisibility(View.GONE);
            member_info_no_yh_data_layout.setVisibility(View.VISIBLE);
        } else {
            member_info_has_yh_data_layout.setVisibility(View.VISIBLE);
            member_info_no_yh_data_layout.setVisibility(View.GONE);
            if (StringUtils.isEmpty(model.getSearchFriendType())) {
                member_info_yh_data_ytype.setVisibility(View.GONE);
            } else {
                member_info_yh_data_ytype.setVisibility(View.VISIBLE);
                member_info_yh_data_ytype.setText(model.getSearchFriendType());
            }
            if (StringUtils.isEmpty(model.getSearchFriendTheme())) {
                member_info_yh_data_theme.setVisibility(View.GONE);
            } else {
                member_info_yh_data_theme.setVisibility(View.VISIBLE);
                member_info_yh_data_theme.setText(model.getSearchFriendTheme());
            }
            if (StringUtils.isEmpty(model.getSearchFriendStyle())) {
                member_info_yh_data_ftype.setVisibility(View.GONE);
            } else {
                member_info_yh_data_ftype.setVisibility(View.VISIBLE);
                member_info_yh_data_ftype.setText(model.getSearchFriendStyle());
            }
            if (StringUtils.isEmpty(model.getSearchFriendBlance())) {
                member_info_yh_data_pay.setVisibility(View.GONE);
            } else {
                member_info_yh_data_pay.setVisibility(View.VISIBLE);
                member_info_yh_data_pay.setText(model.getSearchFriendBlance());
            }
        }

        if (StringUtils.isEmpty(model.getIntroduce())) {
            menber_info_js_tv.setText("这个人很懒，不想介绍自己");
        } else {
            menber_info_js_tv.setText(model.getIntroduce());
        }
    }

    @Override
    public void onClick(View view) {
        // Debounce using the lastClickTime inherited from BaseActivity: a click is ignored if it
        // comes within 500 ms of the last accepted click. For example, clicks at 1000 ms and 1300
        // ms leave only the first accepted, while a later click at 1600 ms is accepted because it
        // is compared with 1000.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500L) {
            return;
        }
        lastClickTime = currentTime;
        switch (view.getId()) {
            case R.id.member_info_return:
                onFinish();
                break;
            // Opens the album for the uid taken from the loaded model.
            case R.id.member_info_in_to_album:
                //进入相册
                if (model == null) {
                    break;
                }
                startActivity(new Intent(context, AlbumActivity.class).putExtra("uid", model.getUid()));
                break;
            case R.id.member_info_follow_state:
                // Chooses unfollow or follow from the model's current state; the icon changes only
                // after the follow request succeeds and the details are fetched again.
                if (model == null) {
                    break;
                }
                if (model.isConcern()){
                    // 取消关注
                    cancelFollow(model.getUid());
                }else {
                    addFollow(model.getUid());
                }
                break;
            // The loader is shown before the availability check, and every isTryst callback stops
            // it.
            case R.id.member_info_tryst_btn:
                // 约会
                if (model == null) {
                    break;
                }
                Loader.showLoading(context,getApplication());
                isTryst();
                break;
            // The gift screen receives the uid from the launching intent as "receiveUid".
            case R.id.member_info_gift_btn:
                // 送礼物
                startActivity(new Intent(context, GiftGivingActivity.class).putExtra("receiveUid", uid));
                break;
        }
    }

    /**
     * Back goes through onFinish so the follow state is returned just as it is for the return
     * button.
     */
    @Override
    public void onBackPressed() {
        onFinish();
    }
    /**
     * Finishes without a result while no model has loaded; otherwise it puts the current isConcern
     * into the launching intent and returns it under result code 1001 so the caller can update its
     * copy.
     */
    private void onFinish() {
        if (model == null) {
            finish();
        } else {
            // 返回是否关注
            Intent intent = getIntent();
            intent.putExtra("isConcern", model.isConcern());
            setResult(DataConstants.RESULT_CODE, intent);
            finish();
        }
    }

    /**
     * 添加关注
     *
     */
    private void addFollow(String uid) {
        // Follows the given member; on success the details are fetched again, and that request's
        // callbacks redraw the page and stop the loader.
        RequestCenter.addFollow(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                getUserDetail();
            }

            @Override
            public void onFailure(Object reasonObj) {
                // Same failure handling as the detail request: show the exception message and stop
                // the loader.
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, okHttpException.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object obj) {
                // The loader is stopped before the token dialog is shown.
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, uid);
    }
    /**
     * 取消关注
     *
     */
    private void cancelFollow(String uid) {
        // Unfollows the given member and mirrors addFollow: on success it refetches the details,
        // which switches the icon back to follow_1 and updates isConcern for onFinish.
        RequestCenter.cancelFollow(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                getUserDetail();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, okHttpException.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object obj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, uid);
    }
    /**
     * 检查是否可约
     */
    private void isTryst() {
        // Asks the server whether the loaded member accepts a tryst; any failure is reported only
        // as the member being unavailable, without the server's message.
        RequestCenter.isTryst(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // While the first-tryst preference is set, the agreement screen opens for result
                // with request code 1000, and onActivityResult continues the flow; otherwise the
                // tryst form opens directly.
                if (BenXianPreferences.getFirstTyrst()) {
                    // 约会协议
                    startActivityForResult(
                            new Intent(context, FirstAgreementActivity.class)
                                    .putExtra("title", "约会协议")
                                    .putExtra("type", "2")
                                    .putExtra("index", index)
                                    .putExtra("url", "https://agree.example/%E7%BA%A6%E4%BC%9A%E5%8D%8F%E8%AE%AE%E6%9D%A1%E6%AC%BE.html")
                            , DataConstants.REQUEST_CODE);
                } else {
                    // The tryst form receives the member's id, name, avatar, two preference fields
                    // and introduction, all taken from the current model.
                    startActivity(new Intent(context, SendTrystActivity.class)
                            .putExtra("inviteeId", model.getUid())
                            .putExtra("inviteeName", model.getNickname())
                            .putExtra("inviteeImg", model.getHeadImageUrl())
                            .putExtra("searchFriendType", model.getSearchFriendType())
                            .putExtra("searchFriendTheme", model.getSearchFriendTheme())
                            .putExtra("introduce", model.getIntroduce()));
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                // Every failure shows the same fixed not-available toast.
                ToastUtil.showToast(context, "对方不可约");
            }

            @Override
            public void onTokenInvald(Object obj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, model.getUid());
    }

    /**
     * 同意协议回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request 1000 is handled; result code 1007 means the agreement was accepted and
        // opens the same tryst form as the direct path, while any other result just stays on this
        // page.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case DataConstants.REQUEST_CODE:
                if (resultCode == 1007) {
                    // 同意协议返回
                    startActivity(new Intent(context, SendTrystActivity.class)
                            .putExtra("inviteeId", model.getUid())
                            .putExtra("inviteeName", model.getNickname())
                            .putExtra("inviteeImg", model.getHeadImageUrl())
                            .putExtra("searchFriendType", model.getSearchFriendType())
                            .putExtra("searchFriendTheme", model.getSearchFriendTheme())
                            .putExtra("introduce", model.getIntroduce()));
                }
                break;

        }
    }

}
