/*
 * Builds the day-cell grid data for a range of months. dateMonthList holds the "yyyyMM" keys in
 * range order, and dataMap maps each key to that month's DayModel list. Each list starts with
 * empty models that shift the 1st to its weekday column in a grid that begins on Sunday, followed
 * by one model per day with its weekend flag, holiday name and vacation type.
 */
package ctrip.base.ui.ctcalendar.v2;

import ctrip.base.ui.ctcalendar.CtripHolidayUtil;
import ctrip.base.ui.ctcalendar.v2.model.DayModel;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日历最基础的view数据
 */
public class CtripCalendarViewData {
    /**
     * Entries are never removed, so months from earlier ranges stay cached beside the current
     * ones.
     */
    public Map<String, ArrayList<DayModel>> dataMap = new HashMap<String, ArrayList<DayModel>>();
    public List<String> dateMonthList = new ArrayList<String>();

    public CtripCalendarViewData() {
    }

    public void initCalendarViewData(Calendar startCal, Calendar endCal) {
        long stime = System.currentTimeMillis();
        // A null argument or an end before the start gives 0, and the method returns while the
        // previous month list is still in place.
        int monthCount = CtripCalendarUtil.getAllCalendarMonthCount(startCal, endCal);
        if (monthCount <= 0) {
            return;
        }
        Calendar tempCal = (Calendar)startCal.clone();
        tempCal.set(Calendar.DAY_OF_MONTH, 1);
        // Only the key list is cleared; dataMap keeps earlier months, which initOneMonthMetaData
        // then skips.
        dateMonthList.clear();
        for (int i = 0; i < monthCount; i++) {
            dateMonthList.add(CtripCalendarUtil.calendar2yyyyMM(tempCal));
            initOneMonthMetaData(tempCal);
            tempCal.add(Calendar.MONTH, 1);
        }
        long etime = System.currentTimeMillis();
        LogUtil.d(etime - stime + "  initCalendarViewData time");
    }

    /**
     * 初始化一张月份的数据
     */
    private void initOneMonthMetaData(Calendar calendar){
        if(calendar == null)
            return;
        Calendar tCal = (Calendar) calendar.clone();
        tCal.set(Calendar.DAY_OF_MONTH, 1);
        String mpName = CtripCalendarUtil.calendar2yyyyMM(tCal);
        // This is the cache check: a month built once is never rebuilt, even if the holiday data
        // has changed.
        if (dataMap.get(mpName) != null) { // 已缓存该月份
            return;
        }
        //取本月第1天是星期几
        int week = tCal.get(Calendar.DAY_OF_WEEK);
        ArrayList<DayModel> monthArr = new ArrayList<DayModel>();
        // 填补空数据
        for (int i = 0; i < week - 1; i++) {
            // Example: if the 1st falls on a Wednesday (DAY_OF_WEEK 4), three empty cells come
            // first, covering Sunday to Tuesday.
            monthArr.add(DayModel.getEmptyModel());
        }
        // 一个月有多少天,用于构建每一个的数据
        int actualMaximum = tCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= actualMaximum; i++) {
            tCal.set(Calendar.DAY_OF_MONTH, i);
            // Each day gets its own clone, because tCal is reused for the next day.
            Calendar fitCal = (Calendar) tCal.clone();
            DayModel dayModel = new DayModel();
            dayModel.calendar = fitCal;
            if (fitCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || fitCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                dayModel.isWeekend = true;
            else
                dayModel.isWeekend = false;
            // 获取节日
            dayModel.holiday = CtripHolidayUtil.getHolidayName(fitCal);
            // 这里拿到假期的类型
            dayModel.dateType = CtripHolidayUtil.getInstance().checkVacation(fitCal);
            monthArr.add(dayModel);
        }
        dataMap.put(mpName, monthArr);
    }

}
