/*
 * Shows the bill address as a read-only, clickable row that opens a half-screen
 * PayBillAddressFragment for editing. setDatas must supply a BillAddressTransModel first, or
 * clicks do nothing. On each click the fragment gets mTempBillAddressViewModel as its working
 * copy. Its writeDone callback always keeps the returned model as the next working copy. Only when
 * isSaveData is false does the callback also replace mBillAddress and put its getBillAddress text
 * into the bar. Callers read the result through getBillAddressViewModel.
 */
package ctrip.android.pay.business.bankcard.viewholder

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.View
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.callback.BillAddressWriteDoneListener
import ctrip.android.pay.business.bankcard.callback.EditTextMoreLineTextWatcher
import ctrip.android.pay.business.bankcard.fragment.PayBillAddressFragment
import ctrip.android.pay.business.bankcard.viewmodel.BillAddressTransModel
import ctrip.android.pay.business.bankcard.viewmodel.PayEditableInfoModel
import ctrip.android.pay.business.component.PayEditableInfoBar
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.business.viewmodel.BillAddressViewModel
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.CheckDoubleClick
import ctrip.android.pay.foundation.util.PayResourcesUtil

/**
 * @Desc  账单地址
 */
class BillAddressViewHolder(context: Context, logTraceViewModel: LogTraceViewModel?) : CardBaseViewHolder(context, logTraceViewModel) {

    /**
     * The committed address, which callers read and replace; onClick creates an empty one if none
     * exists yet.
     */
    private var mBillAddress: BillAddressViewModel? = null

    fun getBillAddressViewModel(): BillAddressViewModel? {
        return mBillAddress
    }

    public fun setBillAddressViewModel(billAddressViewModel: BillAddressViewModel?) {
        mBillAddress = billAddressViewModel
    }

    private var mBillAddressTransModel: BillAddressTransModel? = null
    /**
     * Working copy handed into the fragment on each click, so edits carry over to the next opening
     * even when they were not committed to mBillAddress.
     */
    private var mTempBillAddressViewModel: BillAddressViewModel? = null

    override fun initView(): View? {
        val payEditableInfoBar = PayEditableInfoBar(context)
        payEditableInfoBar.setTextViewVisible(false)
        payEditableInfoBar.clearEditFource()
        payEditableInfoBar.setIsNeedIntercept(true)
        payEditableInfoBar.setValueGravity(Gravity.LEFT or Gravity.CENTER_VERTICAL)
        payEditableInfoBar.setOnClickListener { onClick() }
        payEditableInfoBar.setMaxLength(-1)
        payEditableInfoBar.setHasArrow(true)
        setPayEditableInfoBar(payEditableInfoBar)
        payEditableInfoBar.setLabelWidthByLine(PayResourcesUtil.getDimensionPixelOffset(R.dimen.DP_100))
        payEditableInfoBar.setMoreLine()
        // With the edit text disabled, the bar's click listener, which opens the fragment, is the
        // way the address gets changed.
        payEditableInfoBar.getmEditText()?.setEnabled(false)
        mPayEditableInfoBar = payEditableInfoBar

        val titleTextView = mPayEditableInfoBar?.getTitleTextView()
        mPayEditableInfoBar?.getmEditText()?.let { editText ->
            editText.addTextChangedListener(EditTextMoreLineTextWatcher(editText, titleTextView))
        }
        return payEditableInfoBar
    }

    override fun setDatas(vararg args: Any?) {
        // Needs at least one argument. A first argument that is not a BillAddressTransModel sets
        // the field to null, and later clicks then return early.
        this.mBillAddressTransModel = args[0] as? BillAddressTransModel
    }

    /**
     * 账单地址编辑框点击
     */
    private fun onClick() {
        if (CheckDoubleClick.isFastDoubleClick()) {
            return
        }
        if (this.mBillAddressTransModel == null) {
            return
        }

        if (mBillAddress == null) {
            mBillAddress = BillAddressViewModel()
        }

        if (mTempBillAddressViewModel == null) {
            mTempBillAddressViewModel = BillAddressViewModel()
        }
        // The fragment receives the latest working copy through the shared trans model.
        this.mBillAddressTransModel!!.billAddressViewModel = mTempBillAddressViewModel
        var fragment = PayBillAddressFragment.newInstance(this.mBillAddressTransModel)
        fragment.setWriteDoneListener(object : BillAddressWriteDoneListener {
            override fun writeDone(billAddressViewModel: BillAddressViewModel?, isSaveData: Boolean) {
                if (!isSaveData) {
                    mBillAddress = billAddressViewModel
                    mPayEditableInfoBar?.setEditorText(mBillAddress?.getBillAddress())
                }
                mTempBillAddressViewModel = billAddressViewModel
            }
        })
        // Requires setCurrentHeight to have been called with a non-null height, and the cast below
        // requires the context to be a CtripBaseActivity; otherwise the click throws.
        fragment.setFromHeight(mCurrrentHeight!!)
        PayHalfFragmentUtil.go2HalfFragment((context as CtripBaseActivity).supportFragmentManager, fragment, null)
    }


    /**
     * The hint and title ids are non-zero, so setPayEditableInfoBar applies both, along with the
     * multi-line input flag.
     */
    override fun getDefaultPayEditableInfoModel(): PayEditableInfoModel {
        val payEditableInfoModel = PayEditableInfoModel()
        payEditableInfoModel.editHintStringResId = R.string.pay_bill_address_hint
        payEditableInfoModel.titleStringResId = R.string.pay_bill_address_title
        payEditableInfoModel.inputType = InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
        return payEditableInfoModel
    }

}
