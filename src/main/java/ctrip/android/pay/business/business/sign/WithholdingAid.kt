package ctrip.android.pay.business.business.sign

/**
 * 自动签约帮助类，用于判断是否从钱包过来的
 */
interface WithholdingAid {
    /**
     * 跳转成功后的操作（目前只有source == SOURCE_FROM_WALLET才会有）
     */
    fun doLater(source: Int?)
}
