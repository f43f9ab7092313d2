/*
 * Shows a popup that cannot take focus or touches, wrapping an optional content view inside the
 * inflated ct_calendar_popup LinearLayout. The constructor measures the content first, then the
 * whole container, so mWindowWidth and mWindowHeight hold the final size before the popup is
 * shown.
 */
package ctrip.basebusiness.ui.calendar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import ctrip.basebusiness.ui.R;

public class CalendarPopupWindow extends PopupWindow
{
    /**
     * Set once in the constructor from the measured container; later layout changes do not update
     * them.
     */
    public int mWindowWidth;
    public int mWindowHeight;
    private LinearLayout view;

    public CalendarPopupWindow(Context context, CalendarSelectViewHelper.CalendarModel modelData, View contentView) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the inflated layout has no layout params, so measureView falls back to
        // its defaults.
        view = (LinearLayout) inflater.inflate(R.layout.ct_calendar_popup, null);
        if (contentView != null) {
            // The content is measured first so that its natural size can fix the exact params it
            // is centred with.
            measureView(contentView);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(contentView.getMeasuredWidth(),
                    contentView.getMeasuredHeight());
            lp.gravity = Gravity.CENTER;
            view.addView(contentView, lp);
        }
        // Measured after the child is added, so the stored size includes the content view.
        measureView(view);
        mWindowWidth = view.getMeasuredWidth();
        mWindowHeight = view.getMeasuredHeight();

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);
        setTouchable(false);
        // A colour of 0 makes the window background fully transparent.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    private void measureView(View view)
    {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null)
        {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 is UNSPECIFIED, so a fixed pixel width becomes an exact spec, while
        // MATCH_PARENT or WRAP_CONTENT leave the width unconstrained.
        int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height;
        int tempHeight = p.height;
        // Only a positive height is exact: for example, 120 measures as exactly 120, while
        // WRAP_CONTENT (-2), MATCH_PARENT (-1) or 0 let the view report its natural height.
        if (tempHeight > 0)
        {
            height = View.MeasureSpec.makeMeasureSpec(tempHeight,
                    View.MeasureSpec.EXACTLY);
        }
        else
        {
            height = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, height);
    }
}
