/*
 * Hides the EditText's own drawing and paints six bordered cells, with a dot in each cell that has
 * a digit. Input is limited to at most six digits by a length filter and a numeric password input
 * type. PayDialogActivity reads getText() and accepts it only when six digits are present.
 */
package pub.benxian.app.widget.password;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The six-digit pay password: six boxed cells, a dot for each digit typed.
 */
public class PayPsdInputView extends EditText {

    private static final int LENGTH = 6;
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PayPsdInputView(Context context) {
        this(context, null);
    }

    public PayPsdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        // A hidden cursor and a plain white background leave only the cells drawn in onDraw.
        setCursorVisible(false);
        setBackgroundColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.GRAY);
        border.setStrokeWidth(2);
        dot.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) LENGTH;
        for (int i = 0; i < LENGTH; i++) {
            // Each cell is inset by 1 px so adjacent 2 px borders don't overlap. With a width of
            // 600 px each cell is 100 px.
            canvas.drawRect(i * cell + 1, 1, (i + 1) * cell - 1, getHeight() - 1, border);
            if (i < getText().length()) {
                // The dot is centred in its cell with a radius of an eighth of the smaller of cell
                // width and height. For a 100 x 80 px cell that is 10 px.
                canvas.drawCircle(i * cell + cell / 2, getHeight() / 2f, Math.min(cell, getHeight()) / 8, dot);
            }
        }
    }
}
