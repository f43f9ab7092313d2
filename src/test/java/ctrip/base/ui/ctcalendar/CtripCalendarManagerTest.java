/*
 * Robolectric tests open CtripCalendarManager.goCalendar with models spanning 10 January to 20
 * March 2030 and check each page variant: single date, interval, layer dialog, time picker, CRN
 * duration picker and multiple days. Where an activity is started, the test takes the intent the
 * host recorded, builds the page from it and finds the calendar fragment. Days are chosen either
 * by passing allDates cells to onDateSelected or by real touches through tapDay and tap. Results
 * are read from the result intent, from fragment fields, or from CtripEventCenter events
 * registered under this test and removed in finally.
 */
package ctrip.base.ui.ctcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContext;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.reactnative.CRNTestApp;
import ctrip.base.ui.ctcalendar.timepicker.model.CalendarTimeSelectConfig;
import ctrip.business.plugin.crn.calendar.CRNIntervalCanlendarFragment;
import ctrip.business.plugin.crn.calendar.CRNMultipleCalendarFragment;
import ctrip.business.plugin.crn.calendar.NativeCalendarModule;
import ctrip.common.MainApplication;
import ctrip.common.crn.CRNTurboModuleInit;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.DateUtil;
import standin.gateway.GatewayStandInServer;

/** The date picker as the H5 and CRN plugins open it: a single-date page that hands back the tapped day. */
@RunWith(RobolectricTestRunner.class)
public class CtripCalendarManagerTest {

    @Before
    public void setUp() {
        FoundationContextHolder.setApplication(RuntimeEnvironment.getApplication());
        FoundationContextHolder.setContext(RuntimeEnvironment.getApplication());
        // The helper is a shared instance, so its model is reset before each test; otherwise one
        // test's selection would carry into the next.
        CalendarSelectViewHelper.getInstance().resetCalendarModel();
    }

    @Test
    public void singleDatePageReturnsTheTappedDay() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Calendar min = DateUtil.getCalendarByDateStr("20300110");
        CtripCalendarModel model = new CtripCalendarModel.CalendarSelectExchangeModelBuilder(12292)
                .setmMinDate(min).setmMaxDate(DateUtil.getCalendarByDateStr("20300320")).setCurrentDate(min).creat();

        CtripCalendarManager.goCalendar(host, model);
        // Robolectric records the started intent instead of launching it, so the page is built by
        // hand from that intent.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(CalendarPageSelectActivity.class.getName(), next.getComponent().getClassName());
        CalendarPageSelectActivity page = Robolectric.buildActivity(CalendarPageSelectActivity.class, next).setup().get();
        CtripCalendarViewForSingle calendar = null;
        // If several fragments match, the last one in the list is kept.
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CtripCalendarViewForSingle) {
                calendar = (CtripCalendarViewForSingle) fragment;
            }
        }
        assertNotNull(calendar);

        // January to March, whole Sunday-first weeks: 1 January 2030 is a Tuesday
        ArrayList<ArrayList<CalendarSelectViewHelper.CalendarModel>> months = calendar.allDates;
        // January, February and March give three month lists.
        assertEquals(3, months.size());
        // 1 January 2030 is a Tuesday, so the Sunday-first grid opens with Sunday 30 December.
        // Index n+1 holds January n, so index 13 is the 12th.
        CalendarSelectViewHelper.CalendarModel firstCell = months.get(0).get(0);
        assertFalse(firstCell.isWithinCurrentMonth());
        assertEquals(30, firstCell.getCalendar().get(Calendar.DAY_OF_MONTH));
        CalendarSelectViewHelper.CalendarModel day = months.get(0).get(13);
        assertEquals(12, day.getCalendar().get(Calendar.DAY_OF_MONTH));

        // Picks 12 January by touch through the window, not by calling the fragment.
        tapDay(page, calendar, "20300112");

        assertTrue(page.isFinishing());
        Calendar picked = (Calendar) shadowOf(page).getResultIntent().getSerializableExtra("key_calendar_single_date");
        // Format code 9 gives the yyyyMMdd string compared here.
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
        // In this interval page, the first day chosen becomes the departure (index 13, the 12th)
        // and the second the return (index 16, the 15th).
        calendar.onDateSelected(january.get(13));
        calendar.onDateSelected(january.get(16));

        assertEquals("20300112", DateUtil.getCalendarStrBySimpleDateFormat(calendar.mSelectedDate, 9));
        assertEquals("20300115", DateUtil.getCalendarStrBySimpleDateFormat(calendar.mReturnSelectedDate, 9));
    }

    @Test
    public void layerDialogShowsTheCalendarOverTheCallerAndConfirmClosesIt() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Calendar min = DateUtil.getCalendarByDateStr("20300110");
        CtripCalendarModel model = new CtripCalendarModel.CalendarSelectExchangeModelBuilder(12292)
                .setmMinDate(min).setmMaxDate(DateUtil.getCalendarByDateStr("20300320")).setCurrentDate(min)
                .setIsOpenViewCalendar(true).setIsOpenViewDialog(true).setCalendarFragment(CtripCalendarViewForSingle.class).creat();

        CtripCalendarManager.goCalendar(host, model);
        // With both open-view flags set, nothing is started; the calendar opens as a dialog
        // fragment on the host.
        assertNull(shadowOf(host).getNextStartedActivity());
        // Committing the pending transaction lets findFragmentByTag see the dialog; the child
        // manager is flushed the same way before its fragment is looked up.
        host.getSupportFragmentManager().executePendingTransactions();
        CtripCalendarDialog dialog = (CtripCalendarDialog) host.getSupportFragmentManager().findFragmentByTag("CtripCalendarDialog");
        assertNotNull(dialog);
        dialog.getChildFragmentManager().executePendingTransactions();
        CtripCalendarViewForSingle calendar = (CtripCalendarViewForSingle) dialog.getChildFragmentManager().findFragmentByTag("CalendarFragment");
        calendar.onDateSelected(calendar.allDates.get(0).get(13));
        calendar.onConfirmButtonClick();
        // Runs the dismissal the confirm queued, so the dialog's absence can be checked.
        host.getSupportFragmentManager().executePendingTransactions();

        assertEquals("20300112", DateUtil.getCalendarStrBySimpleDateFormat(calendar.mSelectedDate, 9));
        assertNull(host.getSupportFragmentManager().findFragmentByTag("CtripCalendarDialog"));
    }

    @Test
    public void timePickerOfTheIntervalPageAnswersCrnWithTheDaysAndWheelTimes() {
        // Three start hours, two end hours and half-hour minutes. The start 10:30 and end 18:00
        // are both among these values.
        CalendarTimeSelectConfig times = new CalendarTimeSelectConfig();
        times.startHourData = Arrays.asList("09", "10", "11");
        times.endHourData = Arrays.asList("17", "18");
        times.startMinData = times.endMinData = Arrays.asList("00", "30");
        times.startTime = "10:30";
        times.endTime = "18:00";
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Calendar min = DateUtil.getCalendarByDateStr("20300110");
        CtripCalendarModel model = new CtripCalendarModel.CalendarSelectExchangeModelBuilder(12292)
                .setmMinDate(min).setmMaxDate(DateUtil.getCalendarByDateStr("20300320")).setCurrentDate(min)
                .setCalendarTimeSelectConfig(times).setCalendarFragment(CRNIntervalCanlendarFragment.class).creat();
        final List<String> answers = new ArrayList<>();
        // Each event's JSON is recorded. Registration is keyed by this test and undone in finally,
        // so the shared event center keeps no listener afterwards.
        CtripEventCenter.getInstance().register(this, "c_platform_calendar_time_confirm_crn", (name, json) -> answers.add(json.toString()));
        try {
            CtripCalendarManager.goCalendar(host, model);
            CalendarPageSelectActivity page = Robolectric.buildActivity(CalendarPageSelectActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            CtripCalendarViewForInterval calendar = (CtripCalendarViewForInterval) page.getSupportFragmentManager().getFragments().get(0);
            // the wheels move to the configured times a moment after they are filled
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TextView confirm = calendar.timeSelectHolderView.findViewById(ctrip.android.calendar.R.id.calendar_wheel_picker_comfim_btn_tv);
            // Confirm stays disabled until days are chosen.
            assertFalse(confirm.isEnabled());
            // the picker opens over the list with its four wheels; its switch folds it away from the days
            for (int id : new int[]{ctrip.android.calendar.R.id.calendar_timepicker_picker1, ctrip.android.calendar.R.id.calendar_timepicker_picker4}) {
                // Only picker1 and picker4 are checked for a non-zero height.
                assertTrue(calendar.timeSelectHolderView.findViewById(id).getHeight() > 0);
            }
            View fold = calendar.timeSelectHolderView.findViewById(ctrip.android.calendar.R.id.calendar_timepicker_switch_btn);
            // Folding the picker uncovers the list, which tapDay needs, since tap asserts the cell
            // is visible.
            tap(page, fold, fold.getWidth() / 2f);
            tapDay(page, calendar, "20300112");
            // a picked day opens the picker again
            tap(page, fold, fold.getWidth() / 2f);
            tapDay(page, calendar, "20300115");
            assertEquals("确定", confirm.getText().toString());
            tap(page, confirm, confirm.getWidth() / 2f);
        } finally {
            CtripEventCenter.getInstance().unregisterAll(this);
        }

        // Exactly one event is sent, carrying both days and the wheel times left at their
        // configured values.
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).contains("\"startDate\":\"20300112\""));
        assertTrue(answers.get(0), answers.get(0).contains("\"endDate\":\"20300115\""));
        assertTrue(answers.get(0), answers.get(0).contains("\"startTime\":\"10:30\""));
        assertTrue(answers.get(0), answers.get(0).contains("\"endTime\":\"18:00\""));
    }

    /**
     * 360x640 dp at xxhdpi (3x) gives the 1080x1920 pixel screen.
     */
    @Test
    @Config(application = MainApplication.class, qualifiers = "w360dp-h640dp-xxhdpi")
    public void durationPickerOfCrnLeavesTheDaysTappableAndConfirmsTheDuration() throws Exception {
        // the app's start as after the consent, at 1080x1920; a CRN page calls Calendar.showCalendar
        GatewayStandInServer gateway = new GatewayStandInServer();
        CTKVStorage.getInstance().setString("SystemParams", "androidPhoneEnvIP", "127.0.0.1");
        CTKVStorage.getInstance().setInt("SystemParams", "androidPhoneEnvPort", gateway.getPort());
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // The application's native library directory is set to the first entry of
        // java.library.path before initCtripLibs runs.
        app.getApplicationInfo().nativeLibraryDir = new File(System.getProperty("java.library.path").split(File.pathSeparator)[0]).getAbsolutePath();
        app.initCtripLibs();
        // Registers the business turbo modules before the host starts, so that the "Calendar"
        // module can be fetched from the context below.
        CRNTurboModuleInit.registerCRNBusinessTurboModule();
        ReactContext context = CRNTestApp.startHost().getCurrentReactContext();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Makes host the react context's resumed activity, so showCalendar starts the page from
        // host, where getNextStartedActivity finds its intent.
        context.onHostResume(host);
        final List<String> answers = new ArrayList<>();
        CtripEventCenter.getInstance().register(this, "c_platform_calendar_time_confirm_crn", (name, json) -> answers.add(json.toString()));
        try {
            ((NativeCalendarModule) context.getNativeModule("Calendar")).showCalendar(JavaOnlyMap.of("startDate", "20300110", "endDate", "20300320",
                    "currentDate", "20300110", "configuration", JavaOnlyMap.of("selectType", "double", "timeSelectConfig", JavaOnlyMap.of("type", 1,
                            "startTitle", "取车时间", "endTitle", "用车时长", "startTime", "10:30", "endDuration", "4小时",
                            "startHourData", JavaOnlyArray.of("09", "10", "11"), "startMinData", JavaOnlyArray.of("00", "30"),
                            "endDurationData", JavaOnlyArray.of("2小时", "4小时", "8小时")))), args -> { });
            CalendarPageSelectActivity page = Robolectric.buildActivity(CalendarPageSelectActivity.class,
                    shadowOf(host).getNextStartedActivity()).setup().get();
            CtripCalendarViewForInterval calendar = (CtripCalendarViewForInterval) page.getSupportFragmentManager().getFragments().get(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // the picker hides the days under it, and leaves the rest to tap; the departure day enables 确定
            assertNotNull(calendar.timeSelectHolderView.getChildAt(0).getBackground());
            // The tap lands on a day cell while the picker is open, showing the days outside it
            // still take touches.
            tapDay(page, calendar, "20300112");
            TextView confirm = calendar.timeSelectHolderView.findViewById(ctrip.android.calendar.R.id.calendar_wheel_picker_comfim_btn_tv);
            // Confirm is pressed after only the departure day; the duration wheel supplies the
            // end.
            tap(page, confirm, confirm.getWidth() / 2f);
        } finally {
            CtripEventCenter.getInstance().unregisterAll(this);
            // Closed in finally, so the gateway stops even when an assertion fails.
            gateway.close();
        }

        // One event carries the tapped day, the configured start time and the configured duration
        // "4小时".
        assertEquals(1, answers.size());
        assertTrue(answers.get(0), answers.get(0).contains("\"startDate\":\"20300112\""));
        assertTrue(answers.get(0), answers.get(0).contains("\"startTime\":\"10:30\""));
        assertTrue(answers.get(0), answers.get(0).contains("\"endDuration\":\"4小时\""));
    }

    @Test
    public void layerOfSeveralDaysTogglesTappedDaysAndConfirmsTheRest() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Calendar min = DateUtil.getCalendarByDateStr("20300110");
        CtripCalendarModel model = new CtripCalendarModel.CalendarSelectExchangeModelBuilder(12292)
                .setmMinDate(min).setmMaxDate(DateUtil.getCalendarByDateStr("20300320")).setCurrentDate(min)
                .setIsOpenViewCalendar(true).setCalendarFragment(CRNMultipleCalendarFragment.class).creat();
        final List<String> answers = new ArrayList<>();
        CtripEventCenter.getInstance().register(this, "CalendarConfirmSelected", (name, json) -> answers.add(json.toString()));
        try {
            CtripCalendarManager.goCalendar(host, model);
            Intent next = shadowOf(host).getNextStartedActivity();
            assertEquals(CalendarSelectActivity.class.getName(), next.getComponent().getClassName());
            CalendarSelectActivity layer = Robolectric.buildActivity(CalendarSelectActivity.class, next).setup().get();
            CtripCalendarViewForMultiple calendar = (CtripCalendarViewForMultiple) layer.getSupportFragmentManager().getFragments().get(0);
            ArrayList<CalendarSelectViewHelper.CalendarModel> january = calendar.allDates.get(0);
            // The 12th is toggled on, the 15th on, then the 12th off again; index 5 is 4 January,
            // before the minimum of the 10th.
            calendar.onDateSelected(january.get(13));
            calendar.onDateSelected(january.get(16));
            calendar.onDateSelected(january.get(13));
            // a day before the first selectable one is not taken
            calendar.onDateSelected(january.get(5));
            // Confirming sends one CalendarConfirmSelected event and finishes the layer.
            calendar.onConfirmButtonClick();
            assertTrue(layer.isFinishing());
        } finally {
            CtripEventCenter.getInstance().unregisterAll(this);
        }

        assertEquals(1, answers.size());
        // Only the 15th remains: the toggled-off 12th and the out-of-range 4th are absent.
        assertTrue(answers.get(0), answers.get(0).contains("\"dateString\":\"20300115\""));
        assertFalse(answers.get(0), answers.get(0).contains("20300112"));
        assertFalse(answers.get(0), answers.get(0).contains("20300104"));
    }

    /** Touches the screen at the centre of the given day's cell, as a finger does. */
    private static void tapDay(Activity page, CtripCalendarViewBase calendar, String date) {
        ListView list = calendar.getView().findViewById(ctrip.android.calendar.R.id.calendar_list);
        // The list must already be laid out, or no cell would have a place on screen.
        assertTrue(list.getHeight() > 0);
        // Only the rows the ListView currently has as children are searched, so a date scrolled
        // out of view reaches the fail call.
        for (int i = 0; i < list.getChildCount(); i++) {
            CtripWeekViewBase week = calendar.findWeekViewFromItemView(list.getChildAt(i));
            // Rows without a week view or without day numbers are skipped.
            for (int d = 0; week != null && week.getmDayNumbers() != null && d < week.getmDayNumbers().size(); d++) {
                CalendarSelectViewHelper.CalendarModel day = week.getmDayNumbers().get(d);
                // Padding cells from neighbouring months are skipped, so a date shown twice (for
                // example 1 February at the end of January's grid) is tapped in its own month.
                if (day.isWithinCurrentMonth() && date.equals(DateUtil.getCalendarStrBySimpleDateFormat(day.getCalendar(), 9))) {
                    // The x is the centre of column d: with an item width of 100, column 3 is
                    // tapped at 350.
                    tap(page, week, week.getItemWidth() * (d + 0.5f));
                    return;
                }
            }
        }
        fail(date + " is not on the screen");
    }

    /** Touches the window at x inside the view, halfway down it; the view must show there. */
    private static void tap(Activity page, View view, float x) {
        // page.dispatchTouchEvent takes window coordinates, so the view's window position is added
        // to x and to the half-height y.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is visible, so a tap on a
        // hidden view fails here.
        assertTrue(view.getGlobalVisibleRect(shown));
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + x, y, 0));
        // Idles 100 ms so the click and any work it posts run before the caller checks results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
