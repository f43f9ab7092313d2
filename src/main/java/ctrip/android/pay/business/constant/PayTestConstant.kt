/*
 * String keys for test and debug options, plus one check that decides whether customer testing is
 * on; here only abDebugOpen is read, as a key in the pay shared preferences.
 */
package ctrip.android.pay.business.constant

import ctrip.android.basebusiness.env.Env
import ctrip.android.pay.foundation.util.PaySPUtil

object PayTestConstant {

    //持多拆单/凑单指定银行测试
    const val HitDisountBankName = "HitDisountBankName"

    // 测试开关
    const val abDebugOpen = "abDebugOpen"

    // 茄子分场化：
    const val TopPageShow = "TopPageShow"
    const val FullPageShow = "FullPageShow"
    const val rapidHomeFragment="rapidHomeFragment"
    const val frontHomeFragment="frontHomeFragment"

    //茄子分价格展示：
    const val TripPointStyle = "TripPointStyle"
    const val TripPointDialog = "TripPointDialog"
    const val PayJeys = "PayJeys"

    // 承接充值跳转钱包绑卡
    const val goToWalletBindCard = "goToWalletBindCard"

    //旧支付
    const val oldPayment = "old_payment"


    //支付升级
    const val tripPay = "tripPay"

    // 静默支付：
    const val  TakeSpendNew="takeSpendNew"


    /**
     * 是否开启测试
     */
    fun isOpenCostumerTest():Boolean{

        // True only in a FAT, UAT or Baolei environment with abDebugOpen stored as true; the key
        // defaults to false, so other builds or an unset key give false.
        return   (Env.isFAT() || Env.isUAT() || Env.isBaolei())
                && PaySPUtil.getInfoInPaySP(abDebugOpen,false)==true
    }

}
