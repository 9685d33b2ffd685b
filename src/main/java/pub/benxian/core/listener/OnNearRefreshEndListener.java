/*
 * Callback interface whose single no-argument method signals a near-end event to its implementer.
 */
package pub.benxian.core.listener;

public interface OnNearRefreshEndListener {
    void onNearEnd();
}
