/*
 * Resets the payment module by clearing cached pay data, tearing down number keyboards and
 * detaching the third-party payment handler. clearAllPayStaticData runs these steps in that order,
 * and each step can also be called alone.
 */
package ctrip.android.pay.business.utils

import ctrip.android.pay.business.component.keyboard.PayNumberKeyboardUtil
import ctrip.android.pay.foundation.data.GlobalDataController
import ctrip.android.pay.foundation.data.PayDataStore
import ctrip.android.pay.foundation.thirdpay.ThirdPay
import ctrip.android.pay.foundation.util.PayLogUtil

object PayBussinessCommonUtil {
    /*
    * 清空Pay相关缓存数据以及方法参数
    * */
    fun clearAllPayStaticData(){
        // Logs the reset before any data is cleared.
        PayLogUtil.payLogDevTrace("o_pay_clear_all")
        clearPayCacheData()
        // Keyboards are destroyed after the caches are emptied and before third-party payment is
        // detached.
        PayNumberKeyboardUtil.getInstance().destroyAll()
        clearPayVariables()
    }

    /**
     * 清空ctrippay所有本地缓存数据
     */
    fun clearPayCacheData(){
        PayLogUtil.payLogDevTrace("o_pay_clear_cache")
        GlobalDataController.clearAll()
        PayDataStore.cleanAll()
        PayAppSceneUtil.clearData()
    }
    /**
     *清空ctrippay流程方法参数
     */
    fun clearPayVariables(){
        //退出第三方
        ThirdPay.getInstance().detach();
    }
}
