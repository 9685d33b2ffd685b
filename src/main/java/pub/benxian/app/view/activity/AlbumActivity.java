/*
 * Shows one user's photo and video album as a large preview, a swipeable pager and a horizontal
 * thumbnail strip, and lets the owner upload, delete and crop a picture into a head image. Every
 * change goes to the server through RequestCenter, and success reloads the whole list with
 * getAlbum, whose result replaces datas and rebuilds the views in showSuccessView. The selected
 * entry is tracked only by an "isSelect" flag on each JSON entry in datas; the pager, the strip
 * and the preview all read that flag. Picking media and the permission check go through Matisse,
 * Tiny and the generated AlbumActivityPermissionsDispatcher, and their results come back through
 * onActivityResult.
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
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import pub.benxian.app.R;
import pub.benxian.app.adapter.AlbumAdapter;
import pub.benxian.app.adapter.PhotoViewAdapter;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.widget.PhotoViewPager;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.app.widget.pop.BottomMenuDialog;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.crop.CropImage;
import pub.benxian.core.util.download.DownLoadImageService;
import pub.benxian.core.util.download.ImageDownLoadCallBack;
import pub.benxian.core.util.file.FileSizeUtil;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.string.StringUtils;
import pub.benxian.core.util.system.ToastUtil;

/**
 * The annotation makes PermissionsDispatcher generate AlbumActivityPermissionsDispatcher, which
 * calls the annotated methods below depending on the permission outcome.
 */
@RuntimePermissions
public class AlbumActivity extends BaseActivity implements AlbumAdapter.OnAlbumListener, View.OnClickListener, ImageDownLoadCallBack, MediaPlayer.OnCompletionListener {

    /**
     * Album owner's id from the launching intent; null or empty means the current user's own
     * album, which is also the case where editing controls are shown.
     */
    private String uid;

    private NavigationWitColorView album_bar;

    private RelativeLayout album_content;
    private RelativeLayout album_load;
    private LinearLayout album_null_layout;

    private PhotoView album_big_img;
    private ImageView album_big_start_img;
    private PhotoViewAdapter adapter;
    private PhotoViewPager album_photo_pager;

    private TextView album_delete;
    private TextView album_set_head;

    private RecyclerView album_rv;

    /**
     * Album entries from the server; each holds at least "id", "type" ("video" or "image"),
     * "fileUrl", and for videos "videoCoverUrl", plus the local "isSelect" flag added here. The
     * reference is replaced on every reload, so the adapters must be handed the new array each
     * time.
     */
    private JSONArray datas;
    private AlbumAdapter albumAdapter;

    /**
     * Sent with each compressed picture upload; videos go as a generic byte stream together with
     * their cover file.
     */
    MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    MediaType MEDIA_TYPE_VIDEO = MediaType.parse("application/octet-stream");

    /**
     * Request codes that route Matisse picker results in onActivityResult; they must differ from
     * each other and from UCrop.REQUEST_CROP.
     */
    private static final int REQUEST_IMAGE_CODE = 10000;
    private static final int REQUEST_VIDEO_CODE = 10001;

    private LinearLayout album_btn_layout;

    /**
     * Queue of compressed pictures waiting for upload, each {originalPath, compressPath};
     * uploadFile consumes it from index 0.
     */
    private JSONArray compressJsons;

    /**
     * Number of pictures whose compression failed in the current batch; it is counted with
     * compressJsons.size() to tell when every callback has returned.
     */
    private int compressError = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        // Read before initView, because initView uses uid to decide whether the edit buttons are
        // shown.
        uid = getIntent().getStringExtra("uid");
        initView();
        // Loading starts with the views already built, so showSuccessView can fill them when the
        // response arrives.
        getAlbum();
    }

    private void initView() {
        album_bar = (NavigationWitColorView) findViewById(R.id.album_bar);
        album_bar.setTitle("个人相册");
        album_bar.setClickCallback(new NavigationSysColorView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        album_content = (RelativeLayout) findViewById(R.id.album_content);
        album_load = (RelativeLayout) findViewById(R.id.album_load);
        album_null_layout = (LinearLayout) findViewById(R.id.album_null_layout);
        findViewById(R.id.album_null_btn).setOnClickListener(this);
        album_big_img = (PhotoView) findViewById(R.id.album_big_img);
        album_photo_pager = (PhotoViewPager) findViewById(R.id.album_photo_pager);
        album_photo_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping the pager moves the selection: every flag is cleared, then the new page
                // is marked, so exactly one entry is selected.
                for (int i = 0; i < datas.size(); i++) {
                    datas.getJSONObject(i).put("isSelect", false);
                }
                datas.getJSONObject(position).put("isSelect", true);
                albumAdapter.setDatas(datas);
                // Keeps the thumbnail strip in step with the pager so the selected thumbnail stays
                // on screen.
                album_rv.scrollToPosition(position);
                showImage();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        album_big_start_img = (ImageView) findViewById(R.id.album_big_start_img);
        album_big_start_img.setOnClickListener(this);
        album_delete = (TextView) findViewById(R.id.album_delete);
        album_delete.setOnClickListener(this);
        album_set_head = (TextView) findViewById(R.id.album_set_head);
        album_set_head.setOnClickListener(this);
        album_btn_layout = (LinearLayout) findViewById(R.id.album_btn_layout);
        // Edit buttons are visible only for the user's own album: no uid given, or a uid equal to
        // the stored one; otherwise INVISIBLE keeps their space in the layout.
        if (StringUtils.isEmpty(uid) || TextUtils.equals(uid, BenXianPreferences.getUid())) {
            album_btn_layout.setVisibility(View.VISIBLE);
        } else {
            album_btn_layout.setVisibility(View.INVISIBLE);
        }
        // Starts empty so the adapter has a non-null list before the first response; getAlbum
        // later swaps in the server array via setDatas.
        datas = new JSONArray();
        if (albumAdapter == null) {
            albumAdapter = new AlbumAdapter(datas, activity);
            albumAdapter.setOnAlbumListener(this);
        }
        album_rv = (RecyclerView) findViewById(R.id.album_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        album_rv.setLayoutManager(linearLayoutManager);
        album_rv.setAdapter(albumAdapter);


    }

    @Override
    public void onClick(View view) {
        // Debounce: a click within 500 ms of the last accepted click is dropped, e.g. accepted at
        // 1000 ms, so one at 1300 ms is ignored and one at 1600 ms goes through.
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return;
        }
        lastClickTime = now;
        switch (view.getId()) {
            case R.id.album_big_start_img:
                Intent intent = new Intent(context, VideoActivity.class);
                // Plays the first entry's fileUrl, the same position the upload menu checks for an
                // existing video.
                intent.putExtra("videoUrl", datas.getJSONObject(0).getString("fileUrl"));
                startActivity(intent);
                break;
            case R.id.album_delete:
                // The loader opened here is closed by showSuccessView after remove succeeds and
                // the album reloads, or by remove's failure callbacks.
                Loader.showLoading(context, getApplication());
                // Deletes the entry marked selected; getSelectIndex falls back to index 0 when no
                // flag is set.
                remove(datas.getJSONObject(getSelectIndex()).getString("id"));
                break;
            case R.id.album_set_head:
                // Both this button and the empty-album button open the same upload menu, but only
                // after the camera and storage permissions are granted.
                AlbumActivityPermissionsDispatcher.needPermissionWithPermissionCheck(this);
                break;
            case R.id.album_null_btn:
                AlbumActivityPermissionsDispatcher.needPermissionWithPermissionCheck(this);
                break;
        }
    }

    /**
     * Fetches the album for uid and rebuilds the screen; every successful upload or delete ends
     * here, so it is also where their loaders get closed.
     */
    private void getAlbum() {
        RequestCenter.getAlbum(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                // Replaces the whole list, which drops any local "isSelect" flags; showSuccessView
                // sets them again.
                datas = jsonObject.getJSONArray("data");
                Log.e(TAG, datas.toString());
                showSuccessView();
            }

            @Override
            public void onFailure(Object reasonObj) {
                Loader.stopLoading();
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, okHttpException.getEmsg().toString());
                // A failed load closes the screen, since there is nothing to show.
                finish();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, uid);
    }

    private void showSuccessView() {
        // On a non-empty list the first entry becomes the selected one, and the pager gets a new
        // PhotoViewAdapter bound to the fresh array.
        if (datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                if (i == 0) {
                    datas.getJSONObject(i).put("isSelect", true);
                } else {
                    datas.getJSONObject(i).put("isSelect", false);
                }
            }
            albumAdapter.setDatas(datas);
            adapter = new PhotoViewAdapter(datas, context);
            album_photo_pager.setAdapter(adapter);
            showImage();
            album_content.setVisibility(View.VISIBLE);
            album_load.setVisibility(View.GONE);
            album_null_layout.setVisibility(View.GONE);
        } else {
            album_content.setVisibility(View.GONE);
            album_load.setVisibility(View.GONE);
            album_null_layout.setVisibility(View.VISIBLE);
            // Empty album: the upload button shows only to the album's owner, using the same uid
            // rule as the edit buttons.
            if (StringUtils.isEmpty(uid) || TextUtils.equals(BenXianPreferences.getUid(), uid)) {
                findViewById(R.id.album_null_btn).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.album_null_btn).setVisibility(View.GONE);
            }
        }
        // Runs on both branches, so it closes any loader left open by a delete or upload that led
        // here.
        Loader.stopLoading();
    }

    /**
     * Updates the large preview from whichever entry has "isSelect" set: a video shows its cover
     * image plus the play icon, a picture shows its file and the set-head button. The head
     * button's visibility is only set in the picture branch.
     */
    private void showImage() {
        for (int i = 0; i < datas.size(); i++) {
            JSONObject jsonObject = datas.getJSONObject(i);
            if (jsonObject.getBoolean("isSelect")) {
                switch (jsonObject.getString("type")) {
                    case "video":
                        album_big_img.setVisibility(View.VISIBLE);
                        album_big_start_img.setVisibility(View.VISIBLE);
                        Glide.with(context).load(jsonObject.getString("videoCoverUrl")).into(album_big_img);
                        album_delete.setVisibility(View.VISIBLE);
                        break;
                    case "image":
                        album_big_img.setVisibility(View.VISIBLE);
                        album_big_start_img.setVisibility(View.GONE);
                        Glide.with(context).load(jsonObject.getString("fileUrl")).into(album_big_img);
                        album_delete.setVisibility(View.VISIBLE);
                        album_set_head.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Thumbnail click from AlbumAdapter; it marks the tapped entry and moves the pager there.
     */
    @Override
    public void selectImage(int position) {
        for (int i = 0; i < datas.size(); i++) {
            if (i == position) {
                datas.getJSONObject(i).put("isSelect", true);
            } else {
                datas.getJSONObject(i).put("isSelect", false);
            }
        }
        albumAdapter.setDatas(datas);
        // When the page actually changes, ViewPager calls onPageSelected, which repeats the same
        // marking and refresh for the same position.
        album_photo_pager.setCurrentItem(position);
        showImage();
    }

    /**
     * Returns the first entry whose flag is true, or 0 when none is, e.g. flags [false, true,
     * true] give 1.
     */
    private int getSelectIndex() {
        int index = 0;
        for (int i = 0; i < datas.size(); i++) {
            if (datas.getJSONObject(i).getBoolean("isSelect")) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Queues a DownLoadImageService for downOrigin on the single background thread; its result
     * comes back through onDownLoadSuccess or onDownLoadFailed.
     */
    private void onDownLoad(String downOrigin) {
        runOnQueue(new DownLoadImageService(this, downOrigin, this));
    }

    /**
     * Static, so the lazily created single-thread executor is kept across instances of this class
     * until onDestroy shuts it down and clears it.
     */
    private static ExecutorService singleExecutor;

    /**
     * Runs submitted tasks one at a time, in the order they are submitted.
     */
    public void runOnQueue(Runnable runnable) {
        if (singleExecutor == null) {
            singleExecutor = Executors.newSingleThreadExecutor();
        }
        singleExecutor.submit(runnable);
    }

    @Override
    public void onDownLoadSuccess(File file) {
        Loader.stopLoading();
        // The downloaded file goes to the cropper; a crop result with UCrop.REQUEST_CROP is
        // uploaded as the head image in onActivityResult.
        new CropImage(activity, file).onUCrop();
    }

    @Override
    public void onDownLoadFailed() {
        Loader.stopLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_VIDEO_CODE && resultCode == RESULT_OK) {//选择视频成功之后
            List<Uri> result = Matisse.obtainResult(data);
            // Matisse was asked for at most one video, so only the first result is used.
            String path = FileSizeUtil.getRealFilePath(context, result.get(0));
            File videoFile = new File(path);
            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setDataSource(videoFile.getPath());
                mp.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                mp.release();
                return;
            }
            int duration = mp.getDuration();
            mp.release();
            // Duration is in milliseconds, so anything over 15000 is longer than 15 seconds and is
            // refused with a toast instead of uploading.
            if (duration > 15000) {
                ToastUtil.showToast(context, "请将视频时间控制在15秒以内");
            } else {
                Loader.showLoading(context, getApplication());
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                media.setDataSource(path);
                // With no time given, a frame is taken from the video and saved to a file, which
                // is uploaded as the cover next to the video.
                Bitmap bitmap = media.getFrameAtTime();
                try {
                    media.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String videoCoverPath = FileSizeUtil.saveBitmap(context, bitmap);
                File videoCoverFile = new File(videoCoverPath);
                uploadFile(videoFile, videoCoverFile);
            }
        }
        if (requestCode == REQUEST_IMAGE_CODE && resultCode == RESULT_OK) {//上传图片
            Loader.showLoading(context, getApplication());
            List<Uri> imageUris = Matisse.obtainResult(data);
            // Each picture batch starts with an empty queue and a zero error count, because the
            // compression callbacks compare these counts with the number of selected pictures.
            compressJsons = new JSONArray();
            compressError = 0;
            for (int i = 0; i < imageUris.size(); i++) {
                final int itemIndex = i;
                Tiny.FileCompressOptions fileCompressOptions = new Tiny.FileCompressOptions();
                // Each selected picture is compressed on its own; the callbacks can arrive in any
                // order, so the queue order follows completion, not selection.
                Tiny.getInstance().source(FileSizeUtil.getRealFilePath(context, imageUris.get(i))).asFile().withOptions(fileCompressOptions).compress(new FileCallback() {
                    @Override
                    public void callback(boolean isSuccess, String outfile, Throwable t) {
                        if (isSuccess) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("originalPath", FileSizeUtil.getRealFilePath(context, imageUris.get(itemIndex)));
                            jsonObject.put("compressPath", outfile);
                            compressJsons.add(jsonObject);
                            // The upload starts once every picture has reported back, e.g. 3
                            // selected, 2 compressed and 1 failed gives 2 + 1 = 3, so the 2
                            // compressed ones are uploaded.
                            if (compressJsons.size() + compressError == imageUris.size()) {
                                uploadFile();
                            }
                        } else {
                            compressError++;
                            // Same completion test on the failure path; if all pictures fail,
                            // uploadFile gets an empty queue and goes straight to the reload.
                            if (compressJsons.size() + compressError == imageUris.size()) {
                                uploadFile();
                            }
                        }
                    }
                });
            }
        }
        // A cropped image is uploaded as the new head image, not as an album entry.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {//裁剪头像之后
            Loader.showLoading(context, getApplication());
            Uri resultUri = UCrop.getOutput(data);
            String path = FileSizeUtil.getRealFilePath(context, resultUri);
            uploadHead(new File(path));
        }
        // Checked without the request code, so any result with UCrop's error code shows the
        // crop-failed toast.
        if (resultCode == UCrop.RESULT_ERROR) {//裁剪头像失败
            UCrop.getError(data);
            ToastUtil.showToast(context, "头像裁剪失败");
        }
    }

    /**
     * Uploads the queued compressed pictures one at a time: send the head of the queue, and on
     * success delete its compressed file, drop it and call itself again. With an empty queue it
     * shows the uploaded toast and reloads the album, which closes the loader.
     */
    private void uploadFile() {
        if (compressJsons.size() > 0) {
            File file = new File(compressJsons.getJSONObject(0).getString("compressPath"));
            RequestCenter.uploadFile(new DisposeDataListener() {
                @Override
                public void onSuccess(Object responseObj) {
                    FileSizeUtil.delete(compressJsons.getJSONObject(0).getString("compressPath"));
                    compressJsons.remove(0);
                    uploadFile();
                }

                @Override
                public void onFailure(Object reasonObj) {
                    // A failure stops the chain; pictures still in the queue are not sent and
                    // their compressed files stay on disk.
                    OkHttpException okHttpException = (OkHttpException) reasonObj;
                    ToastUtil.showToast(context, okHttpException.getEmsg().toString());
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
            getAlbum();
        }
    }

    /**
     * Sends the video and its cover in one request; success reloads the album, which closes the
     * loader opened in onActivityResult.
     */
    private void uploadFile(final File videoFile, final File videoCoverFile) {
        RequestCenter.uploadFile(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ToastUtil.showToast(context, "已上传");
                getAlbum();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, okHttpException.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, videoFile, videoCoverFile, MEDIA_TYPE_VIDEO);
    }

    /**
     * Uploads the cropped file under the "headFile" field; the response's "data" string, when
     * non-empty, is stored as the user's head image.
     */
    private void uploadHead(File file) {
        RequestCenter.uploadFile(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                JSONObject jsonObject = JSONObject.parseObject(responseObj.toString());
                if (!StringUtils.isEmpty(jsonObject.getString("data"))) {
                    BenXianPreferences.setHeadImage(jsonObject.getString("data"));
                    ToastUtil.showToast(context, "修改成功");
                }
                Loader.stopLoading();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, okHttpException.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, file, "headFile");
    }

    /**
     * Deletes the entry with this id on the server and reloads on success; the loader was opened
     * by the delete button.
     */
    private void remove(String id) {
        RequestCenter.remove(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                getAlbum();
            }

            @Override
            public void onFailure(Object reasonObj) {
                OkHttpException okHttpException = (OkHttpException) reasonObj;
                ToastUtil.showToast(context, okHttpException.getEmsg().toString());
                Loader.stopLoading();
            }

            @Override
            public void onTokenInvald(Object reasonObj) {
                Loader.stopLoading();
                BenXianDialogs.showTokenInvaldDialog(activity);
            }
        }, id);
    }


    /**
     * 必须要拍照权限
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void needPermission() {
        // Reached only once the permissions are granted; it shows a bottom menu to upload a video,
        // upload pictures, or cancel.
        new BottomMenuDialog.BottomMenuBuilder()
                .addItem("上传视频", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only one video is allowed, and it is detected by checking whether the
                        // first entry is a video.
                        if (datas != null && datas.size() != 0 && datas.getJSONObject(0).getString("type").equals("video")) {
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
                })
                .addItem("上传图片", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (datas != null && datas.size() != 0) {
                            // The album holds at most 8 pictures, not counting a video, and one
                            // pick takes at most 6. E.g. a video plus 3 pictures (size 4) gives 8
                            // - 3 = 5; 2 pictures give 6 after the cap; 8 pictures give 0 and a
                            // toast.
                            int maxSelectable = 8;
                            if (datas.getJSONObject(0).getString("type").equals("video")) {
                                maxSelectable = maxSelectable - (datas.size() - 1);
                            } else {
                                maxSelectable = maxSelectable - datas.size();
                            }
                            if (maxSelectable > 6) {
                                maxSelectable = 6;
                            }
                            Log.e(TAG, "22222222222222222222222222 :" + maxSelectable);
                            if (maxSelectable <= 0) {
                                ToastUtil.showToast(context, "只能上传8张图片");
                            } else {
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
                        } else {
                            Log.e(TAG, "1111111111111111111111");
                            // Empty album: the full batch of 6 pictures can be picked.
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
                    }
                }).addItem("取消", null).build().show(getSupportFragmentManager());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system's answer so the generated dispatcher can call needPermission,
        // whyPermission, deniedPermission or againPermission.
        AlbumActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * 权限说明
     */
    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void whyPermission(PermissionRequest request) {
        // Called before asking again; the request passed in lets the dialog go on with or cancel
        // the permission request.
        BenXianDialogs.showWhyPermission(context, request);
    }

    /**
     * 拒绝权限
     */
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void deniedPermission() {
        // Called when the user refuses; the menu is not shown.
        ToastUtil.showToast(context, "你已禁止应用程序权限");
    }

    /**
     * 再次询问权限
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void againPermission() {
        // Called when the user has chosen never to be asked again, so the permission can only be
        // granted outside the app.
        BenXianDialogs.showAgainPermission(activity, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shuts down the shared executor and clears it, so the next runOnQueue creates a fresh
        // one.
        if (singleExecutor != null) {
            singleExecutor.shutdown();
            singleExecutor = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Shows the play icon again when playback completes.
        album_big_start_img.setVisibility(View.VISIBLE);
    }
}
