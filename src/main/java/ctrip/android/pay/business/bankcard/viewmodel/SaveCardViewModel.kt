/*
 * Carries save-card state for a bind-card order as plain mutable fields, such as order
 * identifiers, discount and new-card flags, agreement texts and real-name tips, all starting
 * empty, zero or false.
 */
package ctrip.android.pay.business.bankcard.viewmodel

import ctrip.business.ViewModel

/**
 * 存卡相关信息：新用户折扣、协议列表及提示、签约协议标题等
 */
class SaveCardViewModel : ViewModel() {

    var isFirstOrderDiscount = false
    var orderid = 0L
    var bustype = 0
    var requestid = ""
    var agreementList = ""
    var agreementTips = ""
    /**
     * 是否是新卡
     */
    var isNewCard = false
    /** 银行代扣签约协议*/
    var bankAgreementID = ""
    /** 携程代扣签约协议*/
    var ctripQuickPayAgreementTitle = ""
    var bankQuickPayAgreementTitle = ""
    /**
     * 实名认证文案
     */
    var realNameTips = ""
    /**
     * 默认设置存卡
     */
    var defaultSaveCard = false

}
