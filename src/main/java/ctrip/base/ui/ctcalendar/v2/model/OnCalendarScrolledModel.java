package ctrip.base.ui.ctcalendar.v2.model;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;

/**
 * A scroll of the embedded calendar.
 */
@ProguardKeep
public class OnCalendarScrolledModel implements Serializable {
    public boolean isFromUser;
    public String direction;
    public boolean isScrollTop;
}
