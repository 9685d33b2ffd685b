/*
 * Single no-argument click callback for listeners that need no position or view.
 */
package pub.benxian.app.widget.image.listener;

public interface OnSelBtnClickListener {
    /**
     * 点击回调
     */
    void onClick();
}
