/*
 * Runs a blocking Glide download of url into Glide's disk cache and hands the cached file, or a
 * failure, to the callback on the main thread. Because get() waits, run must not be called on the
 * main thread.
 */
package pub.benxian.core.util.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Downloads an image to a file through Glide's cache; run it off the main thread.
 */
public class DownLoadImageService implements Runnable {

    private final Context context;
    private final String url;
    private final ImageDownLoadCallBack callBack;

    public DownLoadImageService(Context context, String url, ImageDownLoadCallBack callBack) {
        this.context = context;
        this.url = url;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        File file = null;
        try {
            file = Glide.with(context).downloadOnly().load(url).submit().get();
        } catch (Exception e) {
            // Any exception, such as a network failure or an interrupt, leaves file null and leads
            // to onDownLoadFailed.
            e.printStackTrace();
        }
        final File result = file;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    callBack.onDownLoadSuccess(result);
                } else {
                    callBack.onDownLoadFailed();
                }
            }
        });
    }
}
