/*
 * Runs the personal-profile screen. It shows the cached nickname and avatar, refreshes the
 * nickname from the server each time the screen starts, and routes taps either to sub-screens or
 * to media picking. Picking always passes through PersonalInfoActivityPermissionsDispatcher, which
 * calls needPermission once camera and storage access are held; needPermission then opens a
 * Matisse picker chosen by ChoiseType. onActivityResult matches the returned codes: videos are
 * length-checked and sent with a cover frame, images are compressed by Tiny and sent one by one
 * from the compressJsons queue, and avatars go through a crop step before uploadHead. The Loader
 * spinner is shown before each network step and stopped in its callbacks.
 */
package pub.benxian.app.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import pub.benxian.app.R;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.model.BaseInfoModel;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.app.widget.pop.BottomMenuDialog;
import pub.benxian.app.base.DataConstants;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.ui.widget.CircleImageView;
import pub.benxian.core.util.crop.CropImage;
import pub.benxian.core.util.file.FileSizeUtil;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

/**
 * The permission methods below carry matching annotations and are called by
 * PersonalInfoActivityPermissionsDispatcher in the same package, so they must stay non-private.
 */
@RuntimePermissions
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for pickers and for results from other screens; REQUEST_IMAGE_CODE and
     * REQUEST_HEAD_CODE also serve as ChoiseType values that tell needPermission which picker to
     * open.
     */
    private static final int REQUEST_IMAGE_CODE = 10000;
    private static final int REQUEST_VIDEO_CODE = 10001;
    private static final int REQUEST_HEAD_CODE = 10002;
    /**
     * REQUEST_PAISET_CODE is only compared in onActivityResult, where VIDEO_CODE and IMAGE_CODE
     * are matched against the result code rather than the request code.
     */
    private static final int REQUEST_PAISET_CODE = 10003;
    private static final int VIDEO_CODE = 10004;
    private static final int IMAGE_CODE = 10005;
    /**
     * Set false before a picker is opened, so later returns skip the spinner in onStart; it only
     * becomes true again when the album entry is tapped.
     */
    private boolean isRefreshAlbum = true;//回到页面时是否显示加载提示

    private CircleImageView person_info_head_img;

    private NavigationWitColorView person_info_bar;

    /**
     * Must be set before the permission check, because when access is granted later through
     * onRequestPermissionsResult, needPermission reads it at that point.
     */
    private int ChoiseType;
    private TextView mTvAuditStatus;

    @Override
    protected void onCreate(@Nullable Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_personal_info);
        Log.e(TAG, BenXianPreferences.getUid());
        initView();

    }

    /**
     * Runs on first show and on every return from another screen. It repaints the name and avatar
     * from preferences first, so the cached values appear at once, then asks the server for fresh
     * data.
     */
    @Override
    protected void onStart() {
        super.onStart();
        TextView u_name = findViewById(R.id.person_nike_name);
        u_name.setText(BenXianPreferences.getUserName());
        Glide.with(context).load(BenXianPreferences.getHeadImage()).into(person_info_head_img);
        getBaseInfo();
        getAlbum();
        // The spinner is stopped by the getBaseInfo and getAlbum callbacks.
        if (isRefreshAlbum == true) {
            Loader.showLoading(context, getApplication());
        }

    }

    /**
     * Maps the response's data object to BaseInfoModel and saves the nickname to preferences
     * before showing it, so the next onStart repaint already has the new name.
     */
    private void getBaseInfo() {
        RequestCenter.getBaseInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                BaseInfoModel baseInfoModel = JSON.toJavaObject(JSONObject.parseObject(responseObj.toString()).getJSONObject("data"), BaseInfoModel.class);

                TextView u_name = findViewById(R.id.person_nike_name);
                // An empty nickname, or the server's literal placeholder text, leaves the stored
                // name unchanged.
                if (!StringUtils.isEmpty(baseInfoModel.getNickname())) {
                    if (!baseInfoModel.getNickname().equals("未设置")) {
                        BenXianPreferences.setUserName(baseInfoModel.getNickname());
                        if (context == null) return;
                        u_name.setText(BenXianPreferences.getUserName());
                    }
                }
                Loader.stopLoading();

            }

            @Override
            public void onFailure(Object reasonObj) {
                ToastUtil.showToast(context, "获取信息失败，请稍后再试");
                // A failed fetch closes the whole screen after the toast.
                finish();
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                BenXianDialogs.showTokenInvaldDialog(activity);
                Loader.stopLoading();
            }
        });
    }

    /**
     * Binds the title bar, the avatar and the six entry rows, which all share this activity's
     * onClick; the bar's right button does nothing.
     */
    private void initView() {
        person_info_bar = findViewById(R.id.person_info_bar);
        person_info_bar.setTitle("个人信息");
        person_info_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        //头像
        person_info_head_img = findViewById(R.id.person_info_head_img);
        person_info_head_img.setOnClickListener(this);
        mTvAuditStatus = findViewById(R.id.tv_audit_status);
        // The audit label is shown only when the stored audit status is exactly "1"; uploadHead
        // sets that value after a new avatar is accepted.
        mTvAuditStatus.setVisibility(TextUtils.equals("1", BenXianPreferences.getAuditStatus()) ? View.VISIBLE : View.GONE);
        Glide.with(context).load(BenXianPreferences.getHeadImage()).into(person_info_head_img);
        //上传视频或图片
        findViewById(R.id.person_info_upload).setOnClickListener(this);
        //相册
        findViewById(R.id.person_info_album).setOnClickListener(this);
        //基本信息
        findViewById(R.id.person_info_base).setOnClickListener(this);
        //基本资料
        findViewById(R.id.person_info_register).setOnClickListener(this);
        //期望要求
        findViewById(R.id.person_info_condition).setOnClickListener(this);
        //自我介绍
        findViewById(R.id.person_info_introduce).setOnClickListener(this);
    }

    /**
     * Album entries as fetched by getAlbum, each with a type field. needPermission treats null or
     * empty as an empty album and reads only the first entry's type to tell whether a video is
     * present.
     */
    private JSONArray datas;

    /**
     * On failure, datas becomes an empty array, so the upload menu falls back to its empty-album
     * limits.
     */
    private void getAlbum() {
        RequestCenter.getAlbum(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                datas = object.getJSONArray("data");
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                datas = new JSONArray();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, "");
    }


    /**
     * Ignores a tap less than 500 ms after the last accepted one; for example, taps at 1000 ms and
     * 1300 ms handle only the first. The rest either starts a picker through the permission check
     * or opens a sub-screen.
     */
    @Override
    public void onClick(View v) {
        long curr = System.currentTimeMillis();
        if (curr - lastClickTime < 500) return;
        else lastClickTime = curr;
        switch (v.getId()) {
            case R.id.person_info_upload:
                ChoiseType = REQUEST_IMAGE_CODE;
                isRefreshAlbum = false;
                PersonalInfoActivityPermissionsDispatcher.needPermissionWithPermissionCheck(this);
                break;
            case R.id.person_info_album:
                isRefreshAlbum = true;
                Intent complete = new Intent(context, AlbumActivity.class);
                // Started for a result under request code 1000; if the album screen answers 1001,
                // onActivityResult reopens the image upload menu.
                startActivityForResult(complete, DataConstants.REQUEST_CODE);
                break;
            case R.id.person_info_head_img:
                ChoiseType = REQUEST_HEAD_CODE;
                isRefreshAlbum = false;
                PersonalInfoActivityPermissionsDispatcher.needPermissionWithPermissionCheck(this);
                break;
            case R.id.person_info_register:
                startActivity(new Intent(context, RegisterInfoActivity.class));
                break;
            case R.id.person_info_condition:
                startActivity(new Intent(context, ConditionActivity.class));
                break;
            case R.id.person_info_base:
                startActivity(new Intent(context, BaseInfoActivity.class));
                break;
            case R.id.person_info_introduce:
                startActivity(new Intent(context, IntroduceActivity.class));
                break;
        }
    }

    /**
     * Passed with every file sent by uploadFile() through the queue.
     */
    MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    /**
     * Passed when a video and its cover are sent together.
     */
    MediaType MEDIA_TYPE_VIDEO = MediaType.parse("application/octet-stream");

    /**
     * Sends a video and its cover image in one request; a success is only announced with a toast.
     */
    private void uploadFile(File videoFile, File headImageFile) {
        RequestCenter.uploadFile(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ToastUtil.showToast(context, "已上传");
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException ok = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, ok.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, videoFile, headImageFile, MEDIA_TYPE_VIDEO);
    }

    /**
     * Queue of images waiting to be sent, each an object with originalPath and compressPath.
     * uploadFile() always sends entry 0 and removes it only after that send succeeds.
     */
    private JSONArray compressJsons;
    /**
     * Counts the images Tiny failed to compress in the current batch, so the batch can still start
     * once successes plus failures reach the number picked.
     */
    private int compressError = 0;

    /**
     * Sends the queue one file per request, calling itself from each success callback until the
     * queue is empty, then shows the done toast. For example, three picked images give three
     * requests in a row, then the toast. A failure stops the chain and leaves the remaining
     * entries in compressJsons.
     */
    private void uploadFile() {
        if (compressJsons.size() > 0) {
            File file = new File(compressJsons.getJSONObject(0).getString("compressPath"));
            RequestCenter.uploadFile(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    // The file is deleted before the entry is removed, because index 0 still names
                    // it.
                    FileSizeUtil.delete(compressJsons.getJSONObject(0).getString("compressPath"));
                    compressJsons.remove(0);
                    uploadFile();

                }

                @Override
                public void onFailure(Object reasonObj) {
                    OkHttpException ok = (OkHttpException) reasonObj;
                    ToastUtil.showToast(context, ok.getEmsg().toString());
                    Loader.stopLoading();
                }

                @Override
                public void onTokenInvald(Object reasonObj) {
                    Loader.stopLoading();
                    BenXianDialogs.showTokenInvaldDialog(activity);
                }
            }, file, null, MEDIA_TYPE_PNG);
        } else {
            ToastUtil.showToast(context, "已上传");
            Loader.stopLoading();

        }
    }

    /**
     * Sends the cropped avatar under the field name headFile. A non-empty data string in the
     * response is taken as the new avatar address; it is stored and shown, and the audit status is
     * set to "1" so the pending label appears.
     */
    private void uploadHead(File headImageFile) {
        RequestCenter.uploadFile(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject object = JSONObject.parseObject(responseObj.toString());
                if (!StringUtils.isEmpty(object.getString("data"))) {
                    BenXianPreferences.setHeadImage(object.getString("data"));
                    Glide.with(context).load(BenXianPreferences.getHeadImage()).into(person_info_head_img);
                    BenXianPreferences.setAuditStatus("1");
                    mTvAuditStatus.setVisibility(TextUtils.equals("1", BenXianPreferences.getAuditStatus()) ? View.VISIBLE : View.GONE);
                }
                Loader.stopLoading();

            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException ok = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, ok.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, headImageFile, "headFile");
    }

    private void releaseRetriever(MediaMetadataRetriever media) {
        try {
            media.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each branch tests its own code pair on its own, so several branches never share state except
     * through compressJsons and the spinner.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO_CODE && resultCode == RESULT_OK) {
            List<Uri> obtainResult = Matisse.obtainResult(data);
            // Only the first pick is used; the video picker allows one item.
            String path = FileSizeUtil.getRealFilePath(context, obtainResult.get(0));
            File file = new File(path);
            // The player is prepared only to read the clip's length; if preparation throws, the
            // trace is printed and the pick is dropped.
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(file.getPath());
                mediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                ToastUtil.showToast(context, "视频读取失败");
                return;
            }
            long duration = mediaPlayer.getDuration();//获取视频时长
            mediaPlayer.release();
            // Duration is in milliseconds. A 15000 ms clip passes, while 15001 ms is rejected
            // before any spinner or upload.
            if (duration > 15 * 1000) {
                ToastUtil.showToast(context, "请将视频时间控制在15秒以内");
                return;
            }
            Loader.showLoading(context, getApplication());
            // A frame of the video is saved as a bitmap file and sent with the video as its cover.
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            media.setDataSource(path);
            Bitmap frameAtTime = media.getFrameAtTime();
            releaseRetriever(media);
            path = FileSizeUtil.saveBitmap(context, frameAtTime);
            uploadFile(file, new File(path));
        }
        // Compression runs asynchronously, once per image. Each callback either adds an entry or
        // counts a failure, and whichever callback completes the count starts the upload.
        if (requestCode == REQUEST_IMAGE_CODE && resultCode == RESULT_OK) {
            Loader.showLoading(context, getApplication());
            List<Uri> obtainResult = Matisse.obtainResult(data);
            compressJsons = new JSONArray();
            // Reset per batch so failures from an earlier pick don't end this batch too early.
            compressError = 0;
            for (int i = 0; i < obtainResult.size(); i++) {
                Tiny.FileCompressOptions fileCompressOptions = new Tiny.FileCompressOptions();
                String path = FileSizeUtil.getRealFilePath(context, obtainResult.get(i));
                // Copied to an effectively final local so the callback can find its own source
                // Uri.
                int finalI = i;
                Tiny.getInstance().source(path).asFile().withOptions(fileCompressOptions).compress(new FileCallback() {
                    @Override
                    public void callback(boolean isSuccess, String outappfile, Throwable t) {
                        if (isSuccess) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("originalPath", FileSizeUtil.getRealFilePath(context, obtainResult.get(finalI)));
                            jsonObject.put("compressPath", outappfile);
                            compressJsons.add(jsonObject);
                            if ((compressJsons.size() + compressError) == obtainResult.size()) {
                                uploadFile();
                            }
                        } else {
                            compressError += 1;
                            // For example, with 4 picked images of which 3 compress and 1 fails,
                            // the last callback sees 3 + 1 == 4 and sends the 3 entries. If every
                            // image fails, the queue is empty and uploadFile() goes straight to
                            // its done toast.
                            if ((compressJsons.size() + compressError) == obtainResult.size()) {
                                uploadFile();
                            }
                        }
                    }
                });
            }


        }

        if (requestCode == REQUEST_HEAD_CODE && resultCode == RESULT_OK) {
            List<Uri> obtainResult = Matisse.obtainResult(data);
            String path = FileSizeUtil.getRealFilePath(context, obtainResult.get(0));
            // The crop result is expected back under UCrop.REQUEST_CROP, which is handled in the
            // next branch.
            CropImage cropImage = new CropImage(activity, new File(path));
            cropImage.onUCrop();
        }
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Loader.showLoading(context, getApplication());
            Uri uri = UCrop.getOutput(data);
            // The cropped output's Uri is resolved to a file path for uploadHead.
            String path = FileSizeUtil.getRealFilePath(context, uri);
            uploadHead(new File(path));
        }
        // Tests only the result code, so a crop error is reported whatever the request code was.
        if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            ToastUtil.showToast(context, "头像裁剪失败");
        }

        // A video result carries file paths as extras. Without a video path nothing happens;
        // without an image path, a video frame is saved as the cover, as in the REQUEST_VIDEO_CODE
        // branch.
        if (requestCode == REQUEST_PAISET_CODE && resultCode == VIDEO_CODE) {
            String user_image_path = data.getStringExtra("imagePath");
            String user_video_path = data.getStringExtra("videoPath");
            if (StringUtils.isEmpty(user_video_path)) {
                return;
            }
            Loader.showLoading(context, getApplication());
            if (StringUtils.isEmpty(user_image_path)) {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                media.setDataSource(user_video_path);
                Bitmap frameAtTime = media.getFrameAtTime();
                releaseRetriever(media);
                String imagePath = FileSizeUtil.saveBitmap(context, frameAtTime);
                uploadFile(new File(user_video_path), new File(imagePath));
            } else {
                uploadFile(new File(user_video_path), new File(user_image_path));

            }
        }
        // A single image skips compression and goes straight into a one-entry queue.
        if (requestCode == REQUEST_PAISET_CODE && resultCode == IMAGE_CODE) {
            String path = data.getStringExtra("imagePath");
            if (StringUtils.isEmpty(path)) return;
            compressJsons = new JSONArray();
            Loader.showLoading(context, getApplication());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("originalPath", path);
            // Both paths name the same file, so the delete in uploadFile() after a successful send
            // removes this file itself.
            jsonObject.put("compressPath", path);
            compressJsons.add(jsonObject);
            uploadFile();
        }
        // The album screen's 1001 answer reopens the image menu through the permission check;
        // isRefreshAlbum keeps the true value set when the album was opened.
        if (requestCode == DataConstants.REQUEST_CODE && resultCode == DataConstants.RESULT_CODE) {
            ChoiseType = REQUEST_IMAGE_CODE;
            PersonalInfoActivityPermissionsDispatcher.needPermissionWithPermissionCheck(this);
        }
    }

    /**
     * Runs only when all three permissions are held, and only through the dispatcher. For
     * REQUEST_IMAGE_CODE it shows a video / image / cancel menu; for REQUEST_HEAD_CODE it opens a
     * single-image picker.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needPermission() {
        switch (ChoiseType) {
            case REQUEST_IMAGE_CODE:
                BottomMenuDialog dialog = new BottomMenuDialog.BottomMenuBuilder().addItem("上传视频", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A video counts as already uploaded only when the first album entry has
                        // type video.
                        if ((datas != null && datas.size() != 0) && datas.getJSONObject(0).getString("type").equals("video")) {
                            ToastUtil.showToast(context, "已经上传了一段视频");
                        } else {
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
                    }
                }).addItem("上传图片", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int maxSelectable = 0;
                        if ((datas == null || datas.size() == 0)) {
                            maxSelectable = 6;
                            Log.e(TAG, "1111111111111111111111");
                        } else {
                            // Limits the album to 8 images and each pick to 6, leaving a leading
                            // video out of the count. For example, a video plus 4 images gives 8 -
                            // 4 = 4; 1 image gives 7, capped at 6; 8 images give 0 and the limit
                            // toast.
                            int isVideo = (datas.getJSONObject(0).getString("type").equals("video")) ? datas.size() - 1 : datas.size();
                            maxSelectable = 8 - isVideo;
                            if (maxSelectable > 6) maxSelectable = 6;
                            Log.e(TAG, "22222222222222222222222222 :" + maxSelectable);
                            if (maxSelectable <= 0) {
                                ToastUtil.showToast(context, "只能上传8张图片");
                                return;
                            }

                        }

                        Matisse.from(activity)
                                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                                .countable(true)
                                .maxSelectable(maxSelectable)
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .thumbnailScale(0.85f)
                                .capture(true)
                                .captureStrategy(new CaptureStrategy(true, "pub.benxian.app.BenXianPhotoPicker"))
                                .imageEngine(new PicassoEngine())
                                .theme(R.style.Matisse_Dracula)
                                .forResult(REQUEST_IMAGE_CODE);
                    }
                }).addItem("取消", null)
                        .build();
                dialog.show(getSupportFragmentManager());
                break;
            // The avatar picker allows exactly one JPEG or PNG, because the crop step takes a
            // single file.
            case REQUEST_HEAD_CODE:
                Matisse.from(activity)
                        .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                        .countable(true)
                        .maxSelectable(1)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .imageEngine(new PicassoEngine())
                        .theme(R.style.Matisse_Dracula)
                        .forResult(REQUEST_HEAD_CODE);
                break;
        }
    }

    /**
     * Without this forwarding, needPermission would never run after the system permission dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated function
        PersonalInfoActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Called when a rationale should be shown. The PermissionRequest's proceed asks the system
     * again, and its cancel reports denial.
     */
    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void whyPermission(PermissionRequest permission) {
        BenXianDialogs.showWhyPermission(context, permission);
    }

    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPermission() {
        ToastUtil.showToast(context, "你已禁止应用程序权限");
    }

    /**
     * Reached when the user refused and told the system not to ask again.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void againPermission() {
        BenXianDialogs.showAgainPermission(activity, false);
    }

}
