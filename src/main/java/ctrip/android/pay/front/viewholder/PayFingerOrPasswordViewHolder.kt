/*
 * Runs the front-pay verification panel, which shows either a fingerprint presenter or a password
 * presenter inside one LinearLayout and swaps them when the verify type changes. On construction
 * it clears cached password and fingerprint data, then starts with fingerprint only when the
 * cached account info allows it, and with password otherwise. The current presenter supplies the
 * title, the bottom view and the verify object. startVerify passes that verify object to verify()
 * unless interceptorSubmit() stops it, and outcomes come back through resultCallBack. Type
 * switches are posted to an activity-scoped view model.
 */
package ctrip.android.pay.front.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import ctrip.android.pay.R
import ctrip.android.pay.business.common.util.DeviceInfos
import ctrip.android.pay.business.verify.fingeridentify.FingerInfoControl
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.pay.front.presenter.IFrontFingerOrPassword
import ctrip.android.pay.front.presenter.PayFrontFingerPresenter
import ctrip.android.pay.front.presenter.PayFrontPasswordPresenter
import ctrip.android.pay.front.util.PayFrontUtil
import ctrip.android.pay.verifycomponent.model.PayVerifyDataModel.DegradeVerifyItemsModel
import ctrip.android.pay.front.viewmodel.PayFrontHomeViewModel
import ctrip.android.pay.interceptor.IPayInterceptor
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.verify.IPayVerify
import ctrip.android.pay.verify.IPayVerifyView
import ctrip.android.pay.verify.PayPasswordVerify
import ctrip.android.pay.view.utils.PayReSubmitUtil
import ctrip.android.pay.view.utils.hideHalfHomeFragment
import ctrip.android.pay.view.utils.showHalfHomeFragment

/**
 * 密码和指纹支付View
 */
class PayFingerOrPasswordViewHolder(val fragmentActivity: FragmentActivity?, private val cacheBean: PaymentCacheBean?, payFrontInvocation: IPayInterceptor.Data?, private val isDegrade: Boolean? = false) : AbstractPayViewHolder(payFrontInvocation), IPayVerifyView<String> {


    /**
     * These are the only values initPresenter acts on; any other type leaves the current presenter
     * in place.
     */
    companion object {
        const val VERIFY_FINGER = 1
        const val VERIFY_PASSWORD = 2
    }

    // 最外层渲染View
    private var mBottomView: LinearLayout? = null
    // 指纹或密码默认渲染
    private var presenter: IFrontFingerOrPassword? = null

    /**
     * The view model is scoped to the activity, so its currentVerifyTypeChanged value is shared
     * with whatever else in that activity observes it. With a null activity it is null and no
     * change is posted.
     */
    private val currentViewModel: PayFrontHomeViewModel? = fragmentActivity?.let { ViewModelProvider(it).get(PayFrontHomeViewModel::class.java) }

    init {
        // The reset runs first, so the isNativeSupportFinger value read on the next line is the
        // device value it has just written.
        resetPasswordAndFingerData()
        // If the device supports fingerprint and hasOpenFingerPay is true, this picks
        // VERIFY_FINGER (1). If either is false, or cacheBean is null, it picks VERIFY_PASSWORD
        // (2).
        initPresenter(if (cacheBean != null && cacheBean.payUserVerifyInfoModel.payAccountInfoModel.isNativeSupportFinger && cacheBean.payUserVerifyInfoModel.payAccountInfoModel.hasOpenFingerPay) VERIFY_FINGER else VERIFY_PASSWORD)
    }

    override fun getTitleInfo(): Pair<CharSequence, (() -> Unit)?>? {
        return presenter?.getTitleInfo()
    }

    override fun getTitleRightInfo(): Pair<CharSequence, (() -> Unit)?>? {
        return presenter?.getTitleRightInfo()
    }

    /**
     * This creates the container that getView and refreshView rely on; before initView runs, both
     * see null. A presenter returning no bottom view leaves the container empty.
     */
    override fun initView(): View? {
        mBottomView = LinearLayout(fragmentActivity)
        mBottomView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        presenter?.getBottomView()?.let {
            mBottomView?.addView(it)
        }
        return mBottomView
    }

    override fun getView(): View? = mBottomView

    override fun refreshView() {
        // The old children are cleared first, so after a presenter swap the previous presenter's
        // view is not left beside the new one.
        mBottomView?.removeAllViews()
        presenter?.getBottomView()?.let {
            mBottomView?.addView(it)
        }
    }

    override fun getTargetActivity(): FragmentActivity? {
        return fragmentActivity
    }

    /**
     * When interceptorSubmit() returns true, verification stops here. For the password presenter,
     * msg is written into its PayPasswordVerify first, with a null msg stored as an empty string.
     */
    override fun startVerify(msg: String?) {
        if (interceptorSubmit()) {
            return
        }
        if (presenter is PayFrontPasswordPresenter) {
            val verify: IPayVerify? = presenter?.getVerifyClass()
            (verify as? PayPasswordVerify)?.updateVerifyInfo(msg ?: "")
        }
        verify(presenter?.getVerifyClass())
    }

    /**
     * The order is: reset cached data, build the new presenter, rebuild the view, then post
     * Pair(true, true). An unknown type still resets the data and rebuilds, but keeps the old
     * presenter.
     */
    override fun changeVerifyType(type: Int?) {
        super.changeVerifyType(type)
        this.resetPasswordAndFingerData()
        this.initPresenter(type)
        refreshView()

        currentViewModel?.currentVerifyTypeChanged?.value = Pair(true, true)
    }

    override fun changeDegradeVerifyType(data: DegradeVerifyItemsModel) {
        super.changeDegradeVerifyType(data)
        // For type 1, the phone fields are copied into riskVerifyViewModel, with null stored as
        // empty, before the block is invoked with (2, "2"). Type 5 invokes it with (3, "2"). Any
        // other type does nothing beyond the super call.
        when (data.verifyType) {
            1 -> {
                // 请求验证码
                cacheBean?.riskVerifyViewModel?.riskShowPhoneNumber = data.phoneNo ?: ""
                cacheBean?.riskVerifyViewModel?.sendPhoneAreaCode = data.phoneCountryCode ?: ""
                cacheBean?.riskVerifyViewModel?.showPhoneNo = data.showPhoneNo ?: ""

                // 拉起验证码弹窗
                changeDegradeVerifyBlock?.invoke(2, "2")
            }
            5 -> {
                changeDegradeVerifyBlock?.invoke(3, "2")
            }
        }
    }

    override fun resultCallBack(code: Int?, info: String?) {
        // Code 9 drops the fingerprint info and falls back to password. Code 22 shows the locked
        // dialog. Code 23 logs, re-shows the half-screen home, toasts info and clears the input.
        // Any other code clears the input and resets the cached data.
        when (code) {
            9 -> {
                FingerInfoControl.cleanFingerPayInfo(cacheBean?.payUserVerifyInfoModel, 1)
                this.changeVerifyType(VERIFY_PASSWORD)
            }
            22 -> {
                resetPasswordAndFingerData()
                this.passwordLockedReminder(info)
            }
            23 -> {
                PayLogUtil.logTrace("c_pay_prepose_password_inputerror_show",PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
                resetPasswordAndFingerData()
                showHalfHomeFragment(fragmentActivity?.supportFragmentManager)
                PayFrontUtil.showToast(info)
                (presenter as? PayFrontPasswordPresenter)?.clearInputText()
            }
            else -> {
                (presenter as? PayFrontPasswordPresenter)?.clearInputText()
                this.resetPasswordAndFingerData()
            }
        }
    }

    /**
     * Only the password presenter takes typed input, so only it reports a soft keyboard.
     */
    override fun hasSoftKeyboard(): Boolean = presenter is PayFrontPasswordPresenter

    private fun passwordLockedReminder(errorInfo: String?) {
        PayLogUtil.logTrace("c_pay_prepose_password_overerror",PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
        // The half-screen home and the keyboard are hidden before the alert is shown. The reset
        // button opens password setup and re-shows the half-screen home when that setup calls
        // back. The cancel button logs the close and goes back.
        hideHalfHomeFragment(fragmentActivity?.supportFragmentManager)
        (presenter as? PayFrontPasswordPresenter)?.controlSoftKeyboard(false)
        AlertUtils.showExcute(fragmentActivity, errorInfo, PayResourcesUtil.getString(R.string.pay_str_reset_password), PayResourcesUtil.getString(R.string.cancel),
                "PAY_PASSWORD_LOCKED",
                {
                    PayLogUtil.logTrace("c_pay_prepose_password_overerror_reset_click",PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
                    (presenter as? PayFrontPasswordPresenter)?.jump2SetPassword {
                        // 重新显示半屏收银台
                        showHalfHomeFragment(fragmentActivity?.supportFragmentManager)
                    }
                },
                {
                    PayLogUtil.logTrace("c_pay_prepose_password_overerror_close",PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
                    PayReSubmitUtil.goBack(fragmentActivity)
                })
    }

    // 根据 type 初始化 presenter
    private fun initPresenter(type: Int?) {
        when (type) {
            VERIFY_PASSWORD -> {
                presenter = PayFrontPasswordPresenter(cacheBean, this, this.isDegrade)
            }
            // When switching to fingerprint, the outgoing password presenter's keyboard is closed
            // before that presenter is replaced and lost.
            VERIFY_FINGER -> {
                (presenter as? PayFrontPasswordPresenter)?.controlSoftKeyboard(false)
                presenter = PayFrontFingerPresenter(cacheBean, this, this.isDegrade)
            }
        }
    }

    /**
     * This empties the cached password, clears the fingerprint info, and refreshes the account's
     * finger-support flag from DeviceInfos, so a later check reads the current device value.
     */
    private fun resetPasswordAndFingerData() {
        // 清除密码缓存
        cacheBean?.payUserVerifyInfoModel?.payUserVerifyModel?.passportInformationModel?.password = ""
        FingerInfoControl.cleanFingerPayInfo(cacheBean?.payUserVerifyInfoModel, 1)
        //是否支持指纹明文赋予赋值：通知是否支持指纹能力
        cacheBean?.payUserVerifyInfoModel?.payAccountInfoModel?.isNativeSupportFinger = DeviceInfos.getInstance().isNativeSupportFinger
    }

    /**
     * Only the password presenter holds input to clear; with the fingerprint presenter this does
     * nothing.
     */
    override fun clearViewData() {
        (presenter as? PayFrontPasswordPresenter)?.clearInputText()
    }

}
