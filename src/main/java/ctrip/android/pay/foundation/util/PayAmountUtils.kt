/*
 * Converts money amounts between yuan and fen (hundredths of a yuan) and formats fen values as
 * display strings. String inputs go through BigDecimal, so a non-numeric string throws
 * NumberFormatException, while null or empty input returns zero. toLong drops any fraction rather
 * than rounding.
 */
package ctrip.android.pay.foundation.util

import android.text.TextUtils
import ctrip.android.pay.foundation.R
import java.math.BigDecimal
import java.util.Locale

object PayAmountUtils {

    /**
     * 元转分
     */
    fun formatY2F(amount: String?): Long {
        // For example, "12.345" becomes 1234.500 and then 1234.
        return if (TextUtils.isEmpty(amount)) 0 else (BigDecimal(amount).multiply(BigDecimal(100))).toLong()
    }

    /**
     * 分转元
     */
    fun formatString2Double2Y(amount: String?): Double {
        return if (TextUtils.isEmpty(amount)) 0.0 else (BigDecimal(amount).divide(BigDecimal(100))).toDouble()
    }

    /**
     * 字符串转 Long
     */
    fun formatString2Long(amount: String?): Long {
        return if (TextUtils.isEmpty(amount)) 0 else BigDecimal(amount).toLong()
    }

    /**
     * 分 转 元
     */
    fun toDecimalString(value: Long): String {
        // Negative values give an empty string; 1234 gives "12.34" and 5 gives "0.05".
        return if (value < 0) "" else String.format(Locale.CHINA, "%1$.2f", (value.toDouble() / 100.0))
    }

    /**
     * 分 转 元, 以区分".00"
     */
    fun toDecimalString2(value: Long): String {
        var formatted = ""
        if (value < 0) {
            formatted = ""
        } else {
            val yuan: Double = value.toDouble() / 100
            val wholeYuan = yuan.toInt()
            // Whole-yuan amounts drop the decimals: 1200 gives "12", while 1250 gives "12.50".
            if (wholeYuan.toDouble() == yuan)
                formatted = String.format(Locale.CHINA, "%d", wholeYuan)
            else
                formatted = String.format(Locale.CHINA, "%1$.2f", (value.toDouble() / 100.0))
        }
        return formatted
    }

    /**
     * 分 转 元
     */
    fun toDecimalString(value: Double): String {
        // Takes fen as a Double, so 1234.0 gives "12.34".
        return if (value < 0) "" else String.format(Locale.CHINA, "%1$.2f", (value / 100.0))
    }

    /**
     * 折合人民币 X.XX元
     * @param value 单位为分
     */
    fun toDecimalStringWithRMB(value: Long): String {
        return PayResourcesUtil.getString(R.string.pay_rmb) + toDecimalString(value)
    }

    /**
     * 折合人民币 使用 X.XX元
     * @param value 单位为分
     */
    fun toDecimalStringWithRMBInGiftCrad(value: Long): String {
        return "使用 " + PayResourcesUtil.getString(R.string.pay_rmb) + toDecimalString(value)
    }

    /**
     * 相乘
     */
    fun multiplyDeep(num1: String?, num2: String?): BigDecimal {
        // A null or blank operand gives zero instead of throwing.
        return if (num1.isNullOrBlank() || num2.isNullOrBlank()) BigDecimal(0)
        else BigDecimal(num1).multiply(BigDecimal(num2))
    }

    fun string2Int(amount: String?): Int {
        return try {
            // Both null and unparsable text such as "12.5" return 0.
            amount?.toInt() ?: 0
        } catch (throwable: Throwable) {
            0
        }
    }


    fun formatF2Y(amount: Long?): BigDecimal =
        if (amount == null || amount < 0) BigDecimal(0)
        else BigDecimal.valueOf(amount).divide(BigDecimal(100))

    fun formatY2F(amount: BigDecimal?): Long =
        if (amount == null) 0 else amount.multiply(BigDecimal(100)).toLong()

}

/**
 * Top-level alias, so callers can format fen without naming PayAmountUtils.
 */
fun toDecimalString(value: Long): String = PayAmountUtils.toDecimalString(value)
