/*
 * Follows the Calendar module's showCalendar from a resumed React context to the answer that JS
 * receives. The call starts CalendarPageSelectActivity from the page, and the test builds that
 * activity from the recorded intent and finds its single-date fragment. It then invokes the
 * fragment's day-selection handler by reflection, passing a cell from its date grid. Once the main
 * looper is idle, the callback's result map must carry the tapped day in the same eight-digit form
 * as the props.
 */
package ctrip.business.plugin.crn.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import ctrip.android.reactnative.CRNTestApp;
import ctrip.base.ui.ctcalendar.CalendarPageSelectActivity;
import ctrip.base.ui.ctcalendar.CalendarSelectViewHelper;
import ctrip.base.ui.ctcalendar.CtripCalendarViewForSingle;
import ctrip.common.crn.CRNTurboModuleInit;

/** The CRN "Calendar" module opens the calendar page, and the day tapped there goes back to JS. */
@RunWith(RobolectricTestRunner.class)
public class NativeCalendarModuleTest {

    @Test
    @SuppressWarnings("unchecked")
    public void tappedDayIsSentToJs() throws Exception {
        CRNTestApp.init();
        // The calendar helper is a shared singleton, so its model is reset to drop any selection
        // left by earlier tests in the same process.
        CalendarSelectViewHelper.getInstance().resetCalendarModel();
        CRNTurboModuleInit.registerCRNBusinessTurboModule();
        ReactContext context = CRNTestApp.startHost().getCurrentReactContext();
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        context.onHostResume(page);
        // A one-element holder array lets the lambda store the callback arguments.
        final Object[][] answer = new Object[1][];

        ((NativeCalendarModule) context.getNativeModule("Calendar")).showCalendar(
                JavaOnlyMap.of("startDate", "20300110", "endDate", "20300320", "currentDate", "20300110"), args -> answer[0] = args);

        // showCalendar starts the calendar page from the resumed page, and the shadow records that
        // intent instead of launching it.
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(CalendarPageSelectActivity.class.getName(), next.getComponent().getClassName());
        CalendarPageSelectActivity calendarPage = Robolectric.buildActivity(CalendarPageSelectActivity.class, next).setup().get();
        CtripCalendarViewForSingle calendar = null;
        // The single-date fragment is found among the page's fragments; if there were several, the
        // last one found would be used.
        for (Fragment fragment : calendarPage.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CtripCalendarViewForSingle) {
                calendar = (CtripCalendarViewForSingle) fragment;
            }
        }
        // the day cell's tap (protected members: the page's own views call them); 12 January 2030
        // is the second week's Saturday of Sunday-first weeks
        java.lang.reflect.Field allDates = ctrip.base.ui.ctcalendar.CtripCalendarViewBase.class.getDeclaredField("allDates");
        allDates.setAccessible(true);
        // The first entry of the outer list holds the first month's cells, and element 13 is the
        // day described above.
        Object day = ((java.util.List<java.util.List<?>>) allDates.get(calendar)).get(0).get(13);
        java.lang.reflect.Method tap = CtripCalendarViewForSingle.class.getDeclaredMethod("onDateSelected", CalendarSelectViewHelper.CalendarModel.class);
        tap.setAccessible(true);
        tap.invoke(calendar, day);
        // Idling the main looper runs any work the tap posted before the answer is checked.
        ShadowLooper.idleMainLooper();

        assertNotNull(answer[0]);
        // The answered dateString uses the same eight-digit form as the startDate prop passed in.
        assertEquals("20300112", ((ReadableMap) answer[0][1]).getString("dateString"));
    }
}
