/*
 * Shows a paged list of nearby posts fetched by stored latitude and longitude, a gender filter and
 * a search radius, and turns taps on each item into likes, follows, comments, chats, invitations,
 * gifts and media viewers. getList is the single loader: refreshes reset mPage to 1 and call it,
 * while the scroll listener advances mPage and appends. Each reply switches the screen between the
 * list, an empty image and an error image through the show*View helpers, which also notify the
 * optional refresh-end listener. Comment text comes back as an event and is only accepted when the
 * static MessageInputActivity.TAG still holds this instance's mTag. Publishing a post first goes
 * through the PermissionsDispatcher camera and storage checks.
 */
package pub.benxian.app.view.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import pub.benxian.app.R;
import pub.benxian.app.adapter.MovementAdapter;
import pub.benxian.app.base.BenXianApplication;
import pub.benxian.app.bean.MovementBean;
import pub.benxian.app.chat.activity.ChattingActivity;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.listener.OnRcvScrollListener;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.view.activity.AlbumDisplayActivity;
import pub.benxian.app.view.activity.BuyMemberActivity;
import pub.benxian.app.view.activity.FirstAgreementActivity;
import pub.benxian.app.view.activity.FriendActivity;
import pub.benxian.app.view.activity.GiftGivingActivity;
import pub.benxian.app.view.activity.MovementDetailActivity;
import pub.benxian.app.view.activity.ReleaseActivity;
import pub.benxian.app.view.activity.SendTrystActivity;
import pub.benxian.app.view.activity.VideoActivity;
import pub.benxian.app.widget.dialog.CustomDialog;
import pub.benxian.app.widget.emoji.activity.MessageInputActivity;
import pub.benxian.app.widget.pop.BottomMenuDialog;
import pub.benxian.app.base.DataConstants;
import pub.benxian.core.base.BaseFragment;
import pub.benxian.core.event.CommentEvent;
import pub.benxian.core.event.Event;
import pub.benxian.core.event.EventCodes;
import pub.benxian.core.event.ScreenEvent;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.http.request.RequestParams;
import pub.benxian.core.listener.OnNearRefreshEndListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.log.LogUtils;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.system.ToastUtil;

/**
 * PermissionsDispatcher builds NearbyMovementFragmentPermissionsDispatcher from this annotation
 * and the method annotations below; onClick and onRequestPermissionsResult call into it.
 */
@RuntimePermissions
public class NearbyMovementFragment extends BaseFragment implements View.OnClickListener {

    private View mView;
    private RecyclerView mRecyclerView;
    private MovementAdapter mAdapter;
    private RelativeLayout mEmptyLayout;
    private RelativeLayout mLoadingLayout;
    private ImageView mEmptyView;
    /**
     * One-based page number sent as "current"; getList's callbacks compare their captured page
     * against it, so it must only be changed on the main thread alongside getList calls.
     */
    private int mPage = 1;
    /**
     * True while a list request is in flight, so onBottom does not ask for another page yet.
     */
    private boolean isLoading;
    private OnNearRefreshEndListener onNearRefreshEndListener;
    /**
     * Stays false until the first onResume has passed, so that first resume does not trigger a
     * reload.
     */
    private boolean isFirst;
    /**
     * Set once a page-1 reply has succeeded; later resumes reload only after this, so a resume
     * does not fire a request before any list has been shown.
     */
    private boolean isLoad;
    private ImageView mIvRelease;
    /**
     * Adapter index of the item whose comment button was tapped last; comment reads the post id
     * from it when the text comes back.
     */
    private int mPosition = 0;
    /**
     * Null until an UPDATE_SCREEN event supplies a gender, and sent as is in the "gender"
     * parameter.
     */
    private String mGender;
    /**
     * Search radius sent as "geoRadius"; starts at 60 and is replaced by the ScreenEvent progress
     * value.
     */
    private int mGeoRadius=60;
    /**
     * Identity string of this fragment instance, written into MessageInputActivity.TAG before
     * opening the input screen so that only this instance answers the comment event that follows.
     */
    private String mTag = toString();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_nearby_movement, container, false);
        initView();
        setListener();
        return mView;
    }

    /**
     * Runs only once the camera, read-storage and write-storage permissions are all granted, and
     * opens the post-release screen.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needPermission() {
        startActivity(new Intent(mContext, ReleaseActivity.class));
    }

    /**
     * Passes the result to the PermissionsDispatcher helper so needPermission, deniedPermission or
     * againPermission runs according to grantResults.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NearbyMovementFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Called when the system says a rationale should be shown; the dialog gets the
     * PermissionRequest so it can proceed or cancel the request.
     */
    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void whyPermission(PermissionRequest request) {
        BenXianDialogs.showWhyPermission(getActivity(), request);
    }

    /**
     * The denied and never-ask handlers are declared for the same camera and storage permissions
     * that needPermission asks for.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPermission() {
        ToastUtil.showToast(mContext, "权限被拒绝，无法发布动态");
    }

    /**
     * Called when the user has chosen never to be asked again; the dialog is shown with false as
     * its second argument.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void againPermission() {
        BenXianDialogs.showAgainPermission(getActivity(), false);
    }
    /**
     * Requests page mPage with the current filters and routes the reply by the page it was sent
     * for. Page 1 replaces the adapter data or shows the empty view; later pages are appended. The
     * page number is copied into a final local before the call, so that a refresh during the
     * request can be detected: if page 3 is pending and a refresh sets mPage to 1, the page-3
     * reply fails the page <= mPage test and is dropped.
     */
    private void getList() {
        RequestParams params = new RequestParams();
        params.put("current", String.valueOf(mPage));
        params.put("latitude", BenXianPreferences.getLatitude());
        params.put("longitude", BenXianPreferences.getLongitude());
        params.put("gender",mGender);
        params.put("geoRadius",mGeoRadius+"");
        final int page = mPage;
        // Only onBottom checks this flag; refreshes call getList even while a request is pending.
        isLoading = true;
        RequestCenter.getNearByMovementList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                isLoading = false;
                // The reply is parsed in two steps: the body's "data" string is parsed again and
                // its "records" array is mapped to MovementBean objects.
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                JSONObject data = JSONObject.parseObject(jsonObject.getString("data"));
                List<MovementBean> movementBeans = JSONArray.parseArray(data.getString("records"), MovementBean.class);
                if (page == 1) {
                    // The release button stays hidden until a first page has come back
                    // successfully.
                    isLoad = true;
                    mIvRelease.setVisibility(View.VISIBLE);
                    // Both a null records list and an empty one lead to the empty-data image.
                    if (null != movementBeans && movementBeans.size() > 0) {
                        mAdapter.setNewData(movementBeans);
                        showSuccessView();
                    } else {
                        showNullView();
                    }
                } else if (page <= mPage) {
                    mAdapter.addData(movementBeans);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                isLoading = false;
                // A failed later page only rolls mPage back, and only if no other change to mPage
                // happened meanwhile; for example, failing page 4 with mPage still 4 sets it to 3
                // so the next scroll to the bottom asks for page 4 again. The current list stays
                // on screen and the error message is toasted.
                if (page > 1) {
                    if (page == mPage) {
                        mPage--;
                    }
                    ToastUtil.showToast(mContext, ((OkHttpException) reasonObj).getEmsg().toString());
                    return;
                }
                // For page 1, error code -1 selects the network-error image (type 2) and every
                // other code the system-error image (type 1).
                if (((OkHttpException) reasonObj).getEcode() == -1) {
                    showErrorView(2);
                } else {
                    showErrorView(1);
                }
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                // On an expired token the loading layout is hidden and the listener notified
                // directly, since none of the show*View helpers runs on this path.
                isLoading = false;
                if (onNearRefreshEndListener != null) {
                    onNearRefreshEndListener.onNearEnd();
                }
                mLoadingLayout.setVisibility(View.GONE);
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, params);
    }

    /**
     * Wires every clickable child of a list item; position indexes the adapter's data as it is
     * when the click arrives.
     */
    private void setListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.ll_praise://赞
                        Loader.showLoading(mContext, BenXianApplication.getInstance());
                        // The request sends "0" when the post is already liked and "1" when it is
                        // not, so each tap toggles the like; the list is reloaded from page 1 on
                        // success.
                        if (mAdapter.getData().get(position).isPraise()) {
                            setPraise("0", mAdapter.getData().get(position).getUid(),mAdapter.getData().get(position).getId());
                        } else {
                            setPraise("1", mAdapter.getData().get(position).getUid(),mAdapter.getData().get(position).getId());
                        }
                        break;
                    case R.id.iv_attention://关注
                        Loader.showLoading(mContext, BenXianApplication.getInstance());
                        // Following is toggled the same way: a followed author is unfollowed, any
                        // other is followed.
                        if (mAdapter.getData().get(position).isConcern()) {
                            cancelFollow(mAdapter.getData().get(position).getUid());
                        } else {
                            addFollow(mAdapter.getData().get(position).getUid());
                        }
                        break;
                    case R.id.ll_comment://评论
                        // The index is stored before the input screen opens, because the entered
                        // text arrives later through onEvent code 10 and comment needs to know
                        // which post it belongs to.
                        mPosition = position;
                        MessageInputActivity.TAG = mTag;
                        startActivity(new Intent(mContext, MessageInputActivity.class));
                        break;
                    case R.id.iv_chat://聊天
                        // Chat opening is checked on the server in two steps, chat permission
                        // first and then the blacklist, before ChattingActivity is started.
                        checkChatStatus(position);
                        break;
                    case R.id.iv_yt://邀约
                        // The loader shown here is stopped in every callback of invite.
                        Loader.showLoading(mContext, BenXianApplication.getInstance());
                        MovementBean bean = mAdapter.getData().get(position);
                        invite(position,bean);
                        break;
                    case R.id.iv_sportrait://头像
                    case R.id.tv_nick://名称
                    // The avatar, nickname and gender views all open the author's profile with the
                    // same uid extra.
                    case R.id.ll_gender:
                        startActivity(new Intent(mContext, FriendActivity.class).putExtra("uid", mAdapter.getData().get(position).getUid()));
                        break;
                    case R.id.ll_movement_item://item
                        mContext.startActivity(new Intent(mContext, MovementDetailActivity.class)
                                .putExtra("id", mAdapter.getData().get(position).getId()));
                        break;
                    case R.id.iv_sl://送礼
                        startActivity(new Intent(mContext, GiftGivingActivity.class).putExtra("receiveUid", mAdapter.getData().get(position).getUid()));
                        break;
                    case R.id.iv_video_pic://多媒体
                        MovementBean movementBean = mAdapter.getData().get(position);
                        startActivity(new Intent(mContext, VideoActivity.class)
                                .putExtra("videoUrl", movementBean.getFileUrl()));
                        break;
                    case R.id.iv_pic://多媒体
                        // A single-image post is shown in the album viewer as a one-element list
                        // holding its file URL, with the whole bean passed alongside.
                        ArrayList<String> albums = new ArrayList<>();
                        MovementBean bean1 = mAdapter.getData().get(position);
                        albums.add(bean1.getFileUrl());
                        mContext.startActivity(new Intent(mContext, AlbumDisplayActivity.class)
                                .putStringArrayListExtra("albums", albums)
                                .putExtra("movementBean", bean1));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Asks the server whether the user may start a private chat; a true "data" value moves on to
     * the blacklist check, a false one shows a dialog whose confirm button opens
     * BuyMemberActivity.
     */
    private void checkChatStatus(int position) {
        RequestCenter.checkChatStatus(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                if(jsonObject.getBooleanValue("data")){
                    checkBlackStatus(position);//检查黑名单
                }else{
                    CustomDialog dialog = new CustomDialog(mContext);
                    dialog.show("只有充值会员才可以发起私信哦！", "去充值", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            startActivity(new Intent(mContext, BuyMemberActivity.class));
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
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(mContext,exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        });
    }

    /**
     * Asks whether the item's author is on the user's blacklist. When "data" is true a dialog is
     * shown whose confirm button opens the removal menu and the method returns; otherwise
     * ChattingActivity starts with the author's uid, nickname and avatar URL.
     */
    private void checkBlackStatus(int position) {
        RequestCenter.checkBlackStatus(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                if(jsonObject.getBooleanValue("data")){//移除黑名单
                    CustomDialog dialog = new CustomDialog(mContext);
                    dialog.show("TA在你黑名单中，不能聊天哦！", "设置", "取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            showBottomDialog(position);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    return;
                }
                startActivity(new Intent(mContext, ChattingActivity.class)
                        .putExtra("uid", mAdapter.getData().get(position).getUid())
                        .putExtra("userName", mAdapter.getData().get(position).getNickname())
                        .putExtra("sportrait", mAdapter.getData().get(position).getHeadImageUrl()));
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(mContext,exception.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                BenXianDialogs.showTokenInvaldDialog(getActivity());
                Loader.stopLoading();
            }
        }, mAdapter.getData().get(position).getUid());
    }


    /**
     * Bottom menu with a removal entry that calls removeBlack and a cancel entry with no listener.
     */
    private void showBottomDialog(int position) {
        BottomMenuDialog.BottomMenuBuilder builder = new BottomMenuDialog.BottomMenuBuilder();
        builder.addItem("移除黑名单", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeBlack(position);
            }
        })
                .addItem("取消", null)
                .build().show(getChildFragmentManager());
    }

    /**
     * Sends the author's uid with 0 as the last argument to addBlackList; success only shows a
     * toast, and neither the list nor the chat is reopened afterwards.
     */
    private void removeBlack(int position) {
        RequestCenter.addBlackList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ToastUtil.showToast(mContext,"操作成功");
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(mContext,exception.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                BenXianDialogs.showTokenInvaldDialog(getActivity());
                Loader.stopLoading();
            }
        }, mAdapter.getData().get(position).getUid(), 0);
    }


    /**
     * Calls isTryst for the author; only a successful reply leads on. While the first-invitation
     * preference is set, the agreement screen opens for a result with type "2" and the item index;
     * otherwise SendTrystActivity opens with the author's id, name, avatar and search-friend
     * fields taken from the bean captured at click time.
     */
    private void invite(int position, MovementBean bean) {
        RequestCenter.isTryst(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                if (BenXianPreferences.getFirstTyrst()) {
                    startActivityForResult(new Intent(mContext, FirstAgreementActivity.class).putExtra("title", "约会协议").putExtra("type", "2")
                                    .putExtra("index", position)
                                    .putExtra("url", "https://terms.example/%E7%BA%A6%E4%BC%9A%E5%8D%8F%E8%AE%AE%E6%9D%A1%E6%AC%BE.html")
                            , DataConstants.REQUEST_CODE);
                } else {
                    startActivity(new Intent(mContext, SendTrystActivity.class)
                            .putExtra("inviteeId", bean.getUid())
                            .putExtra("inviteeName", bean.getNickname())
                            .putExtra("inviteeImg", bean.getHeadImageUrl())
                            .putExtra("searchFriendType",bean.getSearchFriendType())
                            .putExtra("searchFriendTheme",bean.getSearchFriendTheme())
                            .putExtra("introduce",bean.getIntroduce()));
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(mContext,exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, bean.getUid());
    }

    /**
     * On success the list is reloaded from page 1 so the follow state shown on each item comes
     * from the server again.
     */
    private void cancelFollow(String uid) {
        RequestCenter.cancelFollow(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                mPage = 1;
                getList();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(mContext,exception.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, uid);
    }

    /**
     * Same flow as cancelFollow: success reloads page 1, failure toasts the server message.
     */
    private void addFollow(String uid) {
        RequestCenter.addFollow(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                mPage = 1;
                getList();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(mContext,exception.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, uid);

    }


    /**
     * praise is "1" to like and "0" to unlike, as chosen in setListener; success reloads from page
     * 1 so the like state and count are redrawn.
     */
    private void setPraise(String praise, String uid,String movementId) {
        RequestCenter.praiseAction(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                mPage = 1;
                getList();
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(mContext,exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, uid, movementId, praise);
    }


    /**
     * Finds the views, binds a MovementAdapter that starts with an empty list, and installs the
     * scroll listener that drives paging.
     */
    private void initView() {
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new MovementAdapter(new ArrayList<MovementBean>());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);

        mEmptyLayout = (RelativeLayout) mView.findViewById(R.id.fg_home_item_null_layout);
        mEmptyView = (ImageView) mView.findViewById(R.id.fg_home_item_null_image);
        mLoadingLayout = (RelativeLayout) mView.findViewById(R.id.fg_home_item_load);
        mIvRelease = (ImageView) mView.findViewById(R.id.iv_release);
        mIvRelease.setOnClickListener(this);

        mRecyclerView.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                // While a request is pending, reaching the bottom is ignored, so one pending
                // request never becomes two page increments; otherwise the next page is requested.
                if (isLoading) {
                    return;
                }
                mPage++;
                getList();
            }
        });
    }


    /**
     * Reacts to app-wide events: NEARBY_REFRESH and UPDATE_SCREEN both restart from page 1, the
     * latter after taking gender and radius from the ScreenEvent. Code 10 carries comment text,
     * and code 14 shows the location-failure image.
     */
    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        if (event.getCode() == EventCodes.NEARBY_REFRESH) {
            LogUtils.e("onEvent---->");
            mPage = 1;
            getList();
        }else if(event.getCode() == EventCodes.UPDATE_SCREEN){
            ScreenEvent screenEvent = (ScreenEvent) event.getData();
            mGender = screenEvent.getGender();
            mGeoRadius = screenEvent.getProgress();
            mPage = 1;
            getList();
        } else if (event.getCode() == 10 && mTag.equals(MessageInputActivity.TAG)) {//评论提交
            comment(event, "0");
        } else if (event.getCode() == 14) {//定位失败
            showErrorView(0);
        }
    }

    /**
     * Posts the comment for the post at mPosition, with stored coordinates as "lag" and "lng" and
     * the public flag as "1" or "0". commentId is only added when isReply is "1"; onEvent always
     * passes "0", so that path never adds it. Success reloads page 1 and shows a confirmation
     * toast.
     */
    private void comment(Event event, String isReply) {
        MovementBean movementBean = mAdapter.getData().get(mPosition);
        Loader.showLoading(mContext, BenXianApplication.getInstance());
        CommentEvent commentEvent = (CommentEvent) event.getData();
        String content = commentEvent.getContent();
        RequestParams params = new RequestParams();
        params.put("dynamicsId", movementBean.getId());
        params.put("content", content);
        if (TextUtils.equals("1", isReply)) {
            params.put("commentId", commentEvent.getCommentId());
        }
        params.put("lag", BenXianPreferences.getLatitude());
        params.put("lng", BenXianPreferences.getLongitude());
        params.put("isPublic", commentEvent.isPublic() ? "1" : "0");
        params.put("isReply", isReply);
        RequestCenter.comment(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                mPage = 1;
                getList();
                Loader.stopLoading();
                ToastUtil.showToast(mContext,"评论成功");

            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(mContext,exception.getEmsg().toString());

            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(getActivity());
            }
        }, params);
    }

    /**
     * The listener's onNearEnd is called whenever a load reaches a final view state or hits an
     * expired token.
     */
    public void setOnNearRefreshEndListener(OnNearRefreshEndListener onNearRefreshEndListener) {
        this.onNearRefreshEndListener = onNearRefreshEndListener;
    }

    /**
     * Hides the list and loading layout and shows the empty layout with the no-data image.
     */
    private void showNullView() {
        mRecyclerView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        mEmptyView.setImageResource(R.mipmap.no_search_data);
        if (onNearRefreshEndListener != null) {
            onNearRefreshEndListener.onNearEnd();
        }
    }

    private void showSuccessView() {
        mRecyclerView.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
        if (onNearRefreshEndListener != null) {
            onNearRefreshEndListener.onNearEnd();
        }
    }

    /**
     * Type 0 shows the no-location image, 1 the system-error image, and any other value the
     * network-error image.
     */
    private void showErrorView(int type) {
        mRecyclerView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);
        if (type == 0) {
            mEmptyView.setImageResource(R.mipmap.no_location);
        } else if (type == 1) {
            mEmptyView.setImageResource(R.mipmap.sys_error);
        } else {
            mEmptyView.setImageResource(R.mipmap.net_error);
        }
        if (onNearRefreshEndListener != null) {
            onNearRefreshEndListener.onNearEnd();
        }
    }

    /**
     * The first resume only sets isFirst; each later one reloads page 1, but only after some
     * page-1 reply has succeeded.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isFirst) {
            if (isLoad) {
                mPage = 1;
                getList();
            }
        } else {
            isFirst = true;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_release:
                // Routes the release tap through the permission check: needPermission runs if all
                // three permissions are held, otherwise the rationale, denied or never-ask handler
                // runs depending on the user's answer.
                NearbyMovementFragmentPermissionsDispatcher.needPermissionWithPermissionCheck(NearbyMovementFragment.this);
                break;
            default:
                break;
        }
    }
}
