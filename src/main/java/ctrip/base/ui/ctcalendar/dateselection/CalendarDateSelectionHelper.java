/*
 * Builds the date shortcut strip inside a host FrameLayout. It asks the config manager for the
 * entries that fall in the given range, and only when that list is non-empty does it create a
 * CalendarDateSelectionView and give it the list and the listener. The last view created is kept
 * so that cleanSelected can clear its highlight later.
 */
package ctrip.base.ui.ctcalendar.dateselection;

import android.view.View;
import android.widget.FrameLayout;

import ctrip.base.ui.ctcalendar.model.CalendarDateSelectionDisplayModel;

import java.util.Calendar;
import java.util.List;

public class CalendarDateSelectionHelper {
    private CalendarDateSelectionView mDateRangeSelectionView;

    public void addView(FrameLayout frameLayout,
                        Calendar startCalendar,
                        Calendar endCalendar,
                        Calendar anchorCalendar,
                        String config,
                        OnDateSelectionSelectedListener listener) {
        List<CalendarDateSelectionDisplayModel> displayModelList =
                CtripDateSelectionConfigManager.getInstance().getCalendarSelectionDisplayDataList(startCalendar, endCalendar, anchorCalendar, config);
        // A null or empty list leaves the host container exactly as it was: its visibility, its
        // children and any earlier view reference all stay unchanged.
        if (displayModelList == null || displayModelList.size() <= 0) {
            return;
        }
        mDateRangeSelectionView = new CalendarDateSelectionView(frameLayout.getContext());
        frameLayout.setVisibility(View.VISIBLE);
        // Clearing first makes a repeated call replace the previous strip instead of adding a
        // second one. The layout values -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        frameLayout.removeAllViews();
        frameLayout.addView(mDateRangeSelectionView, new FrameLayout.LayoutParams(-1, -2));
        mDateRangeSelectionView.setData(displayModelList);
        mDateRangeSelectionView.setOnDateSelectionSelectedListener(listener);
    }


    /**
     * Does nothing until an addView call has produced a view.
     */
    public void cleanSelected() {
        if (mDateRangeSelectionView != null) {
            mDateRangeSelectionView.cleanSelected();
        }
    }
}
