package pub.benxian.app.widget.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Tells when the soft keyboard shows or hides, from its own height: it shrinks by more than a
 * quarter of the screen when the keyboard shows, and grows back when it hides.
 */
public class InputViewSensitiveLinearLayout extends LinearLayout {

    private OnInputViewListener listener;

    public InputViewSensitiveLinearLayout(Context context) {
        super(context);
    }

    public InputViewSensitiveLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInputViewListener(OnInputViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener == null || oldh == 0) return;
        int threshold = getResources().getDisplayMetrics().heightPixels / 4;
        if (oldh - h > threshold) {
            listener.onShowInputView();
        } else if (h - oldh > threshold) {
            listener.onHideInputView();
        }
    }

    public interface OnInputViewListener {
        void onShowInputView();

        void onHideInputView();
    }
}
