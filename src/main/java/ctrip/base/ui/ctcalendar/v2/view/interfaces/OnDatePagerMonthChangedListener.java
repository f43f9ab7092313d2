/*
 * Told a date pager's new month position; also supplies a header height.
 */
package ctrip.base.ui.ctcalendar.v2.view.interfaces;


public interface OnDatePagerMonthChangedListener {
    void onDatePagerMonthChanged(int position);

    float getCalendarHeadViewHight();
}
