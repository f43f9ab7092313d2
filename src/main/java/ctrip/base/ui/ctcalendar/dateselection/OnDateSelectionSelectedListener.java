/*
 * Callbacks of the quick-range list: a base map for logging, plus the shown option that was
 * picked.
 */
package ctrip.base.ui.ctcalendar.dateselection;

import ctrip.base.ui.ctcalendar.model.CalendarDateSelectionDisplayModel;
import java.util.Map;

/** A quick date-range option was picked. */
public interface OnDateSelectionSelectedListener {
    Map<String, Object> getBaseLogMap();

    void onItemSelected(CalendarDateSelectionDisplayModel model);
}
