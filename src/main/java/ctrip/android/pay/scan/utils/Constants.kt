package ctrip.android.pay.scan.utils

/**
 *  @ClassName : Constants
 *  @Description : 存放一些共享的常量
 */
object Constants {
    /**
     * 0元金额
     * */
    const val ZERO_AMOUNT = "0"
}
