/*
 * Stores a formatted timestamp in pay shared preferences and answers whether more than seven days
 * have passed since it. isMoreThan7Day rewrites the timestamp only when it returns true, so it
 * returns true at most once per seven-day window. Separate keys keep separate windows.
 */
package ctrip.android.pay.view.utils

import ctrip.android.pay.foundation.util.PaySPUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtil {
    private val SDF_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss"

    /**
     * sp中保存当前日期
     */
    private val PAY_SP_THIRD_DATE = "pay_sp_date"
    /**
     * sp中保存积分相关日期，与PAY_SP_THIRD_DATE分开存储
     */
    val PAY_SP_POINT_DATE = "pay_sp_point_date"

    fun saveCurrentDate(spKey:String = PAY_SP_THIRD_DATE) {
        val date = Date()
        val sdf = SimpleDateFormat(SDF_TIME_PATTERN)
        PaySPUtil.setInfoToPaySP(spKey, sdf.format(date))
    }

    fun isMoreThan7Day(spKey:String = PAY_SP_THIRD_DATE): Boolean {
        val date = PaySPUtil.getInfoInPaySP(spKey, "")
        // With no stored date, the method saves the current time and returns true.
        if (date.isNullOrBlank()) {
            saveCurrentDate(spKey)
            return true
        } else {
            val sdf = SimpleDateFormat(SDF_TIME_PATTERN)
            val startDate = sdf.parse(date)
            val endDate = Date()

            val flag = isMoreThanDay(startDate, endDate, 7)
            if (flag) {
                saveCurrentDate(spKey)
            }
            return flag
        }

    }

    /**
     * 判断addtime这个时间，距离现在now 是否超过day天
     */
    fun isMoreThanDay(addtime: Date, now: Date?, day: Int? = 7): Boolean {
        val calendar = Calendar.getInstance()
        calendar.time = now
        calendar.add(Calendar.DAY_OF_MONTH, -day!!)
        return calendar.time.time > addtime.time
    }

}
