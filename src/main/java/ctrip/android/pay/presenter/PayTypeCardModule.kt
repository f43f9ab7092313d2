/*
 * Builds the saved-card payment options for the pay screen from the cache bean's bankListOfOwn.
 * buildSelfPayData calls createPayTypeModelList, which has DataUtil split each card into
 * self-service, switch-card and amount-limit lists. It turns the self-service ones into selectable
 * PayTypeModel entries and, off home, the other two into disabled entries. filterDiscount attaches
 * discount data to each saved card; off home it reuses the entry already in bankListOfSelf.
 * buildFrontSelfData makes a separate list of saved bank cards only. isHome changes filtering,
 * ordering and discount sources throughout.
 */
package ctrip.android.pay.presenter

import android.content.Context
import ctrip.android.pay.business.utils.PayABTest
import ctrip.android.pay.business.viewmodel.PaySelectTypeModel
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.foundation.http.model.DiscountStatusInfo
import ctrip.android.pay.foundation.http.model.DisplayPayway
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.sdk.ordinarypay.OrdinaryPayUtil
import ctrip.android.pay.view.utils.DataUtil
import ctrip.android.pay.view.utils.DiscountUtils
import ctrip.android.pay.view.utils.buildPayExtendView
import ctrip.android.pay.view.viewmodel.PayInfoModel

/**
 * isHome marks the single-column (单列) layout named in the comments below and defaults to false.
 */
class PayTypeCardModule(
    val payData: IPayInterceptor.Data?,
    val mCacheBean: PaymentCacheBean?,
    val context: Context?,
    val isHome: Boolean=false
) {

    /**
     * 所有支付方式
     */
    fun buildSelfPayData(): Pair<List<PayTypeModel>,List<PayTypeModel>> {
        var list = mutableListOf<PayTypeModel>()
        var indivisibleCard = mutableListOf<PayTypeModel>()
        // If mCacheBean or bankListOfOwn is null, the comparison is null != 0, which is true, so
        // the builder still runs; it returns two empty lists when mCacheBean is null.
        if (mCacheBean?.bankListOfOwn?.size != 0) {
            val pair: Pair<MutableList<PayTypeModel>, MutableList<PayTypeModel>> = createPayTypeModelList()
            list = pair.first
            indivisibleCard = pair.second
        }
        return if (isHome) {
            // On home only the selectable list goes through OrdinaryPayUtil.subList; the disabled
            // list is always empty there, because limitModel is skipped on home.
            Pair(OrdinaryPayUtil.subList(mCacheBean, list), indivisibleCard)
        } else {
            Pair(list, indivisibleCard)
        }
    }

    fun createPayTypeModelList(): Pair<MutableList<PayTypeModel>,MutableList<PayTypeModel>>{
        val cardList = mutableListOf<PayTypeModel>()
        val indivisibleCard = mutableListOf<PayTypeModel>()
        // Besides returning early, this guard lets the rest of the method use mCacheBean without
        // null checks.
        if (mCacheBean == null) return Pair(cardList, indivisibleCard)
        val selfServiceList = ArrayList<PaySelectTypeModel>()
        val switchCardList = ArrayList<PaySelectTypeModel>()
        val cardAmountLimitList = ArrayList<PaySelectTypeModel>()
        // DataUtil fills the three lists in place; only selfServiceList becomes selectable
        // entries, the other two feed limitModel.
        mCacheBean.bankListOfOwn.forEach { bankCardItemModel->
            DataUtil.handlePayTypeSelectList(bankCardItemModel,mCacheBean,cardAmountLimitList,switchCardList,selfServiceList)
        }

        selfServiceList.forEach {
            if (isHome && it.creditCard?.displayPayway?.isHide==true){
                //单列直接去掉不展示
                return@forEach
            }
            // A null category makes equals return false, so such cards fall through to the
            // cardInfoId checks; "Appoint" entries are kept only on home and dropped otherwise.
            if (it.creditCard?.displayPayway?.category.equals("Appoint")){
                //单列专用 (预约订单支付)
                if (isHome){
                    val payTypeModel = createBuSelectedPayTypeModel(payData, it.creditCard?.displayPayway) ?: return@forEach
                    cardList.add(payTypeModel)
                }
            } else if (it.creditCard?.displayPayway?.cardInfoId.isNullOrBlank()) {
                val payTypeModel =
                    PayTypeNewCardModule(payData, mCacheBean, isHome, it.creditCard?.displayPayway).buildNewCardPayData()
                        ?: return@forEach
                cardList.add(payTypeModel)
            } else {
                // Saved-card entry: it keeps the credit card model and its brandId, and takes bank
                // code and title from the card.
                val payTypeModel = PayTypeModel(1)
                payTypeModel.payInfoModel = PayInfoModel(2, it.creditCard, it.creditCard?.bankCardInfo?.brandId)
                it.creditCard?.let { creditCard ->
                    payTypeModel.bankCode = creditCard.bankCardInfo?.bankCode
                    payTypeModel.title = creditCard.displayPayway.name
                }
                if (isHome){
                    payTypeModel.extendView = buildPayExtendView(payData, payTypeModel.payInfoModel)
                    // The foreign-card text reads payData's cache bean on home and mCacheBean
                    // otherwise.
                    payTypeModel.foreignCardDesc= OrdinaryPayUtil.foreignCard(payData ?.paymentCacheBean, payTypeModel.payInfoModel)
                }else{
                    payTypeModel.foreignCardDesc = OrdinaryPayUtil.foreignCard(mCacheBean, payTypeModel.payInfoModel)
                }
                filterDiscount(payTypeModel)

                // The card matching the current selection's cardInfoId is put first on home; off
                // home it keeps its place in DataUtil's order.
                if (it.creditCard?.bankCardInfo?.cardInfoId == mCacheBean.selectPayInfo?.selectCardModel?.bankCardInfo?.cardInfoId){
                    if (isHome){
                        cardList.add(0,payTypeModel)
                    }else{
                        cardList.add(payTypeModel)
                    }

                }else{
                    cardList.add(payTypeModel)
                }

            }
        }
        if (!isHome){
            limitModel(switchCardList,cardAmountLimitList,indivisibleCard)
        }
        return Pair(cardList, indivisibleCard)
    }

    /**
     * Switch-card entries are added before amount-limited ones; each is disabled and shows its
     * limitText in the cardNo field.
     */
    private fun limitModel(switchCardList:  ArrayList<PaySelectTypeModel>, cardAmountLimitList:  ArrayList<PaySelectTypeModel>,indivisibleCard: MutableList<PayTypeModel>){
        switchCardList.forEach { paySelectTypeModel ->
            val payTypeModel = PayTypeModel(1)
            payTypeModel.payInfoModel = PayInfoModel(2, paySelectTypeModel.creditCard, paySelectTypeModel.creditCard?.bankCardInfo?.brandId)
            paySelectTypeModel.creditCard?.let { creditCard ->
                payTypeModel.bankCode = creditCard.bankCardInfo?.bankCode
                payTypeModel.title = creditCard.displayPayway.name
            }
            payTypeModel.isDisableStatus = true
            payTypeModel.cardNo = paySelectTypeModel.limitText
            indivisibleCard.add(payTypeModel)
        }
        cardAmountLimitList.forEach { paySelectTypeModel ->
            val payTypeModel = PayTypeModel(1)
            payTypeModel.payInfoModel = PayInfoModel(2, paySelectTypeModel.creditCard, paySelectTypeModel.creditCard?.bankCardInfo?.brandId)
            paySelectTypeModel.creditCard?.let { creditCard ->
                payTypeModel.bankCode = creditCard.bankCardInfo?.bankCode
                payTypeModel.title = creditCard.displayPayway.name
            }
            payTypeModel.isDisableStatus = true
            payTypeModel.cardNo = paySelectTypeModel.limitText
            indivisibleCard.add(payTypeModel)
        }


    }

    /**
     * Builds the reservation-order entry with payType 4. Its discount is the largest one for the
     * main order amount, with the amount falling back to 0 when missing. If discountStatusInfoList
     * is not an ArrayList, the as? cast passes null.
     */
    private fun createBuSelectedPayTypeModel(payData: IPayInterceptor.Data?, displayPayway: DisplayPayway?): PayTypeModel {
        val payTypeModel = PayTypeModel(4)
        payTypeModel.title = displayPayway?.name
        payTypeModel.bankCode = displayPayway?.bankCode
        payTypeModel.payInfoModel = PayInfoModel(
            262144,
            null,
            displayPayway?.brandId
        )
        // clickPayType mirrors payType so a click on this entry reports type 4.
        payTypeModel.payInfoModel?.clickPayType = payTypeModel.payType
        payTypeModel.discountInformationModel = DiscountUtils.getPayTypeMaxDiscount(
            payData?.paymentCacheBean?.discountCacheModel?.discountModelList,
            payData?.paymentCacheBean?.orderInfoModel?.mainOrderAmount?.priceValue
                ?: 0L,
            displayPayway?.discountStatusInfoList as? ArrayList<DiscountStatusInfo>
        )

        return payTypeModel
    }

    /**
     * 所有的信用卡选项
     */
    fun buildFrontSelfData(): MutableList<PayTypeModel> {
        val list = mutableListOf<PayTypeModel>()
        mCacheBean?.bankListOfOwn?.forEach { bankCardItemModel->
            if (PayABTest.isHitDisountBankNameB() && bankCardItemModel.displayPayway.preCashierShow == false) return@forEach
            val payTypeSelectModel = DataUtil.handlePayTypeSelectModel(bankCardItemModel,mCacheBean) ?: return@forEach
            // Only "BankCard" entries with a non-blank cardInfoId are kept; new-card and other
            // categories are skipped.
            if (payTypeSelectModel.creditCard?.displayPayway?.category.equals("BankCard")&& !payTypeSelectModel.creditCard?.displayPayway?.cardInfoId.isNullOrBlank()){
                val payTypeModel = PayTypeModel(1)
                payTypeModel.payInfoModel = PayInfoModel(2, payTypeSelectModel.creditCard, payTypeSelectModel.creditCard?.bankCardInfo?.brandId)
                payTypeSelectModel.creditCard?.let { creditCard ->
                    payTypeModel.bankCode = creditCard.bankCardInfo?.bankCode
                    payTypeModel.title = creditCard.displayPayway.name
                }
                filterDiscount(payTypeModel)
                list.add(payTypeModel)
            }
        }
        return list
    }

    private fun filterDiscount(payTypeModel: PayTypeModel) {
        // mCacheBean!! throws if the bean is null; both callers reach this only with a non-null
        // bean.
        val defaultDiscountPresenter = DefaultDiscountPresenter2(mCacheBean!!, payTypeModel)
        //选中的优惠的数据
        var sameCardModel: PayTypeModel? = null
        if (!isHome){
            // find returns the first entry of bankListOfSelf with the same cardInfoId, so a
            // discount already picked for that card carries over; if both ids are null they also
            // count as a match.
            sameCardModel = mCacheBean.bankListOfSelf?.find {
                payTypeModel.payInfoModel?.selectCardModel?.bankCardInfo?.cardInfoId == it.payInfoModel?.selectCardModel?.bankCardInfo?.cardInfoId
            }
            if (sameCardModel != null)
                payTypeModel.discountInformationModel = sameCardModel.discountInformationModel
            else
                payTypeModel.discountInformationModel = defaultDiscountPresenter.getDefaultPayTypeDiscount()
        }else{
            payTypeModel.discountInformationModel = defaultDiscountPresenter.getDefaultPayTypeDiscount()
        }
        // The full discount list is always recomputed from the presenter, even when the chosen
        // discount was reused.
        payTypeModel.discountInfoList = defaultDiscountPresenter.getPayTypeDiscountList()
        // Off home, when no discount is set, lastSelectDiscount comes from the matching earlier
        // entry. Failing that, it is the first listed discount whose status equals "000000", or
        // null if none does.
        if (!isHome&&payTypeModel.discountInformationModel == null) {
        if( sameCardModel?.lastSelectDiscount!=null){
            payTypeModel.lastSelectDiscount = sameCardModel.lastSelectDiscount
        }else{
            payTypeModel.lastSelectDiscount=payTypeModel.discountInfoList?.firstOrNull { it.status == "000000" }?.pDiscountInformationModel
        }
        }
    }

}
