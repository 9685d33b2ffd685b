package pub.benxian.core.util.download;

import java.io.File;

/**
 * The outcome of a DownLoadImageService, told on the main thread.
 */
public interface ImageDownLoadCallBack {

    void onDownLoadSuccess(File file);

    void onDownLoadFailed();
}
