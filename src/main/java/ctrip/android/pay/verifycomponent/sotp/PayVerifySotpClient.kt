/*
 * Builds and sends the three requests of the password-setting flow: guide init, send verification
 * code, and set password. Each public method fills a request model, tags it with a service name
 * and a number code that also seeds its URL generator, and asks for an adapter response of a fixed
 * class. It then hands the request and the caller's callback to the verify network provider. Phone
 * and reserved values are only Base64-encoded, while the new password is combined with the token
 * and a timestamp before RSA encryption with the embedded public key.
 */
package ctrip.android.pay.verifycomponent.sotp

import android.util.Base64

import ctrip.android.pay.foundation.http.PayRequest
import ctrip.android.pay.foundation.http.model.PayHttpBaseAdapterResponse
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.foundation.provider.PayHttpAdapterCallback
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.verifycomponent.setpassword.PaySetPwdUrlGenerator
import ctrip.android.pay.verifycomponent.sotp.model.PayPwdGuideInitRequest
import ctrip.android.pay.verifycomponent.sotp.model.PayPwdGuideInitResponse
import ctrip.android.pay.verifycomponent.sotp.model.PaySendVerifyCodeRequest
import ctrip.android.pay.verifycomponent.sotp.model.SetPayPwdRequest
import ctrip.android.pay.verifycomponent.sotp.model.SetPayPwdResponse
import ctrip.android.pay.verifycomponent.util.PassWordEncryptUtil
import ctrip.android.pay.verifycomponent.util.PayPasswordUtil
import ctrip.foundation.util.RSAUtil

import java.net.URLEncoder

object PayVerifySotpClient {

    // RSA public key used to encrypt the password payloads
    private const val RSA_PUBLICKEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCyc55z3BqtmMydgeQWQlgxUe8s0fiXGRvHKEeT+xXMada+h9NQXiA2CiZAiDyBmjd4VGuMVPDks6VXKuUcSuMYknaUUvMDz2NbUN+TYZscnCc7Stf615tcAIkt+lPNIxJHv8E6nhCWvha0ns/e75lu6QUoev27b27LgCvkPTQFiwIDAQAB"

    fun sendGuidPwdInitServer(pageSource: String?, token: String?, extend: String?, resultCallback: PayHttpAdapterCallback<PayPwdGuideInitResponse>?) {
        val payRequest = PayRequest.Builder()
                .serviceCode("sendGuidPwdInitServer")
                .serviceNumCode("32007002")
                .setBodyData(PayPwdGuideInitRequest().apply {
                    this.pageSource = pageSource
                    this.token = token
                    this.extend = extend
                })
                .urlGenerator(PaySetPwdUrlGenerator("32007002"))
                .responseClass(PayPwdGuideInitResponse::class.java)
                .needAdapter(true)
                .build()
        // When the provider is null, the ?. call skips sending and the callback never runs; the
        // same holds for the other two requests.
        PayPasswordUtil.getVerifyNetworkProvider()?.sendRequest(payRequest, resultCallback)
    }

    fun sendVerifyCodeServer(reservedValue: String?, params: String?, type: Int?, countryCode: String?, resultCallback: PayHttpAdapterCallback<PayHttpBaseAdapterResponse>?) {
        val payRequest = PayRequest.Builder()
                .serviceCode("sendVerifyCodeServer")
                .serviceNumCode("32000301")
                .urlGenerator(PaySetPwdUrlGenerator("32000301"))
                .setBodyData(PaySendVerifyCodeRequest().apply {
                    this.params = params
                    // A null reserved value is encoded as empty input, and NO_WRAP keeps the
                    // Base64 text on one line with no trailing newline.
                    this.reservedValue = Base64.encodeToString((reservedValue ?: "").toByteArray(), Base64.NO_WRAP)
                    // A missing type is sent as 0.
                    this.type = type ?: 0
                    this.countryCode = ViewUtil.checkString(countryCode)
                })
                .responseClass(PayHttpBaseAdapterResponse::class.java)
                .needAdapter(true)
                .build()
        PayPasswordUtil.getVerifyNetworkProvider()?.sendRequest(payRequest, resultCallback)
    }

    fun sendSetPwdServer(token: String?, pwd: String?, safePhone: String?, verCode: String?, countryCode: String?, resultCallback: PayHttpAdapterCallback<SetPayPwdResponse>?) {
        val payRequest = PayRequest.Builder()
                .serviceCode("sendSetPwdServer")
                .serviceNumCode("32007003")
                .urlGenerator(PaySetPwdUrlGenerator("32007003"))
                .setBodyData(SetPayPwdRequest().apply {
                    this.token = token
                    val warnEncryptPassword = PassWordEncryptUtil.encryptPasswordWithWarn(pwd)
                    // The plaintext has the form d=<URL-encoded warn-encrypted
                    // password>&n=<token>&t=<current epoch millis>, so the payload differs between
                    // calls even for the same password.
                    val newPwdStr = ("d=" + URLEncoder.encode(ViewUtil.checkString(warnEncryptPassword), "UTF-8")
                            + "&n=" + token + "&t=" + System.currentTimeMillis()).toByteArray()
                    // The whole byte array goes through a single RSAUtil call, unlike externalPwd
                    // below, which goes through the chunking helper.
                    this.newPwd = Base64.encodeToString(RSAUtil.encryptByPublicKey(newPwdStr, RSA_PUBLICKEY), Base64.NO_WRAP)
                    this.verCode = verCode
                    // The safe phone is only Base64-encoded, not encrypted, and a null phone
                    // becomes empty input.
                    this.safePhone = Base64.encodeToString((safePhone ?: "").toByteArray(), Base64.NO_WRAP)
                    this.countryCode = ViewUtil.checkString(countryCode)
                    // Scene and pwdSource come from matching branches, for example "2"/"QUNAR" in
                    // the Qunar app and "4"/"ZHIXING" in the ZX app.
                    this.scene = getScene()
                    this.pwdVersion = "2.0"
                    this.pwdSource = getPwdSource()

                    // Only the ZX app adds externalPwd. It is built from getZXMD5 of the raw pwd
                    // rather than the warn-encrypted value, with its own timestamp read.
                    if (CtripPayInit.isZXAPP()) {
                        val domestic = PassWordEncryptUtil.getZXMD5(pwd)
                        val externalStr = ("d=" + URLEncoder.encode(ViewUtil.checkString(domestic), "UTF-8")
                                + "&n=" + token + "&t=" + System.currentTimeMillis())
                        this.externalPwd = Base64.encodeToString(PassWordEncryptUtil.encryptWithChunking(externalStr, RSA_PUBLICKEY), Base64.NO_WRAP)
                    }
                })
                .responseClass(SetPayPwdResponse::class.java)
                .needAdapter(true)
                .build()
        PayPasswordUtil.getVerifyNetworkProvider()?.sendRequest(payRequest, resultCallback)
    }

    private fun getScene(): String {
        // Qunar is checked first, so it wins if both checks are true, and any other host gets an
        // empty scene.
        return when {
            CtripPayInit.isQunarApp() -> {
                "2"
            }
            CtripPayInit.isZXAPP() -> {
                "4"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * The checks run in the same order as getScene, with CTRIP as the fallback source.
     */
    private fun getPwdSource(): String {
        return when {
            CtripPayInit.isQunarApp() -> {
                "QUNAR"
            }
            CtripPayInit.isZXAPP() -> {
                "ZHIXING"
            }
            else -> {
                "CTRIP"
            }
        }
    }
}
