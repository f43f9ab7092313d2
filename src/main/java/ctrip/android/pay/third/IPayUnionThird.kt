package ctrip.android.pay.third

/**
 * 银联相关
 */
interface IPayUnionThird {
    //销毁所有资源
    fun onDestroy()
}
