/*
 * Image view that is always square: it takes the width from the incoming spec and measures both
 * sides exactly at that width, so a 300px-wide cell is also 300px tall, whatever the image.
 */
package pub.benxian.app.widget.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size is read; the parent's mode is replaced by EXACTLY.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthSetMeasure = MeasureSpec.makeMeasureSpec(width,
                MeasureSpec.EXACTLY);
        int heightSetMeasure = MeasureSpec.makeMeasureSpec(width,
                MeasureSpec.EXACTLY);
        setMeasuredDimension(widthSetMeasure, heightSetMeasure);
        super.onMeasure(widthSetMeasure, heightSetMeasure);
    }

}
