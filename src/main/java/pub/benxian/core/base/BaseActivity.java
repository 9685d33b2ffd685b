package pub.benxian.core.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.DecimalFormat;

import pub.benxian.core.event.Event;
import pub.benxian.core.event.RxBus;

/**
 * Base of every screen: the shared fields, and RxBus events handed to onEvent on the main
 * thread from onCreate to onDestroy, so a screen in the background gets them too.
 */
public class BaseActivity extends AppCompatActivity implements RxBus.Subscriber {

    protected Context context;
    protected Activity activity;
    protected String TAG;
    /** Two decimals: 100 is shown as 100.00. */
    protected DecimalFormat df = new DecimalFormat("######0.00");
    /** Drops typed emoji and other symbols. */
    protected InputFilter inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) return "";
            }
            return null;
        }
    };
    protected long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        TAG = getClass().getSimpleName();
        RxBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Hides the soft keyboard. */
    protected void hintKeyBoard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public void onEvent(Event event) {
    }
}
