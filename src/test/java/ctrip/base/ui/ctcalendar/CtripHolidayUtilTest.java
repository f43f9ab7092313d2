/*
 * Checks the holiday data that CtripHolidayUtil builds from the "Holiday" mobile config, and its
 * request for an overseas city's holidays. Each test gets a fresh gateway server. fetchConfigs
 * stores a config value on that server, has CtripMobileConfigManager fetch it, and waits for the
 * fetch to finish. Only after that does initHolidayInfo(true) rebuild the marks that checkVacation
 * and getHolidayName read. The holiday data lives in a singleton, so tearDown loads an empty
 * config before closing the server.
 */
package ctrip.base.ui.ctcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import ctrip.android.network.GatewayTestSupport;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.util.DateUtil;
import standin.gateway.GatewayStandInServer;

/** Holiday marks the calendars read: the "Holiday" mobile config and an overseas city's holidays over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class CtripHolidayUtilTest {
    /**
     * Opened in setUp and closed in tearDown. Every config value and HTTP route a test sets lives
     * on this instance.
     */
    private GatewayStandInServer gateway;

    @Before
    public void setUp() throws Exception {
        gateway = GatewayTestSupport.start();
    }

    @After
    public void tearDown() throws Exception {
        // the holiday data is process-wide: leave it empty for other tests
        fetchConfigs("");
        // This must follow the empty fetch so the rebuild reads the empty value. The server is
        // closed only after both steps, because the fetch still needs it.
        CtripHolidayUtil.getInstance().initHolidayInfo(true);
        gateway.close();
    }

    private void fetchConfigs(String holiday) throws Exception {
        // The JSON is stored as the Holiday config value that the next fetch returns. An empty
        // string is what tearDown uses to clear the marks.
        gateway.putConfig("5107", "Holiday", holiday);
        final AtomicBoolean fetched = new AtomicBoolean();
        // The callback sets the flag when the fetch completes. await waits for that flag, so the
        // new value is in place before initHolidayInfo reads it.
        CtripMobileConfigManager.sendGetMobileConfigs(fetched::set);
        GatewayTestSupport.await(fetched::get);
    }

    /**
     * Parses a yyyyMMdd string and returns checkVacation's code for it. These tests expect 2 for a
     * holiday day, 1 for a make-up work day and -1 for any other day.
     */
    private static int vacation(String date) {
        return CtripHolidayUtil.getInstance().checkVacation(DateUtil.getCalendarByDateStr(date));
    }

    @Test
    public void configuredHolidaysRunOverMonthAndYearEndsAndMarkWorkDays() throws Exception {
        // Worked example: StartDay 0930 with HolidayCount 3 marks 0930, 1001 and 1002, running
        // across the month end. StartDay 1231 with count 2 marks 20301231 and 20310101, running
        // across the year end. The WorkDay values 0928 and 1229 are marked as work days.
        fetchConfigs("{\"Holiday\":[{\"Year\":\"2030\",\"HolidayList\":["
                + "{\"HolidayDay\":\"1001\",\"HolidayName\":\"National Day\",\"StartDay\":\"0930\",\"HolidayCount\":3,\"WorkDay\":\"0928\"},"
                + "{\"HolidayDay\":\"1231\",\"HolidayName\":\"New Year\",\"StartDay\":\"1231\",\"HolidayCount\":2,\"WorkDay\":\"1229\"}]}]}");
        assertTrue(CtripHolidayUtil.getInstance().initHolidayInfo(true));

        assertEquals(2, vacation("20300930"));
        assertEquals(2, vacation("20301001"));
        assertEquals(2, vacation("20301002"));
        // This is the first day after the three-day run, so it carries no mark.
        assertEquals(-1, vacation("20301003"));
        assertEquals(1, vacation("20300928"));
        assertEquals(2, vacation("20301231"));
        assertEquals(2, vacation("20310101"));
        assertEquals(1, vacation("20301229"));
        // The name is looked up by the HolidayDay, not by the run's first day.
        assertEquals("National Day", CtripHolidayUtil.getInstance().getHolidayName("20301001"));
    }

    @Test
    public void entriesAfterAHolidayRunningIntoTheNextYearKeepTheirCellsYear() throws Exception {
        // New Year is listed first and its run spills into 2031. The entry after it must still be
        // dated in the config's Year, 2030.
        fetchConfigs("{\"Holiday\":[{\"Year\":\"2030\",\"HolidayList\":["
                + "{\"HolidayDay\":\"1231\",\"HolidayName\":\"New Year\",\"StartDay\":\"1231\",\"HolidayCount\":2,\"WorkDay\":\"1229\"},"
                + "{\"HolidayDay\":\"0501\",\"HolidayName\":\"Labour Day\",\"StartDay\":\"0501\",\"HolidayCount\":1,\"WorkDay\":\"0428\"}]}]}");
        assertTrue(CtripHolidayUtil.getInstance().initHolidayInfo(true));

        assertEquals(2, vacation("20310101"));
        assertEquals(2, vacation("20300501"));
        assertEquals(1, vacation("20300428"));
        // Labour Day stays in 2030, so the same day one year later is unmarked.
        assertEquals(-1, vacation("20310501"));
    }

    @Test
    public void overseasCityHolidaysComeBackAsDaysOfTheirRanges() throws Exception {
        // A Success body comes back only when the request body names city 42; every other city
        // gets a Failure ack. The second holiday's dates are only a year, so the test expects it
        // to add no days.
        gateway.route("12849/queryDest", body -> body.contains("\"destCityId\":\"42\"")
                ? "{\"ResponseStatus\":{\"Ack\":\"Success\"},\"result\":[{\"holidays\":[{\"name\":\"Carnival\","
                + "\"sDateStr\":\"2030/02/27\",\"endDateStr\":\"2030/03/01\"},{\"name\":\"Bad\",\"sDateStr\":\"2030\",\"endDateStr\":\"2030\"}]}]}"
                : "{\"ResponseStatus\":{\"Ack\":\"Failure\"}}");
        // Receives either the result map or the string "error", so each request can be awaited by
        // counting entries.
        final List<Object> answers = new ArrayList<>();
        CtripHolidayUtil.OnAbroadCityHolidayCallBack callBack = new CtripHolidayUtil.OnAbroadCityHolidayCallBack() {
            @Override
            public void onResult(Map<String, CtripHolidayUtil.CityHolidayCell> map) {
                answers.add(map);
            }

            @Override
            public void onErro() {
                answers.add("error");
            }
        };
        CtripHolidayUtil.CityHolidayRequestModel request = new CtripHolidayUtil.CityHolidayRequestModel();
        request.destCityId = "42";
        CtripHolidayUtil.requestAbroadCityHoliday(request, callBack);
        GatewayTestSupport.await(() -> answers.size() == 1);

        Map<?, ?> days = (Map<?, ?>) answers.get(0);
        // 2030 is not a leap year, so 0227 through 0301 covers exactly three days: 0227, 0228 and
        // 0301.
        assertEquals(3, days.size());
        CtripHolidayUtil.CityHolidayCell first = (CtripHolidayUtil.CityHolidayCell) days.get("20300227");
        CtripHolidayUtil.CityHolidayCell last = (CtripHolidayUtil.CityHolidayCell) days.get("20300301");
        assertEquals("Carnival", first.name);
        // Only the first day of a range carries isStart 1. The last day carries 0.
        assertEquals(1, first.isStart);
        assertEquals(0, last.isStart);

        // City 7 gets the Failure body, which the test expects to reach onErro instead of
        // onResult.
        request.destCityId = "7";
        CtripHolidayUtil.requestAbroadCityHoliday(request, callBack);
        GatewayTestSupport.await(() -> answers.size() == 2);
        assertEquals("error", answers.get(1));
    }
}
