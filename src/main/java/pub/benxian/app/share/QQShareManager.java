package pub.benxian.app.share;

import android.app.Activity;
import android.content.Context;

import pub.benxian.app.R;
import pub.benxian.core.share.OnResponseListener;
import pub.benxian.core.util.system.ToastUtil;

/**
 * Stands in for sharing through the QQ SDK, which is not to be had: a share ends as it does when
 * QQ is not installed, with that message given to the listener or shown.
 */
public class QQShareManager {

    private static QQShareManager sInstance;
    private String mAppId;
    private Context mAppContext;

    public static void initSDK(String appId, Context appContext) {
        getInstance().mAppId = appId;
        getInstance().mAppContext = appContext;
    }

    public static synchronized QQShareManager getInstance() {
        if (sInstance == null) {
            sInstance = new QQShareManager();
        }
        return sInstance;
    }

    public void shareData(QQShareData data, Activity activity, OnResponseListener listener) {
        String message = activity.getString(R.string.qq_not_installed);
        if (listener != null) {
            listener.onFail(message);
        } else {
            ToastUtil.showToast(activity, message);
        }
    }
}
