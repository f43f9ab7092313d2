package ctrip.android.pay.business.qrcode.constant

/**
 * The H5 pages of scan-to-pay (opened with qrcode.util.openUrl, which appends the query): open or
 * bind the pay code, the pay result, set and forgot password.
 */
object QRCodeH5URL {
    const val OPEN_OR_BIND_QRCODE_URL = "/webapp/payment6/qrcodeopen"
    const val PAY_SUCCESS_URL = "/webapp/payment6/qrcodepaysuccess"
    const val PAY_SET_PWD_URL = "/webapp/payment6/setpassword"
    const val PAY_FORGET_PWD_URL = "/webapp/payment6/forgetpassword"
}
