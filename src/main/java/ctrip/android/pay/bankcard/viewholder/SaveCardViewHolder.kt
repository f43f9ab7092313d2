/*
 * Builds the save-card section of the bank card form and tracks whether the user wants the new
 * card saved. initView inflates the layout from SaveCardViewModel, fills in the agreement text,
 * and then picks a layout. A new card with a first-order discount gets a certification text line,
 * and any other new card gets a tappable save row. Already-bound cards get neither. mSaveStatus is
 * the state that matters: it starts from defaultSaveCard, taps on the row toggle it, and callers
 * read it through getSaveButtomStatus. Until initView runs with a non-null view model, getView
 * returns null.
 */
package ctrip.android.pay.bankcard.viewholder

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import ctrip.android.basebusiness.ui.svg.SVGImageView
import ctrip.android.pay.R
import ctrip.android.pay.business.bankcard.utils.BusinessCardUtil
import ctrip.android.pay.business.bankcard.viewholder.CardBaseViewHolder
import ctrip.android.pay.business.bankcard.viewmodel.PayEditableInfoModel
import ctrip.android.pay.business.bankcard.viewmodel.SaveCardViewModel
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.CodeBasedThemeHelper
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.foundation.FoundationContextHolder

/**
 * isFrontCashier is only forwarded to the agreement builder and changes nothing else here.
 */
class SaveCardViewHolder(
    context: Context,
    logTraceViewModel: LogTraceViewModel?,
    private val saveCardViewModel: SaveCardViewModel?,
    val isFrontCashier: Boolean = false,
) : CardBaseViewHolder(context, logTraceViewModel) {

    /**
     * Stays null when the view model is null, because nothing is then inflated.
     */
    private var saveCardView: View? = null
    /**
     * The icon's selected flag and mSaveStatus are kept equal after every toggle and at first
     * display.
     */
    private var mSvgSaveButtom: SVGImageView? = null

    // 保存常用卡
    private var mSaveStatus: Boolean = saveCardViewModel?.defaultSaveCard ?: false

    override fun initView(): View? {
        initSaveCardView()
        return saveCardView
    }

    /**
     * Ignores its arguments, because the view is built only from the constructor's view model.
     */
    override fun setDatas(vararg args: Any?) {}

    override fun getView(): View? { 
        return saveCardView
    }

    private fun initSaveCardView() {
        // Without a view model the save status stays false and initView returns null.
        saveCardViewModel ?: return

        // A first-order discount overrides defaultSaveCard, so getSaveButtomStatus reports true
        // even though the save row is hidden further down.
        if(saveCardViewModel.isFirstOrderDiscount){
            mSaveStatus = true  //首单立减默认保存常用卡
        }

        saveCardView = LayoutInflater.from(context).inflate(R.layout.payv2_save_card_layout, null)
        saveCardView!!.findViewById<RelativeLayout>(R.id.payv2_llSaveBtnContainer).visibility = View.VISIBLE
        val tvCardAgreement = saveCardView!!.findViewById<TextView>(R.id.payv2_tvCardAgreement)
        mSvgSaveButtom = saveCardView!!.findViewById(R.id.payv2_svgSaveBtn)
        val saveCardLl = saveCardView!!.findViewById<LinearLayout>(R.id.payv2_save_card_ll)
        val tvCertification = saveCardView!!.findViewById<TextView>(R.id.payv2_tv_certification)
        //save card part
        BusinessCardUtil.initAgrement(tvCardAgreement, saveCardViewModel.agreementList, isFrontCashier, saveCardViewModel.agreementTips)
        // Bound cards show only the agreement text, so the row visibility stays as the layout file
        // sets it and mSaveStatus keeps its value.
        if (!saveCardViewModel.isNewCard) { //已绑定卡
            return
        }
        // realNameTips replaces the layout's certification text only when it is not blank; a null
        // or blank value keeps the default text.
        if (saveCardViewModel.isFirstOrderDiscount) {
            saveCardLl?.visibility = View.GONE
            tvCertification?.visibility = View.VISIBLE
            saveCardViewModel.realNameTips?.let {
                if (it.isNotBlank()) {
                    tvCertification.text = it
                }
            }
        } else {
            saveCardLl?.visibility = View.VISIBLE
            tvCertification?.visibility = View.GONE
            initSaveAsUsedCardTextView(saveCardLl)
            // The selected flag is synced before updateSvgSaveBtn paints the icon, so the first
            // tap flips the state shown on screen.
            mSvgSaveButtom?.isSelected = mSaveStatus
            updateSvgSaveBtn()
        }
    }

    private fun initAgrement(tvCardAgreement:TextView?) {
        if (tvCardAgreement == null) return
        tvCardAgreement.movementMethod = LinkMovementMethod.getInstance()
        tvCardAgreement.text = BusinessCardUtil.buildAgreement(
            FoundationContextHolder.getCurrentActivity(),
            saveCardViewModel?.ctripQuickPayAgreementTitle,
            saveCardViewModel?.bankQuickPayAgreementTitle,
            saveCardViewModel?.bustype ?: 0,
            saveCardViewModel?.requestid!!,
            saveCardViewModel.orderid,
            saveCardViewModel.bankAgreementID,
            "c_pay_show_fill_in_bankcard_agreement",
            "c_pay_show_fill_in_bankcard_special_agreement"
        )
    }

    private fun initSaveAsUsedCardTextView(paySaveCardView: LinearLayout?) {
        paySaveCardView ?: return
        // The whole row is the click target, not just the icon.
        paySaveCardView.setOnClickListener {
            userCardSaveStateChanged()
        }
    }

    /**
     * The icon's selected flag is flipped first and mSaveStatus is copied from it. For example,
     * false becomes selected, the savecard event is logged, and the icon is repainted as checked.
     */
    private fun userCardSaveStateChanged() {
        val selected = mSvgSaveButtom?.isSelected == true
        mSvgSaveButtom?.isSelected = !selected
        mSaveStatus = mSvgSaveButtom?.isSelected == true
        if (mSvgSaveButtom?.isSelected == true) {
            logAction("c_pay_show_fill_in_bankcard_savecard")
        } else {
            logAction("c_pay_show_fill_in_bankcard_savecard_cancel")
        }
        updateSvgSaveBtn()
    }

    /**
     * A false status paints the icon grey with the unselect icon, and a true status uses the theme
     * colour with the select icon. Any exception is logged as a dev trace, and the icon keeps its
     * previous look.
     */
    private fun updateSvgSaveBtn() {
        try {
            val colorLight = PayResourcesUtil.getColor(CodeBasedThemeHelper.getResId(5))
            mSvgSaveButtom?.setSvgPaintColor(if (!mSaveStatus) PayResourcesUtil.getColor(R.color.pay_color_999999) else colorLight)
            mSvgSaveButtom?.setSvgSrc(if (mSaveStatus) R.raw.payv2_icon_checkout_select_svg else R.raw.payv2_icon_checkbox_unselect_svg, FoundationContextHolder.getCurrentActivity())
        } catch (ex:Exception) {
            PayLogUtil.payLogDevTrace("o_pay_svg_saveBtn_error", ex.message)
        }
    }

    fun getSaveButtomStatus(): Boolean {
        return mSaveStatus
    }

    /**
     * The save-card section contributes no editable info model.
     */
    override fun getDefaultPayEditableInfoModel(): PayEditableInfoModel? {
        return null
    }

}
