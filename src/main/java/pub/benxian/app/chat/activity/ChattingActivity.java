/*
 * Android screen for a one-to-one chat with the user whose uid comes in the launching intent.
 * onCreate reads the intent, sets up the title bar, message list and input menu, asks the server
 * whether that user is blacklisted, and schedules a BaseTimerTask every three seconds whose
 * onTimer reloads the list until onDestroy cancels the timer. Sending text or a picked image,
 * deleting a message and changing the blacklist each go through RequestCenter with a
 * DisposeDataListener, and successful sends and deletes refresh the list by calling getMessageList
 * again. The isBlack flag is shared state: checkBlackStatus writes it, and the header menu reads
 * it both for its item label and to choose the value addBlackList sends.
 */
package pub.benxian.app.chat.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import pub.benxian.app.R;
import pub.benxian.app.bean.ReleaseBean;
import pub.benxian.app.chat.adapter.ChatAdapter;
import pub.benxian.app.chat.module.ChatDataBean;
import pub.benxian.app.chat.module.EaseEmojicon;
import pub.benxian.app.chat.widget.ChattingMessageList;
import pub.benxian.app.chat.widget.EaseChatExtendMenu;
import pub.benxian.app.chat.widget.EaseChatInputMenu;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.uitl.keyboard.KeyboardUtil;
import pub.benxian.app.view.activity.FriendActivity;
import pub.benxian.app.widget.dialog.CustomDialog;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.app.widget.pop.BottomMenuDialog;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.event.Event;
import pub.benxian.core.event.RxBus;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.file.FileSizeUtil;
import pub.benxian.core.util.log.LogUtils;
import pub.benxian.core.util.system.ToastUtil;
import pub.benxian.core.util.timer.BaseTimerTask;
import pub.benxian.core.util.timer.ITimerListener;

/**
 * This annotation makes the PermissionsDispatcher processor generate
 * ChattingActivityPermissionsDispatcher, which the album menu item and onRequestPermissionsResult
 * call; the annotated permission methods below must stay non-private so the generated class can
 * reach them.
 */
@RuntimePermissions
public class ChattingActivity extends BaseActivity implements ITimerListener {
    /**
     * Passed to Matisse in needPermission and matched again in onActivityResult; both places must
     * use this same value or picked images are ignored.
     */
    private static final int REQUEST_IMAGE_CODE = 10000;
    private ChattingMessageList mMessageList;
    private NavigationWitColorView mTitleBar;
    /**
     * Read from the "uid" extra and sent with every request on this screen; it is null when the
     * extra is missing.
     */
    private String mUid;
    private RecyclerView mChatListView;//聊天列表
    private ChatAdapter mAdapter;
    /**
     * Kept in a field so getMessageList can scroll the list after new messages arrive.
     */
    private LinearLayoutManager mManager;
    private String mNickName;
    private String mSportrait;
    private EaseChatInputMenu mInputMenu;
    //拍照
    private final int CAMERA_MENU_ID = 1;
    //相册
    private final int ALBUM_MENU_ID = 2;
    //视频
    private final int VIDEO_MENU_ID = 3;
    /**
     * Counts failed compressions for the current batch of picked images; onActivityResult resets
     * it to 0 before each batch.
     */
    private int compressError = 0;
    /**
     * These three arrays are parallel: index i of each gives the label, icon and id of one
     * input-menu item, and the registration loop walks them by the length of this one, so all
     * three must keep the same length.
     */
    private int[] itemStrings = {R.string.attach_picture};
    private int[] itemDrawables = {R.drawable.ease_chat_image_selector};
    private int[] itemIds = {ALBUM_MENU_ID};
    private Timer mTimer = null;
    /**
     * Starts false and is replaced only when checkBlackStatus gets a response, so the menu can
     * show the wrong label until then.
     */
    private boolean isBlack;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: setUpIntent must run first because the title uses mNickName and
        // every request uses mUid, initView must come before the listener setup that uses
        // mAdapter, mInputMenu and mChatListView, and the timer starts last so its immediate first
        // poll finds the adapter ready.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting);
        setUpIntent();
        mTitleBar = findViewById(R.id.chat_head);
        mTitleBar.setTitle(mNickName);
        mTitleBar.setChatSportrait(mSportrait);
        mTitleBar.getRightMore().setVisibility(View.VISIBLE);
        initView();
        checkBlackStatus();
        setHeaderListener();
        initChatLayout();
        setListenter();
        initTimer();
        // Posts an Event with code 14 and a null payload on the shared RxBus for whatever
        // subscribes to that code.
        RxBus.getDefault().post(new Event<>(14, null));

    }

    /**
     * Reads the "data" field of the JSON response as a boolean; fastjson's getBooleanValue gives
     * false when the field is absent, so a missing value counts as not blacklisted.
     */
    private void checkBlackStatus() {
        RequestCenter.checkBlackStatus(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {

                JSONObject object = JSONObject.parseObject(responseObj.toString());

                isBlack = object.getBooleanValue("data");
            }

            @Override
            public void onFailure(Object reasonObj) {

                OkHttpException exception = (OkHttpException) reasonObj;

                ToastUtil.showToast(ChattingActivity.this, exception.getEmsg().toString());

                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                BenXianDialogs.showTokenInvaldDialog(ChattingActivity.this);

                Loader.stopLoading();
            }
        }, mUid);
    }


    /**
     * The back arrow finishes the screen, the right button opens a bottom menu, and the title's
     * middle view opens FriendActivity for this uid.
     */
    private void setHeaderListener() {
        mTitleBar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        mTitleBar.getRightMore().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is rebuilt on every click, so its blacklist label always reflects the
                // isBlack value at that moment.
                new BottomMenuDialog.BottomMenuBuilder()
                        .addItem("举报", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                report();
                            }
                        })
                        .addItem(isBlack ? "移除黑名单" : "加入黑名单", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Removing from the blacklist runs at once, while adding asks for
                                // confirmation in a dialog first.
                                if (isBlack) {
                                    addBlackList();
                                } else {

                                    CustomDialog dialog = new CustomDialog(ChattingActivity.this);
                                    dialog.show("你确定要将TA加入黑名单吗？", "确定", "取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            addBlackList();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }
                        })
                        .addItem("取消", null)
                        .build()
                        .show(getSupportFragmentManager());
            }
        });

        mTitleBar.getMiddleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(ChattingActivity.this, FriendActivity.class).putExtra("uid", mUid));

            }
        });

    }

    private void report() {
        startActivity(new Intent(this, MsgReportActivity.class).putExtra("uid", mUid));

    }

    /**
     * Sends 0 when the user is already blacklisted and 1 otherwise, so the same call both adds and
     * removes; on success it asks the server again rather than flipping isBlack locally, keeping
     * the flag in step with the server.
     */
    private void addBlackList() {

        RequestCenter.addBlackList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ToastUtil.showToast(ChattingActivity.this, "操作成功");

                checkBlackStatus();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException exception = (OkHttpException) reasonObj;

                ToastUtil.showToast(ChattingActivity.this, exception.getEmsg().toString());

                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                BenXianDialogs.showTokenInvaldDialog(ChattingActivity.this);

                Loader.stopLoading();
            }
        }, mUid, isBlack ? 0 : 1);
    }

    /**
     * Schedules the task with no initial delay and a period of 3 * 1000 = 3000 ms, so the first
     * list load happens right away and then repeats every three seconds.
     */
    private void initTimer() {
        mTimer = null;
        mTimer = new Timer();
        BaseTimerTask task = new BaseTimerTask(this);
        mTimer.schedule(task, 0, 3 * 1000);
    }

    private void setListenter() {
        // Only taps on the two image views react; any other child id falls through to default and
        // does nothing.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.iv_mine_img_message:
                    case R.id.iv_other_img_message:
                        //点击图片查看大图

                        ArrayList<String> data = new ArrayList<>();
                        // Position indexes the adapter data as it is at tap time, and only that
                        // one message's file URL is passed on.
                        data.add(mAdapter.getData().get(position).getFileUrl());


                        Intent intent = new Intent(ChattingActivity.this, PicDisPlayActivity.class);
                        // Position 0 because the list handed over holds exactly one URL.
                        intent.putExtra("position", 0);
                        intent.putExtra("albums", data);
                        // Runs a shared-element transition from the tapped view under the name
                        // "放大图片"; the receiving screen's view needs that same transition name for
                        // the zoom animation to link them.
                        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(ChattingActivity.this, view, "放大图片").toBundle());
                        break;
                    default:
                        break;
                }
            }
        });


        mAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                // The id is taken now, as a poll may replace the list before the delete is confirmed.
                String messageId = mAdapter.getData().get(position).getId();

                // The bottom menu offers only deletion, and deletion still waits for a second
                // confirmation dialog.
                new BottomMenuDialog.BottomMenuBuilder()
                        .addItem("删除消息", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                CustomDialog dialog = new CustomDialog(ChattingActivity.this);
                                dialog.show("你确定要删除此条消息吗？", "确定", "取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        delMesasge(messageId);
                                        dialog.dismiss();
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
                return false;
            }
        });


    }

    /**
     * Deletes by message id and, on success, reloads the whole list from the server instead of
     * removing the row locally.
     */
    private void delMesasge(String messageId) {

        RequestCenter.delChatMsg(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {

                getMessageList();
            }

            @Override
            public void onFailure(Object reasonObj) {

                OkHttpException exception = (OkHttpException) reasonObj;

                ToastUtil.showToast(ChattingActivity.this, exception.getEmsg().toString());

                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                BenXianDialogs.showTokenInvaldDialog(ChattingActivity.this);

                Loader.stopLoading();
            }
        }, messageId);
    }

    /**
     * The response wraps the page in two levels: "data" is parsed again as a JSON object and its
     * "records" field gives the ChatDataBean list that replaces the adapter contents wholesale.
     */
    private void getMessageList() {
        RequestCenter.getChatMsgList(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());

                JSONObject object2 = JSONObject.parseObject(object.getString("data"));

                List<ChatDataBean> datas = JSONArray.parseArray(object2.getString("records"), ChatDataBean.class);

                // Counted before replacement; for example 10 shown and 11 returned passes the
                // check below and scrolls to index 10, while 10 returned again leaves the scroll
                // position alone.
                int shown = mAdapter.getData().size();
                mAdapter.setNewData(datas);

                // Scrolls to the last item only when messages were added, so a poll leaves a reader
                // of older messages where they are. The offset of Integer.MIN_VALUE is passed
                // unchanged to the layout manager.
                if (mAdapter.getData().size() > shown) {
                    mManager.scrollToPositionWithOffset(mAdapter.getItemCount() - 1, Integer.MIN_VALUE);
                }

            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException exception = (OkHttpException) reasonObj;

                ToastUtil.showToast(ChattingActivity.this, exception.getEmsg().toString());

                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                BenXianDialogs.showTokenInvaldDialog(ChattingActivity.this);

                Loader.stopLoading();
            }
        }, mUid);
    }

    /**
     * Reads the "uid", "userName" and "sportrait" extras; any missing extra leaves its field null.
     */
    private void setUpIntent() {
        mUid = getIntent().getStringExtra("uid");
        mNickName = getIntent().getStringExtra("userName");
        mSportrait = getIntent().getStringExtra("sportrait");
    }

    /**
     * The adapter starts with an empty list, so the screen is empty until the first poll returns.
     */
    private void initView() {
        mInputMenu = (EaseChatInputMenu) findViewById(R.id.input_menu_chatting);
        mMessageList = (ChattingMessageList) findViewById(R.id.list_view_chatting);

        mChatListView = findViewById(R.id.rv_chat);

        mAdapter = new ChatAdapter(new ArrayList<>());
        mManager = new LinearLayoutManager(this);
        mChatListView.setLayoutManager(mManager);

        mChatListView.setAdapter(mAdapter);
        // Binds the adapter to this RecyclerView as well as setting it, which BaseQuickAdapter
        // uses for its item-child click and long-click handling.
        mAdapter.bindToRecyclerView(mChatListView);


    }

    /**
     * A touch on the message list hides both the soft keyboard and the input menu's extend panel.
     */
    private void initChatLayout() {
        registerExtendMenuItem();
        //隐藏键盘
        mChatListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                KeyboardUtil.hideKeyboard(ChattingActivity.this);
                mInputMenu.hideExtendMenuContainer();
                // Returning false leaves the touch unconsumed, so the list still scrolls while the
                // keyboard hides.
                return false;
            }
        });
        checkDataEmpty();
    }

    //注册输入框底部菜单按钮
    private void registerExtendMenuItem() {

        // One listener instance serves every extend-menu item, telling them apart by item id; all
        // items are registered before init is called on the menu.
        BottomMenuItemClickListener listener = new BottomMenuItemClickListener();
        for (int i = 0; i < itemStrings.length; i++) {
            mInputMenu.registerExtendMenuItem(itemStrings[i], itemDrawables[i], itemIds[i], listener);
        }
        mInputMenu.init(null);
        mInputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                LogUtils.e("onSendMessage---->" + content);
                sendTxtMessage(content);
            }

            @Override
            public void onBigExpressionClicked(EaseEmojicon emojicon) {

            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    //发送文本消息
    private void sendTxtMessage(String content) {
        // Text and images share one send call: text goes with an empty path and type 1, images
        // with empty content and type 2.
        sendImgMessage("", content, 1);

    }


    //处理聊天输入框菜单事件
    class BottomMenuItemClickListener implements EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {

        /**
         * Only the album id is registered in itemIds, so in practice only that case is reached.
         */
        @Override
        public void onClick(int itemId, View view) {
            switch (itemId) {
                case CAMERA_MENU_ID://拍照
                    break;
                case ALBUM_MENU_ID://相册
                    // Goes through the generated dispatcher, which calls needPermission directly
                    // when the permissions are already granted and otherwise asks for them first.
                    ChattingActivityPermissionsDispatcher.needPermissionWithPermissionCheck(ChattingActivity.this);
                    break;
                case VIDEO_MENU_ID://视频
                    break;
            }
        }
    }

    /**
     * 定时刷新消息列表
     */
    @Override
    public void onTimer() {
        // Each tick reloads the full list, which is how messages from the other user appear on
        // this screen.
        getMessageList();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns early, before the request code is checked.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_IMAGE_CODE) {

            // maxSelectable(1) in needPermission means this normally holds a single Uri.
            final List<Uri> mSelected = Matisse.obtainResult(data);

            compressError = 0;
            // Each Uri is compressed asynchronously; fileIndex is a final copy of i so the
            // callback reads the right entry after the loop has moved on.
            for (int i = 0; i < mSelected.size(); ++i) {
                final int fileIndex = i;
                Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                Tiny.getInstance().source(FileSizeUtil.getRealFilePath(context, mSelected.get(i))).asFile().withOptions(options).compress(new FileCallback() {
                    @Override
                    public void callback(boolean isSuccess, String outfile, Throwable t) {
                        //return the compressed file path
                        if (isSuccess) {
                            ReleaseBean bean = new ReleaseBean();

                            LogUtils.e("outfile--->" + outfile);

                            bean.setCompressPath(outfile);
                            bean.setOriginalPath(FileSizeUtil.getRealFilePath(context, mSelected.get(fileIndex)));

                            // Sends the compressed file's path, not the original, as an image
                            // message of type 2.
                            sendImgMessage(outfile, "", 2);
                        } else {
                            // A failed compression sends nothing for that image and only raises
                            // the counter.
                            compressError++;
                        }
                    }
                });
            }
        }
    }

    //发送消息（文本或图片）
    private void sendImgMessage(String path, String content, int type) {

        // The server's boolean "data" says whether the recipient accepts messages: true reloads
        // the list to show the new message, false shows a refusal toast and leaves the list
        // unchanged.
        RequestCenter.sendMessage(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());

                boolean canSend = object.getBooleanValue("data");

                if (canSend) {
                    getMessageList();
                } else {
                    ToastUtil.showToast(ChattingActivity.this, "对方已拒收你的私信");
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException exception = (OkHttpException) reasonObj;

                ToastUtil.showToast(ChattingActivity.this, exception.getEmsg().toString());

                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                BenXianDialogs.showTokenInvaldDialog(ChattingActivity.this);

                Loader.stopLoading();
            }
        }, mUid, content, path, type);

    }

    //------------------------获取权限--------------------------------------------

    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needPermission() {
        // Opens the picker for one JPEG or PNG with a camera option; CaptureStrategy(true, ...)
        // stores camera shots in public storage and names the FileProvider authority Matisse uses
        // for the captured file.
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .countable(true)
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, "pub.benxian.app.BenXianPhotoPicker"))
                .imageEngine(new PicassoEngine())
                .theme(R.style.Matisse_Dracula)
                .forResult(REQUEST_IMAGE_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to the generated dispatcher, which then calls needPermission,
        // deniedPermission or againPermission as granted.
        ChattingActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Runs when the system advises explaining the request; the PermissionRequest lets the dialog
     * either proceed with the request or cancel it.
     */
    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void whyPermission(PermissionRequest request) {
        BenXianDialogs.showWhyPermission(context, request);
    }

    /**
     * Runs when the user turns down the request this time; only a toast is shown and nothing
     * opens.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPermission() {
        ToastUtil.showToast(context, "你已禁止应用程序权限");
    }

    /**
     * Runs when the user has chosen not to be asked again, so the request cannot be repeated from
     * here.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void againPermission() {
        BenXianDialogs.showAgainPermission(this, false);
    }

    //--------------------------------生命周期--------------------------------------------------------------

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops the three-second polls, which would otherwise keep calling
        // back into this finished activity.
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }


    private void checkDataEmpty() {
    }
}
