package ctrip.base.ui.ctcalendar.model;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;
import java.util.List;

/**
 * A festival block of a month: its title and lines.
 */
@ProguardKeep
public class FestivalInfo implements Serializable {
    public String year;
    public String month;
    public String title;
    public List<String> subTitle;
}
