/*
 * Base class for the card-form rows, each backed by one PayEditableInfoBar held in
 * mPayEditableInfoBar. A subclass's initView builds the bar, passes it to setPayEditableInfoBar
 * for styling and stores it in the field. After that, getView, getContent, editText and
 * clearContent work on the bar; before that they yield null, an empty string or nothing. Styling
 * comes from a PayEditableInfoModel, either set by the caller or taken once from
 * getDefaultPayEditableInfoModel and cached. updateCardView reports changes through
 * mIUpdateCardViewCallback.
 */
package ctrip.android.pay.business.bankcard.viewholder

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.callback.IUpdateCardViewCallback
import ctrip.android.pay.business.bankcard.ivew.IPayCreditCardView
import ctrip.android.pay.business.bankcard.viewmodel.PayEditableInfoModel
import ctrip.android.pay.business.component.PayEditableInfoBar
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.business.ViewModel
import ctrip.foundation.imm.CtripInputMethodManager

abstract class CardBaseViewHolder(val context: Context?, val logTraceViewModel: LogTraceViewModel?) : IPayBaseViewHolder {

    protected var mPayEditableInfoBar: PayEditableInfoBar? = null
    private var mPayEditableInfoModel: PayEditableInfoModel? = null
    var mIPayCreditCardView: IPayCreditCardView? = null
    var mIUpdateCardViewCallback: IUpdateCardViewCallback? = null
    /**
     * Height for subclasses that open half-screen fragments; it stays null until setCurrentHeight
     * is called.
     */
    protected var mCurrrentHeight: Int? = null

    override fun getView(): View? {
        return mPayEditableInfoBar
    }

    open fun getContent(): String {
        // Returns an empty string when the bar is not built yet or its text is null.
        return mPayEditableInfoBar?.getEditorText() ?: ""
    }

    abstract fun getDefaultPayEditableInfoModel(): PayEditableInfoModel?

    override fun refreshView() {

    }

    abstract fun setDatas(vararg args: Any?)

    /**
     * A null view model skips the data update, but updateView is still called on the callback.
     */
    protected fun updateCardView(viewModel: ViewModel?) {
        if (viewModel != null) {
            mIUpdateCardViewCallback?.updateSelectPayData(viewModel)
        }
        mIUpdateCardViewCallback?.updateView()
    }

    /**
     * set PayEditableInfoBar view basic style
     * here set default value
     */
    protected fun setPayEditableInfoBar(payEditableInfoBar: PayEditableInfoBar?) {
        if (payEditableInfoBar == null) return

        // A zero or non-positive model field leaves the bar's own setting for that property. For
        // example, editMaxLength 0 skips setEditMaxLength.
        getPayEditableInfoModel()?.let { info ->
            if (info.backgroundResId != 0) {
                payEditableInfoBar.setBackgroundResource(info.backgroundResId)
            }
            payEditableInfoBar.setLinearItemBottomMarginB()
            payEditableInfoBar.setIconStyle(info.iconHelpViewModel)
            payEditableInfoBar.setEditTextStyle(info.editTextStyle)
            if (info.editMaxLength != 0) {
                payEditableInfoBar.setEditMaxLength(info.editMaxLength)
            }
            if (info.editHintStringResId != 0) {
                payEditableInfoBar.setEditorHintStyle(info.editHintStringResId, info.editorHintStyle)
            }
            if (info.inputType != 0) {
                payEditableInfoBar.setInputType(info.inputType)
            }
            payEditableInfoBar.setTitleStyle(info.titleStyle)
            if (info.titleStringResId != 0) {
                payEditableInfoBar.setTitleText(info.titleStringResId)
            }
            if (info.labelWidth > 0) {
                payEditableInfoBar.setLabelWidth(info.labelWidth)
            }
        }
        // These are applied whether or not a model exists: a divider, 15dp side padding and a
        // white background.
        payEditableInfoBar.addDivideLine()
        payEditableInfoBar.setPadding(ViewUtil.dp2px(15f), 0, ViewUtil.dp2px(15f), 0)
        payEditableInfoBar.setBackgroundColor(PayResourcesUtil.getColor(R.color.white))
    }

    /**
     * write data in payEditableInfoBar
     */
    open fun setPayEditableInfoText(info: String?) {
        // A null value is ignored and the current text stays; clearContent is the way to empty the
        // field.
        if (info != null) {
            mPayEditableInfoBar?.setEditorText(info)
        }
    }

    fun logAction(operCode: String) {
        PayLogUtil.payLogAction(operCode, this.logTraceViewModel)
    }

    open fun clearContent() {
        mPayEditableInfoBar?.cleanEditorText()
    }

    /** The field's hint from the server texts; rows that show one override it. */
    open fun setHintText(hintText: String) {}

    /** The help tip (JSON title and items) from the server texts; rows with a help icon override it. */
    open fun setBankHelpTipText(helpTipsJson: String) {}

    open val editText: EditText?
        get() = mPayEditableInfoBar?.getmEditText()

    open val editMaxLength: Int
        get() = getPayEditableInfoModel()?.editMaxLength ?: 0

    open fun isNotEditable(): Boolean {
        // False while the bar is not built, so only a built, disabled bar counts as not editable.
        return (mPayEditableInfoBar?.isEnabled() == false)
    }

    protected fun hideSoftInput() {
        // Passes null when the context is not an Activity.
        CtripInputMethodManager.hideSoftInput(context as? Activity)
    }

    protected fun goToFragment(if2ParentFragment: Fragment?, tag: String) {
        if (if2ParentFragment != null) {
            CtripFragmentExchangeController.addFragment(if2ParentFragment.getFragmentManager(), if2ParentFragment, tag)
        }
    }

    /**
     * Affects styling only if called before the subclass's initView reaches setPayEditableInfoBar,
     * because styling reads the model at that point.
     */
    fun setPayEditableInfoModel(payEditableInfoModel: PayEditableInfoModel) {
        this.mPayEditableInfoModel = payEditableInfoModel
    }

    protected fun getPayEditableInfoModel(): PayEditableInfoModel? {
        // The default is requested only while nothing is cached, so it reflects subclass fields as
        // they are at first use. CardCvvViewHolder, for instance, reads bankcode there.
        if (mPayEditableInfoModel == null) {
            mPayEditableInfoModel = getDefaultPayEditableInfoModel()
        }
        return mPayEditableInfoModel
    }

    fun setCurrentHeight(height: Int?) {
        mCurrrentHeight = height
    }

}
