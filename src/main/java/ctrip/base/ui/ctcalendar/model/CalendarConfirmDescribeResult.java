package ctrip.base.ui.ctcalendar.model;

import ctrip.base.ui.ctcalendar.flexible.model.CalendarFlexibleDateModel;
import ctrip.foundation.ProguardKeep;
import java.io.Serializable;
import java.util.Calendar;

/**
 * What the confirm-describe bar hands back: the selected dates and the flexible-date choice.
 */
@ProguardKeep
public class CalendarConfirmDescribeResult implements Serializable {
    public Calendar leftSelectDate;
    public Calendar rightSelectDate;
    public CalendarFlexibleDateModel selectedDateModel;
}
