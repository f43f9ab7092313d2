package ctrip.base.ui.ctcalendar.v2.view.scrollcalendar.vertical;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The vertical layout of the scrolling calendar's months.
 */
public class CalendarScrollLinearLayoutManger extends LinearLayoutManager {
    public CalendarScrollLinearLayoutManger(Context context) {
        super(context, VERTICAL, false);
    }
}
