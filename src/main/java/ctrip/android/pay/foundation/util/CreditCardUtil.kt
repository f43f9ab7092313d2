package ctrip.android.pay.foundation.util

/**
 * Checks and text helpers for bank card data.
 */
object CreditCardUtil {

    /**
     * A card info id is illegal when it is empty or zero.
     */
    @JvmStatic
    fun isIllegalsCardinfoId(cardInfoId: String?): Boolean =
        cardInfoId.isNullOrBlank() || cardInfoId.trim() == "0"

    /**
     * True when both ids are the same; with needLegal, two illegal ids never count as the same.
     */
    @JvmStatic
    fun isSamesCardinfoId(left: String?, right: String?, needLegal: Boolean): Boolean {
        if (needLegal && (isIllegalsCardinfoId(left) || isIllegalsCardinfoId(right))) {
            return false
        }
        return (left ?: "") == (right ?: "")
    }

    /**
     * True when both bank codes are given and equal, ignoring case.
     */
    @JvmStatic
    fun isSameBankCode(left: String?, right: String?): Boolean =
        !left.isNullOrEmpty() && left.equals(right, ignoreCase = true)

    @JvmStatic
    fun replaceString(source: String?, target: String, replacement: String): String? =
        source?.replace(target, replacement)

    /**
     * Brings an expiry date into the MM/YY form: "0526", "05/26", "5/2026" and "2026-05" all give
     * "05/26"; anything else is kept as given.
     */
    @JvmStatic
    fun formatDate(date: String?): String? {
        if (date.isNullOrBlank()) return date
        val digits = date.trim()
        Regex("^(\\d{4})[-/](\\d{1,2})$").find(digits)?.let {
            return "%02d/%s".format(it.groupValues[2].toInt(), it.groupValues[1].takeLast(2))
        }
        Regex("^(\\d{1,2})/?(\\d{2}|\\d{4})$").find(digits)?.let {
            val month = it.groupValues[1].toInt()
            if (month in 1..12) return "%02d/%s".format(month, it.groupValues[2].takeLast(2))
        }
        return date
    }
}
