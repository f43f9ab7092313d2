/*
 * Shows a payment result dialog with the discount, order amount and paid amount, and on OK either
 * flips to a save-card view or notifies the caller through a binder. setBundleData must run before
 * buildView, because every value the views show is read from the fields it fills. buildView builds
 * the discount view first and, if saving the card was requested, stacks a hidden, pre-rotated
 * save-card view in the same root.
 */
package ctrip.android.pay.business.task.impl.discount

import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.alibaba.fastjson.JSON

import ctrip.android.pay.business.R
import ctrip.android.pay.business.anim.Rotatable
import ctrip.android.pay.business.dialog.ipresenter.ICustomDialogPresenter
import ctrip.android.pay.business.task.impl.savecard.SaveNewCardPresenter
import ctrip.android.pay.foundation.server.model.CouponBackExtendModel
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil

class ShowDiscountResultPresenter : ICustomDialogPresenter {

    var mContext: Context? = null
    var dicount: View? = null
    var saveNewCardView: View? = null
    var bundle: Bundle? = null
    var discountAmount: Long = 0
    var orderAmount: Long = 0
    /**
     * Private and set only from the bundle; it decides both whether the save-card view is built
     * and what the OK button does.
     */
    private var shouldSaveCard: Boolean = false
    var isUnionPay: Boolean = false
    var callback: IBinder? = null

    var mCoupontype: String? = null
    var mResultText: String? = null

    var discountShowDisplay: String? = null
    var isCouponBackExtend: Boolean = false
    var couponBackExtend: String? = null

    /**
     * Missing long keys read as 0 and missing boolean keys as false, so an empty bundle gives zero
     * amounts and no save-card step. The bundle is kept so it can be forwarded unchanged to the
     * save-card presenter.
     */
    override fun setBundleData(data: Bundle) {
        bundle = data
        this.discountAmount = data.getLong("discountAmount")
        this.orderAmount = data.getLong("orderAmount")
        this.shouldSaveCard = data.getBoolean("shouldSaveCard", false)
        this.isUnionPay = data.getBoolean("isUnionPay", false)
        this.callback = data.getBinder("callback")
        this.mCoupontype = data.getString("couponType")
        this.mResultText = data.getString("resultText")

        this.discountShowDisplay = data.getString("discountShowDisplay")
        this.isCouponBackExtend = data.getBoolean("isCouponBackExtend")
        this.couponBackExtend = data.getString("couponBackExtend")
    }

    override fun buildView(rootView: RelativeLayout) {
        dicount = buildDiscountSuccessView(rootView)
        val layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        rootView.addView(dicount, layoutParams)

        if (shouldSaveCard) {
            initSaveCardView(rootView)
            rootView.addView(saveNewCardView, layoutParams)
        }
    }

    /**
     * The view is hidden and turned 180 degrees about the Y axis so it can be the back side of the
     * flip started by the OK button.
     */
    fun initSaveCardView(rootView: RelativeLayout) {
        val saveNewCardPresenter = SaveNewCardPresenter()
        if (null != bundle) {
            saveNewCardPresenter.setBundleData(bundle!!)
        }
        saveNewCardPresenter.initSaveNewCardView(rootView)

        saveNewCardView = saveNewCardPresenter.successView
        saveNewCardView?.visibility = View.GONE
        saveNewCardView?.rotationY = 180f
    }

    /**
     * 动画转场
     * 1、存卡：优惠 -> 存卡
     * 2、不存卡：优惠 -> success
     */
    private fun buildDiscountSuccessView(rootView: RelativeLayout): PromptSuccessView {
        val promptSuccessView = PromptSuccessView(rootView.context, isUnionPay)
        // Custom result text is used when DiscountResultUtils accepts the coupon type and text and
        // the payment is not UnionPay. Otherwise the local amount is shown if isUseLocal holds, or
        // else the server display text.
        if (DiscountResultUtils.shouldShowDiscountResult(mCoupontype, mResultText)
                && !isUnionPay
        ) {
            promptSuccessView.setDiscountContent(mResultText!!)
        } else {
            if (isUseLocal(false)) {
                promptSuccessView.setDiscountAmount(PayResourcesUtil.getString(R.string.pay_rmb) + PayAmountUtils.toDecimalString(discountAmount))
            } else {
                promptSuccessView.hideIcon()
                promptSuccessView.setDiscountText(discountShowDisplay)
                // Any parse exception is swallowed, so a bad extension string only means no
                // background image is set.
                if (isCouponBackExtend && !TextUtils.isEmpty(couponBackExtend)) {
                    try {
                        val model = JSON.parseObject(
                                couponBackExtend,
                                CouponBackExtendModel::class.java
                        )
                        if (isCouponBackExtend) {
                            promptSuccessView.setBackBgImg(model.payCompleteImg)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }

        promptSuccessView.setOrderAmount(PayResourcesUtil.getString(R.string.pay_rmb) + PayAmountUtils.toDecimalString(orderAmount))
        // For example, orderAmount 10000 and discountAmount 1500 pass 8500 to toDecimalString. The
        // difference is not checked, so a discount larger than the order gives a negative value.
        promptSuccessView.setPaidAmount(PayAmountUtils.toDecimalString(orderAmount - discountAmount))
        // dicount and saveNewCardView are read at click time, after buildView has assigned both.
        promptSuccessView.setOkBtnClickListener {
            if (shouldSaveCard) {
                Rotatable.Builder(rootView)
                        .sides(dicount, saveNewCardView)
                        .build()
                        .rotate(-180f, 350)

            } else {
                // Flag 1 is IBinder.FLAG_ONEWAY, so the call does not wait for the receiver. With
                // no callback the click does nothing.
                if (null != callback) {
                    callback!!.transact(0, Parcel.obtain(), null, 1)
                }
            }
        }

        return promptSuccessView
    }

    /**
     * True for UnionPay or when no display text arrived. The only caller passes false, so
     * isTakeSpend has no effect here.
     */
    private fun isUseLocal(isTakeSpend: Boolean): Boolean {
        return isTakeSpend || isUnionPay || TextUtils.isEmpty(discountShowDisplay)
    }

    override fun startPresent() {
    }
}
