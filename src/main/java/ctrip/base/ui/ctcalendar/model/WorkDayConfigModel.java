package ctrip.base.ui.ctcalendar.model;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;

/**
 * A leave or work day: its date (yyyyMMdd), name and colour.
 */
@ProguardKeep
public class WorkDayConfigModel implements Serializable {
    public String date;
    public String name;
    public String color;
}
