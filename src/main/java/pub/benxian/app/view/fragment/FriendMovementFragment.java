/*
 * Shows one member's posts as a paged list under a header with their portrait, nickname, age,
 * gender and follow button, plus an unread-comments banner when the member is the logged-in user.
 * getInstance stores the MemberDetaiModel in the arguments; initView reads it, fills the header
 * and loads page 1; scrolling to the bottom loads the next page, and onRefresh goes back to page
 * 1. Likes, deletes and comments each call a RequestCenter endpoint and then reload page 1 when it
 * succeeds. A comment is typed in MessageInputActivity and comes back through onEvent as code 10,
 * matched by mTag, while mPosition remembers which row it is for. onResume reloads page 1 and the
 * portrait every time the fragment is shown again.
 */
package pub.benxian.app.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.adapter.MovementAdapter;
import pub.benxian.app.base.BenXianApplication;
import pub.benxian.app.bean.MovementBean;
import pub.benxian.app.bean.UnReadBean;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.listener.OnRcvScrollListener;
import pub.benxian.app.model.MemberDetaiModel;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.view.activity.AlbumDisplayActivity;
import pub.benxian.app.view.activity.FriendActivity;
import pub.benxian.app.view.activity.MovementDetailActivity;
import pub.benxian.app.view.activity.MovementMessageActivity;
import pub.benxian.app.view.activity.PersonalInfoActivity;
import pub.benxian.app.view.activity.VideoActivity;
import pub.benxian.app.widget.dialog.CustomDialog;
import pub.benxian.app.widget.emoji.activity.MessageInputActivity;
import pub.benxian.core.base.BaseFragment;
import pub.benxian.core.event.CommentEvent;
import pub.benxian.core.event.Event;
import pub.benxian.core.event.RxBus;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.http.request.RequestParams;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.ui.widget.CircleImageView;
import pub.benxian.core.util.date.DateUtil;
import pub.benxian.core.util.log.LogUtils;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

public class FriendMovementFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Last page number requested. It starts at 1, onBottom increments it, onRefresh resets it, and
     * getList steps it back when a later page fails or comes back empty.
     */
    private int mPage = 1;
    /**
     * True while a feed request is in flight, so onBottom does not ask for another page yet.
     */
    private boolean isLoading;
    /**
     * Its data list is indexed by the row positions that the click handlers, delMovement and
     * comment read.
     */
    private MovementAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RelativeLayout mRlUnReadMessage;
    private View mContentView;
    private RelativeLayout mRlUserInfo;
    private CircleImageView mIvSportrait;
    private TextView mTvNick;
    private ImageView mIvGender;
    private TextView mTvGender;
    private ImageView mIvAttention;
    private TextView mAuditStatus;
    private TextView mTvReplyName;
    private TextView mTvUnReadNum;
    private TextView mTvContent;
    /**
     * Row index set by the ll_comment and ll_movement_item clicks; comment() reads it later, when
     * the code 10 event arrives, so it still has to point at the same row after any reload in
     * between.
     */
    private int mPosition = 0;
    // Identifies this fragment as the receiver of comments typed in MessageInputActivity
    private String mTag = this.toString();

    /**
     * Stores the model in the arguments under "model", the key initView reads back, so the
     * fragment must be built through this method or getArguments() returns null in initView.
     */
    public static FriendMovementFragment getInstance(MemberDetaiModel model) {
        FriendMovementFragment fragment = new FriendMovementFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before setListener, because setListener uses mAdapter, mRecyclerView
        // and mIvSportrait, which initView assigns.
        mContentView = inflater.inflate(R.layout.fragment_friend_movement, container, false);
        initView();
        setListener();
        return mContentView;
    }

    private void initView() {
        mModel = (MemberDetaiModel) getArguments().getSerializable("model");

        mRecyclerView = ((RecyclerView) mContentView.findViewById(R.id.recyclerview));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new MovementAdapter(new ArrayList<MovementBean>(), true);
        mRecyclerView.setAdapter(mAdapter);
        // BaseQuickAdapter's setEmptyView(int) inflates the layout into the bound RecyclerView, so
        // the adapter is bound first.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.empty_layout);

        mRlUnReadMessage = ((RelativeLayout) mContentView.findViewById(R.id.rl_unread_message));
        // The unread banner is shown only when the member's uid equals the uid stored for the
        // logged-in user; a null uid in the model would throw here.
        if (mModel.getUid().equals(BenXianPreferences.getUid())) {
            mRlUnReadMessage.setVisibility(View.VISIBLE);
        } else {
            mRlUnReadMessage.setVisibility(View.GONE);
        }

        mTvUnReadNum = (TextView) mContentView.findViewById(R.id.tv_comment_num);
        mTvReplyName = (TextView) mContentView.findViewById(R.id.tv_reply_name);
        mTvContent = (TextView) mContentView.findViewById(R.id.tv_content);
        mRlUnReadMessage.setOnClickListener(this);
        mIvSportrait = (CircleImageView) mContentView.findViewById(R.id.member_info_head_img);
        mTvNick = (TextView) mContentView.findViewById(R.id.member_info_name_tv);
        mIvGender = (ImageView) mContentView.findViewById(R.id.member_info_sex_img);
        mTvGender = (TextView) mContentView.findViewById(R.id.member_info_sex_tv);
        mAuditStatus = (TextView) mContentView.findViewById(R.id.tv_audit_status);
        mRlUserInfo = (RelativeLayout) mContentView.findViewById(R.id.rl_movement_userinfo);
        mIvAttention = (ImageView) mContentView.findViewById(R.id.iv_attention);

        mContentView.findViewById(R.id.tv_modify).setOnClickListener(this);
        // For the viewer's own profile the edit button replaces the follow button; for anyone else
        // the follow icon gets the click listener.
        if (mModel.isMyself()) {
            mContentView.findViewById(R.id.tv_modify).setVisibility(View.VISIBLE);
            mIvAttention.setVisibility(View.GONE);
        } else {
            mIvAttention.setVisibility(View.VISIBLE);
            mIvAttention.setOnClickListener(this);
            mContentView.findViewById(R.id.tv_modify).setVisibility(View.GONE);
            if (StringUtils.isEmpty(mModel.isConcern() + "")) {
                mIvAttention.setVisibility(View.GONE);
            } else {
                // follow_2 means already followed and follow_1 means not followed; addFollow and
                // cancelFollow swap between the same two images.
                if (mModel.isConcern()) {
                    mIvAttention.setVisibility(View.VISIBLE);
                    mIvAttention.setImageResource(R.mipmap.follow_2);
                } else {
                    mIvAttention.setVisibility(View.VISIBLE);
                    mIvAttention.setImageResource(R.mipmap.follow_1);
                }
            }
        }
        mRlUserInfo.setVisibility(View.VISIBLE);
        setSportrait();
        // An empty nickname shows a fixed anonymous label instead.
        if (StringUtils.isEmpty(mModel.getNickname())) {
            mTvNick.setText("匿名用户");
        } else {
            mTvNick.setText(mModel.getNickname());
        }
        // The field named for gender holds the age: "0" when there is no birthday, otherwise the
        // age DateUtil works out from it.
        if (StringUtils.isEmpty(mModel.getBirthday())) {
            mTvGender.setText("0");
        } else {
            mTvGender.setText(DateUtil.getAgeFromBirthTime(mModel.getBirthday()) + "");
        }
        // The icon starts invisible, and only the two recognised gender values make it visible
        // with a matching image and age text colour; any other value leaves the icon hidden and
        // the colour unchanged.
        if (StringUtils.isEmpty(mModel.getGender())) {
            mIvGender.setVisibility(View.INVISIBLE);
        } else {
            mIvGender.setVisibility(View.INVISIBLE);
            switch (mModel.getGender()) {
                case "男":
                    mIvGender.setVisibility(View.VISIBLE);
                    mIvGender.setImageResource(R.mipmap.sex_man);
                    mTvGender.setTextColor(getResources().getColor(R.color.color_19b6ff));
                    break;
                case "女":
                    mIvGender.setVisibility(View.VISIBLE);
                    mIvGender.setImageResource(R.mipmap.sex_woman);
                    mTvGender.setTextColor(getResources().getColor(R.color.color_ff7171));
                    break;
            }
        }
        // onResume also calls onRefresh, so page 1 is requested again when the fragment first
        // appears.
        getList(mPage);

    }

    /**
     * Picks the portrait to show. For the viewer's own profile with audit status "1", it shows the
     * temporary head image and the audit label and saves both to preferences. Otherwise it shows
     * the regular head image and, for the viewer's own profile, saves it. Any exception falls back
     * to hiding the label and loading the regular URL. initView, onResume and the code 5 event all
     * call it.
     */
    private void setSportrait() {
        try {
            String headImageUrlTemp = mModel.getHeadImageUrlTemp();
            String auditStatus = mModel.getAuditStatus();
            mAuditStatus = (TextView) mContentView.findViewById(R.id.tv_audit_status);
            if ("1".equals(auditStatus) && mModel.isMyself()) {
                if (!StringUtils.isEmpty(headImageUrlTemp)) {
                    BenXianPreferences.setHeadImage(headImageUrlTemp);
                }
                BenXianPreferences.setAuditStatus(auditStatus);
                mAuditStatus.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(headImageUrlTemp).into(mIvSportrait);
            } else {
                mAuditStatus.setVisibility(View.GONE);
                if (mModel.isMyself()) {
                    BenXianPreferences.setHeadImage(mModel.getHeadImageUrl());
                }
                Glide.with(mContext).load(mModel.getHeadImageUrl()).into(mIvSportrait);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mAuditStatus.setVisibility(View.GONE);
            Glide.with(mContext).load(mModel.getHeadImageUrl()).into(mIvSportrait);
        }
    }

    /**
     * Loads one page of this member's feed. Page 1 replaces the adapter data; later pages append.
     * onSuccess checks the page argument of its own request, so a late response is never taken
     * for a different page.
     */
    private void getList(final int page) {
        // Set before the request starts; each of the three callbacks clears it.
        isLoading = true;
        RequestCenter.getPersonMovementList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                isLoading = false;
                // The response is a JSON object whose "data" field holds the array of posts.
                JSONObject jsonBean = JSONObject.parseObject(responseObj.toString());
                List<MovementBean> lists = JSONArray.parseArray(jsonBean.getString("data"), MovementBean.class);
                // Page 1 always replaces the list, even with a null or empty result, and tells the
                // refresh listener that loading has ended.
                if (page == 1) {
                    if (mOnRefreshEndListener != null) {
                        mOnRefreshEndListener.onRefreshEnd();
                    }
                    mAdapter.setNewData(lists);
                } else {
                    // An empty later page undoes the increment. For example, if mPage is 3 and
                    // page 3 comes back empty, mPage drops to 2 and the next onBottom asks for 3
                    // again. If onRefresh has meanwhile reset mPage to 1, then 1 != 3 and nothing
                    // is changed.
                    if (lists != null && lists.size() > 0) {
                        mAdapter.addData(lists);
                    } else {
                        if (mPage == page) {
                            mPage--;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                isLoading = false;
                if (mOnRefreshEndListener != null) {
                    mOnRefreshEndListener.onRefreshEnd();
                }
                // A failed later page steps the counter back, so the next onBottom asks for it
                // again.
                if (page > 1 && mPage == page) {
                    mPage--;
                }
                // The failure object is cast to OkHttpException, so any other type would throw
                // here.
                OkHttpException ex = (OkHttpException) reasonObj;
                ToastUtil.showToast(mContext, ex.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object object) {
                isLoading = false;
                // Only the token dialog is shown; the refresh listener is not notified on this
                // path.
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, mModel.getUid(), String.valueOf(page));
        // For the viewer's own profile the unread status is fetched together with every feed
        // request, later pages included.
        if (mModel.isMyself()) {
            RequestCenter.getMessageUnReadStatus(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    LogUtils.e("消息未读状态--->" + responseObj.toString());
                    JSONObject json = JSONObject.parseObject(responseObj.toString());
                    UnReadBean unReadBean = JSONObject.parseObject(json.getString("data"), UnReadBean.class);
                    // The unread count arrives as a string and is parsed. A count above zero shows
                    // the commenter's name and comment text; otherwise a fixed zero-messages line
                    // is shown.
                    if (unReadBean.getUnReadNum() != null && Integer.parseInt(unReadBean.getUnReadNum()) > 0) {
                        mTvUnReadNum.setText(unReadBean.getUnReadNum());
                        mTvReplyName.setText(unReadBean.getNickName() + "评论了你的动态：");
                        mTvContent.setText(unReadBean.getContent());
                    } else {
                        mTvReplyName.setText("你有0条未读消息");
                        mTvUnReadNum.setText(unReadBean.getUnReadNum());
                        mTvContent.setText(unReadBean.getContent());
                    }

                }

                @Override
                public void onFailure(Object reasonObj) {
                    OkHttpException ex = (OkHttpException) reasonObj;
                    ToastUtil.showToast(mContext, ex.getEmsg().toString());
                }

                @Override
                public void onTokenInvald(Object object) {
                    BenXianDialogs.showTokenInvaldDialog(getActivity());
                }
            });
        }
    }

    private void setListener() {
        // Each handler looks at the id of the tapped child view, and position indexes the
        // adapter's current data.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, final View view, final int position) {
                switch (view.getId()) {
                    case R.id.iv_pic:
                        // The album screen gets a one-element list holding this post's file URL,
                        // plus the whole bean.
                        ArrayList<String> list = new ArrayList<>();
                        MovementBean movementBean = mAdapter.getData().get(position);
                        list.add(movementBean.getFileUrl());
                        movementBean.getSupportNum();
                        movementBean.getCommentNum();
                        mContext.startActivity(new Intent(mContext, AlbumDisplayActivity.class)
                                .putStringArrayListExtra("albums", list).putExtra("movementBean", movementBean));
                        break;
                    case R.id.iv_video_pic:
                        MovementBean mb = mAdapter.getData().get(position);
                        startActivity(new Intent(mContext, VideoActivity.class).putExtra("videoUrl", mb.getFileUrl()));
                        break;
                    case R.id.ll_praise:
                        MovementBean bean = mAdapter.getData().get(position);
                        // The loader shown here is stopped by setPraise's callbacks.
                        Loader.showLoading(mContext, BenXianApplication.getInstance());
                        // The request status comes from the state before the flip: "0" removes a
                        // like and "1" adds one. The local flag is flipped and the list redrawn at
                        // once, before the server answers.
                        if (bean.isIsPraise()) {
                            setPraise(bean, "0");
                            bean.setIsPraise(false);
                        } else {
                            setPraise(bean, "1");
                            bean.setIsPraise(true);
                        }
                        mAdapter.notifyDataSetChanged();
                        break;
                    case R.id.ll_comment:
                        // Setting the static TAG to this fragment's tag makes onEvent accept the
                        // next code 10 event; mPosition records which row the comment is for.
                        MessageInputActivity.TAG = mTag;
                        mPosition = position;
                        startActivity(new Intent(mContext, MessageInputActivity.class));
                        break;
                    case R.id.tv_delete:
                        // The delete runs only after the dialog is confirmed, and the loader it
                        // shows is stopped by delMovement's callbacks.
                        final CustomDialog dialog = new CustomDialog(mContext);
                        dialog.show("你确定要删除此条动态吗？", "确定", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Loader.showLoading(mContext, BenXianApplication.getInstance());
                                delMovement(position);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        break;
                    case R.id.ll_movement_item:
                        // The detail screen receives only the post id; the position is kept in
                        // mPosition.
                        FriendMovementFragment.this . mPosition = position;
                        mContext.startActivity(new Intent(mContext, MovementDetailActivity.class)
                                .putExtra("id", mAdapter.getData().get(position).getId()));
                        break;
                }
            }
        });
        // Each time the list reaches the bottom, the next page is requested unless one is already
        // loading.
        mRecyclerView.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                if (isLoading) {
                    return;
                }
                FriendMovementFragment.this .mPage++;
                getList(FriendMovementFragment.this.mPage);
            }
        });
        // Tapping the portrait casts the host to FriendActivity, so this fragment must be hosted
        // by that activity.
        mIvSportrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FriendActivity) getActivity()).setInfoTag();
            }
        });
    }

    /**
     * Deletes the post at this position by its id. The id is read when the request is built, so
     * the position must still be valid at that moment. Success reloads page 1.
     */
    private void delMovement(int position) {

        RequestCenter.delMovement(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                onRefresh();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException ex = (OkHttpException) reasonObj;
                ToastUtil.showToast(mContext, ex.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object object) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, mAdapter.getData().get(position).getId());
    }

    /**
     * Member being shown. initView sets it from the arguments, a code 5 event replaces it, and the
     * follow callbacks update its followed flag.
     */
    private MemberDetaiModel mModel;

    /**
     * On success it switches to the not-followed icon, clears the model's flag so the next tap
     * follows again, and posts Event code 4 on RxBus.
     */
    private void cancelFollow(String uid) {
        RequestCenter.cancelFollow(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                mIvAttention.setImageResource(R.mipmap.follow_1);
                mModel.setConcern(false);
                RxBus.getDefault().post(new Event(4, null));
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException ex = (OkHttpException) reasonObj;
                ToastUtil.showToast(mContext, ex.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object object) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, uid);
    }

    /**
     * Mirror of cancelFollow: on success it shows the followed icon, sets the flag and posts Event
     * code 4.
     */
    private void addFollow(String uid) {
        RequestCenter.addFollow(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                mIvAttention.setImageResource(R.mipmap.follow_2);
                mModel.setConcern(true);
                RxBus.getDefault().post(new Event(4, null));
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException ex = (OkHttpException) reasonObj;
                ToastUtil.showToast(mContext, ex.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object object) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, uid);
    }

    /**
     * Sends the post owner's uid, the post id and the like status; success reloads page 1, so the
     * server's count replaces the local toggle.
     */
    private void setPraise(final MovementBean bean, String praiseStatus) {
        RequestCenter.praiseAction(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                onRefresh();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException ex = (OkHttpException) reasonObj;
                ToastUtil.showToast(mContext, ex.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object object) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, bean.getUid(), bean.getId(), praiseStatus);
    }

    /**
     * Public so the host can trigger it. Delete, like and comment success, event code 12 and
     * onResume all route through here to reload page 1.
     */
    public void onRefresh() {
        mPage = 1;
        getList(mPage);
    }

    /**
     * iv_attention chooses unfollow or follow from the model's current flag, which the follow
     * callbacks update, so repeated taps alternate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_attention:
                if (mModel.isConcern()) {
                    cancelFollow(mModel.getUid());
                } else {
                    addFollow(mModel.getUid());
                }
                break;
            case R.id.tv_modify:
                startActivity(new Intent(mContext, PersonalInfoActivity.class));
                break;
            case R.id.rl_unread_message:
                startActivity(new Intent(mContext, MovementMessageActivity.class));
                break;
        }
    }

    /**
     * Code 10 posts a comment only while the static TAG still names this fragment. Code 12 reloads
     * the list. Code 5 replaces the model with the event's data and redraws the portrait.
     */
    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        if (event.getCode() == 10 && mTag.equals(MessageInputActivity.TAG)) {
            // "0" marks a top-level comment, so no commentId is sent.
            comment(event, "0");
        }
        if (event.getCode() == 12) {
            onRefresh();
        }
        if (event.getCode() == 5) {
            mModel = (MemberDetaiModel) event.getData();
            setSportrait();
        }
    }

    /**
     * Builds the comment request for the post at mPosition, using the text and visibility flag
     * carried by the CommentEvent and the stored location.
     */
    private void comment(Event event, final String isReply) {
        // The row is looked up when the event arrives, so if the list has shrunk below mPosition
        // since the tap, get throws.
        final MovementBean bean = mAdapter.getData().get(mPosition);
        Loader.showLoading(mContext, BenXianApplication.getInstance());
        CommentEvent commentEvent = (CommentEvent) event.getData();
        String content = commentEvent.getContent();
        RequestParams params = new RequestParams();
        params.put("dynamicsId", bean.getId());
        params.put("content", content);
        // commentId is added only for replies, that is when isReply is "1".
        if (TextUtils.equals("1", isReply)) {
            params.put("commentId", commentEvent.getCommentId());
        }
        // The key "lag" carries the stored latitude, next to "lng" for longitude.
        params.put("lag", BenXianPreferences.getLatitude());
        params.put("lng", BenXianPreferences.getLongitude());
        params.put("isPublic", commentEvent.isPublic() ? "1" : "0");
        params.put("isReply", isReply);
        RequestCenter.comment(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The comment count string is parsed and incremented, for example "4" becomes "5";
                // onRefresh right after replaces the list with server data anyway.
                bean.setCommentNum(String.valueOf(Integer.parseInt(bean.getCommentNum()) + 1));
                Loader.stopLoading();
                ToastUtil.showToast(mContext, "评论成功");
                onRefresh();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException ex = (OkHttpException) reasonObj;
                ToastUtil.showToast(mContext, ex.getEmsg().toString());

            }

            @Override
            public void onTokenInvald(Object object) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, params);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen, for example from the detail, input or profile-edit screens,
        // reloads page 1 and the portrait.
        onRefresh();
        setSportrait();
    }

    /**
     * Called after page 1 loads successfully and after any failed feed request, whatever the page,
     * so the host can end its refresh indicator.
     */
    public interface OnRefreshEndListener {
        void onRefreshEnd();
    }

    private OnRefreshEndListener mOnRefreshEndListener;

    /**
     * May be left null; getList checks for null before calling it.
     */
    public void setOnRefreshEndListener(OnRefreshEndListener listener) {
        mOnRefreshEndListener = listener;
    }
}
