/*
 * Drives CtripCalendarView and MonthSelectHorizontalView inside a Robolectric activity. show
 * attaches the view and applies options fixed to a 20300110 to 20300320 window. It then idles the
 * main looper so the layout and any posted work run. tap walks the view tree for the day cell of a
 * date, clicks it and idles again. The listeners append their calls to picks, which each test
 * compares as one string. The last test instead inspects the main thread's message queue after a
 * month picker is removed.
 */
package ctrip.base.ui.ctcalendar.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ctrip.base.ui.ctcalendar.v2.view.DatePagerDayView;
import ctrip.base.ui.ctcalendar.v2.view.MonthSelectHorizontalView;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DateUtil;

/** The calendar view a CRN page embeds: a range is picked by tapping its first and last day. */
@RunWith(RobolectricTestRunner.class)
public class CtripCalendarViewTest {
    /**
     * Holds the listener calls in order, such as "from 20300115". The string form of this list is
     * what the assertions compare.
     */
    private final List<String> picks = new ArrayList<>();
    private CtripCalendarView view;

    @Before
    public void setUp() {
        // The context holder is set before any view is built, so that code which reads it has an
        // application.
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    private void show(CtripCalendarOptions.Builder options) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new CtripCalendarView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Every test shares the same selectable window, whatever else its builder sets.
        view.setOptions(options.setStartCalendar(DateUtil.getCalendarByDateStr("20300110"))
                .setEndCalendar(DateUtil.getCalendarByDateStr("20300320")).build(), true);
        idle();
    }

    private static void idle() {
        // Runs main-looper work that is due within the next 100 ms. Without this, clicks and the
        // first layout would not take effect before the assertions run.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void tap(String date) {
        DatePagerDayView day = find(view, date);
        // The date is the failure message, so a missing cell names the day that was looked for.
        assertNotNull(date, day);
        day.performClick();
        idle();
    }

    /**
     * Searches depth first and returns the first DatePagerDayView whose calendar formats to the
     * given string. It uses the same format the listeners use. It returns null when no such cell
     * exists.
     */
    private static DatePagerDayView find(View view, String date) {
        if (view instanceof DatePagerDayView) {
            Calendar calendar = ((DatePagerDayView) view).getCalendar();
            // A cell without a calendar never matches, and the search goes on past it.
            return calendar != null && date.equals(DateUtil.getCalendarStrBySimpleDateFormat(calendar, 9)) ? (DatePagerDayView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DatePagerDayView found = find(((ViewGroup) view).getChildAt(i), date);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void rangeIsTheFirstAndLastTappedDayAndAnEarlierDayRestartsIt() {
        // Double selection with setCanChooseSameDay(false), so a range may not start and end on
        // one day.
        show(new CtripCalendarOptions.Builder()
                .setCalendarStyle(CtripCalendarOptions.CalendarStyle.VERTICAL)
                .setDateSelectType(CtripCalendarOptions.DateSelectType.DOUBLE).setCanChooseSameDay(false)
                .setDateDoubleSelectListener(new CtripCalendarDateDoubleSelectListener() {
                    @Override
                    public void onDateDoubleLeftSelected(Calendar calendar) {
                        picks.add("from " + DateUtil.getCalendarStrBySimpleDateFormat(calendar, 9));
                    }

                    @Override
                    public void onDateDoubleRightSelected(Calendar calendar) {
                        picks.add("to " + DateUtil.getCalendarStrBySimpleDateFormat(calendar, 9));
                    }
                }));
        // Trace: 0115 starts a range ("from 0115"). 0112 is earlier, so it starts the range again
        // ("from 0112"). The second 0112 is ignored. 0118 ends the range ("to 0118").
        tap("20300115");
        tap("20300112");
        // the same day again is ignored when a range may not end where it starts
        tap("20300112");
        tap("20300118");
        // days outside the range take no taps
        find(view, "20300105").performClick();
        idle();

        assertEquals("[from 20300115, from 20300112, to 20300118]", picks.toString());
    }

    @Test
    public void monthPagerPicksOneDayAndATapOnItAgainCancelsIt() {
        // Single selection on the horizontal month pager, where a second tap on the selected day
        // may cancel it.
        show(new CtripCalendarOptions.Builder()
                .setCalendarStyle(CtripCalendarOptions.CalendarStyle.HORIZONTAL).setCanCancelSameDayOnSingleSelectType(true)
                .setDateSingleSelectListener(new CtripCalendarDateSingleSelectListener() {
                    @Override
                    public void onDateSingleSelected(Calendar calendar) {
                        picks.add("pick " + DateUtil.getCalendarStrBySimpleDateFormat(calendar, 9));
                    }

                    @Override
                    public void onDateSingleCancleSelected(Calendar calendar) {
                        picks.add("cancel " + DateUtil.getCalendarStrBySimpleDateFormat(calendar, 9));
                    }
                }));
        tap("20300120");
        // The same day tapped twice gives one pick and then one cancel.
        tap("20300120");
        assertEquals("[pick 20300120, cancel 20300120]", picks.toString());
    }

    @Test
    public void aMonthPickerRemovedBeforeItWasLaidOutLeavesNothingQueuedOnTheMainThread() {
        // The activity is set up and idled first, so the picker is added to a root that is already
        // laid out.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        idle();
        MonthSelectHorizontalView months = new MonthSelectHorizontalView(activity);
        root.addView(months);
        months.setCurrentCalendar(new CtripCalendarOptions.Builder()
                .setStartCalendar(DateUtil.getCalendarByDateStr("20300110"))
                .setEndCalendar(DateUtil.getCalendarByDateStr("20300320")).build(), 1, 3, 40);
        // The picker is removed before the looper runs, so it is never laid out.
        root.removeView(months);

        // the scroll to the current month comes due after removal, while the picker has no width
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Collects the class names of queued work that belongs to the picker or to its nested and
        // anonymous classes.
        List<String> queued = new ArrayList<>();
        // Reads the head of the main MessageQueue through its private field, then follows each
        // message's next link.
        Message head = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (Message m = head; m != null; m = ReflectionHelpers.getField(m, "next")) {
            // A posted Runnable is the message's callback. A plain message is owned by its target
            // Handler.
            Object owner = m.getCallback() != null ? m.getCallback() : m.getTarget();
            if (owner != null && owner.getClass().getName().startsWith(MonthSelectHorizontalView.class.getName())) {
                queued.add(owner.getClass().getName());
            }
        }
        // Nothing from the picker may still wait on the main thread after two seconds.
        assertEquals("[]", queued.toString());
    }
}
