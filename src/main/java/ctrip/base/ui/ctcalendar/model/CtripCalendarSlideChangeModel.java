package ctrip.base.ui.ctcalendar.model;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;
import java.util.Calendar;

/**
 * The range a sliding selection reached.
 */
@ProguardKeep
public class CtripCalendarSlideChangeModel implements Serializable {
    public Calendar leftDate;
    public Calendar rightDate;
}
