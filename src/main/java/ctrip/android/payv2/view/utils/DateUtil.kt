/*
 * Keeps a timestamp per preference key and answers whether more than seven days have passed since
 * it was saved. isMoreThan7Day reads the stored string and compares it through isMoreThanDay. It
 * then saves the current time again, so each window restarts after it reports true.
 */
package ctrip.android.payv2.view.utils

import ctrip.android.pay.foundation.util.PaySPUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtil {
    private val PAY_SP_THIRD_DATE = "pay_sp_date"
    /**
     * A preference key of its own, so the point window and the third pay window do not reset
     * each other.
     */
    val PAY_SP_POINT_DATE: String = "pay_sp_point_date"
    private val SDF_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss"
    /**
     * Stores the current time as text to the second, in the same pattern that isMoreThan7Day
     * parses.
     */
    fun saveCurrentDate(spKey:String = PAY_SP_THIRD_DATE) {
        var currentTime = Date()
        var formatter = SimpleDateFormat(SDF_TIME_PATTERN)
        PaySPUtil.setInfoToPaySP(spKey, formatter.format(currentTime))
    }
    fun isMoreThan7Day(spKey:String = PAY_SP_THIRD_DATE): Boolean {
        val stringDate = PaySPUtil.getInfoInPaySP(spKey, "")
        // A missing or blank value counts as expired, and the current time is stored at once.
        if(stringDate.isNullOrBlank()){
            saveCurrentDate(spKey)
            return true
        }
        var previousTime = SimpleDateFormat(SDF_TIME_PATTERN).parse(stringDate)
        val isOff = isMoreThanDay(previousTime,Date(),7)
        if(isOff)
            saveCurrentDate(spKey)
        return isOff
    }
    /**
     * Moves now back by day days and checks that the result is strictly later than addtime; for
     * day 7, a time saved 7 days and one hour ago gives true, and exactly 7 days gives false.
     */
    fun isMoreThanDay(addtime: Date, now: Date?, day: Int? = 7): Boolean {
        val calendar = Calendar.getInstance()
        calendar.time = now
        // A null day throws here, because of the non-null assertion.
        calendar.add(Calendar.DATE, 0 - day!!)
        val time = calendar.time
        return time.time > addtime.time
    }

}
