/*
 * Presenter contract for the installment screen: loading stage data, applying a chosen stage or
 * discount, opening rule and coupon pages, and building texts for its rows.
 */
package ctrip.android.pay.installment.presenter

import ctrip.android.pay.business.viewmodel.StageInfoWarpModel
import ctrip.android.pay.foundation.http.model.PayDiscountInfo

interface IPayInstallmentPresent {

    /**
     * 加载具体的分期信息
     */
    fun loadStagesData()

    fun loadSelectedStagesData(stageInfoWarpModel: StageInfoWarpModel?)

    /**
     * 更新营销信息
     */
    fun updateDiscount(discount: PayDiscountInfo?)

    /**
     * 跳转分期说明
     */
    fun goToRulePage()

    /**
     * 去营销页面
     */
    fun goToCouponsPage()

    /**
     * The return types fix each row's parts: two for the coupon row and the top total, three for
     * the bottom total, and the last part may be null where the type says so.
     */
    fun buildStageCouponInfo(): Pair<CharSequence, CharSequence>?

    fun buildTopTotalAmountInfo(model: StageInfoWarpModel?): Pair<CharSequence, CharSequence?>?

    fun buildBottomTotalAmountInfo(model: StageInfoWarpModel?): Triple<CharSequence, CharSequence, CharSequence?>?

}
