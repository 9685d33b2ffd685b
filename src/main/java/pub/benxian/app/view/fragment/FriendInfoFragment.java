/*
 * Shows a member's profile from a MemberDetaiModel passed in the fragment arguments: portrait,
 * name, age, gender icon, follow toggle, comment counts, basic data, friend-search preferences as
 * tags, and self-introduction. getInstance packs the model; onCreateView binds the views and then
 * renders them through setUpUserData. Tapping the follow icon sends an add or cancel request,
 * chosen from the model's concern flag, and posts event code 4 on RxBus when it succeeds. The
 * screen is re-rendered only when an event with code 5 supplies a new model. The portrait and its
 * audit label are applied again on every resume, and for the user's own profile the head image URL
 * and audit status are written to preferences.
 */
package pub.benxian.app.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.adapter.LabelAdapter;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.model.MemberDetaiModel;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.core.base.BaseFragment;
import pub.benxian.core.event.Event;
import pub.benxian.core.event.RxBus;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.ui.widget.CircleImageView;
import pub.benxian.core.util.date.DateUtil;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

/**
 * Renders the whole screen from the mModel field. The view fields below are filled once in
 * initView and are then only written to by setUpUserData and setTempSportrait.
 */
public class FriendInfoFragment extends BaseFragment implements View.OnClickListener { // 好友信息

    private TextView member_info_good_comment;
    private TextView member_info_mid_comment;
    private TextView member_info_low_comment;
    private ImageView member_info_follow_state;
    private CircleImageView member_info_head_img;

    private LinearLayout member_info_has_base_data_layout;
    private LinearLayout member_info_no_base_data_layout;
    private TextView member_info_has_base_height;
    private TextView member_info_has_base_education;
    private TextView member_info_has_base_occupation;
    private TextView member_info_has_base_shape;
    private TextView member_info_has_base_region;

    private LinearLayout member_info_has_yh_data_layout;
    private LinearLayout member_info_no_yh_data_layout;
    private TextView member_info_yh_data_ytype;
    private TextView member_info_yh_data_theme;
    private TextView member_info_yh_data_ftype;
    private TextView member_info_yh_data_pay;

    private TagFlowLayout mTagFlowLayout;

    private TextView member_info_name_tv;
    private TextView member_info_sex_tv;
    private ImageView member_info_sex_img;
    private TextView menber_info_js_tv;

    private View mContentView;

    /**
     * The model currently displayed. It is read from the arguments in initData and replaced
     * whenever onEvent receives code 5, so every render and click handler works on the latest
     * instance.
     */
    private MemberDetaiModel mModel;
    private String mUid;
    private TextView mAuditStatus;


    /**
     * The argument keys "model" and "uid" must match the keys initData reads back. The model goes
     * in as a Serializable, so the fragment renders from the deserialized copy held in its
     * arguments.
     */
    public static FriendInfoFragment getInstance(MemberDetaiModel model, String uid) {
        FriendInfoFragment fragment = new FriendInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        bundle.putString("uid", uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. initView has to bind every view before initData calls setUpUserData,
        // which writes into those views, or the writes would hit null fields.
        mContentView = inflater.inflate(R.layout.fragment_friend_info, container, false);
        initView();
        initData();
        return mContentView;
    }

    private void initData() {
        // This assumes getInstance created the fragment. Without arguments, getArguments() is
        // null, and without a model, setUpUserData would fail on its first getter call.
        mModel = (MemberDetaiModel) getArguments().getSerializable("model");
        mUid = getArguments().getString("uid");
        setUpUserData();
    }

    /**
     * This redraws every section from mModel, so calling it again after the model is replaced
     * gives a full refresh. Each empty field falls back to a placeholder or hides its row.
     */
    private void setUpUserData() { // 设置用户信息
        // The portrait is set first, so the avatar and audit label are in place even if a later
        // step fails.
        setTempSportrait();

        if (StringUtils.isEmpty(mModel.getNickname())) {
            member_info_name_tv.setText("匿名用户");
        } else {
            member_info_name_tv.setText(mModel.getNickname());
        }

        // The age goes into the view named after sex. An empty birthday shows "0"; otherwise the
        // age computed by DateUtil is turned into text by appending "".
        if (StringUtils.isEmpty(mModel.getBirthday())) {
            member_info_sex_tv.setText("0");
        } else {
            member_info_sex_tv.setText(DateUtil.getAgeFromBirthTime(mModel.getBirthday()) + "");
        }

        if (StringUtils.isEmpty(mModel.getGender())) {
            member_info_sex_img.setVisibility(View.INVISIBLE);
        } else {
            // The icon is hidden first, so a gender other than the two matched cases keeps it
            // INVISIBLE, still taking up its space, and leaves the age text color as it was.
            member_info_sex_img.setVisibility(View.INVISIBLE);
            switch (mModel.getGender()) {
                case "男":
                    member_info_sex_img.setVisibility(View.VISIBLE);
                    member_info_sex_img.setImageResource(R.mipmap.sex_man);
                    member_info_sex_tv.setTextColor(getResources().getColor(R.color.color_19b6ff));
                    break;
                case "女":
                    member_info_sex_img.setVisibility(View.VISIBLE);
                    member_info_sex_img.setImageResource(R.mipmap.sex_woman);
                    member_info_sex_tv.setTextColor(getResources().getColor(R.color.color_ff7171));
                    break;
            }
        }

        // The follow icon appears only when viewing another member. follow_2 marks an existing
        // follow and follow_1 a missing one. The same isConcern flag later decides which request
        // onClick sends.
        if (StringUtils.isEmpty(mModel.isMyself() + "")) {
            member_info_follow_state.setVisibility(View.GONE);
        } else {
            if (mModel.isMyself()) {
                member_info_follow_state.setVisibility(View.GONE);
            } else {
                if (StringUtils.isEmpty(mModel.isConcern() + "")) {
                    member_info_follow_state.setVisibility(View.GONE);
                } else {
                    if (mModel.isConcern()) {
                        member_info_follow_state.setVisibility(View.VISIBLE);
                        member_info_follow_state.setImageResource(R.mipmap.follow_2);
                    } else {
                        member_info_follow_state.setVisibility(View.VISIBLE);
                        member_info_follow_state.setImageResource(R.mipmap.follow_1);
                    }
                }
            }
        }

        // The comment counts are shown as the raw strings from the model, and only an empty value
        // becomes "0".
        if (StringUtils.isEmpty(mModel.getCommentGood())) {
            member_info_good_comment.setText("0");
        } else {
            member_info_good_comment.setText(mModel.getCommentGood());
        }

        if (StringUtils.isEmpty(mModel.getCommentMiddle())) {
            member_info_mid_comment.setText("0");
        } else {
            member_info_mid_comment.setText(mModel.getCommentMiddle());
        }

        if (StringUtils.isEmpty(mModel.getCommentBad())) {
            member_info_low_comment.setText("0");
        } else {
            member_info_low_comment.setText(mModel.getCommentBad());
        }

        // When all five basic fields are empty, the whole block is swapped for the "no data"
        // layout. Otherwise each row is hidden or shown on its own, so a profile with only a
        // region shows just that one row.
        if (
                StringUtils.isEmpty(mModel.getHeight()) &&
                        StringUtils.isEmpty(mModel.getEducation()) &&
                        StringUtils.isEmpty(mModel.getOccupation()) &&
                        StringUtils.isEmpty(mModel.getShape()) &&
                        StringUtils.isEmpty(mModel.getRegion())) {
            member_info_has_base_data_layout.setVisibility(View.GONE);
            member_info_no_base_data_layout.setVisibility(View.VISIBLE);
        } else {
            member_info_has_base_data_layout.setVisibility(View.VISIBLE);
            member_info_no_base_data_layout.setVisibility(View.GONE);

            if (StringUtils.isEmpty(mModel.getHeight())) {
                member_info_has_base_height.setVisibility(View.GONE);
            } else {
                member_info_has_base_height.setVisibility(View.VISIBLE);
                // The unit is appended to the raw value, so "175" is shown as "175cm".
                member_info_has_base_height.setText(mModel.getHeight() + "cm");
            }

            if (StringUtils.isEmpty(mModel.getEducation())) {
                member_info_has_base_education.setVisibility(View.GONE);
            } else {
                member_info_has_base_education.setVisibility(View.VISIBLE);
                member_info_has_base_education.setText(mModel.getEducation());
            }

            if (StringUtils.isEmpty(mModel.getOccupation())) {
                member_info_has_base_occupation.setVisibility(View.GONE);
            } else {
                member_info_has_base_occupation.setVisibility(View.VISIBLE);
                member_info_has_base_occupation.setText(mModel.getOccupation());
            }

            if (StringUtils.isEmpty(mModel.getShape())) {
                member_info_has_base_shape.setVisibility(View.GONE);
            } else {
                member_info_has_base_shape.setVisibility(View.VISIBLE);
                member_info_has_base_shape.setText(mModel.getShape());

            }

            if (StringUtils.isEmpty(mModel.getRegion())) {
                member_info_has_base_region.setVisibility(View.GONE);
            } else {
                member_info_has_base_region.setVisibility(View.VISIBLE);
                member_info_has_base_region.setText(mModel.getRegion());
            }
        }

        // When all four preference fields are empty, the "no data" layout is shown and the tag
        // layout is hidden.
        if (StringUtils.isEmpty(mModel.getSearchFriendType())&&
                StringUtils.isEmpty(mModel.getSearchFriendTheme())&&
                StringUtils.isEmpty(mModel.getSearchFriendStyle()) &&
                StringUtils.isEmpty(mModel.getSearchFriendBlance())) {
            member_info_has_yh_data_layout.setVisibility(View.GONE);
            mTagFlowLayout.setVisibility(View.GONE);
            member_info_no_yh_data_layout.setVisibility(View.VISIBLE);
        } else {
            // The text-row layout is hidden in this branch as well, so the preferences are
            // actually shown through mTagFlowLayout. The TextViews below still receive their
            // values.
            member_info_has_yh_data_layout.setVisibility(View.GONE);
            member_info_no_yh_data_layout.setVisibility(View.GONE);
            mTagFlowLayout.setVisibility(View.VISIBLE);
            // The tags are collected in this order: type, theme, style, balance. Each value is
            // split on commas and duplicates are kept, so type "A,B" and theme "B" give the tags
            // [A, B, B].
            List<String> strings = new ArrayList<>();
            if (StringUtils.isEmpty(mModel.getSearchFriendType())) {
                member_info_yh_data_ytype.setVisibility(View.GONE);
            } else {
                member_info_yh_data_ytype.setVisibility(View.VISIBLE);
                member_info_yh_data_ytype.setText(mModel.getSearchFriendType());
                // If splitting throws, the whole raw value is added as a single tag, so that field
                // still appears.
                try {
                    strings.addAll(Arrays.asList(mModel.getSearchFriendType().split(",")));
                } catch (Exception e) {
                    e.printStackTrace();
                    strings.add(mModel.getSearchFriendType());
                }
            }

            if (StringUtils.isEmpty(mModel.getSearchFriendTheme())) {
                member_info_yh_data_theme.setVisibility(View.GONE);
            } else {
                member_info_yh_data_theme.setVisibility(View.VISIBLE);
                member_info_yh_data_theme.setText(mModel.getSearchFriendTheme());
                try {
                    strings.addAll(Arrays.asList(mModel.getSearchFriendTheme().split(",")));
                } catch (Exception e) {
                    e.printStackTrace();
                    strings.add(mModel.getSearchFriendTheme());
                }
            }

            if (StringUtils.isEmpty(mModel.getSearchFriendStyle())) {
                member_info_yh_data_ftype.setVisibility(View.GONE);
            } else {
                member_info_yh_data_ftype.setVisibility(View.VISIBLE);
                member_info_yh_data_ftype.setText(mModel.getSearchFriendStyle());
                try {
                    strings.addAll(Arrays.asList(mModel.getSearchFriendStyle().split(",")));
                } catch (Exception e) {
                    e.printStackTrace();
                    strings.add(mModel.getSearchFriendStyle());
                }
            }

            if (StringUtils.isEmpty(mModel.getSearchFriendBlance())) {
                member_info_yh_data_pay.setVisibility(View.GONE);
            } else {
                member_info_yh_data_pay.setVisibility(View.VISIBLE);
                member_info_yh_data_pay.setText(mModel.getSearchFriendBlance());
                try {
                    strings.addAll(Arrays.asList(mModel.getSearchFriendBlance().split(",")));
                } catch (Exception e) {
                    e.printStackTrace();
                    strings.add(mModel.getSearchFriendBlance());
                }
            }
            // A new adapter is built on every render, so a re-render after a code 5 event replaces
            // the tags instead of adding to them.
            LabelAdapter adapter = new LabelAdapter(mContext, strings);
            mTagFlowLayout.setAdapter(adapter);
        }

        // An empty introduction shows a fixed placeholder sentence in place of blank space.
        if (StringUtils.isEmpty(mModel.getIntroduce())) {
            menber_info_js_tv.setText("这个人很懒，不想介绍自己");
        } else {
            menber_info_js_tv.setText(mModel.getIntroduce());
        }

    }

    /**
     * This only binds views. The follow icon gets its click listener here, before any model is
     * loaded, but onClick is reached only after the view has been returned.
     */
    private void initView() {
        member_info_head_img = (CircleImageView) mContentView.findViewById(R.id.member_info_head_img);
        member_info_name_tv = (TextView) mContentView.findViewById(R.id.member_info_name_tv);
        member_info_sex_img = (ImageView) mContentView.findViewById(R.id.member_info_sex_img);
        member_info_sex_tv = (TextView) mContentView.findViewById(R.id.member_info_sex_tv);
        member_info_follow_state = (ImageView) mContentView.findViewById(R.id.member_info_follow_state);
        member_info_good_comment = (TextView) mContentView.findViewById(R.id.member_info_good_comment);
        member_info_mid_comment = (TextView) mContentView.findViewById(R.id.member_info_mid_comment);
        member_info_low_comment = (TextView) mContentView.findViewById(R.id.member_info_low_comment);

        member_info_has_base_data_layout = (LinearLayout) mContentView.findViewById(R.id.member_info_has_base_data_layout);
        member_info_no_base_data_layout = (LinearLayout) mContentView.findViewById(R.id.member_info_no_base_data_layout);

        member_info_has_base_height = (TextView) mContentView.findViewById(R.id.member_info_has_base_height);
        member_info_has_base_education = (TextView) mContentView.findViewById(R.id.member_info_has_base_education);
        member_info_has_base_occupation = (TextView) mContentView.findViewById(R.id.member_info_has_base_occupation);
        member_info_has_base_shape = (TextView) mContentView.findViewById(R.id.member_info_has_base_shape);
        member_info_has_base_region = (TextView) mContentView.findViewById(R.id.member_info_has_base_region);

        member_info_has_yh_data_layout = (LinearLayout) mContentView.findViewById(R.id.member_info_has_yh_data_layout);
        member_info_no_yh_data_layout = (LinearLayout) mContentView.findViewById(R.id.member_info_no_yh_data_layout);

        member_info_yh_data_ytype = (TextView) mContentView.findViewById(R.id.member_info_yh_data_ytype);
        member_info_yh_data_theme = (TextView) mContentView.findViewById(R.id.member_info_yh_data_theme);
        member_info_yh_data_ftype = (TextView) mContentView.findViewById(R.id.member_info_yh_data_ftype);
        member_info_yh_data_pay = (TextView) mContentView.findViewById(R.id.member_info_yh_data_pay);

        menber_info_js_tv = (TextView) mContentView.findViewById(R.id.menber_info_js_tv);

        // The follow icon is the only view routed to onClick, which is why that switch has a
        // single case.
        member_info_follow_state.setOnClickListener(this);

        mTagFlowLayout = (TagFlowLayout) mContentView.findViewById(R.id.tagFlowLayout);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The request is chosen from the concern flag of the current model. The icon is not
            // flipped here; it changes only when a code 5 event delivers a new model and
            // setUpUserData runs again.
            case R.id.member_info_follow_state:
                if (mModel.isConcern()) {
                    cancelFollow(mModel.getUid());
                } else {
                    addFollow(mModel.getUid());
                }
                break;
        }
    }

    /**
     * The uid is passed straight to the request. On success, code 4 is posted on RxBus and nothing
     * is updated locally.
     */
    private void cancelFollow(final String uid) { // 取消关注
        DisposeDataListener listener = new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                RxBus.getDefault().post(new Event(4, null));
            }

            @Override
            public void onFailure(Object reasonObj) {
                // Failures are assumed to carry an OkHttpException, and its error message is shown
                // as a toast before the loader is stopped.
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, exception.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        };
        RequestCenter.cancelFollow(listener, uid);
    }

    /**
     * This mirrors cancelFollow: the callbacks are the same, and the only difference is the
     * endpoint called through RequestCenter.
     */
    private void addFollow(final String uid) { // 关注
        DisposeDataListener listener = new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                RxBus.getDefault().post(new Event(4, null));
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
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        };
        RequestCenter.addFollow(listener, uid);
    }

    /**
     * Every event is passed to the base class first. Only code 5 is handled here: its payload is
     * cast to MemberDetaiModel, becomes the new mModel and the whole screen is redrawn. A payload
     * of any other type would throw ClassCastException.
     */
    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        switch (event.getCode()) {
            case 5:
                mModel = (MemberDetaiModel) event.getData();
                setUpUserData();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The portrait is applied again so that a head image or audit state changed in the
        // meantime is shown when the fragment returns.
        setTempSportrait();
    }

    /**
     * Runs from both setUpUserData and onResume, so the portrait and audit label are applied again
     * each time the fragment comes back to the foreground. The audit status is written to
     * preferences only for the user's own profile.
     */
    private void setTempSportrait() {
        try {
            // Only the temporary URL is used while an avatar change is pending review. The other
            // branch and the catch block load getHeadImageUrl instead.
            final String headImageUrlTemp = mModel.getHeadImageUrlTemp();
            String auditStatus = mModel.getAuditStatus();
            // The label view is looked up on each call instead of in initView, so it is bound
            // before either branch or the catch block uses it.
            mAuditStatus = (TextView) mContentView.findViewById(R.id.tv_audit_status);
            // The pending state is shown only when the status is exactly "1" and the profile is
            // the user's own. Other members always get their approved avatar.
            if ("1".equals(auditStatus) && mModel.isMyself()) {
                //头像修改待审核，显示头像待审核，并将缓存中的头像置为待审核的头像。
                if (!StringUtils.isEmpty(headImageUrlTemp)) {
                    // An empty temporary URL is not cached, but Glide is still asked to load it
                    // below.
                    BenXianPreferences.setHeadImage(headImageUrlTemp);
                }
                mAuditStatus.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(headImageUrlTemp).into(member_info_head_img);
            } else {
                mAuditStatus.setVisibility(View.GONE);
                if(mModel.isMyself()){ //如果是自己的信息便缓存，不是则不缓存
                    // Only the viewer's own approved URL is written to preferences, so browsing
                    // other profiles never changes the cached head image.
                    BenXianPreferences.setHeadImage(mModel.getHeadImageUrl());
                }
                Glide.with(mContext).load(mModel.getHeadImageUrl()).into(member_info_head_img);

            }
            if (mModel.isMyself()) {
                // Any audit status, including null or a value other than "1", is stored for the
                // user's own profile after the portrait branch has run.
                BenXianPreferences.setAuditStatus(auditStatus);
            }
        } catch (Exception e) {
            // On any exception thrown above, the screen falls back to hiding the label and showing
            // the approved avatar.
            e.printStackTrace();
            mAuditStatus.setVisibility(View.GONE);
            Glide.with(mContext).load(mModel.getHeadImageUrl()).into(member_info_head_img);
        }
    }

}
