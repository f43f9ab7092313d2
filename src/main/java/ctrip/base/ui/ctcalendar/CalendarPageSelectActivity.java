/*
 * Subclass of CalendarSelectActivity, annotated UIWatchIgnore, that adds no members.
 */
package ctrip.base.ui.ctcalendar;

import com.ctrip.apm.uiwatch.UIWatchIgnore;

@UIWatchIgnore
public class CalendarPageSelectActivity extends CalendarSelectActivity{
}
