/*
 * Singleton that sends all SDK HTTP calls through one shared OkHttpClient. get and post build the
 * URL from TripPayEnvConfig.hostUrl, the service name and the common fields, reading these at each
 * call, wrap it in a Request, and hand it to request(), which enqueues it asynchronously. Results
 * reach the BaseCallback on the main thread through mHandler: transport failures go to onFailure,
 * non-2xx responses and bodies Gson cannot parse into mType go to onError, and parsed bodies go to
 * onSuccess.
 */
package trip.pay.sdk.network

import android.os.Handler
import android.os.Looper

import com.google.gson.Gson

import java.io.IOException
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import trip.pay.sdk.app.TripPayEnvConfig
import trip.pay.sdk.util.TripPayLogUtil

/**
 * 网络请求队列管理
 */
object TripPayOkHttpHelper {
    /**
     * 请求方式
     */
    enum class HttpMethodType {
        GET, // GET 请求
        POST    // POST 请求
    }

    private val mTrustManager: X509TrustManager = object : X509TrustManager {
        @Throws(CertificateException::class)
        override fun checkClientTrusted(
            chain: Array<out X509Certificate>,
            authType: String
        ) {
        }

        @Throws(CertificateException::class)
        override fun checkServerTrusted(
            chain: Array<out X509Certificate>,
            authType: String
        ) {
            try {
                chain[0].checkValidity()
            } catch (e: Exception) {
                throw CertificateException("Certificate not valid or trusted.")
            }
        }
        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return arrayOf()
        }
    }

    /**
     * Built once in init and then shared, so every call uses the same timeouts, connection pool
     * and dispatcher.
     */
    private var mClient: OkHttpClient

    //在主线程执行回调
    private var mHandler: Handler

    init {
        // Sets a 60-second limit each for connecting, reading and writing, which applies to every
        // request.
        var builder = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
        if (TripPayEnvConfig.env != 0) {
            try {
                val sslContext = SSLContext.getInstance("TLS")
                sslContext.init(null, arrayOf<TrustManager>(mTrustManager), null)
            } catch (e: Exception) {
            }
        }
        mClient = builder.build()
        // Bound to the main looper, so callbacks run on the UI thread rather than on OkHttp's
        // worker threads.
        mHandler = Handler(Looper.getMainLooper())
    }

    /**
     * 队列请求
     *
     * @param request
     * @param callback
     */
    fun <T> request(request: Request, callback: BaseCallback<T>) {
        // Runs synchronously on the caller's thread, before the call is enqueued.
        callback.onRequestBefore()
        mClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callbackFailure(request, callback, e)
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    // string() reads the whole body in one go; a missing body gives null json.
                    val json: String? = response.body?.string()

                    try {
                        TripPayLogUtil.e("trippay_network", "response:" + json)
                        // Parsing runs on the OkHttp worker thread; any exception here, such as
                        // JSON that does not match mType, is reported through onError with this
                        // response's 2xx code.
                        val parsed : T = Gson().fromJson(json, callback.mType)
                        callbackSuccess(response, parsed, callback)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        callbackError(response, callback, e)
                    }
                } else {
                    // A null exception marks an HTTP status outside 200–299. The response is
                    // closed right after posting, so onError should use the code and headers
                    // rather than read the body.
                    callbackError(response, callback, null)
                    response.close()
                }
            }
        })
    }

    /**
     * 分发请求成功的消息
     *
     * @param response
     * @param callback
     */
    private fun <T> callbackSuccess(response: Response, o: T, callback: BaseCallback<T>) {
        // Posting defers onSuccess until the main thread's queue reaches it; the object passed is
        // already parsed.
        mHandler.post(Runnable { callback.onSuccess(response, o) })
    }

    /**
     * 分发请求错误的消息
     *
     * @param response
     * @param callback
     * @param e
     */
    private fun <T> callbackError(response: Response, callback: BaseCallback<T>, e: Exception?) {
        // errorCode is the HTTP status code, not any code carried in the response body.
        mHandler.post(Runnable { callback.onError(response, response.code, e) })
    }

    /**
     * 分发请求失败的消息
     *
     * @param callback
     * @param e
     */
    private fun <T> callbackFailure(request: Request, callback: BaseCallback<T>, e: Exception) {
        // e is the IOException reported by OkHttp, for example a timeout or a refused connection.
        mHandler.post(Runnable { callback.onFailure(request, e) })
    }

    /**
     * 异步Get请求
     *
     * @param serviceName
     * @param callback
     */
    operator fun <T> get(serviceName: String?, callback: BaseCallback<T>) {
        val request: Request = buildMapRequest(
            getTripPayMosaicParameter(
                TripPayEnvConfig.hostUrl + serviceName,
                TripPayEnvConfig.commonField), null, HttpMethodType.GET
        )
        request(request, callback)
    }

    /**
     * 异步post请求
     */
    fun <T> post(
        serviceName: String?,
        params: MutableMap<String, String>,
        callback: BaseCallback<T>
    ) {
        // Map params are sent as a form-encoded body.
        val request = buildMapRequest(
            getTripPayMosaicParameter(
                TripPayEnvConfig.hostUrl + serviceName,
                TripPayEnvConfig.commonField
            ), params, HttpMethodType.POST
        )
        request(request, callback)
    }

    /**
     * 异步post请求
     */
    fun <T> post(
        serviceName: String?,
        params: String?,
        callback: BaseCallback<T>
    ) {
        // A non-blank string is sent as the raw body with a JSON media type.
        val request = buildRequest(
            getTripPayMosaicParameter(
                TripPayEnvConfig.hostUrl + serviceName,
                TripPayEnvConfig.commonField
            ), params, HttpMethodType.POST
        )
        request(request, callback)
    }

    /**
     * 构造请求
     *
     * @param url
     * @param params
     * @param type
     * @return
     */
    private fun buildMapRequest(
        url: String,
        params: MutableMap<String, String>?,
        type: HttpMethodType
    ): Request {
        val builder = Request.Builder()
        val headerValues = "application/json; charset=utf-8"
        builder.addHeader(
            "Content-Type", headerValues.toMediaTypeOrNull().toString())
        builder.url(url)
        TripPayLogUtil.d("trippay_network", url)
        if (type == HttpMethodType.GET) {
            builder.get()
        } else if (type == HttpMethodType.POST) {
            builder.post(buildMapRequestBody(params))
        }
        return builder.build()
    }

    /**
     * 构造请求
     *
     * @param url
     * @param params
     * @param type
     * @return
     */
    private fun buildRequest(url: String, params: String?, type: HttpMethodType): Request {
        val builder = Request.Builder()
        val headerValues = "application/json; charset=utf-8"
        builder.addHeader(
            "Content-Type", headerValues.toMediaTypeOrNull().toString())
        builder.url(url)
        TripPayLogUtil.d("trippay_network", url)
        if (type == HttpMethodType.GET) {
            builder.get()
        } else if (type == HttpMethodType.POST) {
            builder.post(buildRequestBody(params))
        }
        return builder.build()
    }

    /**
     * 构建requestbody
     */
    private fun buildMapRequestBody(params: MutableMap<String, String>?): RequestBody
    {
        val builder = FormBody.Builder()
        // A null map yields an empty form body, so a POST still has a non-null body, which OkHttp
        // requires for POST.
        if (params != null) {
            for (entry in params.entries) {
                builder.add(entry.key, entry.value)
            }
        }
        return builder.build()
    }

    /**
     * 构建requestbody
     */
    private fun buildRequestBody(params: String?): RequestBody
    {
        var headerValues = "application/json; charset=utf-8"
        // Null or blank text falls back to an empty form body rather than an empty JSON string.
        return if (params != null && params.isNotBlank()) {
            RequestBody.create(
                headerValues.toMediaTypeOrNull(),
                params
            )
        } else {
            buildMapRequestBody(null)
        }
    }
}
