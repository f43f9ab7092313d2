/*
 * Formats durations as zero-padded clock strings, and separately formats a timestamp as a date
 * string. One method takes milliseconds and uses spaced separators; the other takes seconds and
 * uses tight colons. Both add an hours field from 60 minutes and cap at 99 hours.
 */
package ctrip.business.pic.album.utils;

import java.text.SimpleDateFormat;

public class TimeUtils {

    /**
     * 将毫秒数转换为时间字符串 eg: 11 : 22
     *
     * @param duration
     * @return
     */
    public static String convertMillisecondsToTime(long duration) {
        // Non-positive values and values at or beyond Integer.MAX_VALUE milliseconds fall back to
        // the zero display.
        if (duration <= 0 || duration >= Integer.MAX_VALUE) {
            return "00 : 00";
        }
        String timeStr;
        //四舍五入计算，最终结果为秒
        long second = Math.round((float) duration / 1000);
        // Seconds are rounded, not truncated: 65499 ms gives 65 s and "01 : 05". 3725000 ms gives
        // 3725 s, which is 62 minutes, then 1 hour, 2 minutes and 5 seconds, shown as "01 : 02 :
        // 05".
        int durationInt = Long.valueOf(second).intValue();
        //获取到播放时间总分钟数
        int minute = durationInt / 60;
        if (minute < 60) {
            //不够一个小时的直接显示xx : xx
            int sec = durationInt % 60;
            timeStr = unitFormat(minute) + " : " + unitFormat(sec);
        } else {
            //超过一小时的情况，显示成 xx : xx : xx
            int hour = minute / 60;
            // Above 99 hours the cap string has no spaces around the colons, unlike the spaced
            // format this method otherwise returns.
            if (hour > 99) {
                //超过99小时，显示成99：59：59
                return "99:59:59";
            }
            minute = minute % 60;
            int sec = Long.valueOf(second - hour * 3600 - minute * 60).intValue();
            timeStr = unitFormat(hour) + " : " + unitFormat(minute) + " : " + unitFormat(sec);
        }
        return timeStr;
    }

    /**
     * 将秒数转换为时间字符串，时间分隔符为冒号
     * eg:  输入65，返回01:05
     *
     * @param time
     * @return
     */
    public static String convertSecondsToTime(long time) {
        String timeStr = null;
        long second = time;
        // Example: 3725 seconds is 62 minutes, so the hours branch gives "01:02:05".
        if (second <= 0) {
            return "00:00";
        }
        int durationInt = Long.valueOf(second).intValue();
        //获取到播放时间总分钟数
        int minute = durationInt / 60;

        if (minute < 60) {
            //不够一个小时的直接显示xx：xx
            int sec = durationInt % 60;
            timeStr = unitFormat(minute) + ":" + unitFormat(sec);
        } else {
            //超过一小时的情况，显示成 xx:xx:xx
            int hour = minute / 60;
            if (hour > 99) {
                //超过99小时，显示成99：59：59
                return "99:59:59";
            }
            minute = minute % 60;
            int sec = Long.valueOf(second - hour * 3600 - minute * 60).intValue();
            timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(sec);
        }
        return timeStr;
    }


    /**
     * Pads 0 to 9 with a leading zero; 10 and above, and negatives, are printed as they are.
     */
    private static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    /**
     * Formats in the device's default time zone and keeps milliseconds; returns an empty string if
     * formatting throws.
     */
    public static String formatTimestampToDataStr(long timestamp) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            return sdf.format(timestamp);
        } catch (Exception e) {
            return "";
        }
    }

}
