/*
 * Builds the issuing-country row as a tappable bar with an arrow, which the user does not type
 * into. setDatas must supply the country list before a tap does anything. A tap is debounced,
 * hides the keyboard and opens ListChoiceForCountryFragment as a half-screen fragment. The name of
 * the chosen country is then written into the same bar. The bar is created in
 * initCardIssuingCountry, stored in mPayEditableInfoBar, and only then handed to
 * setPayEditableInfoBar.
 */
package ctrip.android.pay.business.bankcard.viewholder

import android.content.Context
import android.view.View
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.pay.business.R
import ctrip.android.pay.business.bankcard.fragment.ListChoiceForCountryFragment
import ctrip.android.pay.business.bankcard.fragment.ListChoiceHalfScreenFragment
import ctrip.android.pay.business.bankcard.viewmodel.CountryViewModel
import ctrip.android.pay.business.bankcard.viewmodel.PayEditableInfoModel
import ctrip.android.pay.business.component.PayEditableInfoBar
import ctrip.android.pay.business.fragment.PayHalfFragmentUtil
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.CheckDoubleClick

class CardIssuingCountryViewHolder(context: Context, logTraceViewModel: LogTraceViewModel?) : CardBaseViewHolder(context, logTraceViewModel) {


    /**
     * This stays null until setDatas receives a list, and while it is null a tap opens nothing.
     */
    private var mCountryList: List<CountryViewModel>? = null

    override fun initView(): View? {
        // Without a context no bar is created and the row has no view.
        if (context == null) return null
        initCardIssuingCountry()
        // This must follow initCardIssuingCountry, because that call is what assigns
        // mPayEditableInfoBar.
        setPayEditableInfoBar(mPayEditableInfoBar)
        return mPayEditableInfoBar
    }


    override fun setDatas(vararg args: Any?) {
        // The list is read from the first argument only. A value of any other type leaves the list
        // null.
        mCountryList = args[0] as? List<CountryViewModel>
    }

    private fun initCardIssuingCountry() {

        val cardIssuingCountryBar = PayEditableInfoBar(context)
        mPayEditableInfoBar = cardIssuingCountryBar
        // The click is set on the whole bar, so opening the picker does not depend on the edit
        // field.
        cardIssuingCountryBar.setOnClickListener { onClick() }
        cardIssuingCountryBar.setHasArrow(true)
        cardIssuingCountryBar.setMoreLine()
        cardIssuingCountryBar.clearEditFource()
        cardIssuingCountryBar.setIsNeedIntercept(true)
        cardIssuingCountryBar.isEnabled = true
        cardIssuingCountryBar.setMaxLength(-1)
    }

    private fun onClick() {
        // A second tap that arrives too soon is dropped, so the fragment is not opened twice.
        if (CheckDoubleClick.isFastDoubleClick()) {
            return
        }
        hideSoftInput()
        go2CountryList()
    }

    private fun go2CountryList() {
        if (mCountryList != null) {
            // The context is cast to CtripBaseActivity here. isEarlyDate is true only when the
            // half-screen home is not showing.
            val isEarlyDate = !PayHalfFragmentUtil.isHalfHomeShowing((context as CtripBaseActivity).supportFragmentManager)
            val fragment = ListChoiceForCountryFragment.newInstance(mCountryList as MutableList<CountryViewModel>, isEarlyDate).apply {
                setOnChoiceListener(object : ListChoiceHalfScreenFragment.ChoiceListener<CountryViewModel> {
                    override fun onChoiceListener(model: CountryViewModel) {
                        // The selection only replaces the bar's text with CountryName and stores
                        // nothing else here.
                        mPayEditableInfoBar?.setEditorText(model.CountryName)
                    }

                })
                setFromHeight(mCurrrentHeight!!)
            }
            PayHalfFragmentUtil.go2HalfFragment((context as CtripBaseActivity).supportFragmentManager, fragment)
        }
    }


    override fun getDefaultPayEditableInfoModel(): PayEditableInfoModel {
        val cardIssuingCountryModel = PayEditableInfoModel()
        cardIssuingCountryModel.editHintStringResId = R.string.pay_card_bank_country_hint
        cardIssuingCountryModel.titleStringResId = R.string.pay_card_bank_country
        return cardIssuingCountryModel
    }


}
