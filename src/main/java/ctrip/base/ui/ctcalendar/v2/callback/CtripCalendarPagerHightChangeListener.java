/*
 * Callback told the new height of a calendar pager when it changes.
 */
package ctrip.base.ui.ctcalendar.v2.callback;


public interface CtripCalendarPagerHightChangeListener {
    void onPagerHightChange(int hight);
}
