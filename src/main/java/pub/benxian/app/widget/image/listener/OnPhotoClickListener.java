/*
 * Callbacks that report a photo's position when it is clicked or removed.
 */
package pub.benxian.app.widget.image.listener;

public interface OnPhotoClickListener {
    /**
     * 图片点击回调
     */
    void onPhotoClick(int position);

    /**
     * 图片移除回调
     */
    void onPhotoRemove(int position);

}
