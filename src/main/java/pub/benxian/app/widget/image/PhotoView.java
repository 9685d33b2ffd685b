package pub.benxian.app.widget.image;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A zoomable picture that reports taps to its OnPhotoTapListener.
 */
public class PhotoView extends com.github.chrisbanes.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
