/*
 * Keeps one process-wide table of mainland holidays and make-up workdays, read from the mobile
 * config category "Holiday", and separately fetches holiday date ranges for an overseas
 * destination city over HTTP. getHolidayName and checkVacation load the table lazily through
 * initHolidayInfo. That method parses the config into mHolidayList and rebuilds the two
 * yyyyMMdd-keyed maps from it. The maps are read and rebuilt under the instance lock, while the
 * volatile load flag is checked outside it, so lookups call the loader only until a load succeeds.
 * The overseas request keeps no state and reports either a date-keyed map or an error to its
 * callback.
 */
package ctrip.base.ui.ctcalendar;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@ProguardKeep
public class CtripHolidayUtil {
    /**
     * Set after the first non-forced attempt that found empty config, so that case reaches the
     * metric log only once per process.
     */
    private boolean hasLogEmptyConfig;
    /**
     * Written inside the synchronized loader but read without the lock by the lookup methods, so
     * volatile makes a finished load visible to other threads.
     */
    private volatile boolean mIsHolidayLoadComplete;
    /**
     * Parsed config rows, one per year; kept across reloads and replaced only when a new parse
     * yields at least one row.
     */
    private ArrayList<HolidayCell> mHolidayList = new ArrayList<>();
    /**
     * Maps a date key to 2 for a holiday or 1 for a make-up workday, the values checkVacation
     * returns; holiday days are also stored under an unpadded key such as 2016101.
     */
    private Map<String, Integer> mHolidayMap = new HashMap<>();
    /**
     * Key is the row's Year joined with the entry's HolidayDay, so year 2016 with HolidayDay 1001
     * gives 20161001.
     */
    private Map<String, String> mHolidayNameMap = new HashMap<>();

    /**
     * The JVM initializes the holder class only on the first getInstance call, which creates the
     * single instance once.
     */
    private static class CtripHolidayUtilHolder {
        private static CtripHolidayUtil instance = new CtripHolidayUtil();
    }

    private CtripHolidayUtil() {
    }

    public static CtripHolidayUtil getInstance() {
        return CtripHolidayUtilHolder.instance;
    }

    /**
     * @param dateStr 日期，格式 20160825
     * @return
     * @feature 根据日期获取pos对应的节假日名称
     */
    public String getHolidayName(String dateStr) {
        // Anything shorter than eight characters cannot be a yyyyMMdd key, so it gets an empty
        // string without touching the config.
        if (dateStr == null || dateStr.length() < 8) {
            return "";
        }
        // Lazy load on first use; after a failed load this retries on every call.
        if (!mIsHolidayLoadComplete) {
            initHolidayInfo(false);
        }
        synchronized (this) {
            // Once the table is loaded and has names it is authoritative: a date it lacks returns
            // null rather than falling back.
            if (mIsHolidayLoadComplete && mHolidayNameMap.size() > 0) {
                return mHolidayNameMap.get(dateStr);
            }
        }
        // Falls back to DateUtil's built-in holiday strings when the config is absent, failed to
        // parse or produced no names.
        return DateUtil.getHolidayString(dateStr);
    }

    /**
     * 返回值定义
     * 节假日 2
     * 调休工作日 1
     * 无数据 -1
     */

    public int checkVacation(Calendar calendar) {
        if (calendar == null) {
            return -1;
        }
        if (!mIsHolidayLoadComplete) {
            initHolidayInfo(false);
        }
        synchronized (this) {
            if (mIsHolidayLoadComplete && mHolidayMap.size() > 0) {
                // Fields are read from a copy so the caller's Calendar is left as passed;
                // Calendar.MONTH is zero-based, hence the +1, so 25 August 2016 gives "20160825".
                Calendar calendarChecked = (Calendar) calendar.clone();
                int day = calendarChecked.get(Calendar.DAY_OF_MONTH);
                String dateStr = getdateString(calendarChecked.get(Calendar.YEAR),
                        calendarChecked.get(Calendar.MONTH) + 1, day);
                if (dateStr != null && dateStr.length() >= 8) {
                    if (mHolidayMap.containsKey(dateStr)) {
                        return mHolidayMap.get(dateStr);
                    }
                }
            }
        }
        // Covers an unloaded table, an empty map and a date with no entry alike; ordinary weekdays
        // and weekends are not in the map.
        return -1;
    }

    /**
     * Reads the "Holiday" config, parses it and rebuilds both lookup maps, returning whether the
     * table is now usable. It is synchronized so that one thread parses while lookups on other
     * threads wait for the maps. Passing true reloads even after a successful load. Any parse or
     * cast failure is caught, recorded in the metric and yields false.
     */
    public synchronized boolean initHolidayInfo(boolean forceRefresh) {
        // 如果已经初始化并且不需要更新，跳过重复初始化
        if (!forceRefresh && mIsHolidayLoadComplete) {
            return true;
        }

        long start = System.currentTimeMillis();
        String stringContent = null;
        String errorMsg = null;
        boolean initRet = false;
        // Null or empty content both end in the "configContent isEmpty" failure below.
        CtripMobileConfigManager.CtripMobileConfigModel mobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("Holiday");
        if (mobileConfigModel != null) {
            stringContent = mobileConfigModel.configContent;
        }
        try {
            if (!TextUtils.isEmpty(stringContent)) {
                JSONObject jsonResult = new JSONObject(stringContent);
                // The config holds the year array as a string under "Holiday"; building an
                // org.json JSONArray from it throws unless it is an array, and fastjson then turns
                // it into maps.
                String stringHoliDayContent = jsonResult.getString("Holiday");
                JSONArray jsonArray = new JSONArray(stringHoliDayContent);
                String strJsonArray = jsonArray.toString();

                List<Map<String, Object>> holidayMaps = JSON.parseObject(strJsonArray, new TypeReference<List<Map<String, Object>>>() {
                });
                if (holidayMaps != null && !holidayMaps.isEmpty()) {
                    // Cleared only when the new parse has rows, so an empty array keeps the
                    // earlier rows and the maps below are rebuilt from them.
                    mHolidayList.clear();
                    for (int i = 0; i < holidayMaps.size(); i++) {
                        Map<String, Object> holidayMap = holidayMaps.get(i);
                        // Each row's HolidayList value is serialized and parsed into HolidayInfo
                        // objects; a row without that key throws and fails the whole load.
                        List<HolidayInfo> list = JSON.parseArray(holidayMap.get("HolidayList").toString(), HolidayInfo.class);
                        HolidayCell cell = new HolidayCell();
                        cell.Year = (String) holidayMap.get("Year");
                        cell.HolidayList = (ArrayList<HolidayInfo>) list;
                        mHolidayList.add(cell);
                    }
                }
                if (mHolidayList.size() > 0) {
                    // Both maps are emptied first so that dates dropped from the config disappear;
                    // the name map is built first, so names survive an early return inside
                    // initHolidayMap.
                    mHolidayMap.clear();
                    mHolidayNameMap.clear();
                    initHolidayNameMap();
                    initHolidayMap();
                    initRet = true;
                } else {
                    initRet = false;
                }
            } else {
                errorMsg = "configContent isEmpty";
                initRet = false;
            }
        } catch (Exception e) {
            errorMsg = e.toString() + " StackTrace=" + ThreadUtils.getStackTraceString(e.getStackTrace());
            LogUtil.d("error when parse mobileconfig holiday data");
            initRet = false;
        }

        long end = System.currentTimeMillis();
        // Elapsed time in seconds for the metric, so 250 ms gives 0.25.
        double measureTime = (end - start) / 1000.0f;
        logFetchHolidayConfig(stringContent, errorMsg, measureTime, forceRefresh);
        // Set after logging, so the metric records the flag as it stood before this attempt.
        mIsHolidayLoadComplete = initRet;
        return mIsHolidayLoadComplete;
    }

    private void logFetchHolidayConfig(String stringContent, String errorMsg, double measureTime, boolean forceRefresh) {
        // Only a non-forced attempt with empty config is throttled; forced refreshes and parse
        // errors on non-empty config are always logged.
        if (!forceRefresh && TextUtils.isEmpty(stringContent)) {
            if (hasLogEmptyConfig) {
                return;
            } else {
                hasLogEmptyConfig = true;
            }
        }
        Map<String, Object> matrics = new HashMap<>();
        if (errorMsg != null) {
            matrics.put("logErrorMsg", errorMsg);
        }
        matrics.put("isHolidayLoadComplete", mIsHolidayLoadComplete);
        matrics.put("HolidayMap", mHolidayMap.toString());
        matrics.put("HolidayNameMap", mHolidayNameMap.toString());
        matrics.put("isMainThread", ThreadUtils.isMainThread());
        matrics.put("forceRefreshConfig", forceRefresh);
        UBTLogUtil.logMetric("o_platform_get_holiday_config", measureTime,
                matrics);
    }

    /**
     * Expands each HolidayInfo into per-day entries. StartDay is MMdd and the HolidayCount days
     * from it become 2. Each comma-separated MMdd in WorkDay, prefixed with the row's year,
     * becomes 1.
     */
    private void initHolidayMap() {
        for (int i = 0; i < mHolidayList.size(); i++) {
            HolidayCell cell = mHolidayList.get(i);
            if (cell == null) {
                continue;
            }
            // A row without a year stops processing of all later rows, not just this one.
            if (StringUtil.emptyOrNull(cell.Year)) {
                break;
            }
            int year = Integer.parseInt(cell.Year);
            List<HolidayInfo> holidayInfoList = cell.HolidayList;
            for (int j = 0; j < holidayInfoList.size(); j++) {
                HolidayInfo info = holidayInfoList.get(j);
                // Reset for each entry because a December rollover below advances year only for
                // the rest of that entry.
                year = Integer.parseInt(cell.Year);
                if (StringUtil.emptyOrNull(info.StartDay.substring(0, 2)) || StringUtil.emptyOrNull(info.StartDay.substring(2, 4))) {
                    return;
                }
                // StartDay "0930" gives month 9 and day 30.
                int month = Integer.parseInt(info.StartDay.substring(0, 2));
                int day = Integer.parseInt(info.StartDay.substring(2, 4));
                //工作日加入map
                String[] workDaysArr = info.WorkDay.split(",");
                if (!StringUtil.emptyOrNull(workDaysArr)) {
                    for (int idx = 0; idx < workDaysArr.length; idx++) {
                        // Keys are the year plus the raw list item, so items must already be
                        // four-digit MMdd; this entry's holidays are written afterwards and
                        // overwrite any shared date.
                        mHolidayMap.put(year + workDaysArr[idx], 1);
                    }
                }
                //节假日加入map
                for (int k = 0; k < info.HolidayCount; k++) {
                    // Builds the zero-padded yyyyMMdd key the same way getdateString does, so
                    // checkVacation can find it.
                    if (month >= 10 && day >= 10) {
                        mHolidayMap.put("" + year + month + day, 2);
                    } else if (month < 10 && day < 10) {
                        mHolidayMap.put(year + "0" + month + "0" + day, 2);
                    } else if (month < 10 && day >= 10) {
                        mHolidayMap.put(year + "0" + month + day, 2);
                    } else if (month >= 10 && day < 10) {
                        mHolidayMap.put("" + year + month + "0" + day, 2);
                    }
                    // Also stores the unpadded form, such as 2016101 for 1 October 2016; when
                    // month and day both have two digits it equals the padded key.
                    mHolidayMap.put("" + year + month + day, 2);
                    //判断日期若为当月最后一天，则重置为下个月的第一天
                    if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10) {
                        if (day == 31) {
                            month += 1;
                            day = 1;
                            continue;
                        }
                    } else if (month == 4 || month == 6 || month == 9 || month == 11) {
                        // Trace for year 2016, StartDay 0930, HolidayCount 3: day 30 of a 30-day
                        // month moves to 1 October, and continue skips day++. The next two passes
                        // store 20161001 and 20161002.
                        if (day == 30) {
                            month += 1;
                            day = 1;
                            continue;
                        }
                    } else if (month == 2 && isLeapYear(year)) {
                        if (day == 29) {
                            month += 1;
                            day = 1;
                            continue;
                        }
                    } else if (month == 2 && !isLeapYear(year)) {
                        if (day == 28) {
                            month += 1;
                            day = 1;
                            continue;
                        }
                    } else if (month == 12) {
                        if (day == 31) {
                            // On 31 December the walk continues into January of the next year, so
                            // a span starting at 1230 can produce keys in year + 1.
                            year += 1;
                            month = 1;
                            day = 1;
                            continue;
                        }
                    } else {
                        // Reached only for a month outside 1 to 12, where the day is not advanced.
                        continue;
                    }
                    // Advances to the next day when no month end was hit, so 1001 becomes 1002.
                    day++;
                }
            }
        }
    }

    /**
     * Records one name per HolidayInfo, under its HolidayDay only; the other days of the holiday
     * span get no name.
     */
    private void initHolidayNameMap() {
        if (mHolidayList != null) {
            for (int i = 0; i < mHolidayList.size(); i++) {
                HolidayCell cell = mHolidayList.get(i);
                if (cell != null) {
                    List<HolidayInfo> holidayInfosList = cell.HolidayList;
                    if (holidayInfosList != null) {
                        for (int j = 0; j < holidayInfosList.size(); j++) {
                            HolidayInfo info = holidayInfosList.get(j);
                            if (info != null) {
                                mHolidayNameMap.put(cell.Year + info.HolidayDay, info.HolidayName);
                            }
                        }
                    }
                }
            }
        }
    }

    public boolean isLeapYear(int year) {
        // Gregorian rule: 2000 and 2016 are leap years, 1900 is not.
        return year % 400 == 0 || year % 4 == 0 && year % 100 != 0;
    }

    /**
     * @param year
     * @param month
     * @param day
     * @return 格式 yyyyMMdd
     */
    public static String getdateString(int year, int month, int day) {
        String dateStr = "";
        // Zero-pads month and day to two digits, so (2016, 8, 5) gives "20160805" and (2016, 12,
        // 25) gives "20161225".
        if (month >= 10 && day >= 10) {
            dateStr = "" + year + month + day;
        } else if (month < 10 && day < 10) {
            dateStr = year + "0" + month + "0" + day;
        } else if (month < 10 && day >= 10) {
            dateStr = year + "0" + month + day;
        } else if (month >= 10 && day < 10) {
            dateStr = "" + year + month + "0" + day;
        }
        return dateStr;
    }

    /**
     * Built by hand in initHolidayInfo from a parsed row's Year and HolidayList values.
     */
    @ProguardKeep
    public static class HolidayCell implements Serializable {
        private static final long serialVersionUID = 1L;
        public String Year;
        public ArrayList<HolidayInfo> HolidayList;
    }

    /**
     * Parsed by fastjson from each HolidayList entry; HolidayDay, StartDay and each WorkDay item
     * are read as MMdd, and HolidayCount is the number of consecutive holiday days from StartDay.
     */
    @ProguardKeep
    public static class HolidayInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String HolidayDay;
        public String HolidayName;
        public String StartDay;
        public String EndDay;
        public int HolidayCount;
        public String WorkDay;
        public String NoWorkDay;
    }

    /**
     * Converts the zero-based Calendar month and delegates to the instance lookup; a null Calendar
     * gives null, not the empty string the instance method returns for bad input.
     */
    public static String getHolidayName(Calendar calendar) {
        if (calendar == null) {
            return null;
        }
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return CtripHolidayUtil.getInstance().getHolidayName(getdateString(year, month, day));
    }

    @ProguardKeep
    public static class CityHolidayRequestModel {//请求model

        public String destCityId;//目的地id
    }

    /**
     * Each request ends in either onResult or onErro; onErro is called directly from
     * requestAbroadCityHoliday when the model is invalid.
     */
    public interface OnAbroadCityHolidayCallBack {

        void onResult(Map<String, CityHolidayCell> map);

        void onErro();
    }

    /**
     * Parsed from each item of the response's holidays array; sDateStr and endDateStr must be
     * eight characters once slashes are removed.
     */
    @ProguardKeep
    public static class CityHolidayModel {

        public String name;
        public String sDateStr;
        public String endDateStr;
    }

    /**
     * Value for one day of an overseas holiday; isStart is 1 only on the first day of the range
     * and 0 otherwise.
     */
    @ProguardKeep
    public static class CityHolidayCell {

        public String name;
        public int isStart;
    }


    /**
     * 境外城市假期
     *
     * @param model
     * @param callBack
     */
    public static void requestAbroadCityHoliday(CityHolidayRequestModel model, final OnAbroadCityHolidayCallBack callBack) {
        // Without a destination city no request is sent and onErro is called at once.
        if (model == null || StringUtil.isEmpty(model.destCityId)) {
            if (callBack != null) {
                callBack.onErro();
            }
            return;
        }
        Map<String, Object> request = new HashMap<>();
        request.put("appId", "common");
        request.put("sceneName", "flt");
        request.put("destCityId", model.destCityId);

        com.alibaba.fastjson.JSONArray fields = new com.alibaba.fastjson.JSONArray();
        fields.add("holidays");

        request.put("fields", fields);
        request.put("holidayQueryType", "Choice");

        CTHTTPRequest<com.alibaba.fastjson.JSONObject> requestModel = CTHTTPRequest.buildHTTPRequest("12849/queryDest", request, com.alibaba.fastjson.JSONObject.class);
        // Timeout is in milliseconds, so five seconds.
        requestModel.timeout(5000L);
        CTHTTPClient.getInstance().sendRequest(requestModel, new CTHTTPCallback<com.alibaba.fastjson.JSONObject>() {
            @Override
            public void onResponse(CTHTTPResponse<com.alibaba.fastjson.JSONObject> response) {
                try {
                    // The response bean is serialized and parsed again into a fresh JSONObject;
                    // any failure here or below lands in the catch and reports onErro.
                    com.alibaba.fastjson.JSONObject responseObj = com.alibaba.fastjson.JSONObject.parseObject(response.responseBean.toJSONString());
                    com.alibaba.fastjson.JSONObject responseStatus = responseObj.getJSONObject("ResponseStatus");
                    String ack = responseStatus != null ? responseStatus.getString("Ack") : "";
                    // Ack is compared without regard to case; a missing ResponseStatus yields an
                    // empty ack and takes the error path.
                    if ("Success".equalsIgnoreCase(ack)) {// success

                        Map<String, CityHolidayCell> map = new HashMap<>();

                        com.alibaba.fastjson.JSONArray result = responseObj.getJSONArray("result");
                        // Only the first result entry is read; a success without results still
                        // calls onResult with an empty map.
                        if (result != null && result.size() > 0) {//解析返回结果
                            com.alibaba.fastjson.JSONObject resultItem = result.getJSONObject(0);
                            if (resultItem != null) {
                                List<CityHolidayModel> list = com.alibaba.fastjson.JSONArray.parseArray(resultItem.getString("holidays"), CityHolidayModel.class);

                                Map<String, CityHolidayCell> parseRet = transToHolidayCellMap(list);
                                map = parseRet;
                            }
                        }
                        if (callBack != null) {
                            callBack.onResult(map);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onErro();
                        }
                    }
                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.onErro();
                    }
                }
            }

            @Override
            public void onError(CTHTTPError error) {
                if (callBack != null) {
                    callBack.onErro();
                }
            }
        });
    }

    /**
     * Merges the per-range maps; when ranges overlap, the later list item's cell replaces the
     * earlier one for the shared day.
     */
    private static Map<String, CityHolidayCell> transToHolidayCellMap(List<CityHolidayModel> list) {
        if (list == null) {
            return new HashMap<>();
        }
        Map<String, CityHolidayCell> ret = new HashMap<>();
        for (CityHolidayModel item : list) {
            Map<String, CityHolidayCell> cell = getHolidayCellMapByRange(item);
            if (cell != null) {
                ret.putAll(cell);
            }
        }
        return ret;
    }

    /**
     * 构建范围索引map
     *
     * @param item
     * @return
     */
    private static Map<String, CityHolidayCell> getHolidayCellMapByRange(CityHolidayModel item) {
        Map<String, CityHolidayCell> ret = new HashMap<>();
        try {
            String sDateStr = item.sDateStr;
            String endDateStr = item.endDateStr;
            sDateStr = sDateStr.replace("/", "");
            endDateStr = endDateStr.replace("/", "");

            // Both dates must be eight characters after slashes are stripped, as with yyyy/MM/dd;
            // otherwise the range is dropped by returning null.
            if (sDateStr.length() != 8 || endDateStr.length() != 8) {
                return null;
            }
            Calendar calendar1 = DateUtil.getCalendarByDateStr(sDateStr);
            Calendar calendar2 = DateUtil.getCalendarByDateStr(endDateStr);

            // Walks the range one day at a time, both ends included; a three-day range gives three
            // keys with isStart 1 on the first, and an end before the start gives an empty map.
            while (calendar1.before(calendar2) || calendar1.equals(calendar2)) {
                CityHolidayCell cell = new CityHolidayCell();
                String yyyyMMdd = CtripCalendarUtil.calendar2yyyyMMdd(calendar1);
                cell.name = item.name;
                if (sDateStr.equals(yyyyMMdd)) {
                    cell.isStart = 1;
                }
                ret.put(yyyyMMdd, cell);
                // Adding to DAY_OF_YEAR rolls over month and year ends.
                calendar1.add(Calendar.DAY_OF_YEAR, 1);
            }
            return ret;
        } catch (Exception e) {
        }
        return null;
    }
}
