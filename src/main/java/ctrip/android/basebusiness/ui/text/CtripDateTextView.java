/*
 * Formats a Calendar into the view's text in one of three forms chosen by an int type. It can also
 * show or hide a platform arrow drawable to the right of the text. A null date clears the text.
 */
package ctrip.android.basebusiness.ui.text;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Calendar;
import java.util.Locale;

/** Shows a picked date; the type chooses the form (1: month-day, 2: month-day and weekday, else year-month-day). */
public class CtripDateTextView extends AppCompatTextView {

    /**
     * Indexed by DAY_OF_WEEK - 1. Calendar counts Sunday as 1, so Sunday maps to index 0.
     */
    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private boolean hasArrow = true;

    public CtripDateTextView(Context context) {
        super(context);
    }

    public CtripDateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDateText(int type, Calendar date) {
        if (date == null) {
            setText("");
            return;
        }
        // MONTH is 0-based. Month index 2 with day 5 gives 3月5日 for type 1, and the year followed
        // by -03-05 for any type other than 1 or 2.
        int month = date.get(Calendar.MONTH) + 1;
        int day = date.get(Calendar.DAY_OF_MONTH);
        if (type == 1) {
            setText(String.format(Locale.US, "%d月%d日", month, day));
        } else if (type == 2) {
            setText(String.format(Locale.US, "%d月%d日 %s", month, day, WEEKDAYS[date.get(Calendar.DAY_OF_WEEK) - 1]));
        } else {
            setText(String.format(Locale.US, "%d-%02d-%02d", date.get(Calendar.YEAR), month, day));
        }
    }

    /** Whether a "more" arrow follows the date. */
    public void setHasArrow(boolean hasArrow) {
        this.hasArrow = hasArrow;
        setCompoundDrawablesWithIntrinsicBounds(0, 0, hasArrow ? android.R.drawable.arrow_down_float : 0, 0);
    }

    public boolean hasArrow() {
        return hasArrow;
    }
}
