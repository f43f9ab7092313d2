package ctrip.base.ui.ctcalendar.model;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;
import java.util.List;

/**
 * One quick date-range option as configured ("CalendarDateRangeSelection"): dates as yyyyMMdd.
 */
@ProguardKeep
public class CalendarDateSelectionModel implements Serializable {
    public String name;
    public String subTitle;
    public String dayOffTitle;
    public String startDate;
    public String endDate;
    public String anchorDate;
    public List<WorkDayConfigModel> workDayConfig;
}
