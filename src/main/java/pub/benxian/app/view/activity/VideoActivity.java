/*
 * Plays one video given by the "videoUrl" extra, streaming it through the application's
 * HttpProxyCacheServer rather than from the raw address. Playback starts as soon as the views are
 * found. A play overlay appears when the video ends and on every return to the screen, and tapping
 * it resumes playback. Buffering events toggle a loading spinner.
 */
package pub.benxian.app.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.wang.avi.AVLoadingIndicatorView;

import pub.benxian.app.R;
import pub.benxian.app.base.BenXianApplication;
import pub.benxian.core.base.BaseActivity;

public class VideoActivity extends BaseActivity {

    private String videoUrl;
    private VideoView video_view;
    private ImageView video_return;
    private ImageView video_start_img;
    private Intent intent;
    /**
     * Lets onStart tell the first start, which follows onCreate and the automatic playback, from
     * later restarts.
     */
    private boolean isFirst = true;
    private AVLoadingIndicatorView video_progress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isFirst) {
            isFirst = false;
        } else {
            if (video_view != null) {
                // On a restart the video moves to 1 ms and the play overlay is shown, so playback
                // resumes only when the user taps it rather than on its own.
                video_view.seekTo(1);
                video_start_img.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressLint("NewApi")
    private void initView() {
        intent = getIntent();
        videoUrl = intent.getStringExtra("videoUrl");
        // The proxy URL points VideoView at the cache server, which fetches the remote file and
        // stores it locally.
        String proxyUrl = getProxy().getProxyUrl(videoUrl);
        video_progress = findViewById(R.id.video_progress);
        video_start_img = findViewById(R.id.video_start_img);
        video_return = findViewById(R.id.video_return);
        video_view = findViewById(R.id.video_view);
        video_view.setVideoPath(proxyUrl);
        video_view.start();

        video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Shows the overlay again at the end so the same tap handler can replay the video
                // from its current position.
                video_start_img.setVisibility(View.VISIBLE);
            }
        });


        video_start_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video_start_img.setVisibility(View.GONE);
                video_view.start();
            }
        });

        video_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        video_view.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // 开始缓冲时显示加载动画，其余情况隐藏
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    video_progress.setVisibility(View.VISIBLE);
                } else {
                    video_progress.setVisibility(View.GONE);
                }

                // Returning true marks every info event as handled.
                return true;
            }
        });
    }

    /**
     * Asks the application for the shared proxy on each call, using the application context.
     */
    private HttpProxyCacheServer getProxy() {
        return BenXianApplication.getProxy(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
