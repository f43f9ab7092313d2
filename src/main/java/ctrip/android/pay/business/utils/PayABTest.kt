/*
 * Answers A/B experiment checks from a shared ABTestInfo that is set from outside or seeded for
 * debugging. Each check reads one field and passes it to isVersionB. Until abTestInfo is set,
 * every check returns false.
 */
package ctrip.android.pay.business.utils

import ctrip.android.pay.business.constant.PayTestConstant
import ctrip.android.pay.business.viewmodel.ABTestInfo
import ctrip.android.pay.foundation.util.PaySPUtil

object PayABTest {
    var abTestInfo: ABTestInfo?=null

    fun isVersionB(abTest:String?):Boolean{
        // Only the exact string "B" counts. Null, "A", "b" and "" all return false.
        return "B" == (abTest ?: "")
    }

    fun isTripPointDialogVersionB():Boolean{
        return this.isVersionB(abTestInfo?.TripPointDialog)
    }

    fun isFirstOfFncVersionB():Boolean{
        return this.isVersionB(abTestInfo?.IsFirstOfFnc)
    }

    fun isDeductCopyB():Boolean{
        return this.isVersionB(abTestInfo?.deductCopy)
    }

    /**
     * Gives Java callers the getter isKeyBoardBValue, which doesn't clash with the function
     * isKeyBoardB().
     */
    @get:JvmName("isKeyBoardBValue")
    val isKeyBoardB: Boolean get() = isKeyBoardB()

    fun isKeyBoardB():Boolean{
        return this.isVersionB(abTestInfo?.keyboard)
    }

    fun isHitDisountBankNameB():Boolean{
        return this.isVersionB(abTestInfo?.HitDisountBankName)
    }
    fun isPreLoanChangeSytleB():Boolean{
        return this.isVersionB(abTestInfo?.pre_loan_change_style)
    }

    /*
    *初始化偏向调试的ABTestInfo
    * */
    fun initDebugABInfo(){
        // Only runs in customer-test mode. It overwrites six fields with values saved in pay
        // preferences, defaulting to "A". Fields such as keyboard and deductCopy are left
        // untouched.
        if(PayTestConstant.isOpenCostumerTest()){
            val defaultVersion = "A"
            if(abTestInfo == null){
                abTestInfo = ABTestInfo()
            }
            abTestInfo?.TopPageShow = PaySPUtil.getInfoInPaySP("TopPageShow",defaultVersion)?:defaultVersion
            abTestInfo?.FullPageShow = PaySPUtil.getInfoInPaySP("FullPageShow",defaultVersion)?:defaultVersion
            abTestInfo?.TripPointDialog = PaySPUtil.getInfoInPaySP("TripPointDialog",defaultVersion)?:defaultVersion
            abTestInfo?.PayJeys = PaySPUtil.getInfoInPaySP("PayJeys",defaultVersion)?:defaultVersion
            // The stored key is "takeSpendNew", not the field name IsTakeSpendNew.
            abTestInfo?.IsTakeSpendNew = PaySPUtil.getInfoInPaySP("takeSpendNew",defaultVersion)?:defaultVersion
            abTestInfo?.HitDisountBankName = PaySPUtil.getInfoInPaySP("HitDisountBankName",defaultVersion)?:defaultVersion
        }
    }

}
