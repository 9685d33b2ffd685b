/*
 * An EditText that calls one optional listener before the input method sees a key event, so a
 * surrounding face layout can be closed.
 */
package pub.benxian.app.widget.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import pub.benxian.core.util.log.LogUtils;

/**
 * 带取消表情布局的edittext
 */
public class FaceEditText extends EditText{

    private OnCancelFaceLayoutImp mOnCancelFaceLayoutImp;

    public FaceEditText(Context context) {
        super(context);
    }

    public FaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs for every key event, of any key or action, not only Back. The listener runs first, then
     * the event passes on unchanged.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (mOnCancelFaceLayoutImp != null)
            mOnCancelFaceLayoutImp.onCancelLayout();
        LogUtils.d("dispatchKeyEventPreIme method is called");
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Holds a single listener. A new one replaces the old, and null turns the callback off.
     */
    public void setOnCancelDialogImp(OnCancelFaceLayoutImp onCancelDialogImp){
        this.mOnCancelFaceLayoutImp = onCancelDialogImp;
    }


    public interface OnCancelFaceLayoutImp{
        void onCancelLayout();
    }
}
