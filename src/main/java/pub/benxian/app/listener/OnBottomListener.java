/*
 * A single-method callback; implementers supply onBottom, which takes and returns nothing.
 */
package pub.benxian.app.listener;

public interface OnBottomListener {
    void onBottom();
}
