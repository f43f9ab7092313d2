/*
 * Callback told the position of a newly selected month.
 */
package ctrip.base.ui.ctcalendar.v2.view.interfaces;


public interface OnMonthSelectMonthChangedListener {
    void onMonthSelectChanged(int position);
}
