/*
 * Shows one comment with its replies and lets the viewer reply to it, delete or report a reply, or
 * open a user's profile. initView reads the comment id, post id, host nickname and host uid from
 * the launching Intent. It then builds a RecyclerView whose ReplyAdapter carries an inflated
 * header for the comment itself. initData fetches the comment by id and fills the header, the
 * reply list and the input bar's visibility from the parsed CommentBean. Every action that changes
 * server data (delete, report, send) shows the shared Loader and calls initData again on success,
 * so the screen is redrawn from a fresh fetch rather than patched locally; pull-to-refresh uses
 * the same path.
 */
package pub.benxian.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

import pub.benxian.app.R;
import pub.benxian.app.adapter.ReplyAdapter;
import pub.benxian.app.base.BenXianApplication;
import pub.benxian.app.bean.CommentBean;
import pub.benxian.app.bean.ReplyBean;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.dialog.CustomDialog;
import pub.benxian.app.widget.emoji.EmojiCommentLayout;
import pub.benxian.app.widget.emoji.activity.MessageInputActivity;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.event.CommentEvent;
import pub.benxian.core.event.Event;
import pub.benxian.core.event.RxBus;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.http.request.RequestParams;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.ui.widget.CircleImageView;
import pub.benxian.core.util.log.LogUtils;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.system.ToastUtil;

/**
 * 作用:评论详情
 */
public class CommentDetailActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mRefreshLayout;
    private EmojiCommentLayout mEmojiCommentLayout;
    private RecyclerView mRecyclerView;
    private ReplyAdapter mAdapter;
    private View mHeaderView;
    /**
     * Read from the "isMySelf" Intent extra, defaulting to false when the extra is absent.
     */
    private boolean isMySelf;

    private CircleImageView mIvSportrait;
    private TextView mTvNick;
    private TextView mTvAge;
    private ImageView ivGender;
    private TextView mTvContent;
    private TextView mTvPublic;

    /**
     * Built from this instance's toString() when the object is created; it is written into the
     * static MessageInputActivity.TAG before that screen is opened from a reply tap.
     */
    private String mTag = this.toString();
    /**
     * Id sent to getCommentDetail on every reload, and sent as "commentId" when posting a reply;
     * it is null if the launching Intent lacked "commentId".
     */
    private String mCommentId;
    /**
     * Sent as "dynamicsId" with every new comment or reply.
     */
    private String mMovementId;
    private String mNickName;
    /**
     * Compared with the logged-in uid from BenXianPreferences to decide whether the input bar is
     * shown and whether the adapter treats the viewer as the owner.
     */
    private String mHostUid;
    private LinearLayout mLlGender;

    /**
     * The order matters: initView must run first because it reads the Intent extras and creates
     * mAdapter and mRefreshLayout, which initData's callback and setListener both use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        initView();
        initData();
        setListener();
    }

    private void setListener() {
        // One child-click listener serves every reply row and dispatches on the id of the tapped
        // child view; position is used directly as an index into mAdapter.getData().
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                switch (view.getId()) {
                    case R.id.iv_sportrait://点击头像
                        // Tapping a reply's avatar always passes that reply's uid, even when it is
                        // the current user's own uid; the header avatar handles that case
                        // differently.
                        startActivity(new Intent(context, FriendActivity.class)
                                .putExtra("uid",
                                        mAdapter.getData().get(position)
                                                .getUid()));
                        break;
                    case R.id.tv_delete://删除评论
                        // A new confirmation dialog is created on each tap; it is captured as
                        // final so both button handlers can dismiss it.
                        final CustomDialog dialog = new CustomDialog(CommentDetailActivity.this);
                        dialog.show("你确定要删除这条评论吗？", "确定", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is dismissed before the request starts, so the Loader
                                // is the only feedback while the delete is in flight.
                                dialog.dismiss();
                                Loader.showLoading(CommentDetailActivity.this, BenXianApplication.getInstance());
                                RequestCenter.delComment(new DisposeDataListener() {
                                    @Override
                                    public void onSuccess(Object responseObj) {
                                        Loader.stopLoading();
                                        // After a successful delete the whole comment is fetched
                                        // again instead of removing the row locally, so header and
                                        // reply list stay consistent with the server.
                                        initData();
                                        // Posts an Event with code 11 and no data on the shared
                                        // RxBus so other subscribers can react to the deletion.
                                        RxBus.getDefault().post(new Event(11,null));
                                        ToastUtil.showToast(CommentDetailActivity.this, "删除");
                                    }

                                    @Override
                                    public void onFailure(Object reasonObj) {
                                        Loader.stopLoading();
                                        // The failure object is cast to OkHttpException and its
                                        // message is shown as a toast.
                                        OkHttpException oe = (OkHttpException) reasonObj;
                                        ToastUtil.showToast(CommentDetailActivity.this, oe.getEmsg().toString());
                                    }

                                    @Override
                                    public void onTokenInvald(Object reasonObj) {
                                        Loader.stopLoading();
                                        // When the token is reported invalid, the Loader is
                                        // stopped and the shared token-invalid dialog is shown
                                        // instead of a toast.
                                        BenXianDialogs.showTokenInvaldDialog(CommentDetailActivity.this);
                                    }
                                }, mAdapter.getData().get(position)
                                        .getId());//回复id
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        break;
                    case R.id.tv_report://举报
                        final CustomDialog dialog1 = new CustomDialog(CommentDetailActivity.this);
                        dialog1.show("你确定要举报这条评论吗？", "确定", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog1.dismiss();
                                Loader.showLoading(CommentDetailActivity.this, BenXianApplication.getInstance());
                                // The report goes through reportMovement with the fixed value "2"
                                // followed by the reply's id; on success the detail is reloaded
                                // and a success toast is shown.
                                RequestCenter.reportMovement(new DisposeDataListener() {
                                    @Override
                                    public void onSuccess(Object responseObj) {
                                        Loader.stopLoading();
                                        initData();
                                        ToastUtil.showToast(CommentDetailActivity.this, "举报成功");
                                    }

                                    @Override
                                    public void onFailure(Object reasonObj) {
                                        Loader.stopLoading();
                                        OkHttpException oe = (OkHttpException) reasonObj;
                                        ToastUtil.showToast(CommentDetailActivity.this, oe.getEmsg().toString());
                                    }

                                    @Override
                                    public void onTokenInvald(Object reasonObj) {
                                        Loader.stopLoading();
                                        BenXianDialogs.showTokenInvaldDialog(CommentDetailActivity.this);
                                    }
                                }, "2", mAdapter.getData().get(position)
                                        .getId());//回复id
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog1.dismiss();
                            }
                        });

                        break;
                    case R.id.tv_reply: //回复评论
                        // The static TAG must be set before startActivity so the input screen
                        // starts with this activity's tag already in place.
                        MessageInputActivity.TAG = mTag;
                        // Records which reply row was tapped.
                        mPosition = position;
                        String replyId = mAdapter.getData().get(position).getId();
                        String isPublic = mAdapter.getData().get(position).getIsPublic();
                        // The input screen receives the reply id and a boolean that is true only
                        // when the reply's isPublic is exactly "1"; null or any other value gives
                        // false.
                        startActivity(new Intent(CommentDetailActivity.this, MessageInputActivity.class)
                                .putExtra("reply_id", replyId)
                                .putExtra("isPublic","1".equals(isPublic)));
                        break;
                }
            }
        });
    }

    /**
     * Shared reload path used on create, on swipe refresh and after every successful delete,
     * report or send. The response body is parsed as JSON and its "data" field is mapped to a
     * CommentBean.
     */
    private void initData() {
        Loader.showLoading(this, BenXianApplication.getInstance());
        RequestCenter.getCommentDetail(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // Clears the swipe spinner whether the reload came from a pull or from code.
                mRefreshLayout.setRefreshing(false);
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                final CommentBean commentBean = JSONObject.parseObject(object.getString("data"), CommentBean.class);

                // The input bar is hidden only when the viewer is neither the host nor the author.
                // Example: logged-in uid "A", host uid "B", isMyself "0" gives GONE; logged-in uid
                // "B" gives VISIBLE whatever isMyself holds.
                if (!BenXianPreferences.getUid().equals(mHostUid) && !"1".equals(commentBean.getIsMyself())) {
                    mEmojiCommentLayout.setVisibility(View.GONE);
                } else {
                    mEmojiCommentLayout.setVisibility(View.VISIBLE);
                }
                // The adapter is given the comment author's nickname, the host nickname from the
                // Intent, and the reply list, which replaces whatever was shown before.
                mAdapter.setNick(commentBean.getUserNickName());
                mAdapter.setHostName(mNickName);
                mAdapter.setNewData(commentBean.getReplyDtoList());
                // The owner flag is true when isMyself is "1" or the viewer is the host, which is
                // the same rule that shows the input bar above.
                mAdapter.setIsMySelf("1".equals(commentBean.getIsMyself()) || BenXianPreferences.getUid().equals(mHostUid));//本人看自己
                Glide.with(CommentDetailActivity.this).load(commentBean.getUserHeadImgUrl()).into(mIvSportrait);
                //性别
                if ("男".equals(commentBean.getGender())) {
                    ivGender.setVisibility(View.VISIBLE);
                    ivGender.setImageResource(R.mipmap.icon_white_male);
                    mLlGender.setBackgroundResource(R.drawable.shape_male_bg);
                } else if ("女".equals(commentBean.getGender())) {
                    ivGender.setVisibility(View.VISIBLE);
                    ivGender.setImageResource(R.mipmap.icon_white_female);
                    mLlGender.setBackgroundResource(R.drawable.shape_female_bg);
                } else {
                    ivGender.setVisibility(View.GONE);
                    mLlGender.setBackgroundResource(R.drawable.shape_gender_default_bg);
                }
                LogUtils.e("content--->" + commentBean.getContent());
                mTvContent.setText(commentBean.getContent());
                // Only the exact string "1" is shown as "公开" (public); anything else, including
                // null, is shown as "私密" (private).
                mTvPublic.setText(TextUtils.equals("1", commentBean.getIsPublic()) ? "公开" : "私密");
                mTvNick.setText(commentBean.getUserNickName());
                mTvAge.setText(commentBean.getAge());
                /**
                 * 点击跳转个人信息
                 */
                mTvNick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the comment author is the logged-in user, an empty uid is passed;
                        // otherwise the author's uid is passed.
                        if (BenXianPreferences.getUid().equals(commentBean.getUid())) {
                            startActivity(new Intent(context, FriendActivity.class)
                                    .putExtra("uid",
                                            ""));                    //个人
                        } else {
                            startActivity(new Intent(context, FriendActivity.class)
                                    .putExtra("uid",
                                            commentBean.getUid()));                    //个人
                        }
                    }
                });
                // The header avatar uses the same rule as the nickname: an empty uid for the
                // current user's own comment, otherwise the author's uid.
                mIvSportrait.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (BenXianPreferences.getUid().equals(commentBean.getUid())) {
                            startActivity(new Intent(context, FriendActivity.class)
                                    .putExtra("uid",
                                            ""));                    //个人
                        } else {
                            startActivity(new Intent(context, FriendActivity.class)
                                    .putExtra("uid",
                                            commentBean.getUid()));                    //个人
                        }
                    }
                });
            }

            @Override
            public void onFailure(Object reasonObj) {
                // On failure the Loader is stopped and the server message is shown; the header and
                // list keep their previous content.
                Loader.stopLoading();
                mRefreshLayout.setRefreshing(false);
                OkHttpException oe = (OkHttpException) reasonObj;
                ToastUtil.showToast(CommentDetailActivity.this, oe.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                mRefreshLayout.setRefreshing(false);
                BenXianDialogs.showTokenInvaldDialog(CommentDetailActivity.this);
            }
        }, mCommentId);
    }

    /**
     * Reads every Intent extra before any view is touched, because the listeners and the first
     * fetch rely on these fields.
     */
    private void initView() {
        mCommentId = this.getIntent().getStringExtra("commentId");
        mMovementId = this.getIntent().getStringExtra("movementId");
        isMySelf = this.getIntent().getBooleanExtra("isMySelf", false);
        mNickName = this.getIntent().getStringExtra("nickName");
        mHostUid = this.getIntent().getStringExtra("hostUserId");
        NavigationWitColorView navigationSysColorView = (NavigationWitColorView) this.findViewById(R.id.comment_detail_bar);
        navigationSysColorView.setTitle("评论详情");
        navigationSysColorView.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });

        /**
         * 评论和输入
         */
        mEmojiCommentLayout = (EmojiCommentLayout) findViewById(R.id.comment_layout);
        // The send callback is attached before setupFragment, which receives this activity.
        mEmojiCommentLayout.setOnCommentReturnClickListener(new SendOnCommentReturnClickListener());
        mEmojiCommentLayout.setupFragment(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list; initData replaces it through setNewData once the
        // fetch succeeds.
        mAdapter = new ReplyAdapter(R.layout.item_comment_reply_layout, new ArrayList<ReplyBean>());
        mRecyclerView.setAdapter(mAdapter);
        // Binds the adapter to the RecyclerView that was just configured.
        mAdapter.bindToRecyclerView(mRecyclerView);

        // The header is inflated with no parent and added as an adapter header, so it scrolls with
        // the replies; its child views are looked up on mHeaderView, not on the activity layout.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.header_comment_detail_layout, null, false);
        mAdapter.addHeaderView(mHeaderView);
        mIvSportrait = (CircleImageView) mHeaderView.findViewById(R.id.iv_sportrait);
        mTvNick = mHeaderView.findViewById(R.id.tv_nick);
        ivGender = mHeaderView.findViewById(R.id.iv_gender);
        mTvAge = mHeaderView.findViewById(R.id.tv_grade);
        mTvContent = mHeaderView.findViewById(R.id.tv_comment_content);
        mTvPublic = mHeaderView.findViewById(R.id.tv_public);
        mLlGender = (LinearLayout) mHeaderView.findViewById(R.id.ll_gender);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        // Both spinner colours use the same resource.
        mRefreshLayout.setColorSchemeResources(R.color.color_ff7171, R.color.color_ff7171);
        mRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Posts a new comment or a reply using the CommentEvent carried in event's data. "commentId"
     * is added only when isReply is exactly "1"; for any other value the request carries no
     * comment id.
     */
    private void comment(Event event, String isReply) {
        Loader.showLoading(this, BenXianApplication.getInstance());
        CommentEvent commentEvent = (CommentEvent) event.getData();
        String content = commentEvent.getContent();

        RequestParams params = new RequestParams();
        params.put("dynamicsId", mMovementId);
        params.put("content", content);
        if (TextUtils.equals("1", isReply)) {
            params.put("commentId", mCommentId);
        }
        // The latitude is sent under the key "lag" and the longitude under "lng", both read from
        // BenXianPreferences.
        params.put("lag", BenXianPreferences.getLatitude());
        params.put("lng", BenXianPreferences.getLongitude());
        params.put("isPublic", commentEvent.isPublic() ? "1" : "0");
        params.put("isReply", isReply);
        RequestCenter.comment(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // On success the detail is reloaded before the Loader is stopped.
                initData();
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException oe = (OkHttpException) reasonObj;
                ToastUtil.showToast(CommentDetailActivity.this, oe.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(CommentDetailActivity.this);
            }
        }, params);
    }

    /**
     * Set when a reply's reply button is tapped, before the input screen is opened.
     */
    private int mPosition;
    /**
     * 发表评论
     */
    class SendOnCommentReturnClickListener implements EmojiCommentLayout.OnSendCommentClickListener {
        @Override
        public void onSendComment(final String content, boolean isPublic) {
            /**
             * 1.如果没有输入内容
             */
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(CommentDetailActivity.this, "写点评论吧（50字以内）", Toast.LENGTH_LONG).show();
                return;
            }
            Loader.showLoading(CommentDetailActivity.this, BenXianApplication.getInstance());
            final RequestParams params = new RequestParams();
            params.put("dynamicsId", mMovementId);
            params.put("content", content);
            params.put("commentId", mCommentId);
            params.put("lag", BenXianPreferences.getLatitude());
            params.put("lng", BenXianPreferences.getLongitude());
            // The public flag from the input bar becomes "1" for true and "0" for false.
            params.put("isPublic", isPublic ? "1" : "0");
            params.put("isReply", "1");
            RequestCenter.comment(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    // Reloads the comment so the new reply appears in the list.
                    initData();
                    Loader.stopLoading();
                }

                @Override
                public void onFailure(Object reasonObj) {
                    Loader.stopLoading();
                    OkHttpException oe = (OkHttpException) reasonObj;
                    ToastUtil.showToast(CommentDetailActivity.this, oe.getEmsg().toString());
                }

                @Override
                public void onTokenInvald(Object reasonObj) {
                    Loader.stopLoading();
                    BenXianDialogs.showTokenInvaldDialog(CommentDetailActivity.this);
                }
            }, params);
        }
    }

    @Override
    public void onRefresh() {
        initData();
    }

}
