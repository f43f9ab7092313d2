/*
 * Formats a millisecond count as zero-padded HH:MM:SS, dropping leftover milliseconds and letting
 * hours exceed 24; for example, 3,725,000 ms gives "01:02:05".
 */
package ctrip.android.payv2.view.utils

/**
 * 毫秒数转时分秒
 */
fun payToTimeHHMMSS(secTotal:Long):String{
    val secondNumber = 1000L
    val oneHourSec = 60*60L
    val oneMinSec = 60L

    val sec = secTotal/secondNumber
    val hour = sec/oneHourSec
    val min = sec%oneHourSec/oneMinSec
    val second = sec%oneHourSec%oneMinSec
    return "${hour.to2Str()}:${min.to2Str()}:${second.to2Str()}"
}

/**
 * 转成两位展示 00
 */
private fun Long.to2Str():String{
    return if(this>9) "$this" else "0$this"
}
