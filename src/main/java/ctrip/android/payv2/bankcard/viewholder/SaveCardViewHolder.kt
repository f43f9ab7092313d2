/*
 * Builds the "save card" section of a bank-card form and tracks whether the user chose to keep a
 * new card as a used card. The constructor seeds the save flag from the view model's default.
 * initView inflates the layout and fills the agreement text. For new cards only, it then shows
 * either the real-name tips (first-order discount) or a tappable save row whose SVG check icon
 * reflects the flag. Each tap flips the icon's selected state, copies it into the flag, logs a
 * select or cancel trace and redraws the icon. Callers read the final choice through
 * saveButtomStatus, and getView returns null until initView has run.
 */
package ctrip.android.payv2.bankcard.viewholder

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.business.bankcard.utils.BusinessCardUtil
import ctrip.android.pay.business.bankcard.viewholder.CardBaseViewHolder
import ctrip.android.pay.business.bankcard.viewmodel.PayEditableInfoModel
import ctrip.android.pay.business.bankcard.viewmodel.SaveCardViewModel
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.foundation.FoundationContextHolder

class SaveCardViewHolder : CardBaseViewHolder {
    /**
     * May be null; initView then inflates nothing and returns null, and the save status keeps its
     * starting value of false.
     */
    private val saveCardViewModel: SaveCardViewModel?
    private var saveCardView: View? = null
    private var mSvgSaveButtom: SVGImageView? = null
    /**
     * Backs saveButtomStatus: set from defaultSaveCard at construction, forced true for a
     * first-order discount, then mirrors the button's selected state after each tap.
     */
    private var mSaveStatus = false

    constructor(context: Context, logTraceViewModel: LogTraceViewModel?, saveCardViewModel: SaveCardViewModel?) : super(context, logTraceViewModel) {
        this.saveCardViewModel = saveCardViewModel
        if (saveCardViewModel != null) {
            this.mSaveStatus = saveCardViewModel.defaultSaveCard
        }
    }

    override fun getDefaultPayEditableInfoModel(): PayEditableInfoModel? {
        return null
    }

    /**
     * Ignores its arguments; the section is driven only by the view model given to the
     * constructor.
     */
    override fun setDatas(vararg args: Any) {}
    /**
     * Each call inflates a fresh view and replaces saveCardView, so getView returns whatever the
     * latest call built.
     */
    override fun initView(): View? {
        initSaveCardView()
        return saveCardView
    }

    override fun getView(): View? {
        return saveCardView
    }

    private fun initSaveCardView() {
        val saveCardViewModel = saveCardViewModel ?: return
        if (saveCardViewModel.isFirstOrderDiscount) {
            // The flag is forced true even though the save row is hidden below for this case, so
            // saveButtomStatus reports true without any user tap.
            mSaveStatus = true
        }
        // Inflated with no parent, so the caller must attach the returned view itself.
        saveCardView = LayoutInflater.from(context).inflate(R.layout.payv2_save_card_layout, null)
        saveCardView?.findViewById<RelativeLayout>(R.id.payv2_llSaveBtnContainer)?.visibility = View.VISIBLE
        val tvCardAgreement: TextView? = saveCardView?.findViewById<TextView>(R.id.payv2_tvCardAgreement)
        mSvgSaveButtom = saveCardView?.findViewById<SVGImageView>(R.id.payv2_svgSaveBtn)
        val paySaveCardView: LinearLayout? = saveCardView?.findViewById<LinearLayout>(R.id.payv2_save_card_ll)
        val tv_certification: TextView? = saveCardView?.findViewById<TextView>(R.id.payv2_tv_certification)
        // Agreement text is filled for both new and existing cards, because it runs before the
        // new-card check.
        BusinessCardUtil.initAgrement(tvCardAgreement, saveCardViewModel.agreementList)
        // Existing cards stop here, leaving the save row and certification text as the layout
        // defines them.
        if (!saveCardViewModel.isNewCard) {
            return
        }
        if (saveCardViewModel.isFirstOrderDiscount) {
            if (paySaveCardView != null) {
                paySaveCardView.visibility = View.GONE
            }
            //首单立减显示实名
            if (tv_certification != null) {
                tv_certification.visibility = View.VISIBLE
            }
            val realNameTips = saveCardViewModel.realNameTips
            // Null or blank tips keep the layout's own certification text.
            if (!realNameTips.isNullOrBlank()) {
                tv_certification?.text = saveCardViewModel.realNameTips
            }
        } else {
            if (paySaveCardView != null) {
                paySaveCardView.visibility = View.VISIBLE
            }
            if (tv_certification != null) {
                tv_certification.visibility = View.GONE
            }
            //新卡有保存卡按钮，添加事件
            this.initSaveAsUsedCardTextView(paySaveCardView)
            if (mSvgSaveButtom != null) {
                // Aligning the selected state with mSaveStatus makes the first tap flip from the
                // current flag rather than from the layout default.
                mSvgSaveButtom?.isSelected = mSaveStatus
            }
            updateSvgSaveBtn()
        }
    }

    private fun initAgrement(tvCardAgreement: TextView?) {
        if (tvCardAgreement == null) {
            return
        }
        tvCardAgreement.movementMethod = LinkMovementMethod.getInstance()
        tvCardAgreement.text = BusinessCardUtil.buildAgreement(FoundationContextHolder.getCurrentActivity(),
                this.saveCardViewModel?.ctripQuickPayAgreementTitle,
                this.saveCardViewModel?.bankQuickPayAgreementTitle,
                this.saveCardViewModel?.bustype ?: 0,
                this.saveCardViewModel?.requestid!!, this.saveCardViewModel?.orderid, this.saveCardViewModel?.bankAgreementID,
                "c_pay_show_fill_in_bankcard_agreement", "c_pay_show_fill_in_bankcard_special_agreement")
    }

    /**
     * 新卡-保存此卡为常用卡-事件处理
     */
    private fun initSaveAsUsedCardTextView(paySaveCardView: LinearLayout?) {
        if (paySaveCardView == null) {
            return
        }
        paySaveCardView.setOnClickListener(View.OnClickListener { userCardSaveStateChanged() })
    }

    /**
     * 用户点击保存新卡按钮的处理
     */
    private fun userCardSaveStateChanged() {
        // With no button, both the state and mSaveStatus end up false and the cancel trace is
        // logged.
        val state = if (mSvgSaveButtom == null) false else mSvgSaveButtom!!.isSelected
        if (mSvgSaveButtom != null) {
            mSvgSaveButtom!!.isSelected = !state
        }
        // Example: button selected before the tap → now unselected, mSaveStatus becomes false and
        // the cancel trace is sent.
        mSaveStatus = if (mSvgSaveButtom == null) false else mSvgSaveButtom!!.isSelected
        if ((if (mSvgSaveButtom == null) false else mSvgSaveButtom!!.isSelected)) {
            logAction("c_pay_show_fill_in_bankcard_savecard")
        } else {
            logAction("c_pay_show_fill_in_bankcard_savecard_cancel")
        }
        updateSvgSaveBtn()
    }

    /**
     * Unchecked draws the unselect icon in pay_color_999999; checked draws the select icon in the
     * theme color. A failure in the resource lookup or SVG loading is logged as a dev trace and
     * leaves the icon as it was.
     */
    private fun updateSvgSaveBtn() {
        try {
            val colorResId = CodeBasedThemeHelper.getResId(5)
            val iconColor = PayResourcesUtil.getColor(colorResId)
            mSvgSaveButtom?.setSvgPaintColor(if (!mSaveStatus) PayResourcesUtil.getColor(R.color.pay_color_999999) else iconColor)
            mSvgSaveButtom?.setSvgSrc(if (mSaveStatus) R.raw.payv2_icon_checkout_select_svg else R.raw.payv2_icon_checkbox_unselect_svg, FoundationContextHolder.getCurrentActivity())
        } catch (e: Exception) {
            PayLogUtil.payLogDevTrace("o_pay_svg_saveBtn_error", e.message)
        }
    }

    val saveButtomStatus: Boolean
        get() = mSaveStatus
}
