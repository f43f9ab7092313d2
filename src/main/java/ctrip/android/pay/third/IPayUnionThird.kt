package ctrip.android.pay.third

/**
 * 银联相关
 */
interface IPayUnionThird {
    //销毁所有资源
    fun onDestroy()
    //取消初始化中的会话
    fun cancelInitInfoSession()
    //设备支持的支付方式名称
    fun getSupportPayWayName(): String?
}
