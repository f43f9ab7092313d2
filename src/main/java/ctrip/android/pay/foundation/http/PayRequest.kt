/*
 * Describes one payment gateway request. Builder gathers the service code and number, response
 * type, retry policy, URL generator, headers, body, loading dialog, timeout and flags, and build()
 * copies them into a PayRequest. The request exposes them only through its Real view, whose
 * getters read the request's fields on every access, so later calls to needPayLoading,
 * setPayLoading or setServiceCode show through real(). Real also fills in defaults: retry0Policy
 * when no retry policy is set and PayDefaultUrlGenerator when no generator is set.
 * Builder(payRequest) goes the other way, seeding a new builder from an existing request so a
 * changed copy can be built.
 */
package ctrip.android.pay.foundation.http

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import ctrip.android.pay.foundation.R
import ctrip.android.pay.foundation.http.env.PayDefaultUrlGenerator
import ctrip.android.pay.foundation.http.env.PayUrlGenerator
import ctrip.android.pay.foundation.listener.LoadingProgressListener
import ctrip.android.pay.foundation.listener.RequestCancelListener
import ctrip.android.pay.foundation.util.PayResourcesUtil
import ctrip.business.ViewModel
import ctrip.foundation.FoundationContextHolder

import java.io.Serializable
import java.lang.reflect.Type

class PayRequest {

    /**
     * 服务名
     */
    private var mServiceCode: String? = null

    /**
     * 服务号
     */
    private var mServiceNumCode: String? = null

    /**
     * 地址生成器
     */
    private var mPayUrlGenerator: PayUrlGenerator? = null

    /**
     * 返回body类型
     */
    private var mResponseClass: Type? = null

    /**
     * 重试策略
     */
    private var mPayRetryPolicy: PayRetryPolicy? = null

    /**
     * 自定义HTTP请求头
     */
    private var mCustomHttpHeaders: Map<String, String>? = null

    /**
     * Free-form tag, passed through unchanged to Real.mTag; nothing here interprets it.
     */
    private var mTag: String? = null

    /**
     * 请求参数
     */
    private var mBodyData: Any? = null

    /**
     * May be null even when mNeedLoading is true, since the two are set separately.
     */
    private var mPayLoading: PayLoading? = null

    private var mTimeOut: Long = 0L

    private var mCancelSameServer = true

    private var mNeedLoading = true

    /**
     * Defaults to false and is turned on through Builder.needAdapter.
     */
    private var isNeedAdapter: Boolean = false

    /**
     * Assigned only in the constructor, so real() returns the same view for the whole life of the
     * request.
     */
    private lateinit var mReal: Real

    /**
     * Builds a request with every Builder default: no service code or body, loading on,
     * cancel-same-server on, timeout 0 and no adapter.
     */
    constructor() : this(Builder())

    /**
     * 构造方法
     *
     * @param builder 构造类
     */
    constructor(builder: Builder) {
        // Fields are copied, so changing the builder after build() does not affect this request;
        // reference values such as the body, header map and loading settings are shared, not
        // duplicated.
        mServiceCode = builder.mServiceCode
        mServiceNumCode = builder.mServiceNumCode
        mPayUrlGenerator = builder.mPayUrlGenerator
        mResponseClass = builder.mResponseClass
        mPayRetryPolicy = builder.mPayRetryPolicy
        mCustomHttpHeaders = builder.mCustomHttpHeaders
        mTag = builder.mTag
        mBodyData = builder.mBodyData
        mPayLoading = builder.mPayLoading
        mCancelSameServer = builder.mCancelSameServer
        mNeedLoading = builder.mNeedLoading
        mTimeOut = builder.mTimeOut
        isNeedAdapter = builder.isNeedAdapter
        // Real is created last, once every field is set; it keeps this request and reads from it
        // on each access.
        mReal = Real(this)
    }

    fun real(): Real = mReal

    fun needPayLoading(needLoading: Boolean) {
        this.mNeedLoading = needLoading;
    }

    fun setPayLoading(payLoading: PayLoading) {
        this.mPayLoading = payLoading;
    }

    fun setServiceCode(serviceCode: String?) {
        this.mServiceCode = serviceCode
    }

    /**
     * Default arguments are evaluated each time the constructor runs without them: fragmentManager
     * comes from the current activity only when it is a FragmentActivity and is null otherwise,
     * and loadingText comes from the pay_loading_default_text resource.
     */
    data class PayLoading(
            val fragmentManager: FragmentManager? =
                    (FoundationContextHolder.getCurrentActivity() as? FragmentActivity)?.supportFragmentManager,
            val loadingText: String? = PayResourcesUtil.getString(R.string.pay_loading_default_text),
            val loadingTag: String? = "SOTP_PROGRESS_DIALOG_TAG",
            val loadingStyle: Int? = 1,
            val loadingListener: LoadingProgressListener? = null,
            val cancelListener: RequestCancelListener? = null
    ) : ViewModel()

    /**
     * Its public fields mirror PayRequest's and can be set directly or through the chained
     * setters, each of which returns this builder.
     */
    class Builder() {

        var mServiceCode: String? = null

        var mServiceNumCode: String? = null

        var mPayUrlGenerator: PayUrlGenerator? = null

        var mResponseClass: Type? = null

        var mPayRetryPolicy: PayRetryPolicy? = null

        var mCustomHttpHeaders: Map<String, String>? = null

        var mTag: String? = null

        var mBodyData: Any? = null

        var mPayLoading: PayLoading? = null

        var mCancelSameServer: Boolean = true

        var mNeedLoading: Boolean = true

        var mTimeOut: Long = 0L

        var isNeedAdapter: Boolean = false

        /**
         * Copies every field of an existing request; the retry policy goes through
         * PayRetryPolicy.newInstance instead of being assigned, while headers, body and loading
         * settings stay the same references as in the source request.
         */
        constructor(payRequest: PayRequest) : this() {
            this.mServiceCode = payRequest.mServiceCode
            this.mServiceNumCode = payRequest.mServiceNumCode
            this.mPayUrlGenerator = payRequest.mPayUrlGenerator
            this.mResponseClass = payRequest.mResponseClass
            this.mPayRetryPolicy = PayRetryPolicy.newInstance(payRequest.mPayRetryPolicy)
            this.mCustomHttpHeaders = payRequest.mCustomHttpHeaders
            this.mTag = payRequest.mTag
            this.mBodyData = payRequest.mBodyData
            this.mPayLoading = payRequest.mPayLoading
            this.mCancelSameServer = payRequest.mCancelSameServer
            this.mNeedLoading = payRequest.mNeedLoading
            this.mTimeOut = payRequest.mTimeOut
            this.isNeedAdapter = payRequest.isNeedAdapter
        }

        /**
         * 请求服务名
         *
         * @param serviceCode 网关服务名
         */
        fun path(serviceCode: String?): Builder {
            // Alias for serviceCode.
            this.serviceCode(serviceCode)
            return this
        }

        /**
         * 创建request
         */
        fun build(): PayRequest = PayRequest(this)

        fun needAdapter(adapter: Boolean): Builder {
            this.isNeedAdapter = adapter
            return this
        }

        fun needPayLoading(needLoading: Boolean): Builder {
            this.mNeedLoading = needLoading
            return this
        }

        /**
         * 设置返回类型
         *
         * @param responseClass 返回类型
         */
        fun responseClass(responseClass: Type?): Builder {
            this.mResponseClass = responseClass
            return this
        }

        /**
         * 服务名
         *
         * @param serviceCode 服务名
         */
        fun serviceCode(serviceCode: String?): Builder {
            this.mServiceCode = serviceCode
            return this
        }

        /**
         * 服务号
         *
         * @param serviceNumCode 服务号
         */
        fun serviceNumCode(serviceNumCode: String?): Builder {
            this.mServiceNumCode = serviceNumCode
            return this
        }

        /**
         * 设置请求body数据
         *
         * @param bodyData 参数模型
         */
        fun setBodyData(bodyData: Any?): Builder {
            this.mBodyData = bodyData
            return this
        }

        /**
         * Supplying a PayLoading does not turn mNeedLoading on; that flag is set separately.
         */
        fun setPayLoading(payLoading: PayLoading): Builder {
            this.mPayLoading = payLoading
            return this
        }

        /**
         * 设置自定义地址生成器
         *
         * @param payUrlGenerator 地址生成器
         */
        fun urlGenerator(payUrlGenerator: PayUrlGenerator?): Builder {
            this.mPayUrlGenerator = payUrlGenerator
            return this
        }

        /**
         * Timeout of this request in ms; 0 keeps the retry policy's.
         */
        fun setTimeOut(timeOut: Long): Builder {
            this.mTimeOut = timeOut
            return this
        }
    }

    /**
     * Property names keep the m prefix of the fields they forward to.
     */
    class Real(val mPayRequest: PayRequest) : Serializable {
        val responseClass: Type?
            get() = mPayRequest.mResponseClass

        val serviceCode: String?
            get() = mPayRequest.mServiceCode

        val serviceNumCode: String?
            get() = mPayRequest.mServiceNumCode

        val customHttpHeaders: Map<String, String>?
            get() = mPayRequest.mCustomHttpHeaders

        /**
         * When no policy was set, retry0Policy() is called again on each read of this property.
         */
        val payRetryPolicy: PayRetryPolicy
            get() = mPayRequest.mPayRetryPolicy ?: PayRetryPolicy.retry0Policy()

        /**
         * Falls back to the PayDefaultUrlGenerator object when the request has no generator.
         */
        val payUrlGenerator: PayUrlGenerator
            get() = mPayRequest.mPayUrlGenerator ?: PayDefaultUrlGenerator

        val mTag: String?
            get() = mPayRequest.mTag

        val mPayLoading: PayLoading?
            get() = mPayRequest.mPayLoading

        val mBodyData: Any?
            get() = mPayRequest.mBodyData

        val mCancelSameServer: Boolean
            get() = mPayRequest.mCancelSameServer

        val mNeedLoading: Boolean
            get() = mPayRequest.mNeedLoading

        val isNeedAdapter: Boolean
            get() = mPayRequest.isNeedAdapter

        /**
         * 获取原始请求
         */
        fun origin(): PayRequest = mPayRequest

        /**
         * Passed through as it is, with no default applied here, so 0 stays 0.
         */
        val mTimeOut: Long
            get() = mPayRequest.mTimeOut
    }
}
