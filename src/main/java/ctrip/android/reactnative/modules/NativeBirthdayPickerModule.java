/*
 * Shows native date picker dialogs for JavaScript under the name "BirthdayPicker" and returns the
 * chosen date as a millisecond timestamp. Each public entry point returns early when there is no
 * current activity. Otherwise it converts the bridge params into a POJO, builds the min, max and
 * initial Calendars on the calling thread, and then posts dialog creation to the UI thread.
 * selectDateAll uses a year-based path, but switches to selectDateAllV2 when minDate or maxDate is
 * non-empty; that path parses date strings instead. The listener in each dialog answers with a
 * success map plus the timestamp, and the date-all paths also log a dev trace.
 */
package ctrip.android.reactnative.modules;

import android.text.TextUtils;

import com.facebook.fbreact.specs.NativeBirthdayPickerSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.basebusiness.ui.picker.DataTimePickerV2Dialog;
import ctrip.android.basebusiness.ui.picker.DateTimePickerV2;
import ctrip.android.basebusiness.ui.wheeldatepicker.CtripWheelDatePickDialog;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@ReactModule(name = NativeBirthdayPickerModule.NAME)
@SuppressWarnings("unused")
public class NativeBirthdayPickerModule extends NativeBirthdayPickerSpec {
    public static final String NAME = "BirthdayPicker";

    public NativeBirthdayPickerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void selectDate(ReadableMap params, final Callback callback) {
        // With no activity the method returns without calling the callback, so JS gets no reply.
        if (getCurrentActivity() == null) return;
        PickerParams mSearchResult = ReactNativeJson.convertToPOJO(params, PickerParams.class);
        Calendar min = Calendar.getInstance();
        // Only the year of min is replaced. Month, day and time of day keep their current values,
        // so a minDisplayYear of N puts the lower bound at today's month and day in year N.
        min.set(Calendar.YEAR, mSearchResult.minDisplayYear);
        Calendar current = Calendar.getInstance();
        // A date of -1 means no preset and leaves current at now. Any other value, 0 included, is
        // read as epoch milliseconds.
        if (mSearchResult.date != -1) {
            current.setTimeInMillis(mSearchResult.date);
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        // The upper bound passed here is the current moment, captured when the runnable runs on
        // the UI thread.
        CtripWheelDatePickDialog datePickDialog = new CtripWheelDatePickDialog(getCurrentActivity(), current,
                min, Calendar.getInstance(), new CtripWheelDatePickDialog.OnDateChangedListener() {

            @Override
            public void birthDateChanged(int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // The listener's month is one-based while Calendar months count from 0, so month 3
                // becomes index 2 (March). The time of day stays at the current clock value,
                // because only year, month and day are set.
                calendar.set(year, (month - 1), dayOfMonth);
                WritableMap retData = new WritableNativeMap();
                retData.putDouble("timestamp", calendar.getTimeInMillis() * 1D);
                // The timestamp is passed to the callback as a plain double that follows the
                // success map.
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), calendar.getTimeInMillis() * 1D);
            }

        });
        datePickDialog.show();
            }
        });
    }

    @Override
    public void selectDateAll(ReadableMap params, final Callback callback) {
        // The string checks below read params directly, before any POJO conversion.
        if (getCurrentActivity() == null) return;
        //支持参数扩展
        if(!TextUtils.isEmpty(params.getString("minDate")) || !TextUtils.isEmpty(params.getString("maxDate"))){
            //使用新方式
            selectDateAllV2(params, callback);
            return;
        }
        //使用老方式
        BirthdayPickerParamsV2 paramsModel = ReactNativeJson.convertToPOJO(params, BirthdayPickerParamsV2.class);
        Calendar min = Calendar.getInstance();
        // Calendar month index 0 is January, so the default lower bound is the first day of 1900,
        // keeping the current time of day.
        min.set(1900, 0, 1);
        Calendar max = Calendar.getInstance();
        Calendar current = Calendar.getInstance();
        long currentTime = 0L;
        if (paramsModel != null) {

            // Values of 1900 or below, including the field default of 1900, keep the built-in
            // lower bound.
            if (paramsModel.minDisplayYear > 1900) {
                min.set(Calendar.YEAR, paramsModel.minDisplayYear);
            }

            // When maxDisplayYear is above 1900 and not below the minimum, max becomes month index
            // 11, day 31 of that year. For example, min 1950 with max 2010 ends the range at the
            // last day of 2010, while max 1940 with min 1950 leaves max at now.
            if (paramsModel.maxDisplayYear > 1900 && paramsModel.maxDisplayYear >= paramsModel.minDisplayYear) {
                max.set(paramsModel.maxDisplayYear, 12 - 1, 31);
            }

            if (paramsModel.date != -1) {
                current.setTimeInMillis(paramsModel.date);
            }

            // The raw date, -1 included, is kept as the expected value for the trace, even though
            // current only changes when date is not -1.
            currentTime = paramsModel.date;

        }
        final long finalExpectedSelectData = currentTime;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        DataTimePickerV2Dialog datePickDialog = new DataTimePickerV2Dialog(getCurrentActivity(),
                DateTimePickerV2.Type.DATE, current,
                min, max, new DataTimePickerV2Dialog.OnDateSelectedListener() {
            @Override
            public void dateSelected(Calendar selectedDate, String selectedTimeStr) {
                WritableMap retData = new WritableNativeMap();
                double selectedDateTs = selectedDate.getTimeInMillis() * 1D;
                retData.putDouble("timestamp", selectedDateTs);
                CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), selectedDateTs);

                //DataPicker_selectDateAll
                Map<String, String> traceMap = new HashMap<>();
                traceMap.put("expectedSelectData", String.valueOf(finalExpectedSelectData));
                traceMap.put("actualSelectDataTs", String.valueOf(selectedDateTs));
                traceMap.put("actualSelectDataStr", selectedTimeStr);
                UBTLogUtil.logDevTrace("DataPicker_selectDateAll", traceMap);
            }
        });
        // Title and long-period text are applied only when params converted. Otherwise the dialog
        // keeps its own defaults.
        if (paramsModel != null) {
            datePickDialog.setData_showMaxYearText(paramsModel.showLongPeriodValid);
            datePickDialog.setTitle(paramsModel.title);
        }
        datePickDialog.show();
            }
        });
    }

    private void selectDateAllV2(ReadableMap params, final Callback callback) {
        // Returns without calling the callback when params cannot be converted.
        BirthdayPickerParamsV2New paramsModel = ReactNativeJson.convertToPOJO(params, BirthdayPickerParamsV2New.class);
        if(paramsModel == null){
            return;
        }
        //解析生成日历
        final Calendar finalMin = getCalendarByDateStr(paramsModel.minDate);
        final Calendar finalMax = getCalendarByDateStr(paramsModel.maxDate);
        final Calendar finalCurrent = getCalendarByDateStr(paramsModel.selectDate);

        //在UI线程弹出日期选择框
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DataTimePickerV2Dialog datePickDialog = new DataTimePickerV2Dialog(getCurrentActivity(),
                        DateTimePickerV2.Type.DATE, finalCurrent,
                        finalMin, finalMax, new DataTimePickerV2Dialog.OnDateSelectedListener() {
                    @Override
                    public void dateSelected(Calendar selectedDate, String selectedTimeStr) {
                        WritableMap retData = new WritableNativeMap();
                        double selectedDateTs = selectedDate.getTimeInMillis() * 1D;
                        retData.putDouble("timestamp", selectedDateTs);
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(), selectedDateTs);

                        //DataPicker_selectDateAll
                        Map<String, String> traceMap = new HashMap<>();
                        traceMap.put("actualSelectDataTs", String.valueOf(selectedDateTs));
                        traceMap.put("actualSelectDataStr", selectedTimeStr);
                        // The "V2" tag tells these traces apart from the year-based path. No
                        // expected value is logged because this path takes no timestamp input.
                        traceMap.put("selectDateAllVer", "V2");
                        UBTLogUtil.logDevTrace("DataPicker_selectDateAll", traceMap);
                    }
                });
                datePickDialog.setData_showMaxYearText(paramsModel.showLongPeriodValid);
                datePickDialog.setTitle(paramsModel.title);
                datePickDialog.show();
            }
        });
    }

    //根据yyyy-MM-dd的String转化出日历实例
    private static Calendar getCalendarByDateStr(String dateStr){

        // Null or empty input yields null. Otherwise characters 0–3 are read as the year, 5–6 as
        // the month and 8–9 as the day, and the separators are never checked; a month of "07"
        // becomes Calendar index 6.
        if(TextUtils.isEmpty(dateStr)){
            return null;
        }
        Calendar reCalendar = DateTimePickerV2.getCNCalendarInstance();
        try{
            reCalendar.set(
                    Integer.parseInt(dateStr.substring(0,4)),
                    Integer.parseInt(dateStr.substring(5, 7)) - 1,
                    Integer.parseInt(dateStr.substring(8,10)), 0, 0, 0);

            // Hours, minutes and seconds are already 0, and zeroing milliseconds makes the
            // timestamp fall exactly at the start of that day.
            reCalendar.set(Calendar.MILLISECOND, 0);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return reCalendar;
    }

    @ProguardKeep
    public static class PickerParams {
        public int minDisplayYear;
        public long date;
    }

    @ProguardKeep
    public static class BirthdayPickerParamsV2 {
        /**
         * The default of 1900 is treated by the range checks in selectDateAll as having no custom
         * minimum.
         */
        public int minDisplayYear = 1900;
        public int maxDisplayYear;
        public long date;
        public String title = "";
        public boolean showLongPeriodValid = false;
    }

    @ProguardKeep
    public static class BirthdayPickerParamsV2New {
        //最小日期
        public String minDate;
        //最大可选日期
        public String maxDate;
        //默认选定日期
        public String selectDate;
        public String title = "";
        public boolean showLongPeriodValid = false;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
