package ctrip.base.ui.ctcalendar;

/** Names the calendar logs its modes under. */
public class CtripCalendarConst {
    public static final String CALENDAR_MODE_PAGE_FULL_SCREEN = "pageFullScreen";
}
