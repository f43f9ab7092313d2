/*
 * Defines what the bank-card half screen asks of its presenter: business models, saved ID cards,
 * and flags for which rows to show. It also covers bottom-button text and style, click handling
 * and the initial binding through inits. Several members have defaults (no notice, no installment
 * text, new-card mode, empty notice title), so implementations override only what differs.
 */
package ctrip.android.pay.business.bankcard.presenter

import android.view.View
import ctrip.android.pay.business.bankcard.callback.IPayVerifyCardInfoCallbck
import ctrip.android.pay.business.bankcard.callback.IUpdateCardEnumAndView
import ctrip.android.pay.business.bankcard.ivew.IPayCardHalfView
import ctrip.android.pay.business.bankcard.view.PayCreditCardView
import ctrip.android.pay.business.bankcard.viewmodel.PayCreditCardModel
import ctrip.android.pay.business.fragment.view.PayHalfScreenView
import ctrip.android.pay.business.personinfo.idcard.IDCardChildModel
import ctrip.android.pay.foundation.server.model.PDiscountInformationModel
import ctrip.android.pay.foundation.ubt.LogTraceViewModel
import java.util.ArrayList

/**
 * 银行卡半屏基础事件响应类
 */
interface IPayCardHalfPresenter : IPayVerifyCardInfoCallbck, IUpdateCardEnumAndView {
    /**
     * Defaults to null, so callers must cope with no host view.
     */
    fun getPayHalfScreenView(): PayHalfScreenView? {
        return null
    }

    /**
     * 信用卡页面的业务模型
     */
    fun getPayCreditCardModel(): PayCreditCardModel?

    /**
     * 获取历史身份证信息
     */
    fun getIDCardChildModels(): ArrayList<IDCardChildModel>?

    /**
     * 是否展示“我已阅读并同意”行
     */
    fun isShowAgreement(): Boolean

    /**
     * 是否展示分期说明
     */
    fun isShowInstallmentDesc(): Boolean {
        return false;
    }

    /**
     * 开户行,年费说明
     */
    fun getPayNoticeTitle(): String {
        // The empty default pairs with isShowPayNotice returning false, so no notice title is
        // shown unless both are overridden.
        return ""
    }

    /**
     * 是否展示支付提示
     */
    fun isShowPayNotice(): Boolean = false

    fun onBottomClickListener(v: View?)
    fun inits(payCreditCardView: PayCreditCardView?, payCardHalfView: IPayCardHalfView)

    fun getBottomText(): String?

    fun getBottomViewLoadingText(): String?
    fun updateHalfScreenDiscount(discountInformationModel: PDiscountInformationModel?){
    }
    /**
     * 移除分期说明
     */
    fun removeInstallmentDesc(){
    }

    /**
     * Trace model used for logging; it may be null.
     */
    val mLogTraceViewModel: LogTraceViewModel?

    /**
     * 是否新卡模式
     */
    fun isNewCard(): Boolean = true

    /**
     * 是否显示本地的记住信用卡信息
     */
    fun isShowSaveUseCardView(): Boolean

    /**
     * 分期按钮是否为选中状态
     */
    fun getButtomSelectStatus(): Boolean

    /**
     * 外层半屏的样式（确定按钮状态）
     */
    fun getBtnStyle(): Int

    /**
     * 是否新卡模式、且支付渠道为银联
     */
    fun isNewCardAndCardOrganization() = false

    /**
     * 动态注入外层半屏高度信息给presenter
     */
    fun updateDecorViewBackground(isReset: Boolean = false, decorView: View?, halfScreenHeight: Int){}
    /**
     * Reference id of the card number that implementations must expose.
     */
    val mCardNoRefID: Long
    /**
     * isAutoCheck is nullable, so implementations decide the checked state when it is absent.
     */
    fun getAgreementView(isAutoCheck: Boolean?): View?
}
