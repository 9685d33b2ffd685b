/*
 * Builds and sends a post made of text plus either up to six compressed photos or one video of at
 * most 15 seconds, together with a location. Pickers opened from the add button or the photo grid
 * return through onActivityResult. That method compresses the photos or measures the video, fills
 * mUploadFiles and switches the layout between the photo grid and the video preview. isVideo,
 * mVideoBean, mThumbFile and the video size fields carry the chosen mode to release(), which
 * checks the input and sends one request. The location starts from stored preferences and can be
 * replaced by events from the location screen.
 */
package pub.benxian.app.view.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

import pub.benxian.app.R;
import pub.benxian.app.bean.PositionBean;
import pub.benxian.app.bean.ReleaseBean;
import pub.benxian.app.dialog.BenXianDialogs;
import pub.benxian.app.net.RequestCenter;
import pub.benxian.app.uitl.VideoUtils;
import pub.benxian.app.widget.RoundImageView;
import pub.benxian.app.widget.dialog.CustomDialog;
import pub.benxian.app.widget.image.ImageSelView;
import pub.benxian.app.widget.image.listener.OnPhotoClickListener;
import pub.benxian.app.widget.image.listener.OnSelBtnClickListener;
import pub.benxian.app.widget.navigation.NavigationSysColorView;
import pub.benxian.app.widget.navigation.NavigationWitColorView;
import pub.benxian.app.widget.pop.BottomMenuDialog;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.event.Event;
import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.http.request.RequestParams;
import pub.benxian.core.ui.loader.Loader;
import pub.benxian.core.util.file.FileSizeUtil;
import pub.benxian.core.util.log.LogUtils;
import pub.benxian.core.util.storage.BenXianPreferences;
import pub.benxian.core.util.system.ToastUtil;

/**
 * Screen for writing a post; it also acts as the click listener for the add, delete, video and
 * location views wired in initView.
 */
public class ReleaseActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Request codes passed to forResult; onActivityResult compares against them to tell a photo
     * pick, a video pick and a recorded video apart.
     */
    private static final int REQUEST_IMAGE_CODE = 10000;
    private static final int REQUEST_VIDEO_CODE = 10001;
    private static final int REQUEST_RECORD_VIDEO_CODE = 10002;
    private NavigationWitColorView mTitleBar;
    private TextView mTvLocation;
    private EditText mEtContent;
    private ImageSelView mSelView;
    private RoundImageView mIvThumb1;
    private RoundImageView mIvThumb2;
    private ImageView mIvDelete;
    private FrameLayout mRlVideo;
    private ImageView mIvAdd;
    private List<String> mPhotoList;
    private int mVideoWidth;
    private int mVideoHeight;
    private String mAddress;
    private double mLat;
    private double mLng;
    /**
     * True while a video, not photos, is attached; release() uses it to choose the post type,
     * whether the thumbnail is sent, and the media type of the uploaded files.
     */
    private boolean isVideo;
    private String mVideoPath;
    private File mThumbFile;
    /**
     * Counts failed photo compressions across every pick made while this screen is open; it is
     * never reset.
     */
    private int compressError = 0;
    /**
     * Files handed to the upload request: compressed photos in the order their callbacks arrive,
     * or a single video file. onPhotoRemove removes by grid position, so the list is expected to
     * stay index-aligned with the grid.
     */
    private List<File> mUploadFiles = new ArrayList<>();
    private ReleaseBean mVideoBean;
    /**
     * Media type for every file sent with the request: PNG for photos and a generic byte stream
     * for a video, chosen in release().
     */
    private MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    private MediaType MEDIA_TYPE_VIDEO = MediaType.parse("application/octet-stream");

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Views must be bound by initView before initPhotoView, because initPhotoView configures
        // mSelView and uses mIvAdd.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release);
        initView();
        initPhotoView();

    }


    /**
     * Switches the layout to video mode for the pick held in mVideoBean, so mVideoBean must be set
     * before this is called. It reads the video's size, chooses a preview view by orientation, and
     * queues the video file for upload.
     */
    private void initVideoView()
    {
        mIvAdd.setVisibility(View.GONE);
        mSelView.setVisibility(View.GONE);
        mRlVideo.setVisibility(View.VISIBLE);
        isVideo = true;
        // The log below labels index 0 as duration, 1 as width and 2 as height. When an empty
        // array comes back, the size fields keep their earlier values (0 on first use).
        int[] videoParams = VideoUtils.getVideoParams(this, mVideoBean.getVideoPath());
        if (videoParams.length > 0)
        {
            mVideoWidth = videoParams[1];
            mVideoHeight = videoParams[2];
            LogUtils.e("duration--->" + videoParams[0] + ",width--->" + videoParams[1] + ",height--->" + videoParams[2]);
        }
        LogUtils.e("mVideoBean.getFrameAtTime()--->" + mVideoBean.getFrameAtTime());
        mVideoBean.setVideoHeight(mVideoHeight);
        mVideoBean.setVideoWidth(mVideoWidth);
        // Landscape video (for example 1920x1080) is previewed in mIvThumb1. Portrait or square
        // video, including the 0x0 case when no size was read, goes to mIvThumb2.
        if (mVideoWidth > mVideoHeight)
        {
            mIvThumb1.setVisibility(View.VISIBLE);
            mIvThumb2.setVisibility(View.GONE);
            Glide.with(this).load(mVideoBean.getFrameAtTime()).into(mIvThumb1);
        }
        else
        {
            mIvThumb1.setVisibility(View.GONE);
            mIvThumb2.setVisibility(View.VISIBLE);
            Glide.with(this).load(mVideoBean.getFrameAtTime()).into(mIvThumb2);
        }
        // The saved cover frame is kept as a file so release() can send it as the thumbnail.
        mThumbFile = new File(mVideoBean.getFrameAtTime());
        // Appended, not replacing; the delete button clears the whole list before another video
        // can be added.
        mUploadFiles.add(new File(mVideoBean.getVideoPath()));
    }

    /**
     * Sets up the photo grid but keeps it hidden until a pick succeeds. The grid's own add button
     * opens the picker again, and removing a photo also drops the matching upload file.
     */
    private void initPhotoView()
    {
        mSelView.setVisibility(View.GONE);
        mRlVideo.setVisibility(View.GONE);
        mSelView.setAddName("照片");
        mSelView.setAddImage(R.drawable.add_gray);
        mSelView.setCloseType(1);
        mSelView.setListener(new OnSelBtnClickListener()
        {
            @Override
            public void onClick()
            {
                // Caps the total at six. With two photos already shown, the picker allows four
                // more.
                int max = 6 - mSelView.getImgUris().size();
                Matisse.from(activity)
                        .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                        .countable(true)
                        .maxSelectable(max)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .capture(true)
                        .captureStrategy(new CaptureStrategy(true, "pub.benxian.app.BenXianPhotoPicker"))
                        .imageEngine(new PicassoEngine())
                        .theme(R.style.Matisse_Dracula)
                        .forResult(REQUEST_IMAGE_CODE);
            }
        });
        mSelView.setPhotoListener(new OnPhotoClickListener()
        {
            @Override
            public void onPhotoClick(int position)
            {

            }

            @Override
            public void onPhotoRemove(int position)
            {
                // Removes by index, which relies on mUploadFiles holding the same files in the
                // same order as the grid.
                mUploadFiles.remove(position);
                LogUtils.e("size--->"+mUploadFiles.size());
                // When the last photo is removed, the grid is hidden and the standalone add button
                // returns, so the user can choose photos or a video again.
                if (mUploadFiles.size()<=0)
                {
                    mSelView.setVisibility(View.GONE);
                    mIvAdd.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers, or results without data, change nothing.
        if (resultCode == RESULT_OK && data != null)
        {
            if (requestCode == REQUEST_IMAGE_CODE)
            {
                // A photo result switches to photo mode right away; the grid fills as each
                // compression callback arrives.
                isVideo = false;
                mIvAdd.setVisibility(View.GONE);
                mSelView.setVisibility(View.VISIBLE);
                final List<Uri> uris = Matisse.obtainResult(data);
                for (int i = 0; i < uris.size(); i++)
                {
                    Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                    // Built fresh for each URI, so every callback sees only its own output: one
                    // path on success, nothing on failure.
                    final List<String> imageUrls = new ArrayList<>();
                    // Tiny compresses in the background and reports through the callback, so the
                    // loop ends before any file is added.
                    Tiny.getInstance().source(FileSizeUtil.getRealFilePath(context, uris.get(i))).asFile().withOptions(options).compress(new FileCallback()
                    {
                        @Override
                        public void callback(boolean isSuccess, String outfile, Throwable t)
                        {
                            if (isSuccess)
                            {
                                imageUrls.add(outfile);
                                mSelView.addImgs(imageUrls);
                                for (String s : imageUrls)
                                {
                                    mUploadFiles.add(new File(s));
                                }
                                // 压缩成功
                            }
                            else
                            {
                                // 压缩失败
                                compressError++;
                                if (compressError == uris.size())
                                {
                                }
                                // On failure imageUrls is still empty, so this adds nothing to the
                                // grid or to mUploadFiles.
                                mSelView.addImgs(imageUrls);
                                for (String s : imageUrls)
                                {
                                    mUploadFiles.add(new File(s));
                                }
                            }
                        }
                    });

                }
            }
            else if (requestCode == REQUEST_RECORD_VIDEO_CODE)
            {
                // Reads the recorded file from mVideoPath, which must already hold its path when
                // this result arrives.
                LogUtils.e("filePath--->" + mVideoPath);
                MediaPlayer mp = new MediaPlayer();
                try
                {
                    mp.setDataSource(mVideoPath);
                    // prepare() is needed before getDuration can report anything. If preparing
                    // fails, the player is released and the result is dropped.
                    mp.prepare();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    LogUtils.e("异常--->" + e.getMessage());
                    mp.release();
                    return;
                }
                int duration = mp.getDuration();
                mp.release();
                // getDuration is in milliseconds and integer division rounds down, so 15999 ms
                // gives 15 and passes, while 16000 ms gives 16 and is rejected.
                long time = duration / 1000;//时间(s)
                LogUtils.e("time--->" + time);
                if (time > 15)
                {
                    ToastUtil.showToast(context, "请将视频时间控制在15秒以内");
                }
                else
                {
                    // 获取视频帧作为封面
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(mVideoPath);
                    // With no time argument, MediaMetadataRetriever picks a representative frame;
                    // it is stored as a file and used as the cover.
                    Bitmap bitmap = mmr.getFrameAtTime();
                    try
                    {
                        // The retriever is released only after the frame is taken; any exception
                        // from release is logged and ignored.
                        mmr.release();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    String filePath = FileSizeUtil.saveBitmap(context, bitmap);
                    ReleaseBean bean = new ReleaseBean();
                    bean.setVideoPath(mVideoPath);
                    bean.setFrameAtTime(filePath);
                    // mVideoBean must be set before initVideoView, which reads the video and cover
                    // paths from it.
                    mVideoBean = bean;
                    initVideoView();
                }

            }
            else if (requestCode == REQUEST_VIDEO_CODE)
            {
                List<Uri> uris = Matisse.obtainResult(data);
                // The video picker allows one item, so only the first URI is used.
                String filePath = FileSizeUtil.getRealFilePath(context, uris.get(0));
                File file = new File(filePath);

                //获取时间
                MediaPlayer mp = new MediaPlayer();
                // Same duration check as for a recorded video: any file longer than 15 whole
                // seconds is refused with a toast.
                try
                {
                    mp.setDataSource(file.getPath());
                    mp.prepare();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    mp.release();
                    return;
                }
                int duration = mp.getDuration();
                mp.release();
                long time = duration / 1000;//时间(s)
                LogUtils.e("time--->" + time);
                if (time > 15)
                {
                    ToastUtil.showToast(context, "请将视频时间控制在15秒以内");
                }
                else
                {
                    // 获取视频帧作为封面
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    mmr.setDataSource(filePath);
                    Bitmap bitmap = mmr.getFrameAtTime();
                    try
                    {
                        mmr.release();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    String frameFilePath = FileSizeUtil.saveBitmap(context, bitmap);
                    ReleaseBean bean = new ReleaseBean();
                    // Stores the absolute path, which initVideoView uses both for the size lookup
                    // and for the upload file.
                    bean.setVideoPath(file.getAbsolutePath());
                    bean.setFrameAtTime(frameFilePath);
                    mVideoBean = bean;
                    initVideoView();
                }

            }
        }
    }

    /**
     * Binds the views, routes the title bar's right button to release() and back to the confirm
     * dialog, and fills the starting location from preferences.
     */
    private void initView()
    {
        mTitleBar = (NavigationWitColorView) findViewById(R.id.release_bar);
        mTitleBar.setRightVisible(true);
        mTitleBar.setClickCallback(new NavigationSysColorView.ClickCallback()
        {
            @Override
            public void onBackClick()
            {
                onBackPressed();
            }

            @Override
            public void onRightClick()
            {
                release();
            }
        });
        mSelView = (ImageSelView) findViewById(R.id.image_sel_view);
        mIvThumb1 = (RoundImageView) findViewById(R.id.iv_thumb1);
        mIvThumb2 = (RoundImageView) findViewById(R.id.iv_thumb2);
        mIvDelete = (ImageView) findViewById(R.id.iv_delete);
        mRlVideo = (FrameLayout) findViewById(R.id.rl_video);
        mTvLocation = (TextView) findViewById(R.id.tv_location);
        mEtContent = (EditText) findViewById(R.id.et_content);
        mIvAdd = (ImageView) findViewById(R.id.iv_add);
        // Location fallback order: POI name, then address, then search address. If all three are
        // empty, only the placeholder text is shown and mAddress stays null, so release() will ask
        // the user to choose a location.
        if (TextUtils.isEmpty(BenXianPreferences.getPoiName()))
        {
            if (TextUtils.isEmpty(BenXianPreferences.getAddress()))
            {
                if (TextUtils.isEmpty(BenXianPreferences.getSearchAddress()))
                {
                    mTvLocation.setText("你的位置");
                }
                else
                {
                    mAddress = BenXianPreferences.getSearchAddress();
                    mTvLocation.setText(BenXianPreferences.getSearchAddress());
                }

            }
            else
            {
                mAddress = BenXianPreferences.getAddress();
                mTvLocation.setText(BenXianPreferences.getAddress());
            }
        }
        else
        {
            mAddress = BenXianPreferences.getPoiName();
            mTvLocation.setText(BenXianPreferences.getPoiName());
        }

        mIvDelete.setOnClickListener(this);
        mRlVideo.setOnClickListener(this);
        mTvLocation.setOnClickListener(this);
        mIvAdd.setOnClickListener(this);
        // Coordinates are parsed only when stored; otherwise they stay 0.
        if (!TextUtils.isEmpty(BenXianPreferences.getLatitude()))
            mLat = Double.parseDouble(BenXianPreferences.getLatitude());
        if (!TextUtils.isEmpty(BenXianPreferences.getLongitude()))
            mLng = Double.parseDouble(BenXianPreferences.getLongitude());
    }

    /**
     * Sends the post once there is some content and an address. Text alone, files alone or a video
     * alone each count as content.
     */
    private void release()
    {
        if (TextUtils.isEmpty(mEtContent.getText().toString().trim()) && (mUploadFiles == null || mUploadFiles.size() == 0) && mVideoBean == null)
        {
            ToastUtil.showToast(this, "发布内容不能为空");
        }
        else if (TextUtils.isEmpty(mAddress))
        {
            ToastUtil.showToast(this, "请选择你所在的位置");
        }
        else
        {
            Loader.showLoading(this, getApplication());
            RequestParams params = new RequestParams();
            params.put("content", mEtContent.getText().toString().trim());
            if (isVideo)
            {
                // Post type "1" marks a video and "2" covers photos or text only.
                params.put("type", "1");
            }
            else
            {
                params.put("type", "2");
            }
            // The video size is sent for every post, so a photo post carries 0x0 unless a video
            // was attached earlier and then deleted.
            params.put("videoWidth", String.valueOf(mVideoWidth));
            params.put("videoHeight", String.valueOf(mVideoHeight));
            params.put("lag", String.valueOf(mLat));
            params.put("lng", String.valueOf(mLng));
            // The address sent is the label's text, which can differ from mAddress after event
            // code 8 replaces the label.
            params.put("address", mTvLocation.getText().toString().trim());
            RequestCenter.release(new DisposeDataListener()
            {
                @Override
                public void onSuccess(Object responseObj)
                {
                    ToastUtil.showToast(ReleaseActivity.this, "发布成功");
                    // The loading indicator is stopped in each callback, because every outcome
                    // ends the request.
                    Loader.stopLoading();
                    finish();
                }

                @Override
                public void onFailure(Object reasonObj)
                {
                    // On failure the reason is cast to OkHttpException, and its message is shown.
                    OkHttpException exception = (OkHttpException) reasonObj;
                    ToastUtil.showToast(ReleaseActivity.this, exception.getEmsg().toString());
                    Loader.stopLoading();
                }

                @Override
                public void onTokenInvald(Object invalidObj)
                {
                    BenXianDialogs.showTokenInvaldDialog(ReleaseActivity.this);
                    Loader.stopLoading();
                }
            }, mUploadFiles, isVideo ? mThumbFile : null, params, isVideo ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_PNG);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_add:
                showSelectDialog();
                break;
            case R.id.iv_delete:
                // Removing the video returns to the empty state, where the add button offers both
                // photos and video again.
                mRlVideo.setVisibility(View.GONE);
                mIvAdd.setVisibility(View.VISIBLE);
                mVideoBean = null;
                isVideo = false;
                // the removed video must not be uploaded any more
                mUploadFiles.clear();
                break;
            case R.id.rl_video:
                break;
            case R.id.tv_location:
                // The location screen reports back through onEvent rather than an activity result.
                startActivity(new Intent(this, LocationActivity.class));
                break;
        }

    }

    @Override
    public void onEvent(Event event)
    {
        super.onEvent(event);
        // Code 8 shows a no-location label and zeroes the coordinates, but leaves mAddress as it
        // was. Code 7 carries a PositionBean whose address and coordinates replace the current
        // ones.
        if (event.getCode() == 8)
        {
            mTvLocation.setText("不显示位置");
            mLat = 0;
            mLng = 0;
        }
        else if (event.getCode() == 7)
        {
            PositionBean bean = (PositionBean) event.getData();
            mAddress = bean.getAddress();
            mLat = bean.getLatitude();
            mLng = bean.getLongitude() ;
            mTvLocation.setText(mAddress);
        }
    }


    /**
     * Shown only from the standalone add button, while nothing is attached. It offers one video
     * (no capture) or up to six photos (with camera capture), each returning through its request
     * code.
     */
    private void showSelectDialog()
    {
        new BottomMenuDialog.BottomMenuBuilder()
                .addItem("上传视频", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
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
                })
                .addItem("上传照片", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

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
                })
                .addItem("取消", null)
                .build()
                .show(getSupportFragmentManager());
    }

    /**
     * Back never closes the screen directly. The screen is finished only from the dialog's second
     * button; the first button just dismisses the dialog.
     */
    @Override
    public void onBackPressed()
    {
        CustomDialog dialog = new CustomDialog(this);
        dialog.show(getString(R.string.cancel_release), "继续编辑", "放弃", new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is captured by the listeners, so it must stay effectively final.
                dialog.dismiss();
            }
        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                finish();
            }
        });
    }
}
