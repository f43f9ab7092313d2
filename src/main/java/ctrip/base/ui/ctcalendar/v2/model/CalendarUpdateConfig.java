package ctrip.base.ui.ctcalendar.v2.model;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;
import java.util.Map;

/**
 * New day and month configs for the embedded calendar.
 */
@ProguardKeep
public class CalendarUpdateConfig implements Serializable {
    public Map<String, DayConfig> dayConfig;
    public Map<String, MonthSubTitleModel> monthConfig;
}
