/*
 * Applies a user's coupon decisions to the shared PaymentCacheBean and tells the payment views to
 * refresh through UpdateSelectPayDataObservable. showDiscountAlertHandler is the main entry point.
 * It may first reset the first-order card state, then opens a coupon dialog through
 * showDiscountAlert and routes the dialog's continue, choose and cancel callbacks to
 * updateCouponViews, gaveUpDiscount and updateHalfScreenDiscount. Each refresh sets an event name
 * first and then calls notifyUpdateView.
 */
package ctrip.android.pay.presenter

import androidx.fragment.app.FragmentActivity

import ctrip.android.pay.bankcard.presenter.OrdianryPayToCardHalfPresenter
import ctrip.android.pay.bankcard.util.CardUtil
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import ctrip.android.pay.observer.UpdateSelectPayDataObservable
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.utils.TakeSpendUtilsV2
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.utils.OrdinaryPayThirdUtils
import ctrip.android.pay.view.utils.PayCardStageUtils
import ctrip.android.pay.view.utils.PayDiscountTransUtils
import ctrip.android.pay.view.utils.removeHalfScreenAllFragment
import ctrip.android.pay.view.utils.PaymentUtil
import ctrip.common.view.dialog.CtripDialogHandleEvent

import java.util.ArrayList
import java.util.Objects

/**
 * mCacheBean is the payment state that every method reads and writes. When it is null, most steps
 * do nothing because of safe calls, but the steps that use !! on it require it to be present.
 */
class PayDiscountUnavailablePresenter(@JvmField internal val mCacheBean: PaymentCacheBean?, private val fragmentActivity: FragmentActivity?) : PayCommonPresenter<FragmentActivity?>(fragmentActivity) {

    /**
     * 根据选中的优惠券更新优惠券列表，卡对象
     * @param currentDiscountModel
     */
    fun updateCouponViews(currentDiscountModel: PayDiscountInfo?) {
        val discountCacheModel = mCacheBean?.discountCacheModel
        // The chosen discount, or null when the user gives up, is stored before any branching, so
        // the refresh on every path reads it.
        discountCacheModel?.currentDiscountModel = currentDiscountModel
        // Digital currency payments skip installment handling and raise SELECT_NEW_DISCOUNT
        // instead. A missing pay type is treated as 0.
        if (OrdinaryPayThirdUtils.isDigitalCurrency(mCacheBean?.selectPayInfo?.selectPayType ?: 0)) {
            UpdateSelectPayDataObservable.setEvent("SELECT_NEW_DISCOUNT")
            UpdateSelectPayDataObservable.notifyUpdateView()
            return
        }
        val selectCardModel = mCacheBean?.selectPayInfo?.selectCardModel
        val allCardInstallmentModel = mCacheBean?.let {it.cardInstallmentList}
        // For a selected credit card that supports installments, clearing the discount also drops
        // the card's chosen installment detail, and DISCOUNT_UNSUPPORT is raised. Any other card
        // raises DISCOUNT_UNAVAILABLE.
        if (PayCardStageUtils.isCreditCardSupportInstallment(selectCardModel, allCardInstallmentModel)) {
            val selectCreditCard = mCacheBean?.cardViewPageModel?.selectCreditCard
            if (currentDiscountModel == null) {
                selectCreditCard?.cardInstallmentDetailModel = null
            }
            UpdateSelectPayDataObservable.setEvent("DISCOUNT_UNSUPPORT")
            UpdateSelectPayDataObservable.notifyUpdateView()
        } else {
            UpdateSelectPayDataObservable.setEvent("DISCOUNT_UNAVAILABLE")
            UpdateSelectPayDataObservable.notifyUpdateView()
        }
    }

    /**
     * 放弃使用优惠券
     */
    fun gaveUpDiscount() {
        // The first-order card state is reset before updateCouponViews(null) notifies the views,
        // so the refresh sees the updated operateEnum.
        mCacheBean?.opBitmap?.append(1)
        updateFirstOrderOperate()
        updateCouponViews(null)
    }

    /**
     * 当前选中的卡支持首次购买时，更新卡的操作类型并取消首次购买标记
     */
    private fun updateFirstOrderOperate() {
        //是否选中了支持首次购买的卡
        val cardCanSwitch = CardUtil.isCurrentCreditCardSupportFirstOrder(mCacheBean)!!
        // HAS_REALNAME becomes ADD and COMMON_CARD becomes CHECK, written to both selectCardModel
        // and cardViewPageModel so the two stay in step. Other operate types are left as they are,
        // but isSupportFirstOrder is still cleared.
        if (cardCanSwitch) {
            if (PayCardOperateEnum.HAS_REALNAME == mCacheBean!!.selectPayInfo!!.selectCardModel.operateEnum) {
                mCacheBean!!.selectPayInfo!!.selectCardModel.operateEnum = PayCardOperateEnum.ADD
                mCacheBean!!.cardViewPageModel.operateEnum = PayCardOperateEnum.ADD
            } else if (PayCardOperateEnum.COMMON_CARD == mCacheBean!!.selectPayInfo!!.selectCardModel.operateEnum) {
                mCacheBean!!.selectPayInfo!!.selectCardModel.operateEnum = PayCardOperateEnum.CHECK
                mCacheBean!!.cardViewPageModel.operateEnum = PayCardOperateEnum.CHECK
            }
            if (mCacheBean!!.selectPayInfo.selectCardModel != null) {
                mCacheBean!!.selectPayInfo.selectCardModel.isSupportFirstOrder = false
            }
        }
    }

    /**
     * 更新列表优惠券
     * @param isNotify 是否通知更新视图
     */
    fun updataDiscountItem(isNotify: Boolean = true) {
        // Notification comes before the card state reset here, which is the reverse of
        // gaveUpDiscount. showDiscountAlertHandler passes false and leaves the refresh to the
        // dialog callbacks.
        if (isNotify) {
            UpdateSelectPayDataObservable.setEvent("DISCOUNT_UNAVAILABLE")
            UpdateSelectPayDataObservable.notifyUpdateView()
        }
        updateFirstOrderOperate()
    }

    /**
     * Created on the first showDiscountAlert call and reused afterwards, so the activity it is
     * attached to is fixed at that first call.
     */
    private var disPresenter: PayDiscountPresenter? = null

    /**
     * 根据结果码更新优惠券，并弹出优惠券提示
     *
     * @param result
     */
    fun showDiscountAlertHandler(ordianryPayCardHalfPresenter: OrdianryPayToCardHalfPresenter?, msg: CharSequence?, discounts: ArrayList<PayDiscountInfo>?, callback: CtripDialogHandleEvent?,
                                 result: Int?) {
        val activity = attached
        // Without a fragment manager or a cache bean, the method returns without showing a dialog
        // or invoking callback.
        if (activity?.supportFragmentManager == null || mCacheBean == null) {
            return
        }
        // result must be non-null here.
        val resultCode = result!!
        // Result codes 31 through 35 each reset the first-order state without notifying the views;
        // any other code leaves the card state unchanged.
        when (resultCode) {
            32, 33, 34, 35 -> updataDiscountItem(false)
            31 -> updataDiscountItem(false)
        }

        val selectCreditCard = mCacheBean?.cardViewPageModel?.selectCreditCard
        var event: CtripDialogHandleEvent? = null
        var chooseInstallment = false

        // 半屏选中了分期
        val cardInstallmentDetailModel = selectCreditCard?.cardInstallmentDetailModel
        // With insNum 3, chooseInstallment is true and the dialog gets an event that closes all
        // half-screen fragments. With insNum 0, only chooseZeroInstallment is true and no event is
        // set. With no installment detail, both flags are false.
        if (cardInstallmentDetailModel != null && cardInstallmentDetailModel.insNum > 0) {
            chooseInstallment = true
            event = CtripDialogHandleEvent { removeHalfScreenAllFragment(attached?.supportFragmentManager) }
        }

        // 半屏选中了零期
        val chooseZeroInstallment = cardInstallmentDetailModel != null && cardInstallmentDetailModel.insNum == 0
        this@PayDiscountUnavailablePresenter.showDiscountAlert(msg, discounts, object : PayDiscountPresenter.DiscountCallbackAdapter() {
            override fun onContinue() {
                // The discount is dropped and the half screen is updated with null before the
                // caller's callback runs.
                gaveUpDiscount()
                updateHalfScreenDiscount(null, ordianryPayCardHalfPresenter)
                callback?.callBack()
            }

            override fun onChooseDiscount(discount: PayDiscountInfo?) {
                updateCouponViews(discount)
                // If an installment, including zero installments, was picked and the discount is
                // non-null, the half screens are closed and callback is not invoked. A null
                // discount always takes the else branch.
                if ((chooseInstallment || chooseZeroInstallment) && discount != null) {
                    removeHalfScreenAllFragment(attached?.supportFragmentManager)
                } else {
                    updateHalfScreenDiscount(discount, ordianryPayCardHalfPresenter)
                    callback?.callBack()
                }
            }

            override fun onCancel() {
                val discountCacheModel = mCacheBean!!.discountCacheModel
                // Cancelling does not restore an earlier choice. It recomputes a discount from the
                // cached list, the amount still to pay and the current pay info, and then closes
                // the half screens.
                val discount = DiscountUtils.getPayTypeListDiscount(
                        discountCacheModel?.discountModelList,
                        mCacheBean!!.giftCardViewPageModel.stillNeedToPay.priceValue,
                        mCacheBean!!.selectPayInfo!!
                )
                updateCouponViews(discount)
                removeHalfScreenAllFragment(attached?.supportFragmentManager)
            }
        }, 2, -1, event, chooseInstallment)
    }

    /**
     * 展示优惠券弹窗
     */
    fun showDiscountAlert(
            msg: CharSequence?,
            discount: ArrayList<PayDiscountInfo>?,
            callback: PayDiscountPresenter.DiscountCallback?,
            source: Int,
            errorCode: Int,
            changeInstallmentCallback: CtripDialogHandleEvent?,
            chooseInstallment: Boolean,
            changePayType: CtripDialogHandleEvent? = null) {
        // 首次展示时创建弹窗的Presenter，钱包绑卡且需返回钱包时使用对应的页面
        if (disPresenter == null) {
            // Only a wallet-bound card that must also return to the wallet changes which activity
            // AlertUtils picks for the dialog.
            val isBackToWallet = mCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.isWalletBindCard == true &&
                    mCacheBean?.selectPayInfo?.selectCardModel?.walletBindCardModel?.backToWallet == true
            var fragmentActivity = AlertUtils.getCurrentFragmentActivity(isBackToWallet, CtripPayInit.currentFragmentActivity, attached)
            disPresenter = PayDiscountPresenter()
            disPresenter!!.attachView(fragmentActivity)
            disPresenter!!.setLogModel(LogTraceUtil.getLogTraceViewModel(mCacheBean))
        }
        // Objects.toString turns a null msg into "null", so a null message never contains the
        // placeholder.
        val msgText = Objects.toString(msg)
        var payTypeName: String? = null
        // The pay type name is filled in only when the message has a {0} placeholder. Otherwise
        // null is set, which clears any name left on the reused presenter.
        if (msgText.contains("{0}")) {
            payTypeName = PaymentUtil.getPayTypeNameForCoupon(mCacheBean!!.selectPayInfo.selectPayType,
                    mCacheBean!!.selectPayInfo.selectCardModel, mCacheBean!!.selectThirdPayViewModel,
                    TakeSpendUtilsV2.getTakeSpendName(mCacheBean!!))
        }
        // Every setter runs on each call, so the reused presenter keeps no settings from an
        // earlier dialog. changePayType defaults to null.
        disPresenter!!.setPayTypeName(payTypeName)
        disPresenter!!.setSource(source)
        disPresenter!!.setDiscounts(discount)
        disPresenter!!.setMessage(msg)
        disPresenter!!.setCallback(callback)
        disPresenter!!.setChangeInstallmentCallback(changeInstallmentCallback)
        disPresenter!!.setChooseInstallment(chooseInstallment)
        disPresenter!!.setErrorCode(errorCode)
        disPresenter!!.setOtherCallback(changePayType)
        disPresenter!!.showDiscountAlert()
    }


    /**
     * 更新半屏优惠券
     *
     * @param discount
     * @param ordianryPayCardHalfPresenter
     */
    internal fun updateHalfScreenDiscount(discount: PayDiscountInfo?, ordianryPayCardHalfPresenter: OrdianryPayToCardHalfPresenter?) {
        // A null half-screen presenter makes this a no-op. A null discount is still passed through
        // discountTrans to the current half-screen presenter.
        if (ordianryPayCardHalfPresenter != null) {
            val currentPayCardHalfPresenter = ordianryPayCardHalfPresenter.getCurrentPayCardHalfPresenter()
            currentPayCardHalfPresenter?.updateHalfScreenDiscount(PayDiscountTransUtils.discountTrans(discount))
        }
    }

}
