/*
 * Presenter contract for the front payment screen, including bank SMS code handling. Per its
 * comments, init changes first-payment state and initView renders on first entry. refreshView
 * later shows cached pay-type data, changeVerify switches between auto and manual verification,
 * and destroy tears down.
 */
package ctrip.android.pay.front.presenter

import android.view.View
import ctrip.android.pay.business.fragment.view.PayHalfScreenView
import ctrip.android.pay.business.viewmodel.PayTypeModel
import ctrip.android.pay.front.submit.IPayBankSmsCode
import ctrip.android.pay.front.util.PayFrontType

interface IPayFrontPresenter : IPayBankSmsCode{

    fun payFrontType(): PayFrontType

    /**
     * 首次进入会调用，针对首次支付的状态进行变更
     */
    fun init()

    /**
     * 首次进入会调用，渲染视图
     */
    fun initView()

    fun initRootViewListener(mRootView: PayHalfScreenView?)

    fun onHiddenChanged(hidden: Boolean)

    /**
     * 展示缓存数据到前置界面
     */
    fun refreshView(payTypeModel:PayTypeModel?,isSwitchPayType : Boolean = true)

    fun destroy()

    /**
     * 自动验密 手动填密
     */
    fun changeVerify(validatePolicy: Int, isAutoVerify: Boolean = false)

    /**
     * 从类型切换进入
     */
    fun go2PayTypeSelectFragment(errorCode:Int?=-1)

    /**
     *返回 前置title top左侧文案
     */
    fun providerPayTypeTitle(): CharSequence

    fun clickPayTypeListener(): View.OnClickListener?

    fun clearSmsCode()


}
