/*
 * Callbacks the confirm-describe bar uses to get logging data, show toasts, and report
 * flexible-date picks and confirm taps.
 */
package ctrip.base.ui.ctcalendar.confirmdescribe;

import ctrip.base.ui.ctcalendar.flexible.model.CalendarFlexibleDateModel;
import java.util.Map;

/** What the confirm-describe bar asks of its calendar. */
public interface CalendarConfirmDescribeEventListener {
    Map<String, Object> getBaseLogMap();

    void showCalendarToast(String message);

    void onFlexibleDateSelect(CalendarFlexibleDateModel model);

    void onConfirmDescribeConfirmBtnClick(CalendarFlexibleDateModel model);
}
