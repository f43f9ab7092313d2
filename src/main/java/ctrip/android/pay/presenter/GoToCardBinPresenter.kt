/*
 * Opens a card-BIN entry page (CardBinFragment) over the current payment screen and routes what
 * the user picks there back into the payment flow. The public entries selectBankCard and
 * go2CardBinWithDiscount both end in the full go2CardBin overload. That overload sets up the page
 * with a debit flag, a prompt, an input hint, a discount, and recommendation and installment
 * flags, then adds it under the tag "CardBinFragment". The page answers through cardBinCallback,
 * which closes the half-screen pages, logs, updates the discount cache, and then either asks for a
 * second route or tells OnBankSelectListener. All of this reads the shared PaymentCacheBean and
 * does nothing unless the presenter is attached to a host fragment.
 */
package ctrip.android.pay.presenter

import android.content.Intent
import android.text.TextUtils

import androidx.fragment.app.Fragment

import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController
import ctrip.android.pay.R
import ctrip.android.pay.bankcard.util.CardUtil
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.foundation.callback.Result
import ctrip.android.pay.foundation.callback.ResultCallback
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.util.PayUbtLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.OnBankSelectListener
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.fragment.CardBinFragment
import ctrip.android.pay.view.utils.removeHalfScreenAllFragment
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.foundation.util.StringUtil

/**
 * Holds the host fragment, the payment cache bean and a bank-select listener. The cache bean
 * supplies the data handed to the card-BIN page and the restricted card's name used as its hint,
 * and the listener receives the card the user ends up with.
 */
class GoToCardBinPresenter(
    fragment: Fragment?,
    private val mCacheBean: PaymentCacheBean?,
    private val mOnBankSelectListener: OnBankSelectListener?
) : PayCommonPresenter<Fragment?>(fragment) {
    /**
     * The duplicate-page check and the logging use this fragment's manager and activity, while
     * adding and removing pages goes through the base presenter's attached fragment.
     */
    private val fragment: Fragment? = fragment

    /**
     * 跳转卡BIN页
     * @param isCredit 是否选了信用卡
     */
    fun selectBankCard(
        isCredit: Boolean,
        resultCallback: ResultCallback<Void?, Void?>?,
        fromRecommend: Boolean,
        fromInstallment: Boolean = false,
        selectedInsNum: String? = "-1",
        bankStr: String? = ""
    ) {
        // With no cache bean the page cannot be built, so the call returns without opening
        // anything and without calling resultCallback.
        if (mCacheBean == null) {
            return
        }
        val selectCardModel: BankCardItemModel? = mCacheBean.selectPayInfo.selectCardModel

        // 有受限卡
        if (mCacheBean.isPayRestrict && mCacheBean.isPayRestrictBlack) {
            // The flag is inverted because the page takes a debit flag: isCredit = true opens it
            // with isDebit = false, and isCredit = false opens it with isDebit = true.
            go2CardBin(!isCredit, resultCallback, fromRecommend, fromInstallment, selectedInsNum, bankStr)
            return
        }

        // 无受限卡
        go2CardBin(!isCredit, resultCallback, fromRecommend, fromInstallment, selectedInsNum, bankStr)
    }

    private fun go2CardBinWithPrompt(
        model: BankCardItemModel?,
        strId: Int,
        callback: ResultCallback<Void?, Void?>?,
        fromRecommend: Boolean,
        fromInstallment: Boolean = false,
        selectedInsNum: String? = "-1",
        bankStr: String? = ""
    ) {
        go2CardBin(
            if (model != null) PayUtil.isDebitCard(model.bankCardInfo) else false,
            getBankNamePrompt(model, strId),
            "",
            null,
            callback,
            fromRecommend,
            fromInstallment,
            selectedInsNum,
            bankStr
        )
    }

    /**
     * 跳转卡BIN页，带卡名提示
     */
    private fun go2CardBinWithPrompt(model: BankCardItemModel?, strId: Int) {
        go2CardBinWithPrompt(model, strId, null, false)
    }

    /**
     * 营销：跳转卡BIN页，带营销信息
     */
    fun go2CardBinWithDiscount(
        discountModel: PayDiscountInfo?,
        bankName: CharSequence?,
        bankCode: String?,
        isFromDebit: Boolean,
        fromRecommend: Boolean
    ) {
        val promptText = getBankNamePrompt(bankCode, isFromDebit)
        // The hint stays empty unless a bank name is given, in which case the name is placed into
        // the payV2_card_bin_hint template.
        var hint: CharSequence = ""
        if (!TextUtils.isEmpty(bankName)) {
            hint = String.format(PayResourcesUtil.getString(R.string.payV2_card_bin_hint), bankName)
        }
        // No result callback is passed here, so cancelling a page opened from a discount reports
        // to no caller, and the installment values keep their defaults.
        go2CardBin(isFromDebit, promptText, hint, discountModel, null, fromRecommend)
    }

    private fun getBankNamePrompt(bankName: String?, isDebit: Boolean): CharSequence {
        if (mCacheBean == null) {
            return ""
        }
        var prompt: CharSequence = ""
        if (bankName != null && !bankName.isBlank() && mCacheBean.isPayRestrict && mCacheBean.isPayRestrictBlack) {
        }
        return prompt
    }

    private fun go2CardBin(
        isDebit: Boolean,
        callback: ResultCallback<Void?, Void?>?,
        fromRecommend: Boolean,
        fromInstallment: Boolean = false,
        selectedInsNum: String? = "-1",
        bankStr: String? = ""
    ) {
        // The bank code is taken from the restricted card in the cache, and falls back to "" when
        // any link in that chain is null.
        val lastCardBIN: String = mCacheBean?.payRestrictCard?.bankCardInfo?.bankCode ?: ""
        val promptText: CharSequence = getBankNamePrompt(lastCardBIN, isDebit)
        // The restricted card's name becomes the page's input hint, or "" when it is missing. The
        // full overload skips an empty hint, so the page keeps its own default.
        val bankName: String? =
            if (mCacheBean != null && mCacheBean.payRestrictCard != null && mCacheBean.payRestrictCard.bankCardInfo != null && mCacheBean.payRestrictCard.bankCardInfo.name != null) mCacheBean.payRestrictCard.bankCardInfo.name else ""
        go2CardBin(
            isDebit,
            promptText,
            bankName,
            null,
            callback,
            fromRecommend,
            fromInstallment,
            selectedInsNum,
            bankStr
        )
    }

    private fun go2CardBin(
        isDebit: Boolean,
        promptText: CharSequence?,
        editHint: CharSequence?,
        discountModel: PayDiscountInfo?,
        callback: ResultCallback<Void?, Void?>?,
        fromRecommend: Boolean,
        fromInstallment: Boolean = false,
        selectedInsNum: String? = "-1",
        bankStr: String? = ""
    ) {
        // An unattached presenter has no fragment manager to add the page to, so the request is
        // dropped.
        if (!isAttached || mCacheBean == null) {
            return
        }

        // A CardBinFragment that is already visible under its "CardBinFragment" tag blocks opening a
        // second one, so repeated taps cannot stack pages.
        val oldFragment =
            fragment?.fragmentManager?.findFragmentByTag("CardBinFragment") as? CardBinFragment
        if (oldFragment != null && oldFragment.isVisible) {
            return
        }

        // The caller's callback is wrapped, and only a cancel on the page is passed back to it.
        val cardBinFragment = CardBinFragment.newInstance(mCacheBean, cardBinCallback(callback))
        cardBinFragment.setFromDebit(isDebit)
        if (!TextUtils.isEmpty(promptText)) cardBinFragment.setPromptText(promptText)
        // An installment bank string takes priority over editHint. For example, bankStr = "X" with
        // editHint = "Y" sets the hint from payV2_installment_bank_hint filled with "X", and "Y"
        // is ignored. The ?: "" only satisfies the non-null parameter.
        if (!TextUtils.isEmpty(bankStr)) {
            cardBinFragment.setEditHint(PayResourcesUtil.getString(R.string.payV2_installment_bank_hint, bankStr ?: ""))
        } else if (!TextUtils.isEmpty(editHint)) {
            cardBinFragment.setEditHint(editHint)
        }
        if (discountModel != null) cardBinFragment.setDiscount(discountModel)
        cardBinFragment.setFromRecommend(fromRecommend)
        cardBinFragment.setFromInstallment(fromInstallment)
        // When the caller gives no value, "-1" is passed as the selected installment number.
        cardBinFragment.setSelectedInsNum(selectedInsNum)
        // The tag must stay equal to the one looked up above, or the guard against a visible
        // duplicate page stops working.
        CtripFragmentExchangeController.addFragment(attached?.fragmentManager, cardBinFragment, "CardBinFragment")
    }

    private fun cardBinCallback(callback: ResultCallback<Void?, Void?>?): CardBinFragment.CardBinCallback =
        object : CardBinFragment.CardBinCallback {
            override fun onResult(
                card: BankCardItemModel?,
                isDebitAli: Boolean,
                discountModel: PayDiscountInfo?,
                resultCode: Int
            ) {
                // All half-screen pages are cleared first, so that whatever follows (a
                // second-route page or the listener) acts on the host page rather than on the
                // card-BIN stack.
                removeHalfScreenAllFragment(attached?.fragmentManager)
                PayUbtLogUtil.payLogPage(
                    "widget_pay_main",
                    mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId.toString(),
                    mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId,
                    mCacheBean?.busType.toString(),
                    fragment?.activity?.let { ViewUtil.findPageviewIdentify(it) })

                // If the host fragment is no longer added, only a trace is logged. The discount
                // cache is then left as it was and no listener or second route is reached.
                if (attached?.isAdded != true) {
                    PayUbtLogUtil.payLogTrace(
                        "o_pay_type_fragment_not_added_on_back_from_card_bind",
                        mCacheBean?.orderInfoModel?.payOrderCommModel?.orderId.toString(),
                        mCacheBean?.orderInfoModel?.payOrderCommModel?.requestId,
                        mCacheBean?.busType.toString(), "", ""
                    )
                    return
                }

                //营销
                mCacheBean?.discountCacheModel?.updateDiscount(discountModel)

                // resultCode 1 sends the bound card to the second-route choice. Any other code
                // hands the card straight to the listener.
                if (resultCode == 1) {
                    requestSecondRoute(card, discountModel)
                } else {
                    // A result flagged isDebitAli does not notify the listener at all.
                    if (mOnBankSelectListener != null && !isDebitAli) {
                        mOnBankSelectListener.onBankSelected(card, true, discountModel, true)
                    }
                }
            }

            // Cancelling is the only path that reaches the caller's callback, and it passes a null
            // result.
            override fun onCancel() {
                if (callback != null) {
                    callback.onResult(null)
                }
            }
        }

    /*
     * 进入二次路由选择页面
     */
    private fun requestSecondRoute(bindCardModel: BankCardItemModel?, discountModel: PayDiscountInfo?) {
        // The amount passed on is the main order amount minus the travel money already used
        // (without service fee). For example, a priceValue of 30000 with 5000 used gives
        // toDecimalString(25000). It is "" when there is no cache bean.
        val sum: String = if (mCacheBean != null) {
            PayAmountUtils.toDecimalString(mCacheBean.orderInfoModel.mainOrderAmount.priceValue - mCacheBean.giftCardViewPageModel.travelMoneyOfUsedWithoutServiceFee)
        } else ""
        PayPointPresenter.requestSecondRoute(
            fragment,
            UsedCardSecondRoutePresenter.getCardSecondRouteModel(mCacheBean),
            bindCardModel,
            object : ResultCallback<BankCardItemModel, Void> {
                // The listener gets the card chosen on the second-route page, not the card that
                // was just bound, together with the discount from the card-BIN page.
                override fun onResult(result: Result<BankCardItemModel>?): Void? {
                    if (mOnBankSelectListener != null) {
                        mOnBankSelectListener.onBankSelected(
                            result!!.data,
                            true,
                            discountModel,
                            true
                        )
                    }

                    if (fragment == null) {
                        return null
                    }
                    // With no host fragment, activity or intent there is no extra to read, so the
                    // account refresh below is skipped.
                    val intent: Intent = fragment.activity?.intent ?: return null

                    //带点券密码参数时，静默重新请求账户信息
                    val pwd: String? = intent.getStringExtra("point_params_pwd")
                    // Account information is re-requested silently only when the launching intent
                    // carries a non-empty point_params_pwd extra.
                    if (!StringUtil.emptyOrNull(pwd)) {
                        PayPointPresenter.requestAccountInfoSilently(
                            fragment.activity as CtripBaseActivity, mCacheBean
                        )
                    }
                    return null
                }
            },
            mCacheBean?.discountCacheModel,
            sum
        )
    }

    private fun removeFragment(fragmentTag: String?) {
        if (TextUtils.isEmpty(fragmentTag) || attached == null) {
            return
        }
        val fragmentManager = attached!!.fragmentManager
        if (fragmentManager != null) {
            fragmentManager.findFragmentByTag(fragmentTag)?.let { f ->
                CtripFragmentExchangeController.removeFragment(f.fragmentManager, f)
            }
        }
    }

    private fun gotoFragment(baseDialogFragment: Fragment, targetFragmentName: String) {
        if (attached != null) {
            CtripFragmentExchangeController.addFragment(
                attached!!.fragmentManager, baseDialogFragment, targetFragmentName
            )
        }
    }

    /**
     * 额度不足校验
     */
    fun checkCardAmountLimit(selectCardModel: BankCardItemModel?): Boolean {
        // The check is delegated to CardUtil together with this presenter's cache bean, which may
        // be null.
        return CardUtil.isCardAmountLimit(selectCardModel, mCacheBean)
    }

    /**
     * Builds the prompt from the card's name and a type label, either the deposit string for debit
     * cards or the credit-card string otherwise. It returns "" when there is no card.
     */
    private fun getBankNamePrompt(cardItemModel: BankCardItemModel?, strId: Int): CharSequence {
        var prompt: CharSequence = ""
        if (cardItemModel != null) {
            val type: String =
                if (PayUtil.isDebitCard(cardItemModel.bankCardInfo)) PayResourcesUtil.getString(R.string.payV2_deposit) else PayResourcesUtil.getString(
                    R.string.payV2_creditcard
                )
            prompt = PayUtil.formatBankNamePrompt(
                attached?.context, strId, cardItemModel.bankCardInfo.name, type
            )
        }
        return prompt
    }
}
