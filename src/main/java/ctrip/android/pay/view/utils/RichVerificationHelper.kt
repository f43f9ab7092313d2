/*
 * Builds and inspects the half-screen RichVerifyHalfFragment dialogs used for risk verification,
 * SMS verification and phone-number modification. Each builder pairs a presenter with a new
 * fragment, gives it a white window and attaches a callback, and go2VerifySmsFragment passes the
 * built fragment to go2HalfFragment for display. The query, clearing and loading helpers work only
 * on the fragment returned by getTopHalfScreenFragment and branch on the type of its presenter.
 * needJump2SmsVerificationPage separately decides from card rules whether a verification code is
 * the only input still required.
 */
package ctrip.android.pay.view.utils

import androidx.fragment.app.FragmentManager
import ctrip.android.pay.business.risk.IExcuteBlockProcess
import ctrip.android.pay.business.risk.RiskSubmitRequestInfo
import ctrip.android.pay.business.risk.verify.sms.RichVerificationCallback
import ctrip.android.pay.business.risk.verify.sms.RichVerifyHalfFragment
import ctrip.android.pay.business.risk.verify.sms.RiskVerifyPresenter
import ctrip.android.pay.business.utils.PayABTest
import ctrip.android.pay.business.viewmodel.RiskSubtypeInfo
import ctrip.android.pay.foundation.viewmodel.PayCardOperateEnum
import ctrip.android.pay.presenter.IVCodeClearable
import ctrip.android.pay.presenter.ModifyPhonePresenter
import ctrip.android.pay.presenter.SmsVerificationOnPaymentPresenter
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.view.PayUtil
import ctrip.android.pay.view.viewmodel.BankCardItemModel
import ctrip.android.pay.view.viewmodel.CardViewPageModel
import ctrip.foundation.util.StringUtil

/**
 * 富文本弹窗工具类
 */
object RichVerificationHelper {
    /**
     * 构建风控信息输入半屏
     *
     * @param callback      风控处理回调
     * @param isHome        是否为首个半屏
     */
    @JvmStatic
    fun buildRiskFragment(requestInfo: RiskSubmitRequestInfo?, subType: RiskSubtypeInfo?, callback: IExcuteBlockProcess, isHome: Boolean): RichVerifyHalfFragment {
        // The presenter carries the request and subtype, and the home flag it receives matches the
        // one set on the fragment below.
        val presenter = RiskVerifyPresenter(requestInfo, subType)
        presenter.setHome(isHome)

        // The numeric second argument differs per builder: 3 here, 2 for SMS verification and 1
        // for phone modification.
        val fragment = RichVerifyHalfFragment.newInstance(presenter, 3, PayABTest.isKeyBoardB())
        fragment.mWindowIsNeedWhiteColor = true
        // setHomeFragment is only called for true, so a non-home fragment keeps whatever default
        // the fragment has.
        if (isHome) {
            fragment.setHomeFragment(true)
        }
        fragment.setCallback(object : RichVerificationCallback() {
            override fun onResult(data: Any?): Boolean {
                // A RiskSubtypeInfo result continues the blocked process; any other result,
                // including null, is reported as returning from risk control.
                if (data is RiskSubtypeInfo) {
                    callback.excuteBlockProcess(data)
                } else {
                    callback.backFromRiskCtrl()
                }
                // Always reports the result as handled.
                return true
            }
        })
        return fragment
    }

    /**
     * 构建验证短信页面
     * @param cardModel     关联的卡信息
     * @param callback      富文本弹窗回调
     */
    @JvmStatic
    fun buildVerifySmsFragment(cacheBean: PaymentCacheBean?, cardModel: CardViewPageModel?, callback: RichVerificationCallback?): RichVerifyHalfFragment {
        val presenter = SmsVerificationOnPaymentPresenter(cacheBean, cardModel)
        val fragment = RichVerifyHalfFragment.newInstance(presenter, 2, PayABTest.isKeyBoardB())
        fragment.mWindowIsNeedWhiteColor = true
        fragment.setCallback(callback)
        return fragment
    }

    /**
     * 打开验证短信页面
     * @param cardModel     关联的卡信息
     * @param callback      富文本弹窗回调
     */
    @JvmStatic
    fun go2VerifySmsFragment(cacheBean: PaymentCacheBean?, cardModel: CardViewPageModel?, callback: RichVerificationCallback?, fManager: FragmentManager?) {
        // With a null manager nothing is built or shown.
        fManager?.run {
            go2HalfFragment(this, buildVerifySmsFragment(cacheBean, cardModel, callback))
        }
    }

    /**
     * 构建修改手机号的半屏fragment
     * @param phoneNumber       待修改的手机号
     * @param regex             电话格式校验正则
     * @param callback          富文本弹窗回调
     */
    @JvmStatic
    fun buildPhoneModificationFragment(phoneNumber: String?, regex: String?, callback: RichVerificationCallback?): RichVerifyHalfFragment {
        val presenter = ModifyPhonePresenter()
        presenter.setPhoneNumber(phoneNumber)
        presenter.setPhoneFormatRegex(regex)
        val fragment = RichVerifyHalfFragment.newInstance(presenter, 1, PayABTest.isKeyBoardB())
        fragment.mWindowIsNeedWhiteColor = true
        fragment.setCallback(callback)
        return fragment
    }

    /**
     * 判断是否需要跳转到验证码输入页面
     */
    @JvmStatic
    @JvmOverloads
    fun needJump2SmsVerificationPage(operateEnum: PayCardOperateEnum?, selectCreditCard: BankCardItemModel?, considerPhoneNo: Boolean = true): Boolean {
        // Returns true only when a verification code is needed and none of the listed card fields
        // still need input; a null operateEnum or card gives false. For example, needVerfyCode
        // true with every field flag false yields true, but needCvv true yields false whatever the
        // code flag is.
        operateEnum?.run {
            selectCreditCard?.run card@{
                val verificationCode = PayUtil.needVerfyCode(selectCreditCard, operateEnum)
                // The card-number entry counts only when that number is required and cardNum is
                // empty; the phone entry counts only when considerPhoneNo is set and the stored
                // phone number is empty.
                val list = arrayListOf(
                        PayUtil.needBankCardNO(selectCreditCard, operateEnum) && StringUtil.emptyOrNull(selectCreditCard.cardNum),
                        PayUtil.needExpireDate(selectCreditCard, operateEnum),
                        PayUtil.needCvv(selectCreditCard, operateEnum),
                        PayUtil.needName(selectCreditCard, operateEnum),
                        PayUtil.needCardType(selectCreditCard, operateEnum),
                        PayUtil.needCardNo(selectCreditCard, operateEnum),
                        PayUtil.needPhoneNo(selectCreditCard, operateEnum) && (considerPhoneNo && StringUtil.emptyOrNull(selectCreditCard.bankCardInfo.phoneNum)),
                        PayUtil.needCardBankCountry(selectCreditCard, operateEnum),
                        PayUtil.needCardBank(selectCreditCard, operateEnum),
                        PayUtil.needBillAddress(selectCreditCard, operateEnum)
                )

                // The return inside the inlined forEach exits needJump2SmsVerificationPage itself
                // with false at the first needed field.
                list.forEach {
                    if (it) {
                        return false
                    }
                }
                // When no field is needed and no code is required, control falls through to the
                // final false.
                if (verificationCode) return true
            }
        }
        return false
    }

    /**
    判断是否正在显示验证码页面
     */
    @JvmStatic
    fun isSmsVerificationFragmentShowing(fragmentManager: FragmentManager?): Boolean {
        // True only when the top half-screen fragment is a RichVerifyHalfFragment with an SMS or
        // risk presenter, is visible and is not being removed.
        val topFragment = getTopHalfScreenFragment(fragmentManager)
        if (topFragment is RichVerifyHalfFragment
                && (topFragment.getPresenter() is SmsVerificationOnPaymentPresenter
                        || topFragment.getPresenter() is RiskVerifyPresenter)
                && topFragment.isVisible
                && !topFragment.isRemoving) {
            return true
        }
        return false
    }

    /**
     * 查找SmsVerificationOnPaymentPresenter
     */
    @JvmStatic
    fun findSmsVerificationPresenter(manager: FragmentManager?): SmsVerificationOnPaymentPresenter? {
        // Only the top fragment is checked, so a matching fragment lower in the stack yields null.
        val topFragment = getTopHalfScreenFragment(manager)
        if (topFragment is RichVerifyHalfFragment
                && topFragment.getPresenter() is SmsVerificationOnPaymentPresenter) {
            return topFragment.getPresenter() as SmsVerificationOnPaymentPresenter
        }
        return null
    }

    /**
     * 查VCodeClearable
     */
    @JvmStatic
    fun findVCodeClearablePresenter(manager: FragmentManager?): IVCodeClearable? {
        // Matches any presenter implementing IVCodeClearable, again on the top fragment only.
        val topFragment = getTopHalfScreenFragment(manager)
        if (topFragment is RichVerifyHalfFragment
                && topFragment.getPresenter() is IVCodeClearable) {
            return topFragment.getPresenter() as IVCodeClearable
        }
        return null
    }

    /**
     * 清空短信验证码
     */
    @JvmStatic
    @JvmOverloads
    fun clearSmsCode(manager: FragmentManager?, needResend: Boolean = true) {
        // The input text is cleared only on a top RichVerifyHalfFragment that is not being
        // removed; the reference ID is then cleared only when needResend is true and the presenter
        // implements IVCodeClearable.
        val f = getTopHalfScreenFragment(manager)
        if (f != null && !f.isRemoving && f is RichVerifyHalfFragment) {
            f.getContentView().clearText()
            val iClear = findVCodeClearablePresenter(manager)
            if (needResend) iClear?.clearReferenceID()
        }
    }

    /**
    通用loading
     */
    @JvmStatic
    fun commonLoading(manager: FragmentManager?, loading: Boolean) {
        // Loading is toggled only for risk and SMS presenters, so a phone-modification fragment on
        // top is left unchanged.
        val f = getTopHalfScreenFragment(manager)
        if (f is RichVerifyHalfFragment) {
            when (f.getPresenter()) {
                is RiskVerifyPresenter,
                is SmsVerificationOnPaymentPresenter -> f.commonLoading(loading)
            }
        }
    }
}
