/*
 * Turns a URL-encoded JSON string, whose "payload" field holds Base64URL-encoded JSON, into a 3DS
 * model, checks its required fields, then opens TripPayActivity hosting TripPayThreeDSFragment.
 * checkParam must run before startProcess: it fills threeDSModel and extraModel, which
 * startProcess later puts into the intent bundle. On any parse or validation failure, checkParam
 * sends a JSON TripPayResult with error code 1020 through payCallback and returns false.
 * startProcess stores the callback in TripPayCallbackManager under a fixed key so it can be looked
 * up by that name later.
 */
package trip.pay.sdk.transaction

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.util.Pair

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.net.URLDecoder
import java.nio.charset.Charset

import org.json.JSONObject

import trip.pay.sdk.TripPayActivity
import trip.pay.sdk.app.ITripPayCallback
import trip.pay.sdk.base.ITripPayTransaction
import trip.pay.sdk.model.TripExtInfoModel
import trip.pay.sdk.model.TripPayLogModel
import trip.pay.sdk.model.TripPayResult
import trip.pay.sdk.model.TripPayThreeDSMethod
import trip.pay.sdk.threeds.TripPayThreeDSFragment
import trip.pay.sdk.threeds.model.TripPayThreeDSModel
import trip.pay.sdk.util.TripPayBase64URL
import trip.pay.sdk.util.tripPayLogTrace

/**
 * 3DS交易
 * @param activity 交易上下文
 * @param payCallback 支付回调接口
 */
class TripPayThreeDSTransaction(
    private val activity: Activity,
    private val payCallback: ITripPayCallback?
) : ITripPayTransaction {

    /**
     * Gathers the package name, merchant id and order id during checkParam, so the failure trace
     * carries whatever was parsed before the error.
     */
    private val logModel = TripPayLogModel()

    /**
     * Both models stay null until checkParam runs, and startProcess sends them as they are.
     */
    private var threeDSModel: TripPayThreeDSModel? = null
    private var extraModel: TripExtInfoModel? = null

    override fun checkParam(params: String?, extraInfo: String?): Boolean {
        // Stays null only if parsing and every field check succeed, and the return value depends
        // on that.
        var errorResult: TripPayResult? = null
        try {
            threeDSModel = convertThreeDSParam(params)

            logModel.packageName = activity.applicationInfo?.packageName
            logModel.merchantId = threeDSModel?.merchantId
            logModel.merchantOrderId = threeDSModel?.merchantOrderId
            // 校验3ds数据
            errorResult = CheckThreeDSParams(threeDSModel)
            // 获取扩展信息
            extraModel = convertExtraParam(extraInfo)
        } catch (e: Exception) {
            // Malformed JSON, bad Base64 or a failed URL decode all end here with one generic
            // message; convertExtraParam catches its own exceptions, so extra info never lands
            // here.
            errorResult = TripPayResult(
                "ParamsError",
                "parse params error",
                errorCode = 1020
            )
        }

        if (errorResult != null) {
            tripPayLogTrace(
                "o_trippay_entry_param_illegal",
                logModel,
                Pair.create("desc", Gson().toJson(errorResult))
            )
            // The caller learns of the failure only through this callback, because the return
            // value just says false.
            payCallback?.onResult(Gson().toJson(errorResult))
        }
        return errorResult == null
    }

    override fun startProcess(activity: Activity) {
        // Registered before the activity starts, under the key "treedsCallback", so the entry
        // exists by the time the new screen looks it up.
        TripPayCallbackManager.registerPayCallback("treedsCallback", payCallback)
        val intent = Intent(activity, TripPayActivity::class.java)
        intent.putExtra("Fragment_Class_Name", TripPayThreeDSFragment::class.java.name)
        intent.putExtra("without_animation", true)
        val bundle = Bundle().apply {
            this.putSerializable("threeds_model", threeDSModel)
            this.putSerializable("extra_model", extraModel)
        }
        intent.putExtra("View_Data", bundle)
        activity.startActivity(intent)
    }

    /**
     * 转换3DS参数
     */
    private fun convertThreeDSParam(jws: String?): TripPayThreeDSModel? {
        // A null input gives a null model, which CheckThreeDSParams reports as "params is null".
        if (jws == null) {
            return null
        }
        val tripPayId = URLDecoder.decode(jws, "UTF-8")
        val jsonObject = JSONObject(tripPayId)

        // optString returns "" for a missing "payload", so missing fields fail later as blank
        // values in the field checks rather than here.
        val payload = TripPayBase64URL.decode(jsonObject.optString("payload"))
            .toString(Charset.forName("UTF-8"))

        val payloadObject = JSONObject(payload)
        val locale = payloadObject.optString("locale")
        val billNo = payloadObject.optString("billNo")
        val dFReferenceId = payloadObject.optString("dFReferenceId")
        val merchantId = payloadObject.optString("merchantId")
        val merchantReference = payloadObject.optString("merchantReference")
        val orderId = payloadObject.optString("orderId")
        val uId = payloadObject.optString("uId")

        // Any nextStep value other than the two known method names leaves this null, and
        // validation then reports "nextStep is null".
        var nextStep: TripPayThreeDSMethod? = null
        val nextStepString = payloadObject.optString("nextStep")
        if (nextStepString == TripPayThreeDSMethod.SubmitDevice.methodName) {
            nextStep = TripPayThreeDSMethod.SubmitDevice
        } else if (nextStepString == TripPayThreeDSMethod.RedirectExecution.methodName) {
            nextStep = TripPayThreeDSMethod.RedirectExecution
        }
        val method = payloadObject.optString("method")
        val redirectUrl = payloadObject.optString("redirectUrl")
        val dataStr = payloadObject.optString("data")
        val type = object : TypeToken<HashMap<String, String>>() {}.type
        // If "data" is missing, optString gives "" and Gson returns null, so the token check later
        // reports "token is null".
        val dataMap = Gson().fromJson<HashMap<String, String>>(dataStr, type)
        dataMap?.get("token")?.let { token ->
            if (nextStep != null) {
                // The Base64 token is decoded as UTF-8 and stored as methodUrl on the chosen
                // nextStep. If nextStep is null, the token is ignored.
                nextStep.methodUrl =
                    String(Base64.decode(token, Base64.NO_WRAP), Charsets.UTF_8)
            }
        }
        // Falls back to 4000 when "deviceTimeOut" is missing or not a number.
        val deviceTimeOut = payloadObject.optLong("deviceTimeOut", 4000)
        return TripPayThreeDSModel(
            jws,
            locale,
            billNo,
            merchantId,
            orderId,
            nextStep,
            method,
            redirectUrl,
            dataMap,
            dFReferenceId,
            merchantReference,
            uId,
            deviceTimeOut
        )
    }

    /**
     * 转换扩展参数
     */
    private fun convertExtraParam(extraInfo: String?): TripExtInfoModel? {
        // Extra info is optional. Null input, bad JSON or a missing key all end without an error.
        return try {
            val tipText = extraInfo?.let {
                JSONObject(it).optString("tipText")
            }
            // A missing "tipText" gives "" rather than null, so a model is still built with empty
            // text whenever the JSON parses.
            tipText?.let { TripExtInfoModel(it) }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 检查3DS参数
     * @param paramModel 3DS参数
     */
    private fun CheckThreeDSParams(paramModel: TripPayThreeDSModel?): TripPayResult? {
        // The checks run in a fixed order and the first failure wins. For example, if both
        // merchantId and method are blank, the result is "merchantId is null".
        var errorResult: TripPayResult? = if (paramModel == null) TripPayResult(
            "ParamsError",
            "params is null",
            errorCode = 1020
        ) else null
        paramModel?.let {
            if (it.pspReference.isNullOrBlank()) {
                // pspReference为空
                errorResult = TripPayResult(
                    "ParamsError",
                    "pspReference is null",
                    errorCode = 1020
                )
            } else if (it.merchantId.isNullOrBlank()) {
                // merchantId为空
                errorResult = TripPayResult(
                    "ParamsError",
                    "merchantId is null",
                    errorCode = 1020
                )
            } else if (it.merchantOrderId.isNullOrBlank()) {
                // merchantOrderId为空
                errorResult = TripPayResult(
                    "ParamsError",
                    "orderId is null",
                    errorCode = 1020
                )
            } else if (it.nextStep?.methodName.isNullOrBlank()) {
                // nextStep为空
                errorResult = TripPayResult(
                    "ParamsError",
                    "nextStep is null",
                    errorCode = 1020
                )
            } else if (it.method.isNullOrBlank()) {
                // method为空
                errorResult = TripPayResult(
                    "ParamsError",
                    "method is null",
                    errorCode = 1020
                )
            } else if (it.data?.get("token").isNullOrBlank()) {
                // data中的token字段为空
                errorResult = TripPayResult(
                    "ParamsError",
                    "token is null",
                    errorCode = 1020
                )
            }
        }
        // A null result means every required field is non-blank and data holds a non-blank token.
        return errorResult
    }
}
