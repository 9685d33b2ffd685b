/*
 * Shows the time left until an end time as minutes and seconds, and updates itself about once a
 * second with a Runnable posted to the view. setEndTime resets both notice flags and restarts the
 * Runnable. Attaching to a window restarts it unless the end has already been reported, and
 * detaching stops it. The listener gets remainFiveMinutes at most once per end time, then timeEnd
 * once, when the Runnable stops rescheduling itself.
 */
package pub.benxian.app.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts down to an end time (epoch milliseconds) as mm:ss, telling its listener once when five
 * minutes remain and once at zero.
 */
public class CustomDigitalClock extends TextView {

    /**
     * 300000 ms.
     */
    private static final long FIVE_MINUTES = 5 * 60 * 1000;

    private long endTime;
    private boolean fiveMinutesTold;
    private boolean endTold;
    private ClockListener clockListener;

    /**
     * Works only from the current time, not from a counter, so a late or missed tick still shows
     * the right value. For example, 125400 ms left gives 125 s, shown as "02:05". Minutes are not
     * capped at 59 and can take more than two digits.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endTime - System.currentTimeMillis();
            if (left <= 0) {
                setText("00:00");
                endTold = true;
                if (clockListener != null) clockListener.timeEnd();
                return;
            }
            // If the end time is already under five minutes away, the notice fires on the first
            // tick.
            if (left <= FIVE_MINUTES && !fiveMinutesTold) {
                fiveMinutesTold = true;
                if (clockListener != null) clockListener.remainFiveMinutes();
            }
            long seconds = left / 1000;
            setText(String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60));
            // Waits until the next whole second of uptime. At an uptime of 12345 ms the delay is
            // 655 ms, so the display turns over on a steady beat.
            postDelayed(this, 1000 - SystemClock.uptimeMillis() % 1000);
        }
    };

    public CustomDigitalClock(Context context) {
        super(context);
    }

    public CustomDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
        fiveMinutesTold = false;
        endTold = false;
        removeCallbacks(tick);
        post(tick);
    }

    public void setClockListener(ClockListener clockListener) {
        this.clockListener = clockListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An endTime of 0 means none has been set. endTold keeps a finished countdown from calling
        // timeEnd again after a reattach.
        if (endTime != 0 && !endTold) {
            removeCallbacks(tick);
            post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
    }

    public interface ClockListener {
        void remainFiveMinutes();

        void timeEnd();
    }
}
