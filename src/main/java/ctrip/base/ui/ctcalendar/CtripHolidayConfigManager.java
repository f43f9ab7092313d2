/*
 * Loads holiday names from the mobile config category "Holiday" into a map keyed by year plus day
 * string, inside a lazily built singleton. getHolidayName reloads until a parse succeeds, then
 * answers from the map or, when the map is empty, from DateUtil.getHolidayString, returning "" for
 * misses.
 */
package ctrip.base.ui.ctcalendar;

import android.text.TextUtils;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.util.DateUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 节假日配置类
 */
public class CtripHolidayConfigManager {
    /**
     * The flag is volatile and the map concurrent because getHolidayName can reload and read from
     * any thread.
     */
    private volatile boolean mIsLoadedSuccess;
    private Map<String, String> mHolidayNameMap = new ConcurrentHashMap<>();

    public CtripHolidayConfigManager() {
        initHolidayNameMap();
    }

    public static CtripHolidayConfigManager getInstance() {
        return CtripHolidayConfigManagerHolder.instance;
    }

    /**
     * The holder class defers construction, and so the config parse, until the first getInstance
     * call, with class loading making it happen once.
     */
    private static class CtripHolidayConfigManagerHolder {
        private static CtripHolidayConfigManager instance = new CtripHolidayConfigManager();
    }

    private void initHolidayNameMap() {
        CtripMobileConfigManager.CtripMobileConfigModel holidayConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory("Holiday");
        if (holidayConfigModel != null && holidayConfigModel.configContent != null) {
            try {
                JSONObject rootObj = new JSONObject(holidayConfigModel.configContent);
                JSONArray holidays = rootObj.getJSONArray("Holiday");
                for (int i = 0; i < holidays.length(); ++i) {
                    JSONObject holidayObjOne = holidays.getJSONObject(i);
                    String year = holidayObjOne.optString("Year");
                    if (!TextUtils.isEmpty(year)) {
                        JSONArray holidayArray = holidayObjOne.optJSONArray("HolidayList");
                        if (holidayArray != null) {
                            for (int j = 0; j < holidayArray.length(); ++j) {
                                JSONObject holidayObjTwo = holidayArray.getJSONObject(j);
                                // Entries marked isHoliday false are skipped, and a missing flag
                                // counts as a holiday.
                                if (!holidayObjTwo.optBoolean("isHoliday", true)) {
                                    continue;
                                }
                                String holiday = holidayObjTwo.optString("HolidayName");
                                String date = holidayObjTwo.optString("HolidayDay");

                                if (TextUtils.isEmpty(holiday) || TextUtils.isEmpty(date)) {
                                    continue;
                                }

                                // The key is plain concatenation, so Year "Y" and HolidayDay "D"
                                // give "YD"; callers must pass dates in that same form.
                                mHolidayNameMap.put(year + date, holiday);
                            }
                        }
                    }
                }
                // If parsing throws partway, the map is cleared so lookups fall back to DateUtil,
                // and the flag stays false.
                mIsLoadedSuccess = true;
            } catch (Exception e) {
                mHolidayNameMap.clear();
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing config or a failed parse leaves the flag false, so every call retries the load.
     */
    public String getHolidayName(String dateString) {
        if (!mIsLoadedSuccess) {
            initHolidayNameMap();
        }
        String ret = null;
        if (!TextUtils.isEmpty(dateString)) {
            if (mHolidayNameMap.isEmpty()) {
                ret = DateUtil.getHolidayString(dateString); // 本地兜底
            } else {
                ret = mHolidayNameMap.get(dateString);
            }
        }
        // Null lookups and empty input both yield "".
        return ret == null ? "" : ret;
    }
}
