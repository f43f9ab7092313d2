/*
 * Wraps a platform DatePicker in an AlertDialog built anew on each show call. min, max and current
 * are read at that moment, and any of them may be null to keep the picker's own default. The
 * positive button passes the picked date to the listener; the negative one just closes the dialog.
 */
package ctrip.android.basebusiness.ui.wheeldatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A birthday picker dialog: a date between min and max, starting on current; confirming hands
 * back the year, the month (1 to 12) and the day.
 */
public class CtripWheelDatePickDialog {

    public interface OnDateChangedListener {
        void birthDateChanged(int year, int month, int dayOfMonth);
    }

    private final Context mContext;
    private final Calendar mCurrent;
    private final Calendar mMin;
    private final Calendar mMax;
    private final OnDateChangedListener mListener;
    /**
     * Null until show runs; each show replaces it with a new dialog.
     */
    private AlertDialog mDialog;
    private CharSequence mTitle;

    public CtripWheelDatePickDialog(Context context, Calendar current, Calendar min, Calendar max, OnDateChangedListener listener) {
        mContext = context;
        mCurrent = current;
        mMin = min;
        mMax = max;
        mListener = listener;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public void show() {
        // Without a context nothing is built, and getDialog keeps its previous value.
        if (mContext == null) {
            return;
        }
        final DatePicker picker = new DatePicker(mContext);
        if (mMin != null) {
            picker.setMinDate(mMin.getTimeInMillis());
        }
        if (mMax != null) {
            picker.setMaxDate(mMax.getTimeInMillis());
        }
        if (mCurrent != null) {
            // Calendar.MONTH and the picker both count months from 0, so the month goes across
            // unchanged.
            picker.updateDate(mCurrent.get(Calendar.YEAR), mCurrent.get(Calendar.MONTH), mCurrent.get(Calendar.DAY_OF_MONTH));
        }
        mDialog = new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setView(picker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (mListener != null) {
                        // Adding 1 turns the picker's 0-based month into 1..12: January is 0 here
                        // and 1 for the listener.
                        mListener.birthDateChanged(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
                    }
                })
                .create();
        mDialog.show();
    }

    public AlertDialog getDialog() {
        return mDialog;
    }
}
