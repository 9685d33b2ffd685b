/*
 * Holds one WeChat API, registered with an app id, in a static instance that init replaces;
 * getInstance returns null until init runs. doPay checks WeChat, validates the pay JSON and sends
 * a PayReq, keeping the callback. The answer arrives later at onResp through WXPayEntryActivity.
 * Whichever of finish or onResp reports first clears the callback, so each doPay gets at most one
 * outcome.
 */
package pub.benxian.core.pay.wechat;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat payment. doPay sends the server's pay parameters to WeChat; the answer comes back
 * through WXPayEntryActivity to onResp.
 */
public class WXPay {

    /** WeChat is not installed or too old. */
    private static final int NO_OR_LOW_WX = 1;
    /** The pay parameters are incomplete. */
    private static final int ERROR_PAY_PARAM = 2;
    /** The payment failed. */
    private static final int ERROR_PAY = 3;

    private static WXPay sWXPay;
    private final IWXAPI api;
    /**
     * Set by doPay and cleared after the first reported outcome; a new doPay replaces a pending
     * callback, which then never hears back.
     */
    private WXPayResultCallBack callBack;

    private WXPay(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(appId);
    }

    public static void init(Context context, String appId) {
        sWXPay = new WXPay(context, appId);
    }

    public static WXPay getInstance() {
        return sWXPay;
    }

    public IWXAPI getWXApi() {
        return api;
    }

    /** payData: JSON with appid, partnerid, prepayid, package, noncestr, timestamp and sign. */
    public void doPay(String payData, WXPayResultCallBack callBack) {
        this.callBack = callBack;
        // This check runs before parsing, so a missing WeChat is reported even when the pay data
        // is bad.
        if (!api.isWXAppInstalled() || api.getWXAppSupportAPI() < Build.PAY_SUPPORTED_SDK_INT) {
            finish(NO_OR_LOW_WX);
            return;
        }
        JSONObject param;
        try {
            // A parse exception becomes null, so both it and a null result end as ERROR_PAY_PARAM.
            param = JSONObject.parseObject(payData);
        } catch (Exception e) {
            param = null;
        }
        if (param == null) {
            finish(ERROR_PAY_PARAM);
            return;
        }
        PayReq req = new PayReq();
        req.appId = param.getString("appid");
        req.partnerId = param.getString("partnerid");
        req.prepayId = param.getString("prepayid");
        req.packageValue = param.getString("package");
        req.nonceStr = param.getString("noncestr");
        req.timeStamp = param.getString("timestamp");
        req.sign = param.getString("sign");
        // All seven fields must be non-empty; a single missing key, such as sign, stops the
        // request with ERROR_PAY_PARAM.
        if (TextUtils.isEmpty(req.appId) || TextUtils.isEmpty(req.partnerId) || TextUtils.isEmpty(req.prepayId)
                || TextUtils.isEmpty(req.packageValue) || TextUtils.isEmpty(req.nonceStr)
                || TextUtils.isEmpty(req.timeStamp) || TextUtils.isEmpty(req.sign)) {
            finish(ERROR_PAY_PARAM);
            return;
        }
        // A false return reports ERROR_PAY at once; on true, the result comes only through onResp.
        if (!api.sendReq(req)) finish(ERROR_PAY);
    }

    /** WeChat's errCode: 0 paid, -2 cancelled, anything else failed. */
    public void onResp(int errCode) {
        // A response with no pending doPay, or one already reported, is ignored.
        if (callBack == null) return;
        if (errCode == 0) {
            callBack.onSuccess();
        } else if (errCode == -2) {
            callBack.onCancel();
        } else {
            finish(ERROR_PAY);
        }
        callBack = null;
    }

    private void finish(int code) {
        if (callBack != null) callBack.onError(code);
        callBack = null;
    }

    public interface WXPayResultCallBack {
        void onSuccess();

        void onError(int error_code);

        void onCancel();
    }
}
