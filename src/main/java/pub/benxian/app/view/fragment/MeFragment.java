/*
 * Shows the signed-in user's profile page: nickname, head image, membership badge, expiry date,
 * points and referral counts. The views are first filled from values cached in BenXianPreferences,
 * then onStart and each pull-to-refresh call getMemberInfo, which writes the server's fields back
 * into preferences and redraws from them. Preferences are the state shared by the cached first
 * paint, the server response and onResume's re-check of the audit status. Taps on the rows open
 * other activities, guarded against repeated taps within one second.
 */
package pub.benxian.app.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;

import pub.benxian.app.R;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.view.activity.BillActivity;
import pub.benxian.app.view.activity.BuyMemberActivity;
import pub.benxian.app.view.activity.FriendActivity;
import pub.benxian.app.view.activity.MyWealthActivity;
import pub.benxian.app.view.activity.SetActivity;
import pub.benxian.app.view.activity.msg.MessageCenterActivity;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.base.DataConstants;
import pub.benxian.core.base.BaseFragment;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.widget.CircleImageView;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

/**
 * Acts as its own click handler for every row and as the refresh listener of the swipe layout, so
 * onClick and onRefresh receive all user actions on this page.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private final static String TAG = "MeFragment";
    /**
     * Root of the inflated layout; initView finds every child view through it, so initView must
     * run only after inflation in onCreateView.
     */
    private View mContentView;
    private NavigationSysColorView fg_me_bar;
    private SwipeRefreshLayout fg_me_sr;
    private CircleImageView fg_me_head_iv;
    private TextView fg_me_name_tv;
    private TextView fg_me_integral_tv;
    private TextView fg_me_referee_tv;
    private TextView fg_me_referees_tv;
    private TextView fg_me_members_tv;
    private TextView fg_me_term_tv;
    private ImageView fg_me_membername_image;
    /**
     * Visible only while the stored audit status equals "1"; it is set in initView, onResume and
     * the success callback.
     */
    private TextView mTvAuditStatus;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context is assigned before initView because the Glide call there needs it.
        context = getActivity();
        mContentView = inflater.inflate(R.layout.fragment_me, container, false);
        initView();
        return mContentView;
    }

    private void initView() {
        fg_me_bar = mContentView.findViewById(R.id.fg_me_bar);
        fg_me_bar.setTitle("我的");
        ImageView imageView = fg_me_bar.getBackView();
        imageView.setVisibility(View.GONE);

        mContentView.findViewById(R.id.me_message).setOnClickListener(this);

        fg_me_sr = mContentView.findViewById(R.id.fg_me_sr);
        fg_me_sr.setOnRefreshListener(this);
        // The same colour is passed twice, so the refresh spinner shows a single colour.
        fg_me_sr.setColorSchemeResources(R.color.color_ff7171, R.color.color_ff7171);

        View top_layout = mContentView.findViewById(R.id.fg_me_top_layout);
        top_layout.setOnClickListener(this);
        fg_me_head_iv = mContentView.findViewById(R.id.fg_me_head_iv);
        fg_me_name_tv = mContentView.findViewById(R.id.fg_me_name_tv);
        fg_me_integral_tv = mContentView.findViewById(R.id.fg_me_integral_tv);
        fg_me_referee_tv = mContentView.findViewById(R.id.fg_me_referee_tv);
        fg_me_referees_tv = mContentView.findViewById(R.id.fg_me_referees_tv);
        fg_me_members_tv = mContentView.findViewById(R.id.fg_me_members_tv);
        fg_me_term_tv = mContentView.findViewById(R.id.fg_me_term_tv);
        fg_me_membername_image = mContentView.findViewById(R.id.fg_me_membername_image);

        mTvAuditStatus = mContentView.findViewById(R.id.tv_audit_status);
        // This first paint uses the cached status; getMemberInfo may change it once the server
        // answers.
        mTvAuditStatus.setVisibility(TextUtils.equals("1", BenXianPreferences.getAuditStatus()) ? View.VISIBLE : View.GONE);
        Glide.with(context).load(BenXianPreferences.getHeadImage()).into(fg_me_head_iv);
        // With no cached name, the name view keeps whatever text the layout gives it.
        if (!StringUtils.isEmpty(BenXianPreferences.getUserName())) {
            fg_me_name_tv.setText(BenXianPreferences.getUserName());
        }
        fg_me_term_tv.setText(BenXianPreferences.getExpire());
        setMemberImage();

        mContentView.findViewById(R.id.fg_me_wealth).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_me_bill).setOnClickListener(this);
        mContentView.findViewById(R.id.fg_me_set).setOnClickListener(this);
        // The head image has its own listener, so a tap on it goes to the FriendActivity case
        // rather than to the surrounding top layout's case.
        mContentView.findViewById(R.id.fg_me_head_iv).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back from any opened activity reloads the member data
        // from the server.
        getMemberInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored status each time the fragment resumes; the null check skips this if
        // initView has not set the view.
        if (mTvAuditStatus != null) {
            mTvAuditStatus.setVisibility(TextUtils.equals("1", BenXianPreferences.getAuditStatus()) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // ignore repeated clicks within one second
        long currentTimeMillis = System.currentTimeMillis();
        // lastClickTime changes only when a tap is accepted, e.g. taps at 10000 ms and 10600 ms
        // give 600 < 1000, so the second is dropped, and a tap at 11000 ms is accepted.
        if ((currentTimeMillis - lastClickTime) < 1000) {
            return;
        }
        lastClickTime = currentTimeMillis;
        switch (v.getId()) {
            case R.id.me_message:
                startActivity(new Intent(context, MessageCenterActivity.class));
                break;
            case R.id.fg_me_top_layout:
                startActivity(new Intent(context, BuyMemberActivity.class));
                break;
            case R.id.fg_me_wealth:
                startActivity(new Intent(context, MyWealthActivity.class));
                break;
            case R.id.fg_me_set:
                startActivity(new Intent(context, SetActivity.class));
                break;
            case R.id.fg_me_bill:
                startActivity(new Intent(context, BillActivity.class));
                break;
            case R.id.fg_me_head_iv:
                // Started for a result with an empty uid extra and DataConstants.REQUEST_CODE as
                // the request code.
                startActivityForResult(new Intent(context, FriendActivity.class).putExtra("uid", ""), DataConstants.REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the member record; on success each field under "data" is stored in preferences first
     * and the views are then set from preferences, so later cached paints show the same values.
     */
    private void getMemberInfo() {
        RequestCenter.getMemberInfo(new DisposeDataListener() {

            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                BenXianPreferences.setUserName(jsonObject.getJSONObject("data").getString("nickname"));
                fg_me_name_tv.setText(BenXianPreferences.getUserName());

                // Read outside the try so the catch can still fall back to this permanent head
                // image URL.
                String headBackupImg = jsonObject.getJSONObject("data").getString("headImageUrl");
                // If reading the temporary image or audit status throws, the catch stores
                // headImageUrl instead.
                try {
                    String headTempImg = jsonObject.getJSONObject("data").getString("headImageUrlTemp");
                    String auditStatus = jsonObject.getJSONObject("data").getString("auditStatus");
                    BenXianPreferences.setAuditStatus(auditStatus);
                    mTvAuditStatus.setVisibility(TextUtils.equals("1", BenXianPreferences.getAuditStatus()) ? View.VISIBLE : View.GONE);
                    // status "1" shows the temporary head image instead of the current one
                    if ("1".equals(auditStatus)) {
                        // An empty URL never overwrites the stored head image, so the previously
                        // stored one stays shown.
                        if (!StringUtils.isEmpty(headTempImg)) {
                            BenXianPreferences.setHeadImage(headTempImg);
                        }
                    } else {
                        if (!StringUtils.isEmpty(headBackupImg)) {
                            BenXianPreferences.setHeadImage(headBackupImg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!StringUtils.isEmpty(headBackupImg)) {
                        BenXianPreferences.setHeadImage(headBackupImg);
                    }
                }
                // Loads whichever URL the branch above left in preferences.
                Glide.with(context).load(BenXianPreferences.getHeadImage()).into(fg_me_head_iv);

                BenXianPreferences.setMembername(jsonObject.getJSONObject("data").getString("memberName"));
                // Called after setMembername because it reads the badge name from preferences.
                setMemberImage();
                BenXianPreferences.setExpire(jsonObject.getJSONObject("data").getString("expire"));
                fg_me_term_tv.setText(BenXianPreferences.getExpire());

                // An empty or absent value shows 0; for "integral": 25 the label ends in 25.
                if (StringUtils.isEmpty(jsonObject.getJSONObject("data").getString("integral"))) {
                    fg_me_integral_tv.setText("积分：" + "0");
                } else {
                    int integral = jsonObject.getJSONObject("data").getInteger("integral");
                    fg_me_integral_tv.setText("积分：" + integral);
                }
                String referee = jsonObject.getJSONObject("data").getString("referee");
                if (StringUtils.isEmpty(referee)) {
                    fg_me_referee_tv.setText("我的推荐人：" + "无");
                } else {
                    fg_me_referee_tv.setText("我的推荐人：" + referee);
                }
                // Same rule as the points: empty shows 0, otherwise the number is read as an
                // Integer.
                if (StringUtils.isEmpty(jsonObject.getJSONObject("data").getString("referees"))) {
                    fg_me_referees_tv.setText("推荐人数：" + "0");
                } else {
                    int referees = jsonObject.getJSONObject("data").getInteger("referees");
                    fg_me_referees_tv.setText("推荐人数：" + referees);
                }
                // Here an empty value leaves the label with no number after it.
                if (StringUtils.isEmpty(jsonObject.getJSONObject("data").getString("members"))) {
                    fg_me_members_tv.setText("付费推荐人数：");
                } else {
                    int members = jsonObject.getJSONObject("data").getInteger("members");
                    fg_me_members_tv.setText("付费推荐人数：" + members);
                }
                // Stops a spinner started by pull-to-refresh; after the load from onStart it is
                // not refreshing, so nothing changes.
                if (fg_me_sr.isRefreshing()) {
                    fg_me_sr.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                if (fg_me_sr.isRefreshing()) {
                    fg_me_sr.setRefreshing(false);
                }
                // The failure object is cast to OkHttpException and its message is shown as a
                // toast.
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                // Like onFailure, the spinner is stopped before the token dialog opens.
                if (fg_me_sr.isRefreshing()) {
                    fg_me_sr.setRefreshing(false);
                }
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        });
    }

    /**
     * Picks the badge from the stored member name: empty uses the primary badge, each listed name
     * maps to its own image, and a name matching no case leaves the current image unchanged.
     */
    private void setMemberImage() {
        if (StringUtils.isEmpty(BenXianPreferences.getMembername())) {
            fg_me_membername_image.setImageResource(R.mipmap.primary__member);
        } else {
            switch (BenXianPreferences.getMembername()) {
                case "初级会员":
                    fg_me_membername_image.setImageResource(R.mipmap.primary__member);
                    break;
                case "高级会员":
                    fg_me_membername_image.setImageResource(R.mipmap.senior__member);
                    break;
                case "至尊会员":
                    fg_me_membername_image.setImageResource(R.mipmap.superme__member);
                    break;
                case "超级会员":
                    fg_me_membername_image.setImageResource(R.mipmap.super_member);
                    break;
                case "普通会员":
                    fg_me_membername_image.setImageResource(R.mipmap.default_member);
                    break;
                // This last case has no break, but being last in the switch nothing follows it.
                case "城市推广人": {
                    fg_me_membername_image.setImageResource(R.mipmap.city_red);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reuses the same fetch; every callback of getMemberInfo turns the spinner
        // off when it finishes.
        getMemberInfo();
    }
}
