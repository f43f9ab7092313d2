/*
 * Drives the card-picking step after a user taps a discount or recommendation on a pay type.
 * onDiscountItemClick branches on the type of the pay type's recommendModel: a brand discount is
 * resolved through DiscountUtils, while a RecommendViewModel goes to clickRecommend, which filters
 * the used bank cards itself. When cards are found, cardHandler appends an add-card entry and
 * marks each card's amount and limit state, and go2BankCardPage then opens the list in a
 * half-screen PayCardDiscountHalfFragment. When none are found, the user is sent to card-bin entry
 * through NewCardInterceptor. Picking a card hands a converted pay type to the SelectBankCard
 * callback and closes all half screens.
 */
package ctrip.android.pay.presenter

import android.text.TextUtils

import androidx.fragment.app.FragmentManager

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.business.viewmodel.PayOrderCommModel
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.util.payLogPage
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.interceptor.NewCardInterceptor
import ctrip.android.pay.foundation.util.PayAmountUtils
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.fragment.PayCardDiscountHalfFragment
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.utils.go2HalfFragment
import ctrip.android.pay.view.utils.removeHalfScreenAllFragment
import ctrip.android.pay.view.viewholder.SelfPayTypeViewHolder
import ctrip.android.pay.view.viewmodel.DiscountSupportBrand
import ctrip.android.pay.view.viewmodel.IPayDiscountItemModel
import ctrip.android.pay.view.viewmodel.RecommendViewModel
import ctrip.common.view.dialog.CtripDialogHandleEvent

/**
 * Holds the interceptor data and the pay type whose recommendation was tapped; both are read on
 * every click.
 */
class DiscountPresenter2 constructor(val payData: IPayInterceptor.Data, val payTypeModel: PayTypeModel) {



    fun onDiscountItemClick(selectBankCardListener: SelfPayTypeViewHolder.SelectBankCard?) {
        // A RecommendViewModel returns early; for any other recommendModel type
        // discountSupportBrand ends up null.
        val discountSupportBrand: DiscountSupportBrand? = if (payTypeModel?.recommendModel is DiscountSupportBrand) payTypeModel.recommendModel as DiscountSupportBrand?
        else if (payTypeModel?.recommendModel is RecommendViewModel) {
            clickRecommend(payData, payTypeModel, selectBankCardListener)
            return
        } else null
        // The result is read as a keyed collection through size, keyAt and valueAt, and only its
        // first entry is used below.
        var brandCard = DiscountUtils.getSupportDiscountPayTypeList(discountSupportBrand, payData.paymentCacheBean)
        // When a card-type brand has no supported card, the user goes to new-card entry, passing
        // the inverse of the selected card's discount-credit flag and the brand id.
        if ((brandCard == null || brandCard.size() == 0) && discountSupportBrand!!.isCard()) {
            var discountCreditCard = payTypeModel?.payInfoModel?.selectCardModel?.isDiscountCreditCard ?: false

            NewCardInterceptor().go2CardBinWithDiscount(payData, payTypeModel?.discountInformationModel, payTypeModel?.bankName, payTypeModel?.bankCode, !discountCreditCard, true, payTypeModel?.recommendModel?.brandId)
            return
        }
        // A real card is converted with the brand's discount information and handed to the caller
        // before all half screens close; a null item goes to card-bin entry instead.
        val listener = object : PayCardDiscountHalfFragment.OnItemClickListener {
            override fun onItemClick(fragment: PayCardDiscountHalfFragment?, pos: Int, cardItem: BankCardItemModel?) {
                if (cardItem != null) {
                    selectBankCardListener?.onSelectBankCard(OrdinaryPayUtil.payTypeModelTrans(payData.paymentCacheBean, cardItem, discountSupportBrand?.pDiscountInformationModel))
                    removeHalfScreenAllFragment(payData!!.fragmentActivity!!.supportFragmentManager)
                } else {
                    var discountCreditCard: Boolean = payTypeModel?.payInfoModel?.selectCardModel?.isDiscountCreditCard ?: false
                    NewCardInterceptor()
                            .go2CardBinWithDiscount(payData, payTypeModel?.discountInformationModel, payTypeModel?.bankName, payTypeModel?.bankCode, !discountCreditCard, true, payTypeModel?.recommendModel?.brandId)
                }
            }
        }

        brandCard = brandCard!!
        // Only key 3 opens the card list; any other first key leaves the tap with no visible
        // effect.
        when (brandCard.keyAt(0)) {
            3 -> {
                // The as? cast yields null when the value is not an ArrayList, and cardHandler
                // then does nothing.
                val cards = brandCard.valueAt(0) as? ArrayList<BankCardItemModel>
                var fragmentManager = payData!!.fragmentActivity?.supportFragmentManager
                cardHandler(fragmentManager, payData.paymentCacheBean!!, cards, listener, discountSupportBrand, discountSupportBrand!!.pDiscountInformationModel, selectBankCardListener)
            }
        }
    }

    /**
     * recommendModel must be a RecommendViewModel because the cast throws otherwise. Only
     * categories 1 and 2 act, and any other category returns without navigating.
     */
    fun clickRecommend(payData: IPayInterceptor.Data, payTypeModel: PayTypeModel?, selectBankCardListener: SelfPayTypeViewHolder.SelectBankCard?) {
        val recommendViewModel = payTypeModel?.recommendModel as RecommendViewModel
        if (recommendViewModel.recommendCategory != 1
                && recommendViewModel.recommendCategory != 2)
            return
        val cacheBean = payData!!.paymentCacheBean
        var cards = cacheBean?.bankListOfUsed
        if (cards != null) {
            if (!TextUtils.isEmpty(recommendViewModel.brandId)) {
                // Category 1 keeps cards whose isDiscountCreditCard is true, and category 2 keeps
                // those where it is false; a null flag drops the card in both. With used cards A
                // (true, brand X), B (true, brand Y) and C (false, brand X), category 1 with
                // brandId X leaves only A.
                cards = ArrayList(cards.filter { if (recommendViewModel.recommendCategory == 1) it.isDiscountCreditCard == true else it.isDiscountCreditCard == false })
                cards = ArrayList(cards.filter { it.brandId == recommendViewModel.brandId })
            } else {
                cards = ArrayList(cards.filter { if (recommendViewModel.recommendCategory == 1) it.isDiscountCreditCard == true else it.isDiscountCreditCard == false })
            }

            // Filtering builds new lists, so the cached bankListOfUsed is untouched when
            // cardHandler appends to them.
            if (!CommonUtil.isListEmpty(cards)) {
                val listener = object : PayCardDiscountHalfFragment.OnItemClickListener {
                    override fun onItemClick(fragment: PayCardDiscountHalfFragment?, pos: Int, cardItem: BankCardItemModel?) {
                        if (cardItem != null) {
                            // Unlike the brand path, no discount information is passed to the
                            // conversion.
                            selectBankCardListener?.onSelectBankCard(OrdinaryPayUtil.payTypeModelTrans(payData.paymentCacheBean, cardItem))
                            removeHalfScreenAllFragment(payData!!.fragmentActivity!!.supportFragmentManager)
                        } else {
                            var discountCreditCard = payTypeModel?.payInfoModel?.selectCardModel?.isDiscountCreditCard ?: false
                            NewCardInterceptor()
                                    .go2CardBinWithDiscount(payData, payTypeModel?.discountInformationModel, payTypeModel?.bankName, payTypeModel?.bankCode, !discountCreditCard, true, payTypeModel?.recommendModel?.brandId)
                        }
                    }
                }
                var fragmentManager = payData!!.fragmentActivity?.supportFragmentManager
                // No discount model is passed, so the title comes from the recommend text.
                cardHandler(fragmentManager, payData.paymentCacheBean!!, cards, listener, recommendViewModel, null, selectBankCardListener)
                return
            }
        }
        // Reached when there are no used cards or none pass the filters.
        val discountCreditCard: Boolean = payTypeModel?.payInfoModel?.selectCardModel?.isDiscountCreditCard ?: false
        NewCardInterceptor()
                .go2CardBinWithDiscount(payData, payTypeModel?.discountInformationModel, payTypeModel?.bankName, payTypeModel?.bankCode, !discountCreditCard, true, payTypeModel?.recommendModel?.brandId)
    }

    /**
     * Appends to cardList in place, so the caller's list grows by one on each call; a null list
     * skips the page.
     */
    fun cardHandler(fragmentManager: FragmentManager?,
                    cacheBean: PaymentCacheBean,
                    cardList: ArrayList<BankCardItemModel>?,
                    clickCardItemCallback: PayCardDiscountHalfFragment.OnItemClickListener,
                    itemModel: IPayDiscountItemModel?,
                    pDiscountInformationModel: PDiscountInformationModel?,
                    selectBankCardListener: SelfPayTypeViewHolder.SelectBankCard?){
        if (cardList != null) {
            // trailing empty entry for adding a new card
            cardList.add(cardList.size, BankCardItemModel())
            var discountTitle = ""

            if (itemModel is DiscountSupportBrand) {
                // Any other item type leaves the title empty before formatting.
                discountTitle = itemModel.pDiscountInformationModel!!.discountTitle
            } else if (itemModel is RecommendViewModel) {
                discountTitle = itemModel.recommendText
            }
            cardList.forEach {
                it.stillNeedToPay = cacheBean.giftCardViewPageModel.stillNeedToPay
                val limit = PayAmountUtils.formatY2F(it.bankCardInfo?.maxPayLimitAmount)
                // A formatted limit of 0 counts as no limit. With priceValue 50000 and a limit of
                // 30000 the card is marked limited, but with a limit of 0 it never is.
                it.isCardLimited = limit != 0L && cacheBean.giftCardViewPageModel.stillNeedToPay.priceValue > limit
            }

            // hasBack is false, and discountCacheModel must be non-null to supply bankUrl.
            go2BankCardPage(fragmentManager, cacheBean, clickCardItemCallback, itemModel, cacheBean.discountCacheModel!!.bankUrl,
                    DiscountUtils.formatDiscountRule(discountTitle), false, cardList)
        }
    }




    fun go2BankCardPage(fragmentManager: FragmentManager?, cacheBean: PaymentCacheBean, cardItemListener: PayCardDiscountHalfFragment.OnItemClickListener,
                        itemModel: IPayDiscountItemModel?, bankUrl: String,
                        title: CharSequence?, hasBack: Boolean, cards: java.util.ArrayList<BankCardItemModel>?) {
        // A null or empty list opens nothing; coming from cardHandler, the list always holds at
        // least the appended entry.
        if (!CommonUtil.isListEmpty(cards)) {
            val fragment = PayCardDiscountHalfFragment.newInstance(title, hasBack, cards)
            fragment!!.bankUrl = bankUrl
            fragment!!.setOnItemClickListener(cardItemListener)
            // The page is shown before the page-view log and before the rule click listener is
            // attached.
            go2HalfFragment(fragmentManager, fragment)
            payLogPage("pay_show_campaign", PayOrderCommModel.orderId.toString(), cacheBean.orderInfoModel.payOrderCommModel.requestId, cacheBean.busType.toString())
            fragment.setDiscountRuleClickListener(DiscountRuleClickListener(this, cacheBean) as CtripDialogHandleEvent)
        }
    }

}
