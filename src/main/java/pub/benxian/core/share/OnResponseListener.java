/*
 * Three outcomes are reported: success, failure with a message string, or cancellation.
 */
package pub.benxian.core.share;

/**
 * 分享结果回调
 */
public interface OnResponseListener {
    void onSuccess();

    void onFail(String str);

    void onCancel();
}
