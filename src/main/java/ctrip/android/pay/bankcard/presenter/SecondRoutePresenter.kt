/*
 * Handles the user picking an ID document type on the bank-card form. A click lazily creates an
 * IDSecondRoutePresenter, passing this object as its view, and asks it to route the choice using
 * the cached payment data. The outcome comes back through onChangeChannel, onFailedChangeChannel
 * or unSupportIdType. These read and write shared state in PaymentCacheBean (cardBinResult,
 * cardBinCreditCardList, selectPayInfo), then update IPayIDTypeView and fire the SMS-clear
 * callback.
 */
package ctrip.android.pay.bankcard.presenter

import androidx.fragment.app.Fragment

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.R
import ctrip.android.pay.bankcard.callback.IPayIDCardInstallmentCallback
import ctrip.android.pay.business.bankcard.callback.IPayIDTypeOnItemClickCallback
import ctrip.android.pay.business.bankcard.ivew.IPayIDTypeView
import ctrip.android.pay.business.bankcard.presenter.PayCommonPresenter
import ctrip.android.pay.business.personinfo.idcard.IDCardChildModel
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.presenter.IDSecondRoutePresenter
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.IDSecondRouteView
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.common.view.dialog.CtripDialogHandleEvent

class SecondRoutePresenter(fragment: Fragment?,
                           private val mPaymentCacheBean: PaymentCacheBean?,
                           private val clearSmsCodeCalback: CtripDialogHandleEvent?,
                           private val payIDTypeView: IPayIDTypeView,
                           val handleInstallmentCallback: IPayIDCardInstallmentCallback? = null) :
        PayCommonPresenter<Fragment?>(fragment), IPayIDTypeOnItemClickCallback, IDSecondRouteView {

    /**
     * Returns the value of the first cardBinMessageList item whose key equals the decimal text of
     * key, so key 11 matches "11". It falls back to the network-error resource string when there
     * is no cache bean, no list, no match or a blank value.
     */
    private fun getMessageByKey(key: Int): String {
        var msg = ""
        if (mPaymentCacheBean != null) {
            if (mPaymentCacheBean.cardBinMessageList != null) {
                for (item in mPaymentCacheBean.cardBinMessageList) {
                    if (item.key.equals(key.toString())) {
                        msg = item.value
                        break
                    }
                }
            }
        }
        if (msg.isBlank()) {
            msg = PayResourcesUtil.getString(R.string.pay_foundation_network_error)
        }
        return msg
    }

    /**
     * Created on the first click and reused after that. If no click has happened yet it stays
     * null, so the failure handlers then write null into cardBinCreditCardList.
     */
    private var mIDSecondRoutePresenter: IDSecondRoutePresenter? = null

    override fun onItemClick(selectModel: IDCardChildModel?, position: Int?) {

        // With no cache bean the click does nothing.
        if (mPaymentCacheBean != null) {

            if (mIDSecondRoutePresenter == null) {
                mIDSecondRoutePresenter = IDSecondRoutePresenter(this)
                // attached!! requires the fragment to be present, or this throws.
                mIDSecondRoutePresenter?.setFragementManager(attached!!.fragmentManager)
            }
            //根据选择的身份证明类型，判断银行支持情况
            mIDSecondRoutePresenter?.routeIDCardChannel(mPaymentCacheBean,
                    selectModel,
                    mPaymentCacheBean.cardViewPageModel.selectCreditCard)
        }
    }

    override fun onChangeChannel(iDCard: IDCardChildModel?, resultCode: Int, resultMessage: String?) {
        // Result code 11 goes only to the installment callback and leaves the view untouched. A
        // saved card passes resultMessage (or "" if null); a new card passes the card-bin message
        // stored under key 11.
        if (resultCode == 11) {
            val isNewCard = mPaymentCacheBean != null &&
                    (mPaymentCacheBean.selectPayInfo
                            ?.selectCardModel?.isNewCard ?: false)
            handleInstallmentCallback?.callback(if (!isNewCard) {
                resultMessage ?: ""
            } else {
                getMessageByKey(11)
            },
                    this, iDCard)
            return
        }
        val bankCard: BankCardItemModel = BankCardItemModel()

        // If the cache bean, selectPayInfo or selectCardModel is missing, nothing happens: there
        // is no view update and no toast.
        if (mPaymentCacheBean != null
                && mPaymentCacheBean.selectPayInfo != null
                && mPaymentCacheBean.selectPayInfo.selectCardModel != null) {
            // A saved card keeps the credit card already chosen on the page.
            if (!(mPaymentCacheBean.selectPayInfo?.selectCardModel?.isNewCard ?: false)) {
                handleSuccess(iDCard, mPaymentCacheBean.cardViewPageModel.selectCreditCard)
                return
            }
            when {
                (mPaymentCacheBean.cardBinResult == 4) -> {
                    //只能选卡，不能选证件类型
                    unSupportIdType(mPaymentCacheBean.getMessageByKey())
                }
                (mPaymentCacheBean.cardBinResult == 100000) -> {
                    // Result 100000 needs a non-empty list; a null or empty list counts as
                    // failure.
                    if (mPaymentCacheBean.cardBinCreditCardList != null && mPaymentCacheBean.cardBinCreditCardList?.size == 0) {
                        onFailedChangeChannel()
                        return
                    } else if (mPaymentCacheBean.cardBinCreditCardList == null) {
                        onFailedChangeChannel()
                        return
                    }
                    // Only the first returned card is used, wrapped in a fresh BankCardItemModel.
                    bankCard.bankCardInfo = mPaymentCacheBean.cardBinCreditCardList?.get(0)
                    handleSuccess(iDCard, bankCard)
                }
                else -> {
                    onFailedChangeChannel()
                }
            }
        }
    }

    /**
     * Copies the page's operateEnum onto the card, which requires a non-null cache bean. It then
     * clears the ID number, shows the card, clears the SMS code and closes the ID list with the
     * chosen type.
     */
    private fun handleSuccess(iDCard: IDCardChildModel?, selectCreditCard: BankCardItemModel) {
        selectCreditCard.operateEnum = mPaymentCacheBean!!.cardViewPageModel.operateEnum
        payIDTypeView.clearIdNO()
        payIDTypeView.updateBankCardView(selectCreditCard)
        clearSmsCodeCalback?.callBack()
        dissmissIDCardList(iDCard)
    }


    /**
     * Resets the ID selection, puts back the card list held by the routing presenter, and shows a
     * fixed toast.
     */
    override fun onFailedChangeChannel() {
        payIDTypeView.setSelectIDCard()
        mPaymentCacheBean?.cardBinCreditCardList = mIDSecondRoutePresenter?.getOldCreditCardModelList()
        CommonUtil.showToast("网络不给力")
    }

    override fun unSupportIdType(content: String?) {
        payIDTypeView.setSelectIDCard()
        mPaymentCacheBean?.cardBinCreditCardList = mIDSecondRoutePresenter?.getOldCreditCardModelList()
        // Both attached and its activity must be non-null, or this throws.
        AlertUtils.showErrorInfo(attached!!.activity!!, content, "知道了", "UnSupportIdType")
    }

    override fun dissmissIDCardList(iDCard: IDCardChildModel?) {
        payIDTypeView.dissmissIDCardList(iDCard)
    }

    override fun getCardNumber(): String? {
        // Null if any link in the selection chain is missing.
        return mPaymentCacheBean?.selectPayInfo?.selectCardModel?.cardNum
    }
}
