package ctrip.base.ui.ctcalendar.model;

import ctrip.base.ui.ctcalendar.flexible.model.CalendarFlexibleDateModel;
import ctrip.foundation.ProguardKeep;
import java.io.Serializable;

/**
 * The flexible-date choice made with a selection.
 */
@ProguardKeep
public class CalendarSelectFlexInfo implements Serializable {
    public CalendarFlexibleDateModel selectedDateModel;
}
