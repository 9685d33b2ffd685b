/*
 * Plays one video handed in through the intent's "video" extra as a ReleaseBean. It shows the
 * bean's thumbnail with a play button over it and sizes the video view from the bean's width and
 * height. The button toggles play and pause, and tapping the video area shows or hides the button.
 * While playing, mHandler re-posts a message to itself every 10 ms to read position and duration
 * and switch the icon to pause after 100 ms. onPause pauses playback, and onDestroy clears every
 * pending handler message.
 */
package pub.benxian.app.view.activity;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import pub.benxian.app.R;
import pub.benxian.app.bean.ReleaseBean;
import pub.benxian.app.widget.video.MyVideoView;
import pub.benxian.core.base.BaseActivity;
import pub.benxian.core.util.log.LogUtils;

public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mRlVideo;
    private ImageView mIvPlay,mIvThumb;
    private MyVideoView mVideoView;
    private boolean isClick;
    private ReleaseBean mBean;
    private int mVideoWidth;
    private int mVideoHeight;
    private float mScale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        setUpIntent();
        initView();
    }

    private void setUpIntent() {
        // initVideo reads this bean at once, so the extra must be present and hold a ReleaseBean,
        // or the first getter call there throws a NullPointerException.
        this.mBean = (ReleaseBean) this.getIntent().getSerializableExtra("video");
    }

    private void initView() {
        mVideoView = (MyVideoView) findViewById(R.id.videoview);
        mIvPlay = (ImageView) findViewById(R.id.btn_video_play);
        mRlVideo = (RelativeLayout) findViewById(R.id.rl_videoView);
        mIvThumb = (ImageView) findViewById(R.id.iv_thumb);
        mIvPlay.setOnClickListener(this);
        mRlVideo.setOnClickListener(this);
        initVideo();
    }

    private void initVideo() {
        mIvThumb.setVisibility(View.VISIBLE);
        mIvPlay.setVisibility(View.VISIBLE);
        mIvPlay.setImageResource(R.mipmap.icon_video_play);
        // The thumbnail covers the video view until startPLayView hides it.
        Glide.with(VideoPlayActivity.this).load(mBean.getFrameAtTime()).into(mIvThumb);
        mVideoView.setVideoURI(Uri.parse(mBean.getVideoPath()));
        mVideoView.requestFocus();
        mVideoWidth = mBean.getVideoWidth();
        mVideoHeight = mBean.getVideoHeight();
        // A 1280 by 720 bean gives 1280/720 ≈ 1.78. This is float division, so a zero height
        // yields Infinity or NaN rather than an exception.
        mScale = (float)mBean.getVideoWidth()/(float)mBean.getVideoHeight();
        // This fixes the surface buffer to the bean's pixel size, while setMeasure hands the same
        // size to MyVideoView's own measuring; requestLayout makes the view measure again with it.
        mVideoView.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
        LogUtils.e("竖屏时视频的宽高==","宽="+mVideoWidth+"，高="+mVideoHeight);

        mVideoView.setMeasure(mVideoWidth, mVideoHeight);
        mVideoView.requestLayout();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_video_play:
                if (mVideoView.isPlaying()){
                    stopPlay();
                } else {
                    startPLayView();
                }
                break;
            case R.id.rl_videoView:
                // A tap on the video area flips the button between shown and gone, and isClick
                // records which state was just set.
                if (mIvPlay.getVisibility() != View.VISIBLE){
                    isClick = true;
                    mIvPlay.setVisibility(View.VISIBLE);
                } else {
                    isClick = false;
                    mIvPlay.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * The pause icon set here is seen only when a tap on the video area shows the button again,
     * since the button is hidden in the next step.
     */
    private void startPLayView() {
        mIvThumb.setVisibility(View.GONE);
        mIvPlay.setImageResource(R.mipmap.icon_video_pause);
        mIvPlay.setVisibility(View.GONE);
        mVideoView.start();
        // This listener is set after start(). onInfo returns true, which tells MediaPlayer that
        // every info event has been handled.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        return true;
                    }
                });
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

                    }
                });
            }
        });

        // This starts the polling loop; stopPlay removes it, so each new start has to send it
        // again.
        mHandler.sendEmptyMessage(MSG_VIMER_REFRESH);
        // On completion only the icon goes back to play; the button stays hidden until the video
        // area is tapped.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mIvPlay.setImageResource(R.mipmap.icon_video_play);
            }
        });
    }

    private final int MSG_VIMER_REFRESH = 0;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The loop re-arms whether or not the video is playing, so it keeps running until its
            // messages are removed.
            if (msg.what == MSG_VIMER_REFRESH && mVideoView != null) {
                try {
                    if (mVideoView.isPlaying()) {
                        int progress = mVideoView.getCurrentPosition();
                        int total = mVideoView.getDuration();
                        // After more than 100 ms of playback the button icon is set to the pause
                        // image.
                        if (progress > 100){//100ms
                            mIvPlay.setImageResource(R.mipmap.icon_video_pause);
                        }
                        // The progress is logged as 0 while the duration is still unknown, that
                        // is, while total is 0 or less.
                        LogUtils.e("progress:" + (total > 0 ? progress: 0) + "  total:" + total);
                    }
                } catch (Exception e) {
                    LogUtils.w(e);
                }
                // This re-posts every 10 ms. The catch above keeps a failing player query from
                // ending the loop.
                this.sendEmptyMessageDelayed(MSG_VIMER_REFRESH, 10);
            }
        };
    };

    @Override
    protected void onPause() {
        super.onPause();
        stopPlay();
    }

    @Override
    protected void onDestroy() {
        // Removing every message here stops the loop from touching the views after the activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void stopPlay() {
        // Only acts while playing; the polling that is left running stops in onDestroy.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
            mIvPlay.setImageResource(R.mipmap.icon_video_play);
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
