/*
 * Keeps three static hooks that the base UI layer calls: page and trace logging, navigation with
 * constant codes, and holiday text for a date. init sets the logging and business hooks together,
 * and the date hook has its own setter. Each getter returns null until its setter has run.
 */
package ctrip.android.basebusiness;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ctrip.android.basebusiness.pagedata.CacheBean;
import ctrip.android.common.sotp.CtripBussinessExchangeModel;

import java.util.Map;

public class BaseUIConfig {

    private static BaseUILogConfig mBaseUILogConfig;
    private static BaseUIDateConfig mBaseUIDateConfig;
    private static BaseUIBusinessConfig mBaseUIBusinessConfig;

    /**
     * Returns "" when no date hook is set or dateTime is null or empty, so callers need no null
     * checks. Otherwise it returns the hook's text unchanged.
     */
    public static String getHolidayString(String dateTime) {
        if (mBaseUIDateConfig == null || TextUtils.isEmpty(dateTime)) {
            return "";
        }

        return mBaseUIDateConfig.getHolidayString(dateTime);
    }

    public static BaseUIBusinessConfig getBaseUIBusinessConfig() {
        return mBaseUIBusinessConfig;
    }

    public static BaseUILogConfig getBaseUILogConfig() {
        return mBaseUILogConfig;
    }

    /**
     * Either argument may be null, and a later call replaces both hooks at once.
     */
    public static void init(BaseUILogConfig baseUILogConfig, BaseUIBusinessConfig baseUIBusinessConfig) {
        mBaseUILogConfig = baseUILogConfig;
        mBaseUIBusinessConfig = baseUIBusinessConfig;

    }

    /**
     * Kept apart from init, so holiday text can be enabled or swapped without touching the logging
     * and business hooks.
     */
    public static void setmBaseUIDateConfig(BaseUIDateConfig baseUIDateConfig) {
        mBaseUIDateConfig = baseUIDateConfig;
    }

    public interface BaseUILogConfig {

        int createPageviewIdentify();

        void logPage(String pageCode, Map<String, Object> data);

        void logPage(String pageCode, Map<String, Object> data, Map<String, String> serviceExts);

        void logCode(final String debugInfo);

        void logTrace(String lubanStr, Object value, Map<String, String> serviceExts);

        void logTrace(String logKey, Map<String, Object> data);
    }

    public interface BaseUIBusinessConfig {

        void goNext(Class clazz, CacheBean cacheBean, CtripBussinessExchangeModel model, Fragment context, FragmentActivity activity);

        void getTargetNow(CtripBussinessExchangeModel model, Fragment context, FragmentActivity activity);

        Map<String, Integer> getConstantCode();
    }

    /**
     * 节假日、调休日期相关
     */
    public interface BaseUIDateConfig {
        /**
         * 根据日期获取节假日文字，如 国庆节 、元旦节 等
         */
        String getHolidayString(String dateTime);

    }

}
