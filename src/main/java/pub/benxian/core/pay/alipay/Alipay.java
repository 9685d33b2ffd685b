/*
 * Runs Alipay's payV2 with the order string on a new thread, because it returns only when the
 * payment flow ends, then turns the resultStatus of its result map into one callback on the
 * activity's main thread.
 */
package pub.benxian.core.pay.alipay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Alipay app payment: PayTask runs off the main thread, its resultStatus is told to the
 * callback on the main thread.
 */
public class Alipay {

    /** The result could not be read. */
    private static final int ERROR_RESULT = 1;
    /** The payment failed. */
    private static final int ERROR_PAY = 2;
    /** The network failed. */
    private static final int ERROR_NETWORK = 3;

    private final Activity activity;
    private final String orderInfo;
    private final AlipayResultCallBack callBack;

    /**
     * orderInfo goes to payV2 unchanged; nothing here parses or checks it.
     */
    public Alipay(Activity activity, String orderInfo, AlipayResultCallBack callBack) {
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.callBack = callBack;
    }

    /**
     * Each call starts a new thread, so calling twice starts two payments with the same order.
     */
    public void doPay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String status = result == null ? null : result.get("resultStatus");
                        // A null map or a missing or empty status reports ERROR_RESULT.
                        if (TextUtils.isEmpty(status)) {
                            callBack.onError(ERROR_RESULT);
                        } else if ("9000".equals(status)) {
                            callBack.onSuccess();
                        } else if ("8000".equals(status) || "6004".equals(status)) {
                            callBack.onDealing();
                        } else if ("6001".equals(status)) {
                            callBack.onCancel();
                        } else if ("6002".equals(status)) {
                            // 6002 is the only status mapped to ERROR_NETWORK.
                            callBack.onError(ERROR_NETWORK);
                        } else {
                            // Any status not matched above, including unknown ones, reports
                            // ERROR_PAY.
                            callBack.onError(ERROR_PAY);
                        }
                    }
                });
            }
        }).start();
    }

    public interface AlipayResultCallBack {
        void onSuccess();

        void onDealing();

        void onError(int error_code);

        void onCancel();
    }
}
