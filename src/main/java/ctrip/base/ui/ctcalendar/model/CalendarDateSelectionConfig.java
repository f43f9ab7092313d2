/*
 * A serializable pair of settings: a flag for whether quick date-range options show, and a string
 * naming where their list comes from.
 */
package ctrip.base.ui.ctcalendar.model;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;
import java.util.List;

/** Whether quick date-range options show, and the config key of their list. */
@ProguardKeep
public class CalendarDateSelectionConfig implements Serializable {
    /**
     * Defaults to false, so the options stay hidden unless this is set.
     */
    private boolean showDateSelection;
    /**
     * Holds only the name of the source, not the options themselves.
     */
    private String dateSelectionData;

    public boolean isShowDateSelection() {
        return showDateSelection;
    }

    public void setShowDateSelection(boolean showDateSelection) {
        this.showDateSelection = showDateSelection;
    }

    public String getDateSelectionData() {
        return dateSelectionData;
    }

    public void setDateSelectionData(String dateSelectionData) {
        this.dateSelectionData = dateSelectionData;
    }
}
