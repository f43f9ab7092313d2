/*
 * Describes one day slot of a month grid: its date, selection and range state, holiday text and
 * type, and an optional DayConfig. Callers set the public fields directly. getEmptyModel makes a
 * placeholder slot, and toLogString renders the main fields for logging.
 */
package ctrip.base.ui.ctcalendar.v2.model;

import ctrip.base.ui.ctcalendar.CtripHolidayUtil;
import ctrip.base.ui.ctcalendar.v2.CtripCalendarUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DayModel implements Serializable {

    // 对应的日期对象
    public Calendar calendar;

    // 这个对象是否选中
    public boolean isSelect;

    // 未选中时，isSelectLight 为 true 表示浅色背景高亮
    public boolean isSelectLight;

    // 这一天是否有效
    public boolean isAble;

    // 是否是最后一天
    public boolean isEndDay;

    // 是否是第一天
    public boolean isStartDay;

    // 假日文案
    public String holiday;

    // 日期类型，1: 班 2: 休
    public int dateType;

    // 是否是周末
    public boolean isWeekend;

    // 配置信息，写入该 day 的信息
    public DayConfig dayConfig;

    // 占位符对象
    public boolean isEmpty;

    /**
     * dateType starts at -1 so a new day matches neither 1 (班) nor 2 (休).
     */
    public DayModel() {
        dateType = -1;
        isEmpty = false;
    }

    public static DayModel getEmptyModel() {
        DayModel dayModel = new DayModel();
        dayModel.isEmpty = true;
        return dayModel;
    }

    /**
     * Keys go into a HashMap, so their order in the output is not fixed. The price, label and
     * isDisable keys appear only when dayConfig is set.
     */
    public String toLogString() {
        Map<String, Object> mapSpec = new HashMap<>();
        mapSpec.put("calendar", CtripCalendarUtil.calendar2yyyyMMdd(calendar));
        mapSpec.put("calendarGetHolidayName", CtripHolidayUtil.getHolidayName(calendar));
        mapSpec.put("dateType", dateType);
        mapSpec.put("holiday", holiday);
        mapSpec.put("isWeekend", isWeekend);
        mapSpec.put("isAble", isAble);
        mapSpec.put("isEmpty", isEmpty);
        if (dayConfig != null) {
            mapSpec.put("price", dayConfig.getPrice());
            mapSpec.put("label", dayConfig.getLabel());
            mapSpec.put("isDisable", dayConfig.isDisable());
        }
        return mapSpec.toString();
    }
}
