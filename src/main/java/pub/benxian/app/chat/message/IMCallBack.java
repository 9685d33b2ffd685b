package pub.benxian.app.chat.message;

/**
 * Result of an operation without a value: onSuccess, or onError with a code (see IMClient and
 * IMWebSocketClient for the codes); onProgress reports a message send in progress.
 */
public interface IMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
