/*
 * Builds one dialog with five wheels and keeps the picked value of each in chosen, indexed by the
 * YEAR to MINUTE constants, which also index FIELDS and IDS. show seeds chosen from the given
 * text, or from begin when that falls outside the range, fills every wheel and opens the dialog.
 * Each wheel report writes its field back, and a year or month change rebuilds the day wheel for
 * that month's length. Confirm turns chosen into a timestamp and clamps it into begin..end before
 * the callback. setCanShowPreciseTime belongs before show, since showTime picks the text format
 * parsed there.
 */
package pub.benxian.core.ui.picker.date;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pub.benxian.app.R;
import pub.benxian.core.ui.picker.WheelView;

/**
 * A bottom dialog with year, month and day wheels, and hour and minute wheels when the time is
 * shown. The chosen moment, kept within begin and end, goes to the callback.
 */
public class CustomDatePicker {

    private static final int YEAR = 0, MONTH = 1, DAY = 2, HOUR = 3, MINUTE = 4;
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private static final int[] IDS = {R.id.core_date_year, R.id.core_date_month, R.id.core_date_day, R.id.core_date_hour, R.id.core_date_minute};

    private final Callback callback;
    private final long begin;
    private final long end;
    private final Dialog dialog;
    private final WheelView[] wheels = new WheelView[5];
    /** The chosen year, month (0-based), day, hour and minute. */
    private final int[] chosen = new int[5];
    private boolean showTime;

    public CustomDatePicker(Context context, Callback callback, long beginTimestamp, long endTimestamp) {
        this.callback = callback;
        this.begin = beginTimestamp;
        this.end = endTimestamp;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.core_date_picker, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < 5; i++) {
            final int field = i;
            wheels[i] = (WheelView) view.findViewById(IDS[i]);
            wheels[i].setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int selectedIndex, String item) {
                    // Wheel text is zero-padded like "05", which parseInt reads as 5; months show
                    // 1 to 12 but Calendar counts 0 to 11, hence the minus one.
                    chosen[field] = Integer.parseInt(item) - (field == MONTH ? 1 : 0);
                    if (field == YEAR || field == MONTH) showDays();
                }
            });
        }
        view.findViewById(R.id.core_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.core_date_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                // clear() zeroes seconds and milliseconds first; with the time hidden the result
                // is midnight in the default time zone. A picked moment can lie outside the range,
                // for example in begin's year but before begin's month, and the clamp then returns
                // begin.
                calendar.set(chosen[YEAR], chosen[MONTH], chosen[DAY], showTime ? chosen[HOUR] : 0, showTime ? chosen[MINUTE] : 0);
                dialog.dismiss();
                callback.onTimeSelected(Math.max(begin, Math.min(end, calendar.getTimeInMillis())));
            }
        });
    }

    /** Opens the picker on current ("yyyy-MM-dd", or "yyyy-MM-dd HH:mm" with the time). */
    public void show(String current) {
        long time = DateFormatUtils.str2Long(current, showTime);
        Calendar calendar = Calendar.getInstance();
        // A parse failure yields 0, which falls before any positive begin, so the picker opens on
        // begin.
        calendar.setTimeInMillis(time < begin || time > end ? begin : time);
        for (int i = 0; i < 5; i++) chosen[i] = calendar.get(FIELDS[i]);
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(begin);
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(end);
        fill(YEAR, first.get(Calendar.YEAR), last.get(Calendar.YEAR));
        fill(MONTH, 1, 12);
        showDays();
        fill(HOUR, 0, 23);
        fill(MINUTE, 0, 59);
        dialog.show();
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    /** Whether the date wheels and the hour and minute wheels are shown. */
    public void setCanShowPreciseTime(boolean showDate, boolean showTime) {
        this.showTime = showTime;
        for (int i = 0; i < 5; i++) wheels[i].setVisibility((i < HOUR ? showDate : showTime) ? View.VISIBLE : View.GONE);
    }

    /** These wheels stop at their first and last rows; they never loop. */
    public void setScrollLoop(boolean canLoop) {
    }

    /** The dialog opens without an animation. */
    public void setCanShowAnim(boolean canShowAnim) {
    }

    private void showDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(chosen[YEAR], chosen[MONTH], 1);
        // Setting day 1 keeps the month from rolling over before its length is read; chosen day 31
        // in a 30-day month is clamped to 30.
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        chosen[DAY] = Math.min(chosen[DAY], days);
        fill(DAY, 1, days);
    }

    private void fill(int field, int from, int to) {
        List<String> items = new ArrayList<>();
        for (int i = from; i <= to; i++) items.add(i < 10 ? "0" + i : String.valueOf(i));
        // The row is the value minus the first value: with years starting at begin's year Y, year
        // Y+3 is row 3, and month index 4 shows "05" at row 4. The selection is set before the
        // items because setItems re-applies it.
        wheels[field].setSeletion(chosen[field] + (field == MONTH ? 1 : 0) - from);
        wheels[field].setItems(items);
    }

    public interface Callback {
        void onTimeSelected(long timestamp);
    }
}
