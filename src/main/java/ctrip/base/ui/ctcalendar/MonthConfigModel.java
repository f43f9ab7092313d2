package ctrip.base.ui.ctcalendar;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;

/**
 * Per-month settings of the calendar: a description and its style type, tips with an icon, and whether the month starts collapsed.
 */
@ProguardKeep
public class MonthConfigModel implements Serializable {
    public String monthDescribe;
    public int type;
    public String monthTips;
    public String monthIconUrl;
    public boolean isCollapsed;
    public String collapsedString;
    /** The month key, filled when the month is shown. */
    public transient String monthStr;
}
