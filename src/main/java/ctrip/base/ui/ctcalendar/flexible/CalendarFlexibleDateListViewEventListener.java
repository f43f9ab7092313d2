package ctrip.base.ui.ctcalendar.flexible;

import ctrip.base.ui.ctcalendar.flexible.model.CalendarFlexibleDateModel;
import java.util.Map;

/** What the flexible-date list asks of its host. */
public interface CalendarFlexibleDateListViewEventListener {
    Map<String, Object> getBaseLogMap();

    void onFlexibleDateSelect(CalendarFlexibleDateModel model);
}
