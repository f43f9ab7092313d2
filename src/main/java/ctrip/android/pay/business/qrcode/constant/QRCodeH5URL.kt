package ctrip.android.pay.business.qrcode.constant

import ctrip.android.pay.presenter.PayPointPresenter

/**
 * The H5 pages of scan-to-pay (opened with qrcode.util.openUrl, which appends the query): open or
 * bind the pay code, the pay result, set and forgot password.
 */
object QRCodeH5URL {
    val OPEN_OR_BIND_QRCODE_URL = "${PayPointPresenter.URL_PREFIX}/webapp/payment6/qrcodeopen"
    val PAY_SUCCESS_URL = "${PayPointPresenter.URL_PREFIX}/webapp/payment6/qrcodepaysuccess"
    val PAY_SET_PWD_URL = "${PayPointPresenter.URL_PREFIX}/webapp/payment6/setpassword"
    val PAY_FORGET_PWD_URL = "${PayPointPresenter.URL_PREFIX}/webapp/payment6/forgetpassword"
}
