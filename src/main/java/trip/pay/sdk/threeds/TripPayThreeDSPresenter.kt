/*
 * Drives a two-step 3-D Secure flow in a web view and turns the server replies into a
 * TripPayResult for the view. handleSetp loads a step's markup, and the web view client reports a
 * string back to webViewListener. Depending on currentStep, webViewListener then posts either
 * submitDeviceInfo or paymentRedirectExecution, built from the shared threeDSModel. Replies go to
 * submitDeviceListener or TripPayRedirectListener, which update threeDSModel's references and pass
 * a result to handleResult. handleResult either gives the view a final code or, on
 * RedirectThreeDs, stores the JWS and starts the redirect step.
 */
package trip.pay.sdk.threeds

import android.util.Base64
import android.util.Pair
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.google.gson.Gson
import org.json.JSONObject
import java.nio.charset.Charset
import trip.pay.sdk.R
import trip.pay.sdk.base.IPayBaseInteractorListener
import trip.pay.sdk.base.TripPayBasePresenter
import trip.pay.sdk.base.TripPayNetworkBaseModel
import trip.pay.sdk.model.TripExtInfoModel
import trip.pay.sdk.model.TripPayLogModel
import trip.pay.sdk.model.TripPayResult
import trip.pay.sdk.model.TripPayThreeDSMethod
import trip.pay.sdk.network.tripPayResolvePayload
import trip.pay.sdk.threeds.model.TripPayThreeDSModel
import trip.pay.sdk.threeds.model.TripPayThreeDSSubmitResponse
import trip.pay.sdk.util.TripPayBase64URL
import trip.pay.sdk.util.tripPayInitWebViewSetting
import trip.pay.sdk.util.tripPayLogTrace
import trip.pay.sdk.view.TripPayWebViewClient

internal class TripPayThreeDSPresenter(
    var threeDSModel: TripPayThreeDSModel?,
    var extraModel: TripExtInfoModel?,
    var logModel: TripPayLogModel?,
    mView: TripPayThreeDSView
) : TripPayBasePresenter<TripPayThreeDSView>(mView) {

    /**
     * Built with this presenter and the view, so the redirect reply feeds back into buildResult
     * and handleResult here.
     */
    private val redirctListener = TripPayRedirectListener(mView, this)

    /**
     * Set by handleSetp and read when the web view reports back; it picks which of the two
     * requests is sent, so it must change before the new page loads.
     */
    private var currentStep: TripPayThreeDSMethod? = null
    /**
     * Resizes the layout for the step, then fits a client with its timeout and script path.
     * Finally it loads methodUrl as inline markup.
     */
    fun handleSetp(currentStep: TripPayThreeDSMethod?, rootView: View?) {
        this.currentStep = currentStep
        reDrawThreeDSView(currentStep, rootView)
        val webview = rootView?.findViewById<WebView>(R.id.trip_pay_web)

        webview.tripPayInitWebViewSetting()
        val client: TripPayThreeDSWebviewClient?
        when (currentStep?.methodName) {
            TripPayThreeDSMethod.SubmitDevice.methodName -> {
                val injectionFiles = arrayOf(
                    "/webapp/paymentsdk/h5/getRequestForNative"
                )
                // A missing deviceTimeOut gives 0L.
                client = TripPayThreeDSWebviewClient(threeDSModel?.deviceTimeOut ?: 0L, *injectionFiles)
                // submitDeviceListener's onRequestBefore does nothing, so this is where the
                // loading for the device step is shown.
                mView?.showLoading(extraModel?.tipText)
            }
            TripPayThreeDSMethod.RedirectExecution.methodName -> {
                client = TripPayThreeDSWebviewClient(
                    0L,
                    "/webapp/paymentsdk/h5/getRequestForNative"
                )
            }
            else -> {
                // Any other step keeps the web view's current client, so no listener is attached
                // for it.
                client = null
            }
        }
        if (client != null) {
            client.setListener(webViewListener)
            webview?.webViewClient = client
        }
        webview?.webChromeClient = WebChromeClient()
        // methodUrl holds page content rather than an address: it is UTF-8 encoded and Base64
        // wrapped so that loadData takes it verbatim. A null methodUrl loads an empty page.
        webview?.loadData(
            Base64.encodeToString(currentStep?.methodUrl.orEmpty().toByteArray(Charsets.UTF_8), Base64.NO_WRAP),
            "text/html; charset=utf-8",
            "base64"
        )
    }

    /**
     * Only the listed codes reach the view unchanged. data matters only for RedirectThreeDs, which
     * needs a TripPayThreeDSSubmitResponse and otherwise makes no view call. A code such as
     * "NetworkError" from buildResult falls to the null branch.
     */
    internal fun <S> handleResult(result: TripPayResult?, data: S) {
        if (result == null) {
            mView?.resultThreeDS(null)
            return
        }
        when (result.resultCode) {
            "Authorised",
            "Captured",
            "AuthenticationSuccess",
            "Refused",
            "AuthenticationFailed",
            "Processing" -> {
                // The trace name embeds the raw code, for example
                // "o_trippay_submitDeviceInfo_Refused".
                tripPayLogTrace(
                    "o_trippay_submitDeviceInfo_${result.resultCode}",
                    logModel
                )
                mView?.resultThreeDS(result)
            }
            "RedirectThreeDs" -> {
                if (data is TripPayThreeDSSubmitResponse) {
                    tripPayLogTrace(
                        "o_trippay_submitDeviceInfo_redirectThreeDs",
                        logModel
                    )
                    // A blank token returns here, and the view gets a null result.
                    val redirectUrl = data.redirect?.data?.get("token")
                    if (redirectUrl.isNullOrBlank()) {
                        mView?.resultThreeDS(null)
                        return
                    }
                    // Stored before the redirect step starts, because the paymentRedirectExecution
                    // body sends it back as data.jws.
                    threeDSModel?.jws = redirectUrl
                    // The token is a JWS whose payload holds the Base64 encoded challenge page
                    val cleanJws = tripPayResolvePayload(redirectUrl)
                    // The JWS payload is Base64URL-decoded to JSON, and its "data" string is
                    // parsed again for "token". That token is standard Base64-decoded into the
                    // markup loaded next. A missing "data" key gives "", which JSONObject rejects
                    // with a JSONException.
                    var jsonRedirect =
                        TripPayBase64URL.decode(cleanJws.payload).toString(Charset.forName("UTF-8"))
                    var json = JSONObject(jsonRedirect)
                    var ext = json.optString("data")
                    ext = JSONObject(ext).optString("token")
                    ext = Base64.decode(ext, Base64.NO_WRAP).toString(Charsets.UTF_8)
                    val threeDSMethod = TripPayThreeDSMethod.RedirectExecution
                    threeDSMethod.methodUrl = ext
                    // Re-enters handleSetp with the same root view, now sized full screen.
                    handleSetp(threeDSMethod, mView?.getRootView())
                }
            }
            else -> mView?.resultThreeDS(null)
        }
    }

    /**
     * Only the two known steps change the layout; any other step leaves it as it was.
     */
    private fun reDrawThreeDSView(currentStep: TripPayThreeDSMethod?, rootView: View?) {
        val tvTitle = rootView?.findViewById<View>(R.id.trip_pay_title)
        val webView = rootView?.findViewById<View>(R.id.trip_pay_web)
        val close = rootView?.findViewById<View>(R.id.trip_pay_close)

        when (currentStep?.methodName) {
            TripPayThreeDSMethod.SubmitDevice.methodName -> {
                // Device data collection runs in an invisible 1x1 web view
                tvTitle?.visibility = View.GONE
                webView?.layoutParams?.width = 1
                webView?.layoutParams?.height = 1
                // Replaces any earlier listener with one that does nothing, so the close button is
                // inert during collection.
                close?.setOnClickListener {}
            }
            TripPayThreeDSMethod.RedirectExecution.methodName -> {
                tvTitle?.visibility = View.VISIBLE
                webView?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                webView?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
                // Cancelling reports UserCancelled with the references from the latest reply,
                // without waiting for the page.
                close?.setOnClickListener {
                    val result = TripPayResult(
                        "UserCancelled",
                        "",
                        threeDSModel?.pspReference,
                        threeDSModel?.merchantReference
                    )
                    mView?.resultThreeDS(result)
                }
            }
        }
    }

    private val webViewListener = object : TripPayWebViewClient.TripPayWebViewListener {
        override fun onSendWebViewResult(result: String?) {
            // A blank result is only logged as a timeout; the request below is still sent with it.
            if (result.isNullOrBlank()) {
                tripPayLogTrace(
                    "o_trippay_loaddcinfo_timeout",
                    logModel
                )
            }
            when (currentStep?.methodName) {
                TripPayThreeDSMethod.SubmitDevice.methodName -> {
                    tripPayLogTrace(
                        "o_trippay_loaddcinfo_returnurl",
                        logModel
                    )
                    tripPayLogTrace(
                        "o_trippay_submitDeviceInfo_begin",
                        logModel
                    )

                    // org.json's put removes a key whose value is null, so absent model fields are
                    // left out of the body rather than sent as null.
                    val requestBodyObj = JSONObject()
                    requestBodyObj.put("locale", threeDSModel?.locale)
                    requestBodyObj.put("platform", "android")
                    requestBodyObj.put("version", "2.0")
                    requestBodyObj.put("merchantId", threeDSModel?.merchantId)
                    requestBodyObj.put("merchantReference", threeDSModel?.merchantReference)

                    val deviceCollection = JSONObject()
                    val data = JSONObject()
                    data.put("jws", threeDSModel?.jws)
                    data.put("token", result)
                    deviceCollection.put("data", data)
                    deviceCollection.put("dfReferenceId", threeDSModel?.dFReferenceId)

                    requestBodyObj.put("deviceCollection", deviceCollection)
                    // Still the reference from before this call; it changes only when the reply
                    // arrives.
                    requestBodyObj.put("pspReference", threeDSModel?.pspReference)

                    val requestBody = requestBodyObj.toString()
                    TripPayThreeDSInteractor.postServiceInfo(
                        "submitDeviceInfo",
                        requestBody,
                        submitDeviceListener
                    )
                }
                TripPayThreeDSMethod.RedirectExecution.methodName -> {
                    tripPayLogTrace(
                        "o_trippay_redirectinfo_returnurl",
                        logModel
                    )
                    tripPayLogTrace(
                        "o_trippay_paymentRedirectExecution_begin",
                        logModel
                    )

                    // Same shape as the device body plus merchantOrderId, with the token under
                    // threeDsRes instead of deviceCollection and no dfReferenceId.
                    val requestBodyObj = JSONObject()
                    requestBodyObj.put("locale", threeDSModel?.locale)
                    requestBodyObj.put("platform", "android")
                    requestBodyObj.put("version", "2.0")
                    requestBodyObj.put("merchantId", threeDSModel?.merchantId)
                    requestBodyObj.put("merchantOrderId", threeDSModel?.merchantOrderId)
                    requestBodyObj.put("merchantReference", threeDSModel?.merchantReference)
                    requestBodyObj.put("pspReference", threeDSModel?.pspReference)
                    val threeDsRes = JSONObject()
                    val data = JSONObject()
                    data.put("jws", threeDSModel?.jws)
                    data.put("token", result)
                    threeDsRes.put("data", data)
                    requestBodyObj.put("threeDsRes", threeDsRes)
                    val requestBody = requestBodyObj.toString()
                    TripPayThreeDSInteractor.postServiceInfo(
                        "paymentRedirectExecution",
                        requestBody,
                        redirctListener
                    )
                }
            }
        }
    }

    /**
     * Handles the submitDeviceInfo reply the same way TripPayRedirectListener handles the redirect
     * reply. It differs in showing no loading on start and in logging the exception message on
     * failure.
     */
    private val submitDeviceListener = object : IPayBaseInteractorListener<TripPayNetworkBaseModel> {
        override fun onRequestBefore() {

        }

        override fun onSuccess(value: TripPayNetworkBaseModel?) {
            tripPayLogTrace(
                "o_trippay_submitDeviceInfo_success",
                logModel
            )
            mView?.dissmissLoading()
            val payload = value?.payload
            if (payload == null) {
                mView.resultThreeDS(null)
                return
            }
            val threeDSSubmitResponse = payload.tripPayResolvePayload(TripPayThreeDSSubmitResponse::class.java)
            // Updated before buildResult, which reads the references from threeDSModel.
            threeDSModel?.pspReference = threeDSSubmitResponse?.pspReference
            threeDSModel?.merchantReference = threeDSSubmitResponse?.merchantReference
            var showDialogJson = ""
            try {
                // If Gson throws, ext stays empty.
                showDialogJson = if (threeDSSubmitResponse?.showDialog == null) {
                    ""
                } else {
                    Gson().toJson(threeDSSubmitResponse.showDialog)
                }
            } catch (e: Exception) {

            }
            handleResult(
                buildResult(
                    threeDSSubmitResponse?.resultCode,
                    threeDSSubmitResponse?.message,
                    threeDSModel,
                    showDialogJson,
                    threeDSSubmitResponse?.rc,
                    threeDSSubmitResponse?.rcErrorType,
                    threeDSSubmitResponse?.notifyOptType,
                    threeDSSubmitResponse?.jsonExtend,
                    threeDSSubmitResponse?.backToWallet ?: true
                ),
                threeDSSubmitResponse
            )
        }

        override fun onFailure(exception: Exception?) {
            tripPayLogTrace(
                "o_trippay_submitDeviceInfo_failed",
                logModel,
                Pair("exception", exception?.message.let { if (it.isNullOrBlank()) "" else it })
            )
            mView?.dissmissLoading()
            mView.resultThreeDS(null)
        }

        override fun onError(errorCode: Int?) {
            tripPayLogTrace(
                "o_trippay_submitDeviceInfo_error",
                logModel,
                Pair("errorcode", errorCode?.toString() ?: "-1")
            )
            mView?.dissmissLoading()
            mView.resultThreeDS(null)
        }
    }

    /**
     * A null or blank resultCode becomes "NetworkError". For example, a reply with resultCode ""
     * gives NetworkError, which handleResult does not list, so the view receives null. The
     * references come from the passed model, not from the response.
     */
    internal fun buildResult(
        resultCode: String?,
        resultMessage: String?,
        threeDSModel: TripPayThreeDSModel?,
        ext: String?,
        rc: String?,
        rcErrorType: Int?,
        notifyOptType: Int?,
        jsonExtend: String?,
        backToWallet: Boolean = true
    ): TripPayResult {
        return TripPayResult(
            if (resultCode.isNullOrBlank()) "NetworkError" else resultCode,
            resultMessage,
            threeDSModel?.pspReference,
            threeDSModel?.merchantReference,
            ext,
            rc,
            rcErrorType,
            notifyOptType,
            jsonExtend,
            backToWallet
        )
    }

}
