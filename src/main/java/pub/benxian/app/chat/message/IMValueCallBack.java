/*
 * Callback that receives either a result value or an error code with message.
 */
package pub.benxian.app.chat.message;

public interface IMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
