/*
 * Applies to the server for a wallet card-binding URL and opens it as a React Native page. It also
 * turns a result JSON into a WalletBindCardModel and can send a card number into the card-BIN
 * flow. go2WalletBindCard stores the chosen discount in currentDiscount, and go2CardBin later
 * hands that discount to CardBinPresenter, so the two share this state through the presenter
 * instance. Before navigating, preformWalletBindCard flags the cache bean and copies the current
 * payment selection.
 */
package ctrip.android.pay.presenter

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.R
import ctrip.android.pay.business.h5.PayJumpUtil
import ctrip.android.pay.bankcard.callback.PayOnBankSelectedListener
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.http.model.PayDiscountInfo
import ctrip.android.pay.foundation.server.model.TokenPaymentInfoModel
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.foundation.viewmodel.WalletBindCardModel
import ctrip.android.pay.http.model.ApplyWalletBindCardResponseType
import ctrip.android.pay.http.service.PayApplyWalletBindCardHttp
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.fragment.CardBinFragment
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.common.view.dialog.CtripDialogHandleEvent
import org.json.JSONObject

public class HandleWalletBindCardPresenter(val cacheBean: PaymentCacheBean?) {

    /**
     * Written by go2WalletBindCard and read by go2CardBin; it stays null if go2CardBin runs before
     * any bind request.
     */
    var currentDiscount: PayDiscountInfo? = null

    fun go2WalletBindCard(
        activity: FragmentActivity?, catalogCouponList: List<String>? = null,
        discount: PayDiscountInfo?, brandId: String? = "", walletServiceResult: CtripDialogHandleEvent,
        isSubmitPay: Boolean = false
    ) {
        currentDiscount = discount
        PayApplyWalletBindCardHttp.sendRequest(
            cacheBean,
            discount,
            brandId,
            catalogCouponList,
            isSubmitPay,
            object : PayHttpCallback<ApplyWalletBindCardResponseType> {
                override fun onSucceed(response: ApplyWalletBindCardResponseType?) {
                    // Only head code 100000 counts as success; any other code, and a null response
                    // or head (null is not 100000), shows the same timeout toast as a network
                    // failure.
                    if (response?.head?.code == 100000) {
                        preformWalletBindCard(activity, response?.walletBindUrl)
                    } else {
                        CommonUtil.showToast(PayResourcesUtil.getString(R.string.payV2_system_timed_out_please_try_again))
                    }
                }

                override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                    CommonUtil.showToast(PayResourcesUtil.getString(R.string.payV2_system_timed_out_please_try_again))
                }
            }
        )
    }

    fun preformWalletBindCard(activity: FragmentActivity?, walletBindUrl: String?) {
        // The selection is cloned into preSelectPayInfoModel before the jump, so later changes to
        // selectPayInfo do not alter the saved copy.
        cacheBean?.isJumpCRNBindCardPage = true
        cacheBean?.preSelectPayInfoModel = cacheBean?.selectPayInfo?.clone()
        PayJumpUtil.jumpToRNPage(activity, walletBindUrl)
    }

    /**
     * 从JSON中解析walletBindCardModel
     */
    fun getWalletBindCardModel(jsonObject: JSONObject?): WalletBindCardModel {
        var resultJson: JSONObject? = jsonObject
        val walletBindCardModel = WalletBindCardModel()
        // Null input yields an empty model whose cardOpration is 0 and which has no token model.
        if (resultJson == null) {
            walletBindCardModel.cardOpration = 0
            return walletBindCardModel
        }
        val tokenPaymentInfoModel = TokenPaymentInfoModel()
        try {
            tokenPaymentInfoModel.token = resultJson.optString("token", "")
            tokenPaymentInfoModel.tokenType = resultJson.optInt("tokenType", 0)
            walletBindCardModel.cardOpration =
                resultJson.optInt("cardOperation", 0)
            walletBindCardModel.cardNo = resultJson.optString("cardNo", "")
            walletBindCardModel.tokenPaymentInfoModel = tokenPaymentInfoModel
            walletBindCardModel.bindType =
                resultJson.optInt("bindType", 0)
            walletBindCardModel.couponDesc =
                resultJson.optString("couponDesc", "")
            // extend is a JSON object encoded as a string; resultJson is then reassigned to it,
            // which is why the trace below reads from the original jsonObject.
            val extend = resultJson.optString("extend", "")
            if (!TextUtils.isEmpty(extend)) {
                resultJson = JSONObject(extend)
                walletBindCardModel.payConfirmAb =
                    resultJson.optString("payConfirmAb", "")
                walletBindCardModel.payBankInfo =
                    resultJson.optString("payBankInfo", "")
                walletBindCardModel.cardInfoId =
                    resultJson.optString("cardInfoId", "")
            }

            // The trace records only whether the token is non-blank, not its value; optInt without
            // a default gives 0 for missing keys.
            val map = HashMap<String, Any?>()
            map.put("cardOperation",jsonObject?.optInt("cardOperation"))
            map.put("token", tokenPaymentInfoModel.token.isNotBlank())
            map.put("tokenType", jsonObject?.optInt("tokenType"))
            PayLogUtil.logDevTrace("o_pay_wallet_data_parse_data",map)
        } catch (e: Throwable) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_wallet_data_parse_err")
            // Fields set before the exception are kept; cardOpration is reset to 0 only when no
            // token was read. For example, token "abc" followed by an unparsable extend keeps the
            // parsed cardOperation.
            if (tokenPaymentInfoModel.token.isNullOrBlank()) {
                walletBindCardModel.cardOpration = 0
            }
        }
        return walletBindCardModel
    }

    /**
     * Runs the card-BIN check for cardNo with the discount saved by go2WalletBindCard. On a
     * result, it stores the returned discount as the cache's current discount and passes the card
     * to PayOnBankSelectedListener.
     */
    fun go2CardBin(payData: IPayInterceptor.Data, attached: FragmentActivity?, cardNo: String) {
        val cardBinPresenter = CardBinPresenter(attached?.supportFragmentManager, payData.paymentCacheBean,
            object : CardBinFragment.CardBinCallback {
                override fun onResult(
                    selectCreditCard: BankCardItemModel?,
                    isDebitAli: Boolean,
                    discount: PayDiscountInfo?,
                    resultCode: Int
                ) {
                    payData.paymentCacheBean?.discountCacheModel?.currentDiscountModel = discount
                    PayLogUtil.payLogDevTrace("o_pay_wallet_crn_cardbin_callback")
                    PayOnBankSelectedListener(payData).onBankSelected(selectCreditCard, true, discount, true)
                }

                // Cancelling leaves the cache and the discount unchanged.
                override fun onCancel() {

                }
            },
            this.currentDiscount,
            false
        )
        cardBinPresenter.submit(cardNo, attached?.supportFragmentManager)
    }

}
