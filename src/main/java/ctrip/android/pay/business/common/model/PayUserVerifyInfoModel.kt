/*
 * Groups the per-screen verification and account models of silent payment into one object, each
 * created eagerly so none starts null.
 */
package ctrip.android.pay.business.common.model

import ctrip.business.ViewModel

/**
 * 静默支付-用户信息ViewModel
 */
class PayUserVerifyInfoModel: ViewModel() {

    var payUserVerifyModel: PayUploadUserVerifyModel = PayUploadUserVerifyModel()//popup弹窗
    var payAccountInfoModel: PayAccountInfoModel = PayAccountInfoModel()//主页面使用
    var payTakeSpendInfoModel: PayTakeSpendInfoModel = PayTakeSpendInfoModel()//刷卡圈存页面使用
    /**
     * The popup, QR-code and gift-card flows each get their own PayUploadUserVerifyModel instance,
     * so flags set in one flow do not show up in another.
     */
    var qrCodeUserVerifyModel: PayUploadUserVerifyModel = PayUploadUserVerifyModel()//扫码支付使用
    var giftCardUserVerifyModel: PayUploadUserVerifyModel = PayUploadUserVerifyModel()//虚拟礼品卡
}
