/*
 * Runs Alipay's authV2 on a new thread, because it returns only when the auth flow ends, then
 * turns its result map into exactly one callback on the activity's main thread. The context given
 * to the constructor must be an Activity, since it is cast for AuthTask and runOnUiThread;
 * anything else fails the cast.
 */
package pub.benxian.core.auth.ali;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;

import java.util.Map;

/**
 * Alipay account authorisation: AuthTask runs off the main thread; the auth code, an error
 * (1 unreadable result, 2 refused, 3 network) or the cancel is told on the main thread.
 */
public class AliAuth {

    private final Activity activity;
    private final String authInfo;
    private final AliAuthResultCallBack callBack;

    public AliAuth(Context context, String authInfo, AliAuthResultCallBack callBack) {
        this.activity = (Activity) context;
        this.authInfo = authInfo;
        this.callBack = callBack;
    }

    public void doAuth() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new AuthTask(activity).authV2(authInfo, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String status = result == null ? null : result.get("resultStatus");
                        String code = result == null ? null : result.get("result");
                        // The result is an &-joined key=value string, and prefixing "?" lets Uri
                        // read it as a query, so "a=1&auth_code=X" yields "X".
                        String authCode = code == null ? null : Uri.parse("?" + code).getQueryParameter("auth_code");
                        // A null map or a missing or empty status counts as unreadable.
                        if (TextUtils.isEmpty(status)) {
                            callBack.onError(1);
                        } else if ("9000".equals(status) && !TextUtils.isEmpty(authCode)) {
                            callBack.onSuccess(authCode);
                        } else if ("6001".equals(status)) {
                            callBack.onCancel();
                        } else if ("6002".equals(status)) {
                            callBack.onError(3);
                        } else {
                            callBack.onError(2);
                        }
                    }
                });
            }
        }).start();
    }

    public interface AliAuthResultCallBack {
        void onSuccess(String authCode);

        void onError(int code);

        void onCancel();
    }
}
