package ctrip.base.ui.ctcalendar.model;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;

/**
 * What the calendar hands back to its host.
 */
@ProguardKeep
public class CtripCalendarReturnInfo implements Serializable {
    public CtripCalendarDateModel currentDateModel;
}
