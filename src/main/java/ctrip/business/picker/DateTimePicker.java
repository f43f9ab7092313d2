/*
 * Stores the picker settings from its setters and, when show() runs, opens a date dialog, a time
 * dialog, or a date dialog followed by a time dialog, all working on one shared Calendar. The
 * final pick goes through normalize(), which rounds down to the minute interval and clamps into
 * the effective range; it is then stored as the new current date, so a later show() starts there,
 * and sent to the listener. A value of 0 for the current, min or max date means unset.
 */
package ctrip.business.picker;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * The view behind CRN's "DatePickerAndroid": holds the picker's settings and, on show(), opens the
 * platform date and/or time dialog. The picked moment (ms) goes to the OnDateChangeListener,
 * with minutes rounded down to the minute interval and kept within the min/max dates.
 */
public class DateTimePicker extends View {

    public enum Type {
        DATE, TIME, DATE_TIME
    }

    public interface OnDateChangeListener {
        void onDateChange(long value);
    }

    private Type mType = Type.DATE_TIME;
    private boolean mDisplayPast = true;
    private boolean mShowYearText;
    /**
     * Milliseconds; 0 makes the dialogs open at the present moment.
     */
    private long mCurrentDate;
    private long mMaxDate;
    private long mMinDate;
    private int mMinuteInterval = 1;
    private boolean mHasShowed;
    private OnDateChangeListener mOnDateChangeListener;

    public DateTimePicker(Context context) {
        super(context);
    }

    public void setType(Type type) {
        mType = type;
    }

    public void enableDisplayPast(boolean displayPast) {
        mDisplayPast = displayPast;
    }

    public void setData_time_showYearText(boolean showYearText) {
        mShowYearText = showYearText;
    }

    public void setCurrentDate(long currentDate) {
        mCurrentDate = currentDate;
    }

    public void setMaxDate(long maxDate) {
        mMaxDate = maxDate;
    }

    public void setMinDate(long minDate) {
        mMinDate = minDate;
    }

    public void setMinuteInterval(int minuteInterval) {
        // At least 1, so normalize never divides by zero and an interval of 0 or less means every
        // minute.
        mMinuteInterval = Math.max(1, minuteInterval);
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        mOnDateChangeListener = listener;
    }

    public boolean isHasShowed() {
        return mHasShowed;
    }

    /**
     * The earliest moment allowed: the min date, and not before now when past dates are hidden.
     */
    long getEffectiveMinDate() {
        long min = mMinDate;
        // With past dates hidden, the floor rises to the current moment when that is later than
        // the min date.
        if (!mDisplayPast) {
            min = Math.max(min, System.currentTimeMillis());
        }
        return min;
    }

    /**
     * Rounds the minutes down to the interval and clamps the result into [min, max] (0 = unset).
     */
    long normalize(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Integer division floors the minute to the interval: at 10:47:33 with an interval of 15,
        // 47 / 15 = 3, so the minute becomes 45 and the time 10:45:00.000.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) / mMinuteInterval * mMinuteInterval);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long value = calendar.getTimeInMillis();
        long min = getEffectiveMinDate();
        // Clamping comes after rounding, so a clamped value is the bound itself rather than a
        // rounded one.
        if (min > 0 && value < min) {
            value = min;
        }
        if (mMaxDate > 0 && value > mMaxDate) {
            value = mMaxDate;
        }
        return value;
    }

    public void show() {
        // Set on every show, whether or not anything is picked afterwards.
        mHasShowed = true;
        final Calendar calendar = Calendar.getInstance();
        if (mCurrentDate > 0) {
            calendar.setTimeInMillis(mCurrentDate);
        }
        if (mType == Type.TIME) {
            showTime(calendar);
            return;
        }
        // The listener edits the same Calendar, so in DATE_TIME mode the time dialog opens on the
        // chosen day with the original hour and minute.
        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                if (mType == Type.DATE_TIME) {
                    showTime(calendar);
                } else {
                    dispatch(calendar.getTimeInMillis());
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The dialog's range uses the same effective minimum as normalize, so days before today
        // are disabled when past dates are hidden.
        long min = getEffectiveMinDate();
        if (min > 0) {
            dialog.getDatePicker().setMinDate(min);
        }
        if (mMaxDate > 0) {
            dialog.getDatePicker().setMaxDate(mMaxDate);
        }
        dialog.show();
    }

    private void showTime(final Calendar calendar) {
        // true selects a 24-hour clock; the picked hour and minute replace the calendar's, keeping
        // the date already set.
        new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                dispatch(calendar.getTimeInMillis());
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    private void dispatch(long millis) {
        // Storing the normalized value makes the next show() open at it.
        mCurrentDate = normalize(millis);
        if (mOnDateChangeListener != null) {
            mOnDateChangeListener.onDateChange(mCurrentDate);
        }
    }
}
