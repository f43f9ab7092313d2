/*
 * Shows a payment result dialog from amounts that arrive as ready-made strings, then on OK flips
 * to a save-card view or notifies the caller through a binder. setBundleData must run before
 * buildView, because the views are filled from the fields it sets. Which discount label is shown
 * depends on type, the UnionPay flag and the server display text. When saving the card is
 * requested, a hidden save-card view is stacked in the same root as the back side of the flip.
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
import ctrip.android.pay.foundation.util.PayResourcesUtil

class ShowDiscountResultPresenterV2 : ICustomDialogPresenter {

    var mContext: Context? = null
    var type: Int? = null
    var dicount: View? = null
    var saveNewCardView: View? = null
    var bundle: Bundle? = null
    /**
     * These three amounts are shown exactly as received, with no arithmetic. A missing key leaves
     * an empty string.
     */
    var actualPayAmount: String = ""
    var orderAmount: String = ""
    var discountAmount: String = ""
    private var shouldSaveCard: Boolean = false
    var isUnionPay: Boolean = false
    var callback: IBinder? = null

    var discountShowDisplay: String? = null
    var isCouponBackExtend: Boolean = false
    var couponBackExtend: String? = null

    override fun setBundleData(data: Bundle) {
        bundle = data
        this.actualPayAmount = data.getString("actualPayAmount","")
        this.discountAmount = data.getString("discountAmount","")
        this.orderAmount = data.getString("orderAmount", "")
        this.shouldSaveCard = data.getBoolean("shouldSaveCard", false)
        this.isUnionPay = data.getBoolean("isUnionPay", false)
        this.callback = data.getBinder("callback")
        this.discountShowDisplay = data.getString("discountShowDisplay")
        this.isCouponBackExtend = data.getBoolean("isCouponBackExtend")
        this.couponBackExtend = data.getString("couponBackExtend")
        // A missing key reads as -1, which never takes the type 2 branch.
        this.type = data.getInt("type", -1)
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
     * The view is hidden and rotated 180 degrees about Y so it faces forward once the OK button
     * flips the root.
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
        if (null != type && type == 2 && !isUnionPay) {
            // For type 2, non-UnionPay: a display of "A*B" is shown as text with the icon hidden,
            // while "AB" is shown as discount content.
            if (discountShowDisplay != null && discountShowDisplay!!.contains("*")) {
                promptSuccessView.hideIcon()
                promptSuccessView.setDiscountText(discountShowDisplay ?:"")
            } else {
                promptSuccessView.setDiscountContent(discountShowDisplay ?:"")
            }
        } else {
            if (isUseLocal(false)) {
                // This path is reached for UnionPay or for empty display text, so it may show an
                // empty string.
                promptSuccessView.setDiscountContent(discountShowDisplay ?:"")
            } else {
                promptSuccessView.hideIcon()
                promptSuccessView.setDiscountText(discountShowDisplay)
                // A parse exception is swallowed, so no background image is set.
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

        promptSuccessView.setOrderAmount(PayResourcesUtil.getString(R.string.pay_rmb) + orderAmount)
        // Shown without the currency prefix used for the order amount on the line above.
        promptSuccessView.setPaidAmount(actualPayAmount)
        // The lambda reads dicount and saveNewCardView when clicked, after buildView has set both.
        promptSuccessView.setOkBtnClickListener {
            if (shouldSaveCard) {
                Rotatable.Builder(rootView)
                        .sides(dicount, saveNewCardView)
                        .build()
                        .rotate(-180f, 350)

            } else {
                if (null != callback) {
                    // Flag 1 is IBinder.FLAG_ONEWAY, so this does not block. With no binder the
                    // click does nothing.
                    callback!!.transact(0, Parcel.obtain(), null, 1)
                }
            }
        }

        return promptSuccessView
    }

    override fun startPresent() {
    }

    /**
     * The only caller passes false, so the result is true exactly when the payment is UnionPay or
     * the display text is null or empty.
     */
    private fun isUseLocal(isTakeSpend: Boolean): Boolean {
        return isTakeSpend || isUnionPay || TextUtils.isEmpty(discountShowDisplay)
    }
}
