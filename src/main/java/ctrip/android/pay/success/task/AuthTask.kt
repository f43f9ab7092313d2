/*
 * Runs the real-name verification step inside the post-payment task chain, reading all of its
 * inputs from the shared PaymentCacheBean. execute first checks isShouldAuth, then maps
 * identityVerify 1 to 5 to a route. Most routes open a PayAuthManager flow and return true at
 * once; that flow later calls callSuccess. The bank-card route first requests the user's info and
 * then opens the guardian dialog, falls back to the traveler route, or calls callFailed. A false
 * return means no flow was started.
 */
package ctrip.android.pay.success.task

import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.httpv2.CTHTTPError
import ctrip.android.httpv2.CTHTTPRequest
import ctrip.android.pay.business.auth.model.GuardianInfoModel
import ctrip.android.pay.business.auth.util.AuthUtil
import ctrip.android.pay.business.http.model.ShowUserInfoServiceResponseType
import ctrip.android.pay.business.task.AbsTask
import ctrip.android.pay.business.viewmodel.PaymentType
import ctrip.android.pay.foundation.http.PayHttpCallback
import ctrip.android.pay.foundation.util.CreditCardUtil
import ctrip.android.pay.http.service.PayShowUserInfoServiceHttp
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.auth.PayAuthManager
import ctrip.foundation.util.StringUtil

/**
 * 实名认证任务,异步任务,不阻塞主流程
 */
class AuthTask(context: FragmentActivity?, val mCacheBean: PaymentCacheBean?) : AbsTask(context,
    null, mCacheBean) {

    override fun isMustSuccessNext(): Boolean {
        return false
    }

    /**
     * Returns true as soon as a dialog or request has been started, not when verification ends.
     */
    override fun execute(): Boolean {
        if (!isShouldAuth()) {
            return false
        }
        return userAuth(mCacheBean?.identityVerify)
    }

    /**
     * 选用不同方法实名
     */
    private fun userAuth(identityType: Int?): Boolean {
        // Null or any value outside 1 to 5 gives false; example: 5 with an empty
        // weChatMiniProgramUrl opens dialog 4 instead of 5.
        return when (identityType) {
            1 -> go2TravelPeopleAuth()
            2 -> showAuthDialog(2)
            3 -> go2BankCardAuth()
            4 -> showAuthDialog(4)
            5 -> go2WeChatMiniProgramAuth()
            else -> false
        }
    }

    /**
     * Needs the cache bean, AuthUtil's time-difference switch and a non-zero identityVerify; 0
     * means no real-name guide was supplied.
     */
    private fun isShouldAuth(): Boolean {
        return if (mCacheBean != null && AuthUtil.isSupportTimeDifferenceAuth()
            && mCacheBean.identityVerify != 0
        ) {
            true
        } else false
    }

    /**
     * The traveler dialog (1) is preferred; the Alipay dialog (2) is the fallback; otherwise
     * nothing starts.
     */
    private fun go2TravelPeopleAuth(): Boolean {
        return if (isSupportTravelPeopleAuth(mCacheBean)) {
            showAuthDialog(1)
        } else if (isSupportAliPayAuth()) {
            showAuthDialog(2)
        } else {
            false
        }
    }

    /**
     * An illegal cardInfoId stops here with no request; otherwise it sets the save flag to 1 and
     * returns true before the response arrives.
     */
    private fun go2BankCardAuth(): Boolean {
        if (CreditCardUtil.isIllegalsCardinfoId(mCacheBean?.cardInfoId)) {
            return false
        }
        mCacheBean?.currentUserInfoSaveFlag = 1
        sendGetShowUserInfo()
        return true
    }

    private fun go2WeChatMiniProgramAuth(): Boolean {
        return if (!StringUtil.emptyOrNull(mCacheBean?.weChatMiniProgramUrl)) {
            showAuthDialog(5)
        } else showAuthDialog(4)
    }

    /**
     * 判断该订单是否支持支付宝实名（实名开关和支付宝支付）
     */
    private fun isSupportAliPayAuth(): Boolean {
        // Needs bit value 2 in userInfoSaveFlag and pay type 4 within the selected pay type;
        // example: a flag of 6 sets both bit 2 and the traveler bit 4.
        if (mCacheBean != null && (mCacheBean.userInfoSaveFlag and 2 == 2)
            && PaymentType.containPayType(
                mCacheBean?.selectPayInfo?.selectPayType?:0,
                4
            )
        ) {
            return true
        }
        return false
    }

    private fun sendGetShowUserInfo() {
        // With no cache bean the step fails immediately, so the chain is not left waiting.
        if (mCacheBean == null) {
            callFailed()
            return
        }
        PayShowUserInfoServiceHttp.sendRequest(mCacheBean,
            object : PayHttpCallback<ShowUserInfoServiceResponseType> {
                override fun onSucceed(response: ShowUserInfoServiceResponseType?) {
                    // Only head codes 100000, 2 and 4 proceed; the name and ID check reads the
                    // cache bean's payGetShowUserInfo rather than the response body.
                    if (response?.head?.code == 100000
                        || response?.head?.code == 2
                        || response?.head?.code == 4
                    ) {
                        var hasUserInfo = false
                        //有证件和姓名
                        if (!TextUtils.isEmpty(mCacheBean?.payGetShowUserInfo?.userName) && !TextUtils.isEmpty(
                                mCacheBean?.payGetShowUserInfo?.IDTypeStr
                            )
                            && !TextUtils.isEmpty(mCacheBean?.payGetShowUserInfo?.IDNo)
                        ) {
                            hasUserInfo = true
                        }
                        // The guardian dialog needs name, ID type and ID number all non-empty.
                        // This path and the traveler fallback return early; every other path ends in
                        // callFailed below.
                        if (hasUserInfo) { //有用户信息的才弹出监护人实名Dialog
                            val guardianInfoModel = GuardianInfoModel()
                            // A null code becomes an empty string instead of "null".
                            guardianInfoModel.code = (
                                if (response?.head?.code == null) "" else response?.head?.code.toString()
                            )
                            guardianInfoModel.guardianCollectUrl = (
                                response?.guardianCollectUrl ?: ""
                            )
                            guardianInfoModel.message = (
                                response?.head?.message ?: ""
                            )
                            showAuthDialog(3, guardianInfoModel)
                            return
                        } else {
                            if (isSupportTravelPeopleAuth(mCacheBean)) {
                                // Re-enters the mapping with 1, which opens traveler dialog 1
                                // because the support check just passed.
                                userAuth(1)
                                return
                            }
                        }
                    }
                    callFailed()
                }

                override fun onFailed(error: CTHTTPError<out CTHTTPRequest<*>>?) {
                    // Network failures end the step the same way as rejected codes.
                    callFailed()
                }
            })
    }

    private fun showAuthDialog(authCode: Int): Boolean {
        return showAuthDialog(authCode, null)
    }

    /**
     * Every dialog path returns true at once, and the manager's callback ignores its success
     * argument and always calls callSuccess.
     */
    private fun showAuthDialog(authCode: Int, guardianInfoModel: GuardianInfoModel?): Boolean {
        val payAuthManager = PayAuthManager.newInstance(
            context,
            mCacheBean,
            authCode, guardianInfoModel
        ) { success -> callSuccess() }
        payAuthManager.startAuth()
        return true
    }

    companion object {
        /**
         * 判断该订单是否支持监护人/出行人实名（实名开关和出行人/游客）
         */
        fun isSupportTravelPeopleAuth(cacheBean: PaymentCacheBean?): Boolean {
            // Needs bit value 4 in userInfoSaveFlag and a non-empty traveler list; example: flag 4
            // with one traveler gives true, and flag 2 gives false.
            return if (cacheBean != null && (cacheBean.userInfoSaveFlag and 4 == 4)
                && !CommonUtil.isListEmpty(cacheBean.travelerInfoModelList)
            ) {
                true
            } else false
        }
    }
}
