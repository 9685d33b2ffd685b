package pub.benxian.core.http.listener;

/**
 * The three outcomes of a request, each called on the main thread.
 */
public interface DisposeDataListener {

    /** The whole response body, when the server reports success. */
    void onSuccess(Object responseObj);

    /** An OkHttpException: the server's code and message, or -1 when the request failed on the way. */
    void onFailure(Object reasonObj);

    /** The server reports the token invalid or missing. */
    void onTokenInvald(Object reasonObj);
}
