/*
 * Formats milliseconds as zero-padded hours:minutes:seconds, e.g. 3725000 gives "01:02:05".
 */
package ctrip.android.pay.view.utils

fun payToTimeHHMMSS(secTotal: Long): String {
    var sec = secTotal / 1000
    val hour = sec / 3600
    sec %= 3600
    val min = sec / 60
    sec %= 60
    return hour.to2Str() + ":" + min.to2Str() + ":" + sec.to2Str()
}

private fun Long.to2Str(): String {
    return if (this > 9) "" + this else "0$this"
}
