/*
 * Shows the scrolling calendar as a single CalendarRecyclerView that fills this view. Both redraws
 * and refreshes are passed straight to that list, so the list does all of the drawing and
 * updating.
 */
package ctrip.base.ui.ctcalendar.v2.view.scrollcalendar.vertical;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import ctrip.base.ui.ctcalendar.v2.model.DiffConfig;
import ctrip.base.ui.ctcalendar.v2.view.scrollcalendar.CalendarScrollBaseView;

/**
 * The embedded calendar as one vertical list of months.
 */
public class VerticalCalendarView extends CalendarScrollBaseView {

    private final CalendarRecyclerView mRecyclerView;

    public VerticalCalendarView(@NonNull Context context) {
        super(context);
        mRecyclerView = new CalendarRecyclerView(context);
        addView(mRecyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void updateView(DiffConfig diffConfig) {
        // Hands the list this view together with the reason for the redraw; the list performs the
        // update itself.
        mRecyclerView.refreshData(this, diffConfig);
    }

    @Override
    public void refresh() {
        mRecyclerView.refresh();
    }
}
