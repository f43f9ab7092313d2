/*
 * A serializable holder for the list of flexible-date options offered under the calendar, set and
 * read through a plain getter and setter.
 */
package ctrip.base.ui.ctcalendar.flexible.model;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;
import java.util.List;

/** The flexible-date options offered under the calendar. */
@ProguardKeep
public class CalendarFlexibleSearchConfig implements Serializable {
    /**
     * This stays null until it is set.
     */
    private List<CalendarFlexibleDateModel> flexibleDateModels;

    public List<CalendarFlexibleDateModel> getFlexibleDateModels() {
        return flexibleDateModels;
    }

    public void setFlexibleDateModels(List<CalendarFlexibleDateModel> flexibleDateModels) {
        this.flexibleDateModels = flexibleDateModels;
    }
}
