package pub.benxian.core.http.response;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import pub.benxian.core.http.exception.OkHttpException;
import pub.benxian.core.http.listener.DisposeDataListener;
import pub.benxian.core.http.listener.DisposeDataHandle;

/**
 * Reads the server's envelope {code, desc, msg, data} and makes exactly one call on the listener,
 * on the main thread: onSuccess with the whole body for code 0, onTokenInvald for code 401,
 * onFailure with the server's code and desc otherwise, and onFailure with -1 when the request
 * failed on the way (-2 when the body is no JSON object).
 */
public class CommonJsonCallback implements Callback {

    protected static final String RESULT_CODE = "code";
    protected static final String ERROR_MSG = "desc";
    protected static final int RESULT_CODE_VALUE = 0;
    protected static final int TOKEN_INVALID = 401;
    protected static final int NETWORK_ERROR = -1;
    protected static final int JSON_ERROR = -2;

    private final Handler mDeliveryHandler = new Handler(Looper.getMainLooper());
    private final DisposeDataListener mListener;

    public CommonJsonCallback(DisposeDataHandle handle) {
        mListener = handle.mListener;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        mDeliveryHandler.post(() -> mListener.onFailure(new OkHttpException(NETWORK_ERROR, e)));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final String result;
        try {
            result = response.body().string();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        }
        mDeliveryHandler.post(() -> handleResponse(result));
    }

    private void handleResponse(String result) {
        JSONObject json;
        try {
            json = JSON.parseObject(result);
        } catch (RuntimeException e) {
            json = null;
        }
        if (json == null) {
            mListener.onFailure(new OkHttpException(JSON_ERROR, result));
            return;
        }
        int code = json.getIntValue(RESULT_CODE);
        if (code == RESULT_CODE_VALUE) {
            mListener.onSuccess(result);
        } else if (code == TOKEN_INVALID) {
            mListener.onTokenInvald(json.getString(ERROR_MSG));
        } else {
            mListener.onFailure(new OkHttpException(code, json.getString(ERROR_MSG)));
        }
    }
}
