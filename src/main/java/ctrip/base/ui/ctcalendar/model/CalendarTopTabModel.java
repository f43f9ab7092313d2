package ctrip.base.ui.ctcalendar.model;

import ctrip.foundation.ProguardKeep;
import java.io.Serializable;

/** One tab over the calendar: its name, a tag and the CRN page it shows. */
@ProguardKeep
public class CalendarTopTabModel implements Serializable {
    private String tabName;
    private String tagName;
    private int tagType;
    private String crnUrl;

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public String getCrnUrl() {
        return crnUrl;
    }

    public void setCrnUrl(String crnUrl) {
        this.crnUrl = crnUrl;
    }

    /** A tag update of one tab, sent by its page. */
    @ProguardKeep
    public static class CalendarTopTabModelEvent implements Serializable {
        public int index;
        public String tagName;
        public int tagType;
    }
}
