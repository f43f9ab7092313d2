/*
 * Turns the state held in a FastPayCacheBean into view-holder data for the fast pay screens
 * (wallet, agreement and pay-type list) and writes each result back onto the bean. The pay-type
 * list is made of FastPayWayProvider objects chosen by type codes. getProvider reads the bitmask
 * in selectedPayInfo.selectPayType, while the private getProviderItem reads the codes in
 * supportPayTypeSort and hidePayType. The single-argument buildPayTypeListData extends the list
 * stored by the other overload, so it must run after it.
 */
package ctrip.android.pay.fastpay.utils

import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.utils.LogTraceUtil
import ctrip.android.pay.fastpay.R
import ctrip.android.pay.fastpay.provider.FastPayWayProvider
import ctrip.android.pay.fastpay.provider.impl.FastPayAddNewCardProvider
import ctrip.android.pay.fastpay.provider.impl.FastPayAliPayProvider
import ctrip.android.pay.fastpay.provider.impl.FastPayCardProviderImpl
import ctrip.android.pay.fastpay.provider.impl.FastPayExtensionProviderImpl
import ctrip.android.pay.fastpay.provider.impl.FastPayTakeSpendProvider
import ctrip.android.pay.fastpay.provider.impl.FastPayWalletProvider
import ctrip.android.pay.fastpay.provider.impl.FastPayWeChatProvider
import ctrip.android.pay.fastpay.sdk.FastPayActivity
import ctrip.android.pay.fastpay.sdk.cachebean.FastPayCacheBean
import ctrip.android.pay.fastpay.widget.FastPayAgreementViewHolder
import ctrip.android.pay.fastpay.widget.FastPayTypeViewHolder
import ctrip.android.pay.fastpay.widget.FastPayWalletViewHolder
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.foundation.util.StringUtil

object ViewHolderUtil {
    /**
     * 填充 余额 数据
     */
    fun buildWalletData(cacheBean: FastPayCacheBean, context: FragmentActivity) {
        // reset walletSelected
        val walletSelected = if (context is FastPayActivity) {
            if (cacheBean.accountInfoModel?.hasSetTicketPassword == false) {
                context.isWalletSelect = false
            }
            context.isWalletSelect
        } else {
            false
        }

        val walletData = FastPayWalletViewHolder.WalletData(
            PayResourcesUtil.getString(R.string.pay_fast_pay_use_wallet_without_gc_no_psd),
            walletSelected,
            cacheBean.selectedPayInfo.selectPayType == 1,
            FastPayOperateUtil.isWalletShowColumn(cacheBean),
            FastPayOperateUtil.isWalletCanUse(cacheBean),
            cacheBean.accountInfoModel?.hasSetTicketPassword == false
        )
        cacheBean.walletData = walletData
    }

    /**
     * 填充 协议 数据
     */
    fun buildAgreementData(cacheBean: FastPayCacheBean) {
        // Built only once: while agreementData is non-null, later changes to agreementChecked or
        // the title are not picked up until the field is cleared.
        if (cacheBean.agreementData != null) {
            return
        }
        var hasGetTitle = true
        // A null or empty title falls back to the bundled withhold text, and hasGetTitle is passed
        // on to record which source was used.
        if (StringUtil.emptyOrNull(cacheBean.authorizedPayAgreementTitle)) {
            hasGetTitle = false
        }
        // 1024 is the 0x400 bit that getProvider maps to FastPayTakeSpendProvider; both flags that
        // test it are true only when that is the sole selected type.
        val agreementData = FastPayAgreementViewHolder.AgreementData(
            LogTraceUtil.getLogTraceViewModel(cacheBean),
            cacheBean.agreementChecked,
            if (hasGetTitle) cacheBean.authorizedPayAgreementTitle else PayResourcesUtil.getString(
                R.string.pay_fast_agree_open_withhold
            ),
            cacheBean.frontData.withholdProtocolUrl,
            cacheBean.selectedPayInfo.selectPayType == 1024,
            "",
            "",
            "",
            hasGetTitle,
            cacheBean.selectedPayInfo.selectPayType == 1024,
            agreementTips = FastPayUtils.getAgreementTips(cacheBean)
        )

        cacheBean.agreementData = agreementData
    }

    /**
     * On the main quick-pay page the list holds one provider per code in supportPayTypeSort, in
     * that order; on any other page it holds only the provider for the current selection. When
     * neither can be built, payTypeListData is overwritten with null rather than left as it was.
     */
    fun buildPayTypeListData(cacheBean: FastPayCacheBean, pageTag: String, isShowAllCard:Boolean = false) {

        var payTypeListData: FastPayTypeViewHolder.PayTypeListData? = null

        val logTraceViewModel = LogTraceViewModel(
            cacheBean.orderInfoModel.payOrderCommModel?.orderId,
            cacheBean.orderInfoModel.payOrderCommModel.requestId,
            cacheBean.busType,
            cacheBean.orderInfoModel.payOrderCommModel.merchantId,
            cacheBean.orderInfoModel.payOrderCommModel.payToken
        )
        if ("pay_main_quickpay" == pageTag) {
            val payTypeSort = cacheBean.supportPayTypeSort
            if (payTypeSort != null) {
                val listProvider = ArrayList<FastPayWayProvider>()
                // Unknown codes add nothing, and code 42 can add several cards plus an extension
                // entry, so the list size need not match payTypeSort.
                for (i in payTypeSort) {
                    getProviderItem(cacheBean, i, listProvider, isShowAllCard)
                }
                payTypeListData = FastPayTypeViewHolder.PayTypeListData(
                    listProvider,
                    logTraceViewModel,
                    pageTag,
                    false,
                    true
                )
            }
        } else {
            val provider = getProvider(cacheBean, cacheBean.selectedPayInfo.selectPayType)
            if (provider != null) {
                // Third flag: true when coupons other than the displayed discountKey remain.
                // Fourth: false only when onlyUseThirdPay is set and isSupportPayMoreThanOne
                // denies more than one way.
                payTypeListData = FastPayTypeViewHolder.PayTypeListData(
                    ArrayList(
                        listOf(
                            provider
                        )
                    ),
                    logTraceViewModel,
                    pageTag,
                    !CommonUtil.isListEmpty(
                        FastPayDiscountHelper.filterOtherAvailableCoupons(
                            cacheBean.discountInfoList,
                            cacheBean.displayDiscountModel?.discountKey
                        )
                    ),
                    !cacheBean.onlyUseThirdPay || FastPayOperateUtil.isSupportPayMoreThanOne(
                        cacheBean
                    )
                )
            }
        }
        cacheBean.payTypeListData = payTypeListData
    }

    /**
     * Appends providers for the hidePayType codes to the list already in payTypeListData and
     * resets the page tag to the main page. It reads payTypeListData.providers directly, so a
     * non-null value must be stored first; a second run appends the hidden types again.
     */
    fun buildPayTypeListData(cacheBean: FastPayCacheBean) {

        val logTraceViewModel = LogTraceViewModel(
            cacheBean.orderInfoModel.payOrderCommModel?.orderId,
            cacheBean.orderInfoModel.payOrderCommModel.requestId,
            cacheBean.busType,
            cacheBean.orderInfoModel.payOrderCommModel.merchantId,
            cacheBean.orderInfoModel.payOrderCommModel.payToken
        )

        val listProvider = ArrayList<FastPayWayProvider>()
        listProvider.addAll(cacheBean.payTypeListData.providers)
        val hidePayTypes = cacheBean.hidePayType
        if (hidePayTypes != null) {
            for (i in hidePayTypes) {
                // Runs with isShowAllCard false, so a 42 here recounts hidden cards and overwrites
                // cardHideSize.
                getProviderItem(cacheBean, i, listProvider)
            }
        }
        cacheBean.payTypeListData = FastPayTypeViewHolder.PayTypeListData(
            listProvider,
            logTraceViewModel,
            "pay_main_quickpay",
            false,
            true
        )
    }

    /**
     * Tests bits in a fixed order and returns the first match, so a value with several bits set
     * gets one provider: 0x82 yields AliPay, not a card. Wallet needs exactly 1, while 3 has bit 2
     * set and yields a card provider for selectedCard. A null bean or no matching bit gives null.
     */
    fun getProvider(cacheBean: FastPayCacheBean?, payType: Int): FastPayWayProvider? {
        if (cacheBean == null) {
            return null
        }
        var provider: FastPayWayProvider? = null
        if (payType and 0x80 == 0x80) {
            provider = FastPayAliPayProvider(cacheBean)
        } else if (payType and 0x100 == 0x100) {
            provider = FastPayWeChatProvider(cacheBean)
        } else if (payType and 0x400 == 0x400) {
            provider = FastPayTakeSpendProvider(cacheBean)
        } else if (payType == 1) {
            provider = FastPayWalletProvider(cacheBean)
        } else if (payType and 2 == 2) {
            val selectedPayInfoModel = cacheBean.selectedPayInfo.selectedCard
            provider = FastPayCardProviderImpl(selectedPayInfoModel, cacheBean)
        }
        return provider
    }

    /**
     * Appends the providers for one code and ignores unknown codes. For 42, all bound cards are
     * listed when isShowAllCard is true; otherwise hidden cards are skipped and counted, and one
     * FastPayExtensionProviderImpl follows the cards if any were skipped. Example: three cards
     * with one hidden give two card entries plus the extension, and cardHideSize 1.
     */
    private fun getProviderItem(
        cacheBean: FastPayCacheBean,
        payType: Int,
        list: ArrayList<FastPayWayProvider>,
        isShowAllCard:Boolean = false
    ) {
        when (payType) {
            3 -> list.add(
                FastPayAliPayProvider(
                    cacheBean
                )
            )
            4 -> list.add(
                FastPayWeChatProvider(
                    cacheBean
                )
            )
            23 -> list.add(
                FastPayWalletProvider(
                    cacheBean
                )
            )
            42 -> {
                var cardHideSize = 0
                val bindCards = cacheBean.bankCardInfo?.bindCardList
                if (bindCards != null) {
                    for (item in bindCards) {
                        if(isShowAllCard){
                            list.add(FastPayCardProviderImpl(item, cacheBean))
                        }else{
                            if (!item.hide) {
                                list.add(FastPayCardProviderImpl(item, cacheBean))
                            } else {
                                ++ cardHideSize
                            }
                        }
                    }
                }
                if (cardHideSize > 0){
                    list.add(FastPayExtensionProviderImpl())
                }
                cacheBean.cardHideSize = cardHideSize
            }
            43 -> list.add(
                FastPayAddNewCardProvider(
                    cacheBean
                )
            )
            12 -> list.add(
                FastPayTakeSpendProvider(
                    cacheBean
                )
            )
        }
    }

    private fun getProviderItem(
        cacheBean: FastPayCacheBean,
        payType: Int
    ): FastPayWayProvider? {
        var provider: FastPayWayProvider? = null
        when (payType) {
            3 -> provider =
                FastPayAliPayProvider(cacheBean)
            4 -> provider =
                FastPayWeChatProvider(cacheBean)
            23 -> provider =
                FastPayWalletProvider(cacheBean)
            42 -> provider =
                FastPayAddNewCardProvider(cacheBean)
            12 -> provider =
                FastPayTakeSpendProvider(cacheBean)
        }
        return provider
    }
}
