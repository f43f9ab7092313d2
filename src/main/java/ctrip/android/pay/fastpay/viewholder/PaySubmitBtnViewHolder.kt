/*
 * Drives the fast-pay submit button, made of a main FastPaySingleLineButton and a wallet TextView
 * looked up under the given ViewGroup. updateButtonText picks the main label from the selected
 * provider. It then switches between a single-line style (17f, wallet line hidden) and a two-line
 * style (15f, wallet line shown). updateSingleText forces the single-line style with text from the
 * caller. Either view is null when the container is null, and every call on them is null-safe.
 */
package ctrip.android.pay.fastpay.viewholder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.provider.FastPayWayProvider
import ctrip.android.pay.fastpay.provider.impl.FastPayTakeSpendProvider
import ctrip.android.pay.fastpay.provider.impl.FastPayWalletProvider
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.fastpay.utils.FastPayUtils
import ctrip.android.pay.fastpay.widget.FastPaySingleLineButton

/**
 * @Description: 立即支付按钮
 */
class PaySubmitBtnViewHolder(val context: Context?, mSubmitButton: ViewGroup?) {

    private var submitPaywayBtn: FastPaySingleLineButton? = null
    private var submitwalletBtn: TextView? = null

    init {
        submitPaywayBtn = mSubmitButton?.findViewById(R.id.pay_fast_pay_submit_payway)
        submitwalletBtn = mSubmitButton?.findViewById(R.id.pay_fast_pay_submit_wallet)
    }

    fun updateButtonText(mCacheBean: FastPayCacheBean?, selectedProvider: FastPayWayProvider?, walletIsOpen: Boolean) {
        var buttonText = ""

        if (selectedProvider is FastPayTakeSpendProvider) {
            if (mCacheBean != null) {
                // Replaces "{0}" with the take-spend name, so "Use {0}" becomes "Use " plus that
                // name; a null model or description gives an empty label.
                buttonText = mCacheBean.financeExtendPayWayInformationModel?.buttonDesc
                    ?.replace("{0}", FastPayUtils.getTakeSpendName(mCacheBean)) ?: ""
            }
        } else {
            buttonText = context?.getString(R.string.pay_fast_pay_button_active) ?: ""
        }

        // The wallet line appears only when the wallet is open and the selected way is not the
        // wallet itself; a null provider is not a wallet provider, so it also shows the line.
        if (walletIsOpen && selectedProvider !is FastPayWalletProvider) {
            setMutilTextStyle()
            submitwalletBtn?.text = context?.getString(R.string.pay_fast_pay_submit_button_wallet)
        } else {
            setSingleTextStyle()
        }

        // The label goes in the middle slot, with empty strings passed for the other two.
        submitPaywayBtn?.updateText("", buttonText, "")


    }

    /**
     * 处理特殊情况下支付按钮的文案
     */
    fun updateSingleText(text: String){
        // Resetting the style first hides any wallet line left visible by an earlier
        // updateButtonText.
        setSingleTextStyle()
        submitPaywayBtn?.setText(text)
    }

    /**
     * 单行
     */
    private fun setSingleTextStyle() {
        submitPaywayBtn?.setTextSize(17f)
        submitwalletBtn?.visibility = View.GONE
    }

    /**
     * 多行
     */
    private fun setMutilTextStyle() {
        submitPaywayBtn?.setTextSize(15f)
        submitwalletBtn?.visibility = View.VISIBLE
    }
}
