/*
 * Displays video at a size chosen by the caller, falling back to a square. The caller's values
 * from setMeasure are kept in two fields and read by onMeasure on every layout pass.
 */
package pub.benxian.app.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {

    private int width;
    private int height;


    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both values take effect only at the next measure pass, because this method stores them
     * without starting one.
     */
    public void setMeasure(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Without a caller size the view is square: a spec size of 1080 gives 1080 by 1080.
        int measuredHeight = measuredWidth;
        // Both values must be positive to override. setMeasure(640, 360) yields 640 by 360
        // whatever the parent offers.
        if (width > 0 && height > 0) {
            measuredWidth = width;
            measuredHeight = height;
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
