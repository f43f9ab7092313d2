package ctrip.base.ui.ctcalendar.flexible.model;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;

/**
 * A flexible-date option (e.g. "exact dates", "plus or minus one day"): its text, its state
 * (0 normal, 1 selected) and whether it can be picked.
 */
@ProguardKeep
public class CalendarFlexibleDateModel implements Serializable {
    private String display;
    private int status;
    private boolean disable;
    private int flexibleDays;

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public int getFlexibleDays() {
        return flexibleDays;
    }

    public void setFlexibleDays(int flexibleDays) {
        this.flexibleDays = flexibleDays;
    }
}
