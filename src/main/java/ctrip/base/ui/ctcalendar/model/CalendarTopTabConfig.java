package ctrip.base.ui.ctcalendar.model;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;
import java.util.List;

/** Tabs over the calendar, each with a CRN page, and the selected one. */
@ProguardKeep
public class CalendarTopTabConfig implements Serializable {
    private List<CalendarTopTabModel> tabs;
    private int selectedIndex;

    public List<CalendarTopTabModel> getTabs() {
        return tabs;
    }

    public void setTabs(List<CalendarTopTabModel> tabs) {
        this.tabs = tabs;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
