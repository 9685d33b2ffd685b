/*
 * Shows one posted item, whose id comes from the launching intent, as a header holding its text,
 * counts and media, with a paged list of comments below it. Startup runs initView, then
 * setListener, then initData: the first builds the adapter the other two use, and the last fetches
 * the detail. Once the detail arrives it is kept in mBean, and getCommentList and
 * setUpMovementInfo both read it. Comment paging is driven by mPage and isLoading, which scroll,
 * refresh, network callbacks and bus events all change. After praising, commenting or reporting,
 * the code resets to page 1 and reloads the detail, which also fetches the comments again.
 */
package pub.benxian.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.app.adapter.CommentAdapter;
import pub.benxian.app.adapter.MovementPhotoAdapter;
import pub.benxian.app.base.BenXianApplication;
import pub.benxian.app.bean.CommentBean;
import pub.benxian.app.bean.MovementBean;
import pub.benxian.app.bean.ReplyBean;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.listener.OnRcvScrollListener;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.uitl.DateUtil;
import pub.benxian.app.widget.dialog.CustomDialog;
import pub.benxian.app.widget.emoji.activity.MessageInputActivity;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.app.widget.pop.BottomMenuDialog;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.event.CommentEvent;
import pub.benxian.core.event.Event;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.http.request.RequestParams;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.system.ToastUtil;

/**
 * Acts as the click listener for the header views (praise, horizontal video, comment box) and as
 * the pull-to-refresh listener, which reloads only the first page of comments.
 */
public class MovementDetailActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private NavigationWitColorView mTitleBar;
    private View mHeaderView;
    private CommentAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * One-based page number sent with the comment request. It goes up on each bottom scroll and is
     * reset to 1 by refresh and by most actions. It steps back when a later page comes back empty
     * or fails.
     */
    private int mPage = 1;
    /**
     * True while a comment request is in flight, so onBottom does not ask for another page yet.
     */
    private boolean isLoading;
    private SwipeRefreshLayout mRefreshLayout;
    private String mMovementId;
    /**
     * An identity string for this instance. It is written into the static MessageInputActivity.TAG
     * before the input screen opens, and onEvent posts a top-level comment for code 10 only while
     * TAG still equals it.
     */
    private String mTag = toString();
    /**
     * Null until the detail request succeeds. getCommentList, the click handlers and comment() all
     * dereference it, so it must be set before any of them runs.
     */
    private MovementBean mBean;

    /**
     * The call order matters: initView creates mAdapter, and both setListener and the detail
     * callback started by initData use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movement_detail);
        initView();
        setListener();
        initData();
    }


    /**
     * Reads the item id from the "id" extra and shows the loading overlay, which the detail
     * callbacks close. delComment calls this again after a successful delete to reload everything.
     */
    private void initData() {
        mMovementId = getIntent().getStringExtra("id");
        Loader.showLoading(this, BenXianApplication.getInstance());
        getMovementDetail();
    }

    /**
     * Each of the three callbacks stops the loader. A success replaces mBean with the server's
     * copy, so every reload updates the header counts and the praise state.
     */
    private void getMovementDetail() {

        RequestCenter.getMovementDetail(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // The response's string form is parsed as JSON, and only its "data" field is
                // mapped onto MovementBean.
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                mBean = JSONObject.parseObject(jsonObject.getString("data"), MovementBean.class);
                // The adapter gets the author's uid and nickname before any comment rows are
                // bound, so rows can be compared against the author.
                mAdapter.setUid(mBean.getUid());
                mAdapter.setNick(mBean.getNickname());
                // Called only after mBean is assigned, because the request uses mBean.getId(). It
                // reads the current mPage, so callers reset mPage to 1 beforehand when they want a
                // fresh list.
                getCommentList();
                setUpMovementInfo();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(MovementDetailActivity.this, exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(MovementDetailActivity.this);
            }
        }, mMovementId);
    }


    /**
     * Marks a request as in flight, then asks for page mPage of this item's comments. Page 1
     * replaces the whole list; a later page is appended.
     */
    private void getCommentList() {
        isLoading = true;
        RequestCenter.getCommentList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                isLoading = false;
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                List<CommentBean> commentBeans = JSONArray.parseArray(jsonObject.getString("data"), CommentBean.class);
                // Page 1 comes from startup, refresh or an action, so the list is replaced, not
                // appended, and the refresh spinner is stopped here.
                if (mPage == 1) {
                    mAdapter.setNewData(commentBeans);
                    mRefreshLayout.setRefreshing(false);
                } else {
                    // An empty or null later page means there is nothing more. Stepping mPage back
                    // lets the next bottom scroll ask for the same page again. Example: page 3 is
                    // empty, so mPage drops to 2, and the next onBottom requests 3 again.
                    if (commentBeans != null && commentBeans.size() > 0) {
                        mAdapter.addData(commentBeans);
                    } else {
                        mPage--;
                    }
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                isLoading = false;
                mRefreshLayout.setRefreshing(false);
                // A failed later page steps back, so the next onBottom asks for it again.
                if (mPage > 1) {
                    mPage--;
                }
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(MovementDetailActivity.this, exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                isLoading = false;
                BenXianDialogs.showTokenInvaldDialog(MovementDetailActivity.this);
            }
        }, mBean.getId(), String.valueOf(mPage));
    }

    /**
     * Handles clicks on the child views of comment rows, dispatching on the clicked view's id.
     * Here, position is used directly as an index into the adapter data.
     */
    private void setListener() {
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_reply:

                        // Points the shared TAG at this instance, so the event sent back from the
                        // input screen is matched to this activity.
                        MessageInputActivity.TAG = mTag;
                        String id = mAdapter.getData().get(position).getId();
                        // A server value of "1" becomes a true "isPublic" extra. Any other value,
                        // including null, becomes false, because "1".equals(null) is false.
                        String isPublic = mAdapter.getData().get(position).getIsPublic();
                        startActivity(new Intent(MovementDetailActivity.this, MessageInputActivity.class)
                                .putExtra("reply_id", id)
                                .putExtra("isPublic", "1".equals(isPublic))
                        );
                        break;
                    case R.id.ll_reply:
                        // Opens the comment thread. isMySelf is true only when the item's author
                        // uid equals the uid stored for the signed-in user.
                        startActivity(new Intent(MovementDetailActivity.this, CommentDetailActivity.class)
                                .putExtra("commentId", mAdapter.getData().get(position).getId())
                                .putExtra("movementId", mBean.getId())
                                .putExtra("isMySelf", mBean.getUid().equals(BenXianPreferences.getUid()))
                                .putExtra("nickName", mBean.getNickname())
                                .putExtra("hostUserId", mBean.getUid())
                        );
                        break;
                    // Asks for confirmation first. Confirming shows the loader and calls
                    // delComment, which shows the loader again.
                    case R.id.tv_delete:
                        final CustomDialog dialog = new CustomDialog(MovementDetailActivity.this);
                        dialog.show("你确定要删除这条评论吗？", "确定", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                Loader.showLoading(MovementDetailActivity.this, BenXianApplication.getInstance());
                                delComment(mAdapter.getData().get(position).getId());

                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        break;
                    // Uses the same confirm pattern as delete, but calls reportComment for the
                    // chosen comment.
                    case R.id.tv_report:
                        final CustomDialog dialog1 = new CustomDialog(MovementDetailActivity.this);
                        dialog1.show("你确定要举报这条评论吗？", "确定", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog1.dismiss();
                                Loader.showLoading(MovementDetailActivity.this, BenXianApplication.getInstance());
                                reportComment(mAdapter.getData().get(position).getId());
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog1.dismiss();
                            }
                        });
                        break;
                    // The avatar and the nickname share one handler. The uid extra is an empty
                    // string when the commenter is the signed-in user, and the commenter's uid
                    // otherwise.
                    case R.id.iv_sportrait:
                    case R.id.tv_nick:
                        if (BenXianPreferences.getUid().equals(mAdapter.getData().get(position).getUid())) {
                            startActivity(new Intent(context, FriendActivity.class).putExtra("uid",""));
                        } else {
                            startActivity(new Intent(context, FriendActivity.class).putExtra("uid",mAdapter.getData().get(position).getUid()));
                        }
                        break;
                }
            }
        });
    }

    /**
     * Sends the fixed "2" argument and the comment id. On success it resets to page 1 and reloads
     * the detail, which fetches the comments again and rebuilds the header.
     */
    private void reportComment(String commentId) {
        RequestCenter.reportMovement(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                mPage = 1;
                getMovementDetail();
                ToastUtil.showToast(MovementDetailActivity.this, "举报成功");
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(MovementDetailActivity.this, exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(MovementDetailActivity.this);
            }
        }, "2", commentId);
    }

    /**
     * Builds the title bar, the comment list with its header, the nested-reply listener,
     * pull-to-refresh and bottom-scroll paging. mAdapter exists only after this runs.
     */
    private void initView() {
        mTitleBar = (NavigationWitColorView) findViewById(R.id.movement_bar);
        mTitleBar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list. The first comment response fills it through
        // setNewData.
        mAdapter = new CommentAdapter(R.layout.item_comment_layout, new ArrayList<CommentBean>());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.bindToRecyclerView(mRecyclerView);

        // The header is inflated without a parent and then handed to the adapter. Its comment box
        // sends its clicks to this activity's onClick.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.header_movement_layout, null, false);
        mHeaderView.findViewById(R.id.ll_comment).setOnClickListener(this);
        //添加头部
        mAdapter.addHeaderView(mHeaderView);
        // Handles actions on nested replies (ReplyBean) shown inside comment rows. A reply opens
        // the input screen with only reply_id, without the isPublic extra the row handler sends.
        mAdapter.setListener(new CommentAdapter.OnReplyListener() {
            @Override
            public void reply(ReplyBean bean) {

                MessageInputActivity.TAG = mTag;
                String id = bean.getId();
                startActivity(new Intent(MovementDetailActivity.this, MessageInputActivity.class)
                        .putExtra("reply_id", id)
                );
            }

            @Override
            public void delete(ReplyBean bean) {
                // Shows the loader, and delComment shows it again before sending the request.
                Loader.showLoading(MovementDetailActivity.this, BenXianApplication.getInstance());
                delComment(bean.getId());
            }

            @Override
            public void report(ReplyBean bean) {
                // Reports through the same reportComment path as top-level comments. The loader is
                // not shown first here, although the callbacks stop it.
                reportComment(bean.getId());
            }

            @Override
            public void clickItem(int position) {
                startActivity(new Intent(MovementDetailActivity.this, CommentDetailActivity.class)
                        .putExtra("commentId", mAdapter.getData().get(position - 1).getId())
                        .putExtra("movementId", mBean.getId())
                        .putExtra("isMySelf", mBean.getUid().equals(BenXianPreferences.getUid()))
                        .putExtra("nickName", mBean.getNickname())
                        .putExtra("hostUserId", mBean.getUid())
                );
            }
        });

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.color_ff7171, R.color.color_ff7171);
        mRefreshLayout.setOnRefreshListener(this);
        // Asks for the next page when the list reaches the bottom. While isLoading is true the
        // scroll is ignored, so mPage is not raised twice for one request. Example: at mPage 1, a
        // bottom scroll sets it to 2 and requests page 2.
        mRecyclerView.setOnScrollListener(new OnRcvScrollListener() {
            @Override
            public void onBottom() {
                super.onBottom();
                if (isLoading) {
                    return;
                }
                mPage++;
                getCommentList();
            }
        });
    }

    /**
     * Shows the loader and deletes by id. The same method removes top-level comments and nested
     * replies.
     */
    private void delComment(String commentId) {
        Loader.showLoading(this, BenXianApplication.getInstance());
        RequestCenter.delComment(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                // initData reloads the detail, and that response fetches comments with whatever
                // mPage holds then. The direct page-1 fetch that follows also rebuilds the list.
                initData();
                mPage = 1;
                getCommentList();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(MovementDetailActivity.this, exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(MovementDetailActivity.this);
            }
        }, commentId);
    }

    /**
     * Fills the title bar and the header from mBean. It runs after every detail load, so each
     * reload resets the header texts, the counts and the media listeners.
     */
    private void setUpMovementInfo() {

        mTitleBar.setMovementTitle(mBean.getHeadImageUrl(), mBean.getNickname(), mBean.getAge()
                , mBean.getGender(), mBean.getUid());
        // The "more" button is made visible only for the signed-in user's own item; otherwise its
        // visibility stays as the layout set it. Its click listener below is attached either way.
        if (mBean.getUid().equals(BenXianPreferences.getUid())) {
            mTitleBar.getRightMore().setVisibility(View.VISIBLE);
        }
        mTitleBar.getRightMore().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bottom menu with a delete entry and a cancel entry. Delete asks for
                // confirmation, then shows the loader and calls delMovement.
                new BottomMenuDialog.BottomMenuBuilder()
                        .addItem("删除动态", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                CustomDialog dialog = new CustomDialog(MovementDetailActivity.this);
                                dialog.show("你确定要删除此条动态吗？", "确定", "取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        Loader.showLoading(MovementDetailActivity.this, BenXianApplication.getInstance());
                                        delMovement();

                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        })
                        .addItem("取消", null)
                        .build()
                        .show(getSupportFragmentManager());
            }
        });
        LinearLayout ll_praise = (LinearLayout) mHeaderView.findViewById(R.id.ll_praise);
        ll_praise.setOnClickListener(this);
        // The praise button's selected state comes from isIsPraise(), while onClick decides the
        // toggle direction with isPraise().
        ll_praise.setSelected(mBean.isIsPraise());
        ((TextView) mHeaderView.findViewById(R.id.tv_content)).setText(mBean.getContent());
        ((TextView) mHeaderView.findViewById(R.id.tv_address)).setText(mBean.getAddress());
        ((TextView) mHeaderView.findViewById(R.id.tv_time))
                .setText(DateUtil.calBeforeDay(this,
                        DateUtil.parseServerTime(mBean.getCreateTime(), null)));
        ((TextView) mHeaderView.findViewById(R.id.tv_location)).setText("·" + mBean.getDistance());
        ((TextView) mHeaderView.findViewById(R.id.tv_read)).setText("·阅读数：" + mBean.getReadnum());
        ((TextView) mHeaderView.findViewById(R.id.tv_comment_num)).setText(mBean.getCommentNum());
        ((TextView) mHeaderView.findViewById(R.id.tv_praise_num)).setText(mBean.getSupportNum());
        ((TextView) mHeaderView.findViewById(R.id.tv_newest_comment)).setText("最新评论（" + mBean.getCommentNum() + "）");
        // 1: single image, 2: image grid, 3: vertical video, 4: horizontal video
        switch (mBean.getItemType()) {
            // The image view is shown only when fileUrl is non-empty. Tapping it opens the album
            // with a one-element list and the whole bean.
            case 1:
                ImageView iv = (ImageView) mHeaderView.findViewById(R.id.iv_pic);
                iv.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mBean.getFileUrl())) {
                    Glide.with(this).load(mBean.getFileUrl()).into(iv);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> urls = new ArrayList<>();
                            urls.add(mBean.getFileUrl());
                            startActivity(new Intent(MovementDetailActivity.this, AlbumDisplayActivity.class)
                                    .putStringArrayListExtra("albums", urls)
                                    .putExtra("movementBean", mBean));
                        }
                    });
                } else {
                    iv.setVisibility(View.GONE);
                }
                break;
            case 2:
                // fileUrl holds several URLs separated by commas, shown in a three-column grid.
                // Example: "a,b,c" gives three cells, and tapping the second passes position 1 to
                // the album.
                String[] split = mBean.getFileUrl().split(",");
                final ArrayList<String> urls = new ArrayList<>();
                for (String url : split) {
                    urls.add(url);
                }
                RecyclerView recyclerView = (RecyclerView) mHeaderView.findViewById(R.id.iv_pics);
                recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
                recyclerView.setVisibility(View.VISIBLE);
                // A new adapter is created each time the header is set up, so a reload replaces
                // the grid's contents instead of adding to them.
                MovementPhotoAdapter adapter = new MovementPhotoAdapter(R.layout.item_photo_layout, new ArrayList<String>());
                recyclerView.setAdapter(adapter);
                adapter.bindToRecyclerView(recyclerView);
                adapter.setNewData(urls);
                adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        startActivity(new Intent(MovementDetailActivity.this, AlbumDisplayActivity.class)
                                .putStringArrayListExtra("albums", urls)
                                .putExtra("position", position)
                                .putExtra("movementBean", mBean));
                    }
                });

                break;
            case 3:
                // Reuses the single-image view for the video thumbnail, shows the play overlay
                // over it, and opens VideoActivity with fileUrl when tapped.
                ImageView mIvPic = (ImageView) mHeaderView.findViewById(R.id.iv_pic);
                ImageView play = (ImageView) mHeaderView.findViewById(R.id.iv_play);
                play.setVisibility(View.VISIBLE);
                mIvPic.setVisibility(View.VISIBLE);
                Glide.with(this).load(mBean.getThumbnailUrl()).into(mIvPic);
                mIvPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(MovementDetailActivity.this, VideoActivity.class).putExtra("videoUrl", mBean.getFileUrl()));
                    }
                });
                break;
            case 4:
                // Uses a separate horizontal thumbnail view. Its click goes to this activity's
                // onClick, which opens the same video screen.
                ImageView hor_video = (ImageView) mHeaderView.findViewById(R.id.iv_video_horizontal);
                hor_video.setVisibility(View.VISIBLE);
                ImageView play2 = (ImageView) mHeaderView.findViewById(R.id.iv_play);
                play2.setVisibility(View.VISIBLE);

                Glide.with(this).load(mBean.getThumbnailUrl()).into(hor_video);
                hor_video.setOnClickListener(this);
                break;
        }
    }

    /**
     * Deletes the whole item; the caller has already shown the loader. On success the screen
     * closes, and on failure it stays open with a toast.
     */
    private void delMovement() {
        RequestCenter.delMovement(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Loader.stopLoading();
                finish();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(MovementDetailActivity.this, exception.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(MovementDetailActivity.this);
            }
        }, mBean.getId());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sends "0" when the item is currently praised and "1" otherwise. The state shown
            // afterwards comes from the detail reload in setPraise, not from a local toggle.
            case R.id.ll_praise:
                if (mBean.isPraise())
                    setPraise("0");
                else
                    setPraise("1");
                break;
            case R.id.iv_video_horizontal:
                startActivity(new Intent(this, VideoActivity.class).putExtra("videoUrl", mBean.getFileUrl()));
                break;
            // Opens the input screen without reply_id, after pointing TAG at this instance so the
            // code-10 event that follows is accepted here.
            case R.id.ll_comment:
                MessageInputActivity.TAG = mTag;
                startActivity(new Intent(this, MessageInputActivity.class));
                break;

        }
    }

    /**
     * Sends the author's uid, the item id and the "0"/"1" status. A success reloads the detail,
     * which updates the praise state and the counts.
     */
    private void setPraise(String statusDo) {
        RequestCenter.praiseAction(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Resets to page 1 before the detail reload, so its comment fetch replaces the
                // list.
                mPage = 1;
                getMovementDetail();
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(MovementDetailActivity.this, exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(MovementDetailActivity.this);
            }
        }, mBean.getUid(), mBean.getId(), statusDo);
    }

    /**
     * Code 10 posts a top-level comment only when TAG matches this instance. Code 9 posts a reply
     * without checking TAG. Code 11 reloads the first page of comments.
     */
    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        if (event.getCode() == 10 && mTag.equals(MessageInputActivity.TAG)) {
            comment(event, "0");
        } else if (event.getCode() == 9) {
            comment(event, "1");
        } else if (event.getCode() == 11) {
            mPage = 1;
            getCommentList();
        }
    }

    /**
     * Builds the request from the CommentEvent: item id, content, the user's stored coordinates,
     * visibility as "1" or "0", and the reply flag. On success it resets to page 1 and reloads the
     * detail, so the comment count and the list both update.
     */
    private void comment(Event event, String isReply) {
        Loader.showLoading(this, BenXianApplication.getInstance());
        CommentEvent commentEvent = (CommentEvent) event.getData();
        String content = commentEvent.getContent();
        RequestParams params = new RequestParams();
        params.put("dynamicsId", mBean.getId());
        params.put("content", content);
        // commentId is added only when isReply is "1". onEvent passes only "0" or "1".
        if (TextUtils.equals("1", isReply)) {
            params.put("commentId", commentEvent.getCommentId());
        }
        // Latitude is sent under the key "lag", next to "lng" for longitude.
        params.put("lag", BenXianPreferences.getLatitude());
        params.put("lng", BenXianPreferences.getLongitude());
        params.put("isPublic", commentEvent.isPublic() ? "1" : "0");
        params.put("isReply", isReply);
        RequestCenter.comment(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                mPage = 1;
                getMovementDetail();
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException exception = (OkHttpException) reasonObj;
                ToastUtil.showToast(MovementDetailActivity.this, exception.getEmsg().toString());
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(MovementDetailActivity.this);
            }
        }, params);

    }

    /**
     * Only the comments are reloaded; the header stays as it was. The page-1 success path or the
     * failure path stops the spinner.
     */
    @Override
    public void onRefresh() {
        mPage = 1;
        getCommentList();
    }
}
