/*
 * Picks the page shown after payment: a CRN guide page, then a discount-result half-screen dialog,
 * then a save-card half-screen dialog, checked in that order. The choice reads two things from the
 * shared PaymentCacheBean: payDiscountGuideInfo and isSaveCardGuide. When a page is opened,
 * execute returns true at once, and callSuccess runs later, once that page reports back. When no
 * page applies, execute returns false and callSuccess is not called here.
 */
package ctrip.android.pay.success.task

import android.os.Parcel
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.dialog.util.PayCustomDialogUtil
import ctrip.android.pay.business.task.AbsTask
import ctrip.android.pay.business.task.impl.discount.ShowDiscountResultPresenterV2
import ctrip.android.pay.business.task.impl.savecard.SaveNewCardPresenter
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.callback.Result
import ctrip.android.pay.foundation.callback.ResultCallback
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.PayTypeFragmentUtil
import ctrip.android.pay.view.utils.PayDiscountTransUtils
import ctrip.android.pay.view.utils.buildDiscountBundle
import ctrip.android.pay.view.utils.buildSaveCardBundle
import ctrip.android.pay.view.utils.removeHalfScreenAllFragment
import ctrip.foundation.util.LogUtil

import java.math.BigDecimal

class DiscountOrSaveCardTask(context: FragmentActivity?
, private val mCacheBean: PaymentCacheBean?
) : AbsTask(context, null, mCacheBean){
    override fun isMustSuccessNext(): Boolean {
        return false
    }

    /**
     * Only the first matching branch runs. If both a discount guide and a save-card guide exist,
     * only the discount dialog opens, and the save-card flag is passed into its bundle through
     * buildDiscountBundle.
     */
    override fun execute(): Boolean {
        return if(isShowCRNDiscount()) {
            // Order info is read through the inherited cacheBean and the guide info through
            // mCacheBean. The constructor hands the same object to both. callSuccess runs inside
            // the page's completion lambda, not right away.
            PayTypeFragmentUtil.go2CRNGuideInfoPage(context, cacheBean?.orderInfoModel?.payOrderCommModel, mCacheBean?.payDiscountGuideInfo) {
                callSuccess()
            }
            true
        } else if(isShouldShowDiscount()){

            // Removes any half-screen fragments still open before the new dialog is added, so the
            // dialog is not stacked over them.
            removeHalfScreenAllFragment(context?.supportFragmentManager)
            LogUtil.d("pay", "DiscountOrSaveCardTask--executeshowDiscount--context="+context?.toString())
            PayCustomDialogUtil.addCustomHalfFragment(context?.supportFragmentManager,
                buildDiscountBundle(mCacheBean, isShouldSaveCard()),
                ShowDiscountResultPresenterV2::class.java.name,
                false,
                object : ResultCallback<Parcel, Void?> {
                    // The result is ignored, even when it is null. The dialog tagged
                    // TAG_DIALOG_PAY_CUSTOM is always removed, and the task then completes through
                    // callSuccess.
                    override fun onResult(result: Result<Parcel>?): Void? {
                        CtripFragmentExchangeController.removeFragment((context as? FragmentActivity)?.supportFragmentManager, "TAG_DIALOG_PAY_CUSTOM")
                        callSuccess()
                        return null
                    }

                })

            true
        } else if(isShouldSaveCard()){

            LogUtil.d("pay", "DiscountOrSaveCardTask--executeshowSaveCard--context="+context?.toString())
            removeHalfScreenAllFragment(context?.supportFragmentManager)
            PayCustomDialogUtil.addCustomHalfFragment(context?.supportFragmentManager,
                buildSaveCardBundle(mCacheBean),
                SaveNewCardPresenter::class.java.name,
                false,
                object : ResultCallback<Parcel, Void?> {
                    override fun onResult(result: Result<Parcel>?): Void? {
                        // A result code of -1 also calls stopTask. The removal and callSuccess
                        // below still run for every result.
                        if (result?.code == -1){ stopTask()
                        }
                        CtripFragmentExchangeController.removeFragment((context as? FragmentActivity)?.supportFragmentManager, "TAG_DIALOG_PAY_CUSTOM")
                        callSuccess()
                        return null
                    }
                })

            true
        } else false
    }

    /**
     * Needs guide info with both discountCrnUrl and extend non-empty. TextUtils.isEmpty counts
     * null as empty, so a missing field fails the check.
     */
    private fun isShowCRNDiscount(): Boolean {
        return mCacheBean?.payDiscountGuideInfo != null &&
            !TextUtils.isEmpty(mCacheBean?.payDiscountGuideInfo?.discountCrnUrl) &&
            !TextUtils.isEmpty(mCacheBean?.payDiscountGuideInfo?.extend)
    }

    /**
     * 判断是否显示优惠引导信息
     */
    private fun isShouldShowDiscount(): Boolean {
        // A null cache bean is only logged as a dev trace. The check below then yields false.
        if(mCacheBean == null){
            PayLogUtil.payLogDevTrace("o_pay_success_cachebean_null")
        }
        // Only the presence of payDiscountGuide matters here; its contents are not inspected.
        val isShowResult = mCacheBean?.payDiscountGuideInfo?.payDiscountGuide != null

        return isShowResult
    }

    /**
     * 用户是否真的享受了减免
     */
    private fun decreased(): Boolean {
        if(PaymentType.containPayType(mCacheBean?.selectPayInfo?.selectPayType ?: 0, 512))
            return takeSpendDecreased()
        val hasWalletBindCard: Boolean = mCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.isWalletBindCard ?: false
        return if (hasWalletBindCard) {
            val discountInfo = (mCacheBean?.selectPayInfo?.selectCardModel?.serverResponsedBindCardDataModel?.showSuccessAlertDiscountModel
                    ?: mCacheBean?.orderSubmitPaymentModel?.discount)?.let {
                PayDiscountTransUtils.discountTrans(it)
            }
            discountDecreased(discountInfo)
        } else {
            mCacheBean?.orderSubmitPaymentModel?.discount?.let {
                discountDecreased(PayDiscountTransUtils.discountTrans(it))
            }?: false
        }
    }

    private fun discountDecreased(discount: PayDiscountInfo?): Boolean {
        return if (discount == null) {
            false
        } else {
            (discount.discountType == 1) && (PayAmountUtils.formatY2F(discount.discountAmount) > 0 &&
                (mCacheBean?.giftCardViewPageModel?.stillNeedToPay?.priceValue ?: 0L) >= PayAmountUtils.formatY2F(discount.availableMinAmount))
        }
    }

    private fun takeSpendDecreased(): Boolean {
        if(!CommonUtil.isListEmpty(mCacheBean?.stageInfoModel?.allCoupons) && "CASH_COUPON" == mCacheBean?.stageInfoModel?.fetchSelectedCoupon()?.activityType){
            return (mCacheBean?.stageInfoModel?.fetchSelectedCoupon()?.value ?: "").isNotEmpty()
                    && BigDecimal((mCacheBean?.stageInfoModel?.fetchSelectedCoupon()?.value)?: "").multiply(BigDecimal(100)).toLong() > 0
        }
        return false
    }

    private fun isShouldSaveCard(): Boolean {
        // A null bean or a null flag counts as false, so no save-card dialog is shown.
        return mCacheBean?.isSaveCardGuide ?: false
    }

    /**
     * 是否为实时支付
     */
    private fun isRealTimePay(): Boolean {
         return mCacheBean?.let {
             (it.errorCode == 12 && (PaymentType.containPayType(it.selectPayInfo.selectPayType, 2)
                 || PaymentType.containPayType(it.selectPayInfo.selectPayType, 512)))
                 || it.selectPayInfo.selectPayType == 1
         } ?: false
    }
}
