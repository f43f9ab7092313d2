/*
 * Manages a locally stored digital certificate for payments: it checks whether one exists,
 * downloads and registers a new one, and signs trade content with it, reporting each outcome to an
 * IPayCallbackV2 as a JSON object from buildCallback. A download runs as a chain of asynchronous
 * steps: parse the input into a fresh cache model, create a session, fetch a server signature for
 * the request, download the certificate with that signature and the user info, then save the
 * certificate details on the server. Signing parses the trade content and signature, creates a
 * session and passes both to the wrapper's sign call. All flows share hkeApiCacheModel, which each
 * download or sign call replaces, so the requestId in a result comes from the most recent call.
 * The code uses result code 1 for success, 2 for a failed step and 3 for unparseable or missing
 * input.
 */
package ctrip.android.pay.common.cft

import cn.com.lorvatix.sdk.hke.data.CFCACertificate
import cn.com.lorvatix.sdk.hke.data.HKEUserInfo
import cn.com.lorvatix.sdk.hke.params.HKECreateSessionParameters
import cn.com.lorvatix.sdk.hke.params.HKEDownloadCertParameters
import cn.com.lorvatix.sdk.hke.params.HKESignParameters
import cn.com.lorvatix.sdk.hke.result.HKEToken
import ctrip.android.pay.business.openapi.IPayCallbackV2
import ctrip.android.pay.common.cft.net.PayCftHttpRequest
import ctrip.android.pay.common.cft.net.model.RiskAndPwdInfo
import ctrip.android.pay.common.cft.net.model.SecurityVerificationResponse
import ctrip.android.pay.foundation.http.model.PayHttpBaseResponse
import ctrip.android.pay.foundation.provider.PayHttpAdapterCallback
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import java.text.SimpleDateFormat
import org.json.JSONArray
import org.json.JSONObject

/**
 * 三合一SDK操作类
 */
class HKEApiImpl {

    /**
     * Each call to downloadCertificate or signMessage replaces this model. buildCallback reads
     * whichever model is current when it runs.
     */
    private var hkeApiCacheModel: HKEApiCacheModel? = null

    /**
     * The model of the latest downloadCertificate call, read by saveDigitalCertificateInfo.
     */
    private var downloadCacheModel: HKEApiCacheModel? = null

    /**
     * Created only when apiWrapper is first used, since the wrapper's initializer is its only
     * reader.
     */
    private val settingSource by lazy {
        SettingSourceImpl()
    }

    /**
     * Every local-certificate lookup, session, download and sign call goes through this single
     * lazily built wrapper.
     */
    private val apiWrapper: HKEApiWrapperV2 by lazy {
        HKEApiWrapperV2(settingSource)
    }

    /**
     * The uid from getUserInfoV2 of the current model is checked first, with the stored user
     * info's uid (itself checked against an empty string) given as the alternative. The device
     * info is always empty, and a null model leaves both uids null.
     */
    private fun getCreateSessionParameters(): HKECreateSessionParameters {

        return HKECreateSessionParameters.Builder().setUserIdentity(
            ViewUtil.checkString(
                str = hkeApiCacheModel?.getUserInfoV2()?.uid,
                value = ViewUtil.checkString(hkeApiCacheModel?.getStorageUserInfo()?.uid, "")
            )
        ).setOrgDeviceInfo("").build()
    }

    /**
     * Reads sinatureValue, which sendSecurityVerification fills from the server response, so this
     * is only meaningful after that request succeeds.
     */
    internal fun getHKEDownloadCertParameters(
        token: HKEToken,
        request: HKEApiCacheModel?
    ): HKEDownloadCertParameters {

        return HKEDownloadCertParameters.Builder().setToken(token)
            .setUserInfo(createHkeUserInfo(request))
            .setOrgCertRequestSignature(ViewUtil.checkString(request?.sinatureValue)).build()
    }

    /**
     * With a null request or no user info, every personal field passed to the builder is null. The
     * encrypted key is paired with the uid in one call.
     */
    private fun createHkeUserInfo(request: HKEApiCacheModel?): HKEUserInfo {
        val userInfoModel = request?.getUserInfoV2()
        return HKEUserInfo.Builder()
            .setBaseInfo(
                userInfoModel?.name,
                userInfoModel?.idType,
                userInfoModel?.idNum
            )
            .setPhoneNumber(userInfoModel?.phoneNo)
            .setEncrypted(ViewUtil.checkString(request?.encryptedKey), userInfoModel?.uid)
            .build()
    }

    /**
     * 判断本地是否有数字证书
     * @param callBack
     */
    fun getCertificatesInfo(callBack: IPayCallbackV2) {

        PayLogUtil.payLogDevTrace("o_pay_getCertificatesInfo")
        // An empty model is created only when none exists, so a model left by an earlier download
        // or sign call is reused. Its uid drives the lookup and its requestId appears in the
        // result.
        if (hkeApiCacheModel == null) {
            hkeApiCacheModel = HKEApiCacheModel()
        }
        val listCertificates = apiWrapper.getLocalCertificates(getCreateSessionParameters())

        // A null or empty list gives code 2, the same code as a formatting failure below, so
        // callers cannot tell the two apart.
        if (listCertificates.isNullOrEmpty()) {
            callBack.onCallback(buildCallback(2))
        } else {
            try {
                // Only the first certificate is reported, even when several are stored.
                val certificate = listCertificates[0]
                // Pattern gives a 14-digit year-to-second string, formatted in the device's
                // default time zone.
                val simpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss")
                val certStartTime = simpleDateFormat.format(certificate.notBefore)
                val certEndTime = simpleDateFormat.format(certificate.notAfter)
                val serialNumber = certificate.serialNumber
                val certType = certificate.cert.name

                val certObj = JSONObject()
                certObj.put("certStartTime", certStartTime)
                certObj.put("certEndTime", certEndTime)
                // The certificate serial number is reported under the digestInfo key.
                certObj.put("digestInfo", serialNumber)
                certObj.put("certType", certType)

                // The JSON object is passed whole here; buildCallback stores it as a string.
                callBack.onCallback(buildCallback(1, certInfo = certObj))
            } catch (exception: Exception) {
                callBack.onCallback(buildCallback(2))
            }
        }
    }

    /**
     * 下载数字证书
     */
    fun downloadCertificate(jsonObject: JSONObject?, callback: IPayCallbackV2?) {

        // A null jsonObject is logged as the text null and then fails parsing below.
        PayLogUtil.payLogDevTrace("o_pay_start_downloadCertificate", jsonObject.toString())

        // Everything inside runCatching is input parsing; any exception there skips the session
        // and ends in onFailure with code 3.
        kotlin.runCatching {
            // One model goes to both fields, so saveDigitalCertificateInfo still finds this
            // download's requestId even if a later signMessage replaces hkeApiCacheModel.
            val cacheModel = HKEApiCacheModel()
            hkeApiCacheModel = cacheModel
            downloadCacheModel = cacheModel

            hkeApiCacheModel?.requestId =
                ViewUtil.checkString(jsonObject?.optString("requestId"))
            hkeApiCacheModel?.vChainToken =
                ViewUtil.checkString(jsonObject?.optString("vChainToken"))
            hkeApiCacheModel?.encryptedUserInfo =
                ViewUtil.checkString(jsonObject?.optString("encryptedUserInfo"))
            hkeApiCacheModel?.encryptedKey =
                ViewUtil.checkString(jsonObject?.optString("encryptedKey"))
            hkeApiCacheModel?.cacheUniqueId =
                ViewUtil.checkString(jsonObject?.optString("cacheUniqueId"))

            // riskAndPwdInfos may be a JSON array or a string holding one, since optString returns
            // either as text. A missing key yields an empty string, which the JSONArray
            // constructor rejects, sending the call to onFailure.
            val jsonArray =
                JSONArray(jsonObject?.optString("riskAndPwdInfos"))

            hkeApiCacheModel?.apply {
                val riskList = mutableListOf<RiskAndPwdInfo>()
                for (i in 0 until jsonArray.length()) {
                    // A non-object element throws and fails the whole call with code 3. Missing
                    // fields inside an element become empty strings through optString.
                    val itemObj = jsonArray.getJSONObject(i)
                    val riskAndPwdInfo = RiskAndPwdInfo()
                    riskAndPwdInfo.verifyCodeType = itemObj.optString("verifyCodeType")
                    riskAndPwdInfo.riskVerifyToken = itemObj.optString("riskVerifyToken")
                    riskAndPwdInfo.verifyRequestId = itemObj.optString("verifyRequestId")
                    riskAndPwdInfo.pwdToken = itemObj.optString("pwdToken")
                    riskAndPwdInfo.verifyCode = itemObj.optString("verifyCode")
                    riskAndPwdInfo.extend = itemObj.optString("extend")

                    riskList.add(riskAndPwdInfo)
                }
                riskAndPwdInfos = riskList
            }
            hkeApiCacheModel?.apply {
                // 保存userInfo的密文
                saveUserInfo(encryptedUserInfo)
            }
        }.onSuccess {
            // Runs only after every input field parsed; each later step reports its own failure
            // through the same callback.
            createSession { token, errorMessage ->
                if (token != null) {
                    // The server random from the session token is kept on the model. If it is
                    // empty, the chain stops with code 2 and an empty message.
                    hkeApiCacheModel?.certificateRandom = ViewUtil.checkString(token.serverRandom)
                    if (hkeApiCacheModel?.certificateRandom.isNullOrEmpty()) {
                        callback?.onCallback(
                            buildCallback(
                                2, ""
                            )
                        )
                        PayLogUtil.payLogDevTrace("o_pay_cft_createSession_error", "token is null")
                        return@createSession
                    }
                    // Passes the model current at callback time, which sendSecurityVerification
                    // fills with the server signature.
                    sendSecurityVerification(token, hkeApiCacheModel, callback)
                } else {
                    callback?.onCallback(
                        buildCallback(
                            2, errorMessage
                        )
                    )
                    PayLogUtil.payLogDevTrace(
                        "o_pay_cft_createSession_error",
                        errorMessage
                    )
                }
            }
        }.onFailure {
            callback?.onCallback(
                buildCallback(
                    3, "入参错误"
                )
            )
            PayLogUtil.payLogDevTrace("o_pay_cft_params_error", "入参错误")
            return
        }
    }

    /**
     * Folds the wrapper's two callbacks into one lambda. Success passes the session's token with
     * an empty message, and the token may be null if the session is. Failure passes a null token
     * with the message and drops the error code.
     */
    private fun createSession(callback: (HKEToken?, String?) -> Unit) {
        PayLogUtil.payLogDevTrace("o_pay_start_createSession")
        apiWrapper.createSession(
            getCreateSessionParameters(),
            { session ->
                PayLogUtil.logDevTrace("o_pay_create_seession", hashMapOf("desc" to "创建seesion成功"))
                callback.invoke(session?.token, "")
            },
            { errorCode, errorMessage ->
                callback.invoke(null, errorMessage)
                PayLogUtil.logDevTrace("o_pay_create_seession", hashMapOf("desc" to "创建seesion失败"))
            }
        )
    }

    /**
     * On success the server's signature is written onto the model before download builds its
     * parameters from it. Failure reports code 2 with the server message.
     */
    private fun sendSecurityVerification(
        token: HKEToken,
        verificationRequest: HKEApiCacheModel?,
        callback: IPayCallbackV2?
    ) {
        PayLogUtil.payLogDevTrace("o_pay_start_request_signature")
        PayCftHttpRequest.sendSecurityVerification(verificationRequest,
            object : PayHttpAdapterCallback<SecurityVerificationResponse> {
                override fun onSucceed(response: SecurityVerificationResponse?) {
                    verificationRequest?.sinatureValue =
                        ViewUtil.checkString(response?.sinatureValue)
                    download(getHKEDownloadCertParameters(token, verificationRequest), callback)
                }

                override fun onFailed(message: String?, errorCode: Int?) {
                    callback?.onCallback(
                        buildCallback(
                            2, message
                        )
                    )
                    PayLogUtil.logDevTrace(
                        "o_pay_cfca_downLoad", hashMapOf(
                            "desc" to "下载失败",
                            "message" to message,
                            "extend" to "sendSecurityVerification"
                        )
                    )
                }
            })
    }

    /**
     * The requestId comes from downloadCacheModel. The requestId in the result still comes from
     * hkeApiCacheModel, so the two can differ if signMessage ran in between.
     */
    private fun saveDigitalCertificateInfo(
        info: CFCACertificate,
        callback: IPayCallbackV2?
    ) {
        PayLogUtil.payLogDevTrace("o_pay_start_save_certificate")
        PayCftHttpRequest.saveDigitalCertificateInfo(
            downloadCacheModel?.requestId, info,
            object : PayHttpAdapterCallback<PayHttpBaseResponse> {
                override fun onSucceed(response: PayHttpBaseResponse?) {
                    PayLogUtil.logDevTrace("o_pay_cfca_downLoad", hashMapOf("desc" to "下载成功"))
                    // This is the only place the download chain reports code 1.
                    callback?.onCallback(buildCallback(1, "success"))

                }

                override fun onFailed(message: String?, errorCode: Int?) {
                    callback?.onCallback(
                        buildCallback(
                            2, message
                        )
                    )
                    PayLogUtil.logDevTrace(
                        "o_pay_cfca_downLoad", hashMapOf(
                            "desc" to "下载失败",
                            "errorCode" to errorCode,
                            "message" to message,
                            "extend" to "saveDigitalCertificateInfo"
                        )
                    )
                }

            })
    }

    /**
     * Only the first returned certificate is saved. A null or empty list ends the chain with code
     * 2 and the wrapper's error message.
     */
    internal fun download(parameters: HKEDownloadCertParameters, callback: IPayCallbackV2?) {
        PayLogUtil.payLogDevTrace("o_pay_start_downloadCertificate")
        apiWrapper.downloadCertificate(parameters)
        { listCerList, errorMessage ->
            if (!listCerList.isNullOrEmpty()) {
                saveDigitalCertificateInfo(
                    listCerList[0], callback
                )
            } else {
                PayLogUtil.logDevTrace(
                    "o_pay_cfca_downLoad", hashMapOf(
                        "desc" to "下载失败",
                        "message" to errorMessage,
                        "extend" to "downloadCertificate"
                    )
                )
                callback?.onCallback(
                    buildCallback(
                        2, errorMessage
                    )
                )
            }
        }
    }

    /**
     * Both values come from the model signMessage built; sinatureValue here is the caller-supplied
     * signature, not a server response.
     */
    private fun getHKESignParameters(
        token: HKEToken,
        request: HKEApiCacheModel?
    ): HKESignParameters {
        return HKESignParameters.Builder().setToken(token)
            .setTradeContent(ViewUtil.checkString(request?.tradeContent))
            .setOrgTradeContentSign(ViewUtil.checkString(request?.sinatureValue)).build()
    }

    /**
     * 对交易数据进行签名
     */
    fun signMessage(jsonObject: JSONObject?, callback: IPayCallbackV2?) {
        PayLogUtil.payLogDevTrace("o_pay_start_signMessage", jsonObject.toString())
        kotlin.runCatching {
            // Only hkeApiCacheModel is replaced; downloadCacheModel keeps the last download's
            // model. requestId is never set on this model.
            val cacheModel  = HKEApiCacheModel()
            hkeApiCacheModel = cacheModel
            hkeApiCacheModel?.tradeContent =
                ViewUtil.checkString(jsonObject?.optString("tradeContent"))
            hkeApiCacheModel?.sinatureValue =
                ViewUtil.checkString(jsonObject?.optString("signature"))
        }.onSuccess {

            // optString turns a missing key into an empty string, so a missing tradeContent or
            // signature ends here with code 3 before any session is created.
            if (hkeApiCacheModel?.tradeContent.isNullOrEmpty() ||
                hkeApiCacheModel?.sinatureValue.isNullOrEmpty()
            ) {
                callback?.onCallback(buildCallback(3, "入参错误"))
                PayLogUtil.payLogDevTrace("o_pay_cft_params_error", "入参错误")
                return
            }

            // 创建seesion
            createSession { token, errorMessage ->
                if (token != null) {
                    // 签名
                    apiWrapper.signMessage(
                        getHKESignParameters(token, hkeApiCacheModel),
                        { signCodeInfo ->
                            PayLogUtil.logDevTrace(
                                "o_pay_cftSign_message",
                                hashMapOf("desc" to "签名成功", "extend" to "signMessage")
                            )
                            // The signature from the sign result is the only data returned on
                            // success; certInfo stays null.
                            callback?.onCallback(
                                buildCallback(
                                    1, signature = ViewUtil.checkString(signCodeInfo?.signature)
                                )
                            )
                        },
                        { errorCode, errorMessage ->
                            PayLogUtil.logDevTrace(
                                "o_pay_cftSign_message",
                                hashMapOf("desc" to "签名失败", "extend" to "signMessage")
                            )
                            callback?.onCallback(
                                buildCallback(
                                    2, ViewUtil.checkString(errorMessage)
                                )
                            )
                        })
                } else {
                    PayLogUtil.logDevTrace(
                        "o_pay_cftSign_message",
                        hashMapOf("desc" to "签名失败", "extend" to "signMessage")
                    )
                    callback?.onCallback(
                        buildCallback(
                            2, ViewUtil.checkString(errorMessage)
                        )
                    )
                }
            }
        }.onFailure {
            // Reached only when the parsing above throws. Its message differs from the empty-field
            // check so the two input errors can be told apart.
            callback?.onCallback(buildCallback(3, "入参解析错误"))
            PayLogUtil.payLogDevTrace("o_pay_cft_params_error", "入参解析错误")
            return
        }
    }

    /**
     * Called from every outcome path, including the asynchronous ones, so it reads the model that
     * is current when the result is built rather than the one the request started with.
     */
    private fun buildCallback(
        resultCode: Int = 1,
        resultMessage: String? = "",
        certInfo: JSONObject? = null,
        signature: String? = ""
    ): JSONObject {
        val rspObj = JSONObject()
        rspObj.put("resultCode", resultCode)
        // Read at call time, so a download or sign call started meanwhile changes which requestId
        // is reported.
        rspObj.put("requestId", ViewUtil.checkString(hkeApiCacheModel?.requestId))
        rspObj.put("resultMessage", ViewUtil.checkString(resultMessage))

        // 专属 start
        rspObj.put("certInfo", certInfo?.toString())
        // certInfo is stored as a string, not a nested object, and org.json's put removes the key
        // when the value is null. signature defaults to empty, so it is present unless a caller
        // passes null.
        rspObj.put("signature", signature)
        // 专属 end

        PayLogUtil.logDevTrace(
            "o_pay_certificate_result",
            hashMapOf("rc" to resultCode, "extendKey" to rspObj.toString())
        )

        return rspObj
    }
}
