/*
 * Serializable holder of three public label strings for selected calendar days, with no behaviour
 * of its own.
 */
package ctrip.base.ui.ctcalendar.model;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;

/**
 * Labels shown on selected days.
 */
@ProguardKeep
public class CtripCalendarSelectedLableModel implements Serializable {
    public String leftSelectedLable;
    public String rightSelectedLable;
    public String smeSelectedLabel;
}
