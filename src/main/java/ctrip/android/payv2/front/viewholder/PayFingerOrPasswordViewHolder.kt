/*
 * Builds the pay front verification panel, which shows either fingerprint or password entry. A
 * presenter of the chosen kind supplies the bottom view, titles and verifier. The holder wraps
 * that view in its own container and builds a new presenter whenever the verify type changes.
 * Result codes from verification decide whether to fall back to password, retry, or show the
 * locked-password alert. Stored password and finger data in the cache bean are cleared at each of
 * these points.
 */
package ctrip.android.payv2.front.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import ctrip.android.pay.business.common.util.DeviceInfos
import ctrip.android.pay.business.verify.fingeridentify.FingerInfoControl
import ctrip.android.pay.foundation.util.AlertUtils
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.android.payv2.R
import ctrip.android.payv2.front.presenter.IFrontFingerOrPassword
import ctrip.android.payv2.front.presenter.PayFrontFingerPresenter
import ctrip.android.payv2.front.presenter.PayFrontPasswordPresenter
import ctrip.android.payv2.front.util.PayFrontUtil
import ctrip.android.payv2.front.viewmodel.PayFrontHomeViewModel
import ctrip.android.payv2.sender.cachebean.PaymentCacheBean
import ctrip.android.payv2.verify.IPayVerifyView
import ctrip.android.payv2.verify.PayPasswordVerify
import ctrip.android.payv2.view.utils.hideHalfHomeFragment
import ctrip.android.payv2.view.utils.PayReSubmitUtil
import ctrip.android.payv2.view.utils.showHalfHomeFragment

/**
 * desc: 指纹or密码
 */
class PayFingerOrPasswordViewHolder(
        private val fragmentActivity: FragmentActivity?,
        private val cacheBean: PaymentCacheBean?) : AbstractPayViewHolder(), IPayVerifyView<String> {

    companion object {
        const val VERIFY_FINGER = 1;
        const val VERIFY_PASSWORD = 2;
    }

    private var presenter: IFrontFingerOrPassword? = null
    /**
     * The ViewModel is scoped to the activity, so other screens of that activity see the
     * verify-type change posted here. It is null when no activity was given.
     */
    private val currentViewModel = fragmentActivity?.run {
        ViewModelProvider(this)[PayFrontHomeViewModel::class.java]
    }
    private var mBottomView: LinearLayout? = null


    /**
     * Old credentials are cleared first, so the support flag is re-read from the device before it
     * is checked. Fingerprint is chosen only when the device supports it and the user has opened
     * finger pay; any other case uses password.
     */
    init {
        resetPasswordAndFingerData()
        initPresenter(
            if (cacheBean?.payUserVerifyInfoModel?.payAccountInfoModel?.isNativeSupportFinger == true &&
                cacheBean.payUserVerifyInfoModel.payAccountInfoModel.hasOpenFingerPay) {
                VERIFY_FINGER
            } else {
                VERIFY_PASSWORD
            }
        )
    }

    override fun getTitleInfo(): Pair<CharSequence,()->Unit>? = presenter?.getTitleInfo()

    override fun getTitleRightInfo(): Pair<CharSequence,()->Unit>? = presenter?.getTitleRightInfo()

    /**
     * The same LinearLayout stays as the container for the holder's lifetime. refreshView empties
     * it and adds the current presenter's view, so switching presenters does not need a new parent
     * view.
     */
    override fun initView(): View? {
        mBottomView = LinearLayout(fragmentActivity)
        mBottomView?.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        presenter?.getBottomView()?.let { mBottomView?.addView(it) }
        return mBottomView
    }

    override fun getView(): View? {
        return mBottomView
    }

    override fun refreshView() {
        mBottomView?.removeAllViews()
        presenter?.getBottomView()?.let { mBottomView?.addView(it) }
    }

    override fun getTargetActivity(): FragmentActivity? {
        return fragmentActivity
    }

    /**
     * If the interceptor returns true, no verification starts. For password entry, the message is
     * passed to the verifier first, with null sent as "".
     */
    override fun startVerify(msg: String?) {
        if(interceptorSubmit()){
            return
        }
        if(presenter is PayFrontPasswordPresenter){
            (presenter?.getVerifyClass() as? PayPasswordVerify)?.updateVerifyInfo(msg ?: "")
        }
        verify(presenter?.getVerifyClass()?: null)
    }

    /**
     * The order matters: stale data is cleared and the new presenter is built before refreshView
     * reads its bottom view. Only then is the shared ViewModel told of the change.
     */
    override fun changeVerifyType(type: Int?) {
        super.changeVerifyType(type)
        resetPasswordAndFingerData()
        initPresenter(type)
        refreshView()
        //修改verifyType变量值
        currentViewModel?.run {
            currentVerifyTypeChanged.value = Pair(true,true)
        }
    }

    /**
     * Code 9 drops finger data and switches to password. Code 23 is a wrong password: input is
     * cleared, the half home screen is shown again and the message is toasted. Code 22 means too
     * many wrong tries. Any other code only clears input and stored data.
     */
    override fun resultCallBack(code: Int?, info: String?) {
        if(code == 9) {
            FingerInfoControl.cleanFingerPayInfo(cacheBean?.payUserVerifyInfoModel, 1)
            changeVerifyType(VERIFY_PASSWORD)
        } else if(code == 23){
            PayLogUtil.logTrace("c_pay_prepose_password_inputerror_show", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
            resetPasswordAndFingerData()
            showHalfHomeFragment(fragmentActivity?.supportFragmentManager)
            PayFrontUtil.showToast(info)
            if(presenter is PayFrontPasswordPresenter) {
                (presenter as? PayFrontPasswordPresenter)?.clearInputText()
            }
        } else if(code == 22) {
            //密码输错次数满
            resetPasswordAndFingerData()
            passwordLockedReminder(info)
        } else {
            //其他错误清空密码的输入
            if(presenter is PayFrontPasswordPresenter) {
                (presenter as? PayFrontPasswordPresenter)?.clearInputText()
            }
            resetPasswordAndFingerData()
        }
    }

    /**
     * Only the password presenter needs the soft keyboard.
     */
    override fun hasSoftKeyboard(): Boolean {
        return presenter is PayFrontPasswordPresenter
    }

    /**
     * The half home screen and keyboard are hidden before the alert appears. "Reset" jumps to set
     * a new password and shows the half home screen again when that returns. "Cancel" leaves the
     * page through PayReSubmitUtil.goBack.
     */
    private fun passwordLockedReminder(errorInfo:String?) {
        PayLogUtil.logTrace("c_pay_prepose_password_overerror", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))

        hideHalfHomeFragment(fragmentActivity?.supportFragmentManager)
        (presenter as? PayFrontPasswordPresenter)?.controlSoftKeyboard(false)
        AlertUtils.showExcute(
                fragmentActivity, errorInfo,
                PayResourcesUtil.getString(R.string.pay_str_reset_password),
                PayResourcesUtil.getString(R.string.cancel), "PAY_PASSWORD_LOCKED",
                {
                    PayLogUtil.logTrace("c_pay_prepose_password_overerror_reset_click", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
                    (presenter as? PayFrontPasswordPresenter)?.jump2SetPassword {
                        showHalfHomeFragment(fragmentActivity?.supportFragmentManager)
                    }
                },
                {
                    PayLogUtil.logTrace("c_pay_prepose_password_overerror_close", PayLogUtil.getTraceExt(cacheBean?.orderInfoModel?.payOrderCommModel))
                    PayReSubmitUtil.goBack(fragmentActivity)

                })
    }

    /**
     * A type other than the two constants, including null, keeps the current presenter. When
     * moving to fingerprint, the old password presenter's keyboard is closed first.
     */
    private fun initPresenter(type: Int?) {
        if (type == VERIFY_PASSWORD) {
            presenter = PayFrontPasswordPresenter(cacheBean, this)
        } else if (type == VERIFY_FINGER) {
            (presenter as? PayFrontPasswordPresenter)?.controlSoftKeyboard(false)
            presenter = PayFrontFingerPresenter(cacheBean, this)
        }
    }

    /**
     * Empties the stored password and finger data. It then refreshes the finger-support flag from
     * the device, because init and changeVerifyType read that flag afterwards.
     */
    private fun resetPasswordAndFingerData() {
        cacheBean?.payUserVerifyInfoModel?.payUserVerifyModel?.passportInformationModel?.password = ""
        FingerInfoControl.cleanFingerPayInfo(cacheBean?.payUserVerifyInfoModel, 1)
        cacheBean?.payUserVerifyInfoModel?.payAccountInfoModel?.isNativeSupportFinger = DeviceInfos.getInstance().isNativeSupportFinger
    }

    /**
     * Only password entry has view data to clear; fingerprint leaves this as a no-op.
     */
    override fun clearViewData() {
        (presenter as? PayFrontPasswordPresenter)?.clearInputText()
    }

}
