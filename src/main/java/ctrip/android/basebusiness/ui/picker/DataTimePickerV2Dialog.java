/*
 * Builds and shows an AlertDialog that wraps a platform DatePicker. The picker is limited by the
 * optional first and last dates and starts on the current date, which falls back to now in China
 * time. Confirming builds a China-time Calendar for the picked day at midnight, formats the day as
 * zero-padded text and passes both to the listener; cancel does nothing. Each show() creates a new
 * picker and dialog. getDialog returns the latest dialog, or null before the first show.
 */
package ctrip.android.basebusiness.ui.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker dialog bounded by a first and a last date (either may be null), starting on the
 * current date; confirming hands back the picked day and its "yyyy-MM-dd" text.
 */
public class DataTimePickerV2Dialog {

    public interface OnDateSelectedListener {
        void dateSelected(Calendar selectedDate, String selectedTimeStr);
    }

    private final Activity mActivity;
    private final Calendar mCurrent;
    private final Calendar mMin;
    private final Calendar mMax;
    private final OnDateSelectedListener mListener;
    private String mTitle;
    private boolean mShowMaxYearText;
    private AlertDialog mDialog;

    public DataTimePickerV2Dialog(Activity activity, DateTimePickerV2.Type type, Calendar current, Calendar min, Calendar max, OnDateSelectedListener listener) {
        mActivity = activity;
        mCurrent = current != null ? current : DateTimePickerV2.getCNCalendarInstance();
        mMin = min;
        mMax = max;
        mListener = listener;
    }

    /** Whether the last year is shown as "long term valid" (a date with no end). */
    public void setData_showMaxYearText(boolean show) {
        mShowMaxYearText = show;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void show() {
        // A finishing activity cannot host a new window, so nothing is shown and mDialog keeps
        // whatever value it had before.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        final DatePicker picker = new DatePicker(mActivity);
        if (mMin != null) {
            picker.setMinDate(mMin.getTimeInMillis());
        }
        if (mMax != null) {
            picker.setMaxDate(mMax.getTimeInMillis());
        }
        picker.updateDate(mCurrent.get(Calendar.YEAR), mCurrent.get(Calendar.MONTH), mCurrent.get(Calendar.DAY_OF_MONTH));
        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle(mTitle)
                .setView(picker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Calendar selected = DateTimePickerV2.getCNCalendarInstance();
                    // clear() drops the current time fields. With the set() below, the result is
                    // the picked day at 00:00:00.000 rather than carrying over the present hour or
                    // milliseconds.
                    selected.clear();
                    selected.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), 0, 0, 0);
                    if (mListener != null) {
                        // DatePicker months start at 0, hence the +1: month index 0 and day 7 give
                        // text ending in "-01-07", and the year is padded to four digits.
                        mListener.dateSelected(selected, String.format(Locale.US, "%04d-%02d-%02d",
                                picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
                    }
                })
                .create();
        mDialog.show();
    }

    public AlertDialog getDialog() {
        return mDialog;
    }
}
