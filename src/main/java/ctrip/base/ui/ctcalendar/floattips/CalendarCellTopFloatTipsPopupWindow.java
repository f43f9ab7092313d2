/*
 * Wraps a themed tip view in a full-width popup window that is neither focusable nor touchable.
 * The view is measured during construction, so its height is known before the window is shown.
 * Callers set the tip text and can attach a calendar and a position, which the getters return
 * unchanged.
 */
package ctrip.base.ui.ctcalendar.floattips;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import ctrip.android.calendar.R;

import java.util.Calendar;

/**
 * 日期顶部上方小框
 **/
public class CalendarCellTopFloatTipsPopupWindow extends PopupWindow {

    private CalendarCellTopFloatTipsView mView;
    public int mWindowHeight;
    private int mPosition;
    private Calendar mCalendar;

    public CalendarCellTopFloatTipsPopupWindow(Context context, int themeType) {
        super(context);

        mView = CalendarCellTopFloatTipsView.createView(context, themeType);
        // Measuring here gives mWindowHeight a value right away. When the view has no layout
        // params, measureView supplies its own defaults.
        measureView(mView);
        mWindowHeight = mView.getMeasuredHeight();
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        setTouchable(false);
        setAnimationStyle(R.style.FloatTipsViewPopupAnimation);
        setBackgroundDrawable(new ColorDrawable());
    }

    public void setShowText(String text) {
        if (null != mView) {
            mView.setShowText(text);
        }
    }

    /**
     * 测量 View 能占用的空间
     *
     * @param view View
     */
    private void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Both specs are built without a parent size. A match-parent width against a zero parent
        // spec yields an unspecified width, and any height that is not a positive fixed size is
        // measured as unspecified. The result is the content's natural size.
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int heightSpec;
        if (lpHeight > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(widthSpec, heightSpec);

    }

    public void bindCalendar(Calendar calendar) {
        mCalendar = calendar;
    }

    public void bindPosition(int position) {
        mPosition = position;
    }

    public int getBindPosition() {
        return mPosition;
    }

    public Calendar getCalendar() {
        return mCalendar;
    }
}
