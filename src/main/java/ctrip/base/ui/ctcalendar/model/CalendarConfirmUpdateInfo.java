package ctrip.base.ui.ctcalendar.model;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;

/**
 * An update of the confirm bar: the third value and the description.
 */
@ProguardKeep
public class CalendarConfirmUpdateInfo implements Serializable {
    public String value3;
    public String describe;
}
