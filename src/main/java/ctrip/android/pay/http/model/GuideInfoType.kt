/*
 * Integer codes for guide info kinds from 1 to 5; realName is a plain val, not a compile-time
 * constant.
 */
package ctrip.android.pay.http.model

class GuideInfoType
{
    companion object {
        //FBU营销提示
        const val payDiscount : Int = 1
        //记住常用卡
        const val saveUsedCard = 2
        //免密支付
        const val passport : Int = 3
        //实名制校验
        val realName : Int = 4
        //[支付后引导]开通指纹
        const val fingerGulde : Int = 5
    }
}
