/*
 * Static helpers that move string values in and out of the calendar wheel pickers. They convert
 * strings into WheelPickerItem lists, load those lists into a picker, split time strings into hour
 * or minute parts, read the current label and scroll to a label. Each helper works on the item's
 * label string, so a number taken from a time string is found again by exact label equality.
 */
package ctrip.base.ui.ctcalendar.timepicker.wheel;

import android.text.TextUtils;

import ctrip.android.basebusiness.ui.wheel.BaseWheelPickerView;
import ctrip.android.basebusiness.ui.wheel.WheelPickerItem;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CalendarWheelNumberPicker 工具类
 */
public class CalendarWheelNumberPickerUtil {


    /**
     * A null or empty list is ignored and the picker keeps its current values. numberPicker must
     * be non-null whenever the list has items.
     */
    public static void refreshDisplayedValues(BaseWheelPickerView numberPicker,ArrayList<WheelPickerItem> pickerItems){
        if (pickerItems != null && pickerItems.size()>0){
               numberPicker.refreshByNewDisplayedValues(pickerItems);
        }
    }


    /**
     * getValue is used as an index into the displayed values. Any failure, such as a null list or
     * an out-of-range index, is logged as a dev trace with its stack and returns null.
     */
    public static String getPickerNum(final CalendarWheelNumberPicker numberPicker){
        String num = null;
        try {
            num = numberPicker.getDisplayedValues().get(numberPicker.getValue()).label;
        }catch (Exception e){
            e.printStackTrace();
            Map<String,Object> map = new HashMap<>();
            map.put("StackTrace",ThreadUtils.getStackTraceString(e.getStackTrace()));
            UBTLogUtil.logDevTrace("o_bbz_can_time_get_pick_exc",map);
        }
        return num;
    }


    /**
     * Null input returns null, not an empty list. Null entries are skipped, which shifts indices:
     * ["08", null, "09"] gives two items, with "09" at index 1.
     */
    public static ArrayList<WheelPickerItem> transToPickerList(List<String> timeList){
        ArrayList<WheelPickerItem> pickerItemArrayList = null;
        if (timeList != null){
            pickerItemArrayList = new ArrayList<>();
            for (String labelString : timeList){
                if (labelString == null){
                    continue;
                }
                WheelPickerItem pickerItem = new WheelPickerItem();
                pickerItem.label = labelString;
                pickerItemArrayList.add(pickerItem);
            }
        }
        return pickerItemArrayList;
    }


    /**
     * "08:30" gives "08" for the hour and "30" otherwise. Extra parts are ignored, so "8:30:15"
     * gives "8" or "30". split drops trailing empty strings, so "08:" becomes ["08"], fails the
     * length check and returns null.
     */
    public static String getTimeSingleNum(String timeString,boolean isHour){
        if (!TextUtils.isEmpty(timeString) && timeString.contains(":")){
            String[] timeArrays = timeString.split(":");
            if (timeArrays != null && timeArrays.length>=2){
                if (isHour){
                    return timeArrays[0];
                }else {
                    return timeArrays[1];
                }
            }
        }
        return null;
    }


    /**
     * Takes the first item whose label equals numString exactly, so "8" does not match "08". If
     * nothing matches, the picker is left untouched.
     */
    public static void seekTimeNumPosition(String numString,final CalendarWheelNumberPicker numberPicker){
        if (numString == null || numberPicker == null){
            return;
        }
        Integer position = null;
        ArrayList<WheelPickerItem> pickerItemArrayList = numberPicker.getDisplayedValues();
        if (pickerItemArrayList != null){
            for (int i=0;i < pickerItemArrayList.size(); i++){
                WheelPickerItem pickerItem = pickerItemArrayList.get(i);
                if (pickerItem.label != null && pickerItem.label.equals(numString)){
                    position = i;
                    break;
                }
            }
            if (position != null ){
                // Scrolling is stopped first. setValue then runs 50 ms later through the view's
                // post queue, not during this call. Any exception it throws is printed and
                // dropped.
                numberPicker.stopScrolling();
                final Integer finalPosition = position;
                numberPicker.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            numberPicker.setValue(finalPosition);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                },50);
            }
        }
    }

}
