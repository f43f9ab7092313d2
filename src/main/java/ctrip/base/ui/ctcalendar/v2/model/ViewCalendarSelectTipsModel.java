package ctrip.base.ui.ctcalendar.v2.model;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;

/**
 * The tip shown over a selected day.
 */
@ProguardKeep
public class ViewCalendarSelectTipsModel implements Serializable {
    public String tips;
}
