/*
 * Builds the payment front screen's content, bottom and agreement sections for an installment
 * flow, and keeps the cache bean's installment data in step with JSON pushed in through
 * updateInstallmentInfo. The content holder is made again on each request. The bottom and
 * agreement holders are made once and reused. updataView then redraws the top and agreement
 * sections and the home fragment's title from the shared cache bean.
 */
package ctrip.android.pay.front.viewholder

import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity

import com.alibaba.fastjson.JSON

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.viewholder.IPayBaseViewHolder
import ctrip.android.pay.business.view.PayMaxHeightLinearLayout
import ctrip.android.pay.foundation.server.model.FncCouponInfoModel
import ctrip.android.pay.foundation.server.model.StageInformationModel
import ctrip.android.pay.front.factory.PayFrontFactory
import ctrip.android.pay.front.fragment.PayFrontHomeFragment
import ctrip.android.pay.front.submit.PayFrontInvocation
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.sdk.ordinarypay.PayHandle
import ctrip.android.pay.view.viewholder.PayFrontAgreementViewHolder
import ctrip.android.pay.view.viewholder.PayFrontCRNViewHolder
import ctrip.android.pay.view.viewmodel.FrontInstallmentInfoModel
import ctrip.foundation.util.StringUtil

import java.util.ArrayList

import org.json.JSONObject

class PayFrontTakeSpendViewHolder(cacheBean: PaymentCacheBean?, activity: FragmentActivity?, container: PayMaxHeightLinearLayout, payFrontInvocation: IPayInterceptor.Data?) : PayFrontBaseViewHolder(cacheBean, activity, container, payFrontInvocation) {
    var contentViewHolder: PayFrontCRNViewHolder? = null
    var agreementViewHolder: PayFrontAgreementViewHolder? = null

    init {
        // Clears any tips already in the top tip container, so this holder starts with an empty
        // tip area.
        container.findViewById<LinearLayout>(R.id.payv2_linear_top_tip_view)?.removeAllViews()
    }

    override fun providerContentViewHolder(): IPayBaseViewHolder? {
        // The callback only acts when the invocation is a PayFrontInvocation; any other
        // IPayInterceptor.Data turns the tap into a no-op.
        contentViewHolder = PayFrontCRNViewHolder(activity, activity, cacheBean, {
            if (payFrontInvocation is PayFrontInvocation) {
                (payFrontInvocation as PayFrontInvocation).go2SelectPayTypePage()
            }
        })
        // Registers the new holder as an observer of the activity lifecycle; each call to this
        // method adds one more observer.
        contentViewHolder?.also { activity?.lifecycle?.addObserver(it) }
        return contentViewHolder
    }

    override fun providerBottomViewHolder(): AbstractPayViewHolder? {
        if (bottomViewHolder == null) {
            // Made once from the cache bean's validatePolicy; later calls return the same instance
            // even if the policy has changed.
            bottomViewHolder = PayFrontFactory.create(cacheBean?.validatePolicy, activity, cacheBean, payFrontInvocation)
        }
        return bottomViewHolder
    }

    override fun providerAgreementViewHolder(): IPayBaseViewHolder? {
        if (agreementViewHolder == null) {
            agreementViewHolder = PayFrontAgreementViewHolder(activity, activity, cacheBean)
        }
        return agreementViewHolder
    }

    /**
     * Replaces the installment model with the parsed JSON, then resets the stage list to exactly
     * one entry with status 1. For example, a stageCount of "3" gives stageCount 3, while a blank
     * or null stageCount keeps the model's default.
     */
    fun updateInstallmentInfo(jsonObject: JSONObject) {
        cacheBean?.frontInstallmentInfoModel = JSON.parseObject(jsonObject.toString(), FrontInstallmentInfoModel::class.java)
        cacheBean?.stageInfoModel?.stageInformationList?.clear()
        val stageInformationModel = StageInformationModel().apply {
            status = 1
            cacheBean?.frontInstallmentInfoModel?.stageCount?.takeIf { it.isNotBlank() }?.let { stageCount = it.toInt() }
        }
        cacheBean?.stageInfoModel?.stageInformationList?.add(stageInformationModel)
        // When couponInfo is present, coupons become a one-element list; when it is null, the
        // existing coupons are left untouched.
        cacheBean?.frontInstallmentInfoModel?.couponInfo?.also {
            val couponList: ArrayList<FncCouponInfoModel> = ArrayList<FncCouponInfoModel>().apply {
                add(it)
            }
            cacheBean?.stageInfoModel?.coupons = couponList
        }
        // The toast needs both the compliance test flag and a non-empty toggleFundToast.
        if (cacheBean?.abTestInfo?.isTakeSpendCompliance() == true && !StringUtil.emptyOrNull(cacheBean?.frontInstallmentInfoModel?.toggleFundToast)) {
            CommonUtil.showToast(cacheBean?.frontInstallmentInfoModel?.toggleFundToast)
        }
    }

    /**
     * The top and agreement holders redraw from the cache bean; the title refresh is skipped when
     * no home fragment is found.
     */
    override fun updataView() {
        topViewHolder?.refreshView()
        agreementViewHolder?.refreshView()
        fragment?.refreshTitleView()
    }

    private val fragment: PayFrontHomeFragment?
        get() {
            // Gives null when the activity is null, when no fragment has the tag, or when the
            // tagged fragment is not a PayFrontHomeFragment.
            return activity?.supportFragmentManager?.findFragmentByTag(PayHandle.getTagName(PayFrontHomeFragment::class.java)).let {
                it as? PayFrontHomeFragment
            }
        }
}
