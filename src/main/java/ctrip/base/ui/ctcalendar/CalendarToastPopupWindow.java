/*
 * Wraps a toast view in an inflated linear container and shows it as a popup that takes no input.
 * The constructor measures the toast view first, so that the container adds it at that size. It
 * then measures the container and keeps the result in the public width and height fields for
 * callers positioning the popup. The window itself is set to wrap content.
 */
package ctrip.base.ui.ctcalendar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import ctrip.android.calendar.R;

public class CalendarToastPopupWindow extends PopupWindow {

    private LinearLayout view;
    /**
     * Container size in pixels, measured once in the constructor; it is not recomputed if the
     * content later changes.
     */
    public int mWindowWidth;
    public int mWindowHeight;

    public CalendarToastPopupWindow(Context context, View toastView) {

        super(context);

		this.view = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
               .inflate(R.layout.common_calendar_popup, null);

		if (toastView != null) {
            // measure first so the container params can take the toast's size
            measureView(toastView);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    toastView.getMeasuredWidth(), toastView.getMeasuredHeight());
            params.gravity = Gravity.CENTER;
        	this.view.addView(toastView, params);
		}

        // Measured after the toast is added so the stored size includes it; with a null toast this
        // is the bare inflated layout's size.
        measureView(this.view);
        mWindowWidth = this.view.getMeasuredWidth();
        mWindowHeight = this.view.getMeasuredHeight();

        setContentView(this.view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setOutsideTouchable(true);
        setFocusable(false);// 所有窗口对事件都无反应
        // With focus and touch both off, the popup receives no touch events and they go to the
        // window beneath.
        setTouchable(false);

        // An empty ColorDrawable gives the popup a transparent but non-null background.
        setBackgroundDrawable(new ColorDrawable());
    }

    /**
     * Measures a view that has no parent: a positive width or height in its params becomes an
     * exact spec, and anything else (MATCH_PARENT, WRAP_CONTENT, or the MATCH_PARENT/WRAP_CONTENT
     * default used when params are missing) becomes UNSPECIFIED, so the view takes its natural
     * size.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams childLp = child.getLayoutParams();
        if (childLp == null) {
            childLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, childLp.width);
        int lpHeight = childLp.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
}
