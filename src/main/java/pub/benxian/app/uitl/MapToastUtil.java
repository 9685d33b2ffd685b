/*
 * Turns an AMap search result code into the SDK's own message constant and toasts it with the raw
 * code appended. The switch only compiles because every case label is a static final int of
 * AMapException.
 */
package pub.benxian.app.uitl;

import android.content.Context;

import com.amap.api.services.core.AMapException;

import pub.benxian.core.util.system.ToastUtil;

/**
 * Toasts what an AMap search error code means.
 */
public class MapToastUtil {

    public static void showerror(Context context, int rCode) {
        String message;
        // Each case pairs a code constant with the message constant of the same name, so adding a
        // case means adding both halves.
        switch (rCode) {
            case AMapException.CODE_AMAP_SIGNATURE_ERROR:
                message = AMapException.AMAP_SIGNATURE_ERROR;
                break;
            case AMapException.CODE_AMAP_INVALID_USER_KEY:
                message = AMapException.AMAP_INVALID_USER_KEY;
                break;
            case AMapException.CODE_AMAP_SERVICE_NOT_AVAILBALE:
                message = AMapException.AMAP_SERVICE_NOT_AVAILBALE;
                break;
            case AMapException.CODE_AMAP_DAILY_QUERY_OVER_LIMIT:
                message = AMapException.AMAP_DAILY_QUERY_OVER_LIMIT;
                break;
            case AMapException.CODE_AMAP_ACCESS_TOO_FREQUENT:
                message = AMapException.AMAP_ACCESS_TOO_FREQUENT;
                break;
            case AMapException.CODE_AMAP_INVALID_USER_SCODE:
                message = AMapException.AMAP_INVALID_USER_SCODE;
                break;
            case AMapException.CODE_AMAP_USERKEY_PLAT_NOMATCH:
                message = AMapException.AMAP_USERKEY_PLAT_NOMATCH;
                break;
            case AMapException.CODE_AMAP_INSUFFICIENT_PRIVILEGES:
                message = AMapException.AMAP_INSUFFICIENT_PRIVILEGES;
                break;
            case AMapException.CODE_AMAP_ENGINE_RESPONSE_ERROR:
                message = AMapException.AMAP_ENGINE_RESPONSE_ERROR;
                break;
            case AMapException.CODE_AMAP_ENGINE_CONNECT_TIMEOUT:
                message = AMapException.AMAP_ENGINE_CONNECT_TIMEOUT;
                break;
            case AMapException.CODE_AMAP_SERVICE_INVALID_PARAMS:
                message = AMapException.AMAP_SERVICE_INVALID_PARAMS;
                break;
            case AMapException.CODE_AMAP_CLIENT_SOCKET_TIMEOUT_EXCEPTION:
                message = AMapException.AMAP_CLIENT_SOCKET_TIMEOUT_EXCEPTION;
                break;
            case AMapException.CODE_AMAP_CLIENT_UNKNOWHOST_EXCEPTION:
                message = AMapException.AMAP_CLIENT_UNKNOWHOST_EXCEPTION;
                break;
            case AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION:
                message = AMapException.AMAP_CLIENT_NETWORK_EXCEPTION;
                break;
            case AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION:
                message = AMapException.AMAP_CLIENT_IO_EXCEPTION;
                break;
            // Any code not listed here, whatever its value, gets the generic unknown-error text,
            // so the appended number is then the only detail shown.
            default:
                message = AMapException.AMAP_CLIENT_UNKNOWN_ERROR;
                break;
        }
        // The code is appended in parentheses after the message, so two codes that share a message
        // still toast differently.
        ToastUtil.showToast(context, message + "(" + rCode + ")");
    }
}
