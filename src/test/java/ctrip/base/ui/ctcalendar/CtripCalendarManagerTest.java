package ctrip.base.ui.ctcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DateUtil;

/** The date picker as the H5 and CRN plugins open it: a single-date page that hands back the tapped day. */
@RunWith(RobolectricTestRunner.class)
public class CtripCalendarManagerTest {

    @Before
    public void setUp() {
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        CalendarSelectViewHelper.getInstance().resetCalendarModel();
    }

    @Test
    public void singleDatePageReturnsTheTappedDay() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Calendar min = DateUtil.getCalendarByDateStr("20300110");
        CtripCalendarModel model = new CtripCalendarModel.CalendarSelectExchangeModelBuilder(12292)
                .setmMinDate(min).setmMaxDate(DateUtil.getCalendarByDateStr("20300320")).setCurrentDate(min).creat();

        CtripCalendarManager.goCalendar(host, model);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(CalendarPageSelectActivity.class.getName(), next.getComponent().getClassName());
        CalendarPageSelectActivity page = Robolectric.buildActivity(CalendarPageSelectActivity.class, next).setup().get();
        CtripCalendarViewForSingle calendar = null;
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CtripCalendarViewForSingle) {
                calendar = (CtripCalendarViewForSingle) fragment;
            }
        }
        assertNotNull(calendar);

        // January to March, whole Sunday-first weeks: 1 January 2030 is a Tuesday
        ArrayList<ArrayList<CalendarSelectViewHelper.CalendarModel>> months = calendar.allDates;
        assertEquals(3, months.size());
        CalendarSelectViewHelper.CalendarModel firstCell = months.get(0).get(0);
        assertFalse(firstCell.isWithinCurrentMonth());
        assertEquals(30, firstCell.getCalendar().get(Calendar.DAY_OF_MONTH));
        CalendarSelectViewHelper.CalendarModel day = months.get(0).get(13);
        assertEquals(12, day.getCalendar().get(Calendar.DAY_OF_MONTH));

        calendar.onDateSelected(day);

        assertTrue(page.isFinishing());
        Calendar picked = (Calendar) shadowOf(page).getResultIntent().getSerializableExtra("key_calendar_single_date");
        assertEquals("20300112", DateUtil.getCalendarStrBySimpleDateFormat(picked, 9));
    }

    @Test
    public void intervalPageKeepsTheDepartureAndReturnDays() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Calendar min = DateUtil.getCalendarByDateStr("20300110");
        CtripCalendarModel model = new CtripCalendarModel.CalendarSelectExchangeModelBuilder(12292)
                .setmMinDate(min).setmMaxDate(DateUtil.getCalendarByDateStr("20300320")).setCurrentDate(min)
                .setCalendarFragment(CtripCalendarViewForInterval.class).creat();

        CtripCalendarManager.goCalendar(host, model);
        CalendarPageSelectActivity page = Robolectric.buildActivity(CalendarPageSelectActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        CtripCalendarViewForInterval calendar = null;
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CtripCalendarViewForInterval) {
                calendar = (CtripCalendarViewForInterval) fragment;
            }
        }
        assertNotNull(calendar);
        ArrayList<CalendarSelectViewHelper.CalendarModel> january = calendar.allDates.get(0);
        calendar.onDateSelected(january.get(13));
        calendar.onDateSelected(january.get(16));

        assertEquals("20300112", DateUtil.getCalendarStrBySimpleDateFormat(calendar.mSelectedDate, 9));
        assertEquals("20300115", DateUtil.getCalendarStrBySimpleDateFormat(calendar.mReturnSelectedDate, 9));
    }
}
