/*
 * Holds process-wide pay settings and the host app's service implementations in one singleton that
 * pay code reads. init stores the application, the app id and the partner ids. It derives the
 * Alipay and wallet callback schemes from the given heads, then runs SOTP, liveness and
 * shared-preference setup and asks the Bus to start the pay stack. Most providers can be pushed in
 * through a setter; when none was set, the getter asks the Bus for one and keeps a non-null
 * answer, and it logs a native-proxy trace when it still has none. App-type checks compare the
 * stored app id, so they only answer true after init.
 */
package ctrip.android.pay.foundation.init

import ctrip.android.pay.paybase.utils.interfaces.IPayIntentHandler
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import ctrip.android.basebusiness.env.Env
import ctrip.android.bus.Bus
import ctrip.android.pay.foundation.provider.IAdapterCountryCodeProvider
import ctrip.android.pay.foundation.provider.IVerifyNetworkProvider
import ctrip.android.pay.foundation.provider.impl.PayVerifyNetworkImpl
import ctrip.android.pay.foundation.server.creator.SOTPCreator
import ctrip.android.pay.foundation.util.PayKVStorageUtil
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.foundation.util.ViewUtil
import ctrip.android.pay.paybase.utils.hybrid.PayCQIManager
import ctrip.android.pay.paybase.utils.imageloader.IPayImageLoader
import ctrip.android.pay.paybase.utils.hybrid.view.IPayHybirdViewInterface
import ctrip.android.pay.paybase.utils.hybrid.view.IPayOpenShare
import ctrip.android.pay.paybase.utils.interfaces.IPayRegister
import ctrip.android.pay.paybase.utils.interfaces.IPayWXPayPoint
import ctrip.android.pay.paybase.utils.interfaces.IPayWXPayPointCallback
import ctrip.android.pay.paybase.utils.password.IPayPassword
import ctrip.android.pay.paybase.utils.permission.IPayPermission
import ctrip.android.pay.paybase.utils.share.IPayShare
import ctrip.android.pay.paybase.utils.uri.PayUriConfig
import ctrip.android.pay.paybase.utils.uri.PayUriManager
import ctrip.android.pay.paybase.utils.view.ILottieViewProvider
import ctrip.android.pay.paybase.utils.interfaces.IConversCrnExpandEventListener
import ctrip.android.pay.paybase.utils.interfaces.IConversCrnFragmentListener
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.config.AppInfoConfig
import ctrip.foundation.util.LogUtil

object CtripPayInit {

    /**
     * The JvmName annotations give Java callers isHTTPFlag/setHTTPFlag, so the property accessors
     * do not clash on the JVM with the isHTTP()/setHTTP() functions below.
     */
    @JvmStatic
    @get:JvmName("isHTTPFlag")
    @set:JvmName("setHTTPFlag")
    var isHTTP = false

    @JvmStatic
    fun isHTTP(): Boolean = isHTTP

    @JvmStatic
    fun setHTTP(isHTTP: Boolean) {
        this.isHTTP = isHTTP
    }

    /** Set by the open API: true while a fast pay runs, false for an ordinary pay. */
    var isFastPay = false
        private set

    fun setFastPay(isFastPay: Boolean) {
        this.isFastPay = isFastPay
    }

    /** Set while the front (half-screen) cashier is asked for; the pay list search clears it. */
    @JvmStatic
    var isFrontPay = false
    @JvmStatic
    var isInit = false
    /**
     * Defaults to false; it changes only through setSupportSMSVerifyWithTakeSpend and is read only
     * through isSupportSMSVerifyWithTakeSpend.
     */
    private var isSupportSMSVerify = false

    val INNER_VERSION = "886.002"
    /**
     * Appends a build suffix to INNER_VERSION, giving "886.002.1".
     */
    val INNER_SDK_VERSION = "${INNER_VERSION}.1"

    /**
     * Stays null until init runs or getApplication falls back to FoundationContextHolder.
     */
    private var mApplication: Application? = null
    private var mAppId = ""
    var weChatAppid = ""
        private set
    @get:JvmName("aliSchemeValue")
    @set:JvmName("aliSchemeValue")
    var aliScheme = ""

    fun getAliScheme(): String = aliScheme

    @get:JvmName("cancelUrlValue")
    @set:JvmName("cancelUrlValue")
    var cancelUrl = ""

    fun getCancelUrl(): String = cancelUrl

    @get:JvmName("returnUrlValue")
    @set:JvmName("returnUrlValue")
    var returnUrl = ""

    fun getReturnUrl(): String = returnUrl

    var aliSchemeHead = ""
    var uniWalletPayScheme = ""
    var aliNewPaySignScheme = ""
        private set

    /**
     * Opened once by initSp during init. It stays null before init, or when init received a null
     * application; the editor below is taken once and reused.
     */
    private var sysParamSettings: SharedPreferences? = null
    private var sysParamEditor: SharedPreferences.Editor? = null

    @JvmStatic
    @set:JvmName("appSourceValue")
    var appSource: Int? = null

    @JvmStatic
    fun setAppSource(source: Int?) {
        appSource = source
    }
    private var mCtripPayConfig: CtripPayConfig? = null
    private var lottieViewProvider: ILottieViewProvider? = null
    private var mPayShare: IPayShare? = null
    private var iPayPermission: IPayPermission? = null
    private var iPayWxPayPoint: IPayWXPayPoint? = null
    private var iPayRegister: IPayRegister? = null
    private var mPasswordImpl: IPayPassword? = null
    private var selectCountryCodeImpl: IAdapterCountryCodeProvider? = null
    private var mUriManager: PayUriManager? = null
    private var hybirdViewImpl: IPayHybirdViewInterface? = null
    private var openShare: IPayOpenShare? = null
    private var verifyNetworkProvider: IVerifyNetworkProvider? = null
    /**
     * Created on first use and keyed by user id, mapping each user to a cft uid. It lives only in
     * memory, so it is empty again in a new process.
     */
    private val globalCacheMap: HashMap<String, Any> by lazy {
        hashMapOf()
    }
    /**
     * 外部产品进行支付流程初始化
     * @param application
     * @param appId
     */
    fun init(application: Application?, appId: String?, weChatAppid: String? = "", aliSchemeHead: String? = "", uniWalletSchemeHead: String? = "", dyAppid: String? = "") {
        mApplication = application
        // mAppId must be stored before initSDK, because initSDK reads isCtripAPP, which compares
        // mAppId.
        mAppId = appId ?: ""
        CtripPayInit.weChatAppid = weChatAppid ?: ""
        dyAppId = dyAppid ?: ""
        initScheme(aliSchemeHead)
        initUniWalletScheme(uniWalletSchemeHead)
        SOTPCreator.init()
        initSDK()
        initCtripLib(application)
        initSp()
        //初始化支付线的工程
        Bus.callData(mApplication, "payCommon/initPaymentStack")
    }

    private fun initScheme(scheme: String? = "") {
        aliSchemeHead = scheme ?: ""
        if (aliSchemeHead.contains("://")) {
            aliSchemeHead = aliSchemeHead.split("://").toTypedArray()[0]
        }
        aliScheme = "${aliSchemeHead}://authorize"
        cancelUrl = "${aliSchemeHead}://newalipayauthorize_cancel"
        returnUrl = "${aliSchemeHead}://newalipayauthorize"
        aliNewPaySignScheme = "${aliSchemeHead}new2_0authorize"
    }

    private fun initUniWalletScheme(schemeHeader: String? = "") {
        uniWalletPayScheme = (if (schemeHeader == null || !schemeHeader.contains("://")) "${ViewUtil.checkString(schemeHeader)}://" else ViewUtil.checkString(schemeHeader)) + "uniwalletpay"
    }

    private fun initSp() {
        // Needs mApplication from init; with a null application both the preferences and the
        // editor stay null.
        sysParamSettings = mApplication?.getSharedPreferences("SystemParams", Context.MODE_PRIVATE)
        sysParamEditor = sysParamSettings?.edit()
    }

    /**
     * 初始化ai人脸识别的SDK，携程App内不初始化
     */
    private fun initSDK() {
        // The liveness plugin is started only when the app id is not the Ctrip one, so this
        // depends on mAppId being set first.
        if (isCtripAPP) {
            return
        }
        //初始化活体SDK
        Bus.callData(mApplication, "liveness/initLivenessPlugin")
    }

    private fun initCtripLib(application: Application?) {
        isQunarApp
    }

    fun getApplication(): Application? {
        // Falls back to the holder's application when init was never called, and keeps that value
        // for later calls.
        if (null == mApplication) {
            mApplication = FoundationContextHolder.getApplication()
        }
        return mApplication
    }

    /**
     * The non-null assertion throws a NullPointerException when neither init nor
     * FoundationContextHolder supplied an application.
     */
    @get:JvmName("applicationOrHolder")
    val application: Application
        get() = getApplication()!!

    /** Null when no activity is current (in the background, or before the first screen). */
    @get:JvmName("currentActivityOrNull")
    val currentActivity: Activity?
        get() = FoundationContextHolder.getCurrentActivity()

    fun getCurrentActivity(): Activity? = currentActivity

    fun getCurrentFragmentActivity(): FragmentActivity? = currentFragmentActivity

    /** The host's image loader, handed out by Bus payCommon/getImageLoaderImpl. */
    val imageLoader: IPayImageLoader?
        @JvmName("imageLoaderOrNull") get() = getImageLoader()

    private var mImageLoader: IPayImageLoader? = null

    fun getImageLoader(): IPayImageLoader? {
        // Only a non-null Bus answer is kept; while the Bus returns nothing, every call asks
        // again.
        if (mImageLoader == null) {
            mImageLoader = Bus.callData(getApplication(), "payCommon/getImageLoaderImpl") as? IPayImageLoader
        }
        return mImageLoader
    }

    @get:JvmName("currentFragmentActivityOrNull")
    val currentFragmentActivity: FragmentActivity?
        get() {
            // Reads the top of PayActivityStack rather than FoundationContextHolder, so the result
            // can differ from currentActivity. Each lookup is logged, and a top activity that is
            // not a FragmentActivity yields null.
            val activity = PayActivityStack.getTopActivity()
            PayLogUtil.payLogDevTrace("o_pay_currentActivity", "activity=${activity?.toString()}")
            if (activity is FragmentActivity) {
                LogUtil.d("pay", "getCurrentFragmentActivity=$activity")
                return activity
            }
            return null
        }

    fun getLottieViewProvider(context: Context?): ILottieViewProvider? {
        // Unlike the other lookups, this one asks the Bus with the caller's context instead of
        // mApplication.
        if (lottieViewProvider == null) {
            lottieViewProvider = Bus.callData(context, "payCommon/getLottieViewProviderImpl") as? ILottieViewProvider
        }
        if (lottieViewProvider == null) {
            proxyTrace("LottieViewProvider")
        }
        return lottieViewProvider
    }

    val appId: String
        get() = mAppId
    fun getPayRegister(): IPayRegister? = payRegister

    @get:JvmName("payRegisterValue")
    val payRegister: IPayRegister?
        get() = iPayRegister
    @get:JvmName("isCtripAPPFlag")
    val isCtripAPP: Boolean
        get() = mAppId == "99999999"

    fun isCtripAPP(): Boolean = isCtripAPP

    @get:JvmName("isQunarAppFlag")
    val isQunarApp: Boolean
        get() = mAppId == "5125"

    fun isQunarApp(): Boolean = isQunarApp

    val isFinAPP: Boolean
        get() = mAppId == "5193"
    @get:JvmName("isZXAPPFlag")
    val isZXAPP: Boolean
        get() = mAppId == "1003" || mAppId == "5208"

    fun isZXAPP(): Boolean = isZXAPP

    val isBorrowAPP: Boolean
        get() = mAppId == "5204"

    fun interceptTicket(): Boolean {
        // True when the app is any one of three app types.
        return isCtripAPP || isFinAPP || isBorrowAPP
    }

    fun getDyAppId(): String = dyAppId

    @get:JvmName("dyAppIdValue")
    var dyAppId = ""
        get() {
            // For the Ctrip app with no id from init, the getter writes a fixed default into the
            // field on first read, and later reads return that value. Only init writes through the
            // private setter.
            if (isCtripAPP && field.isEmpty()) {
                field = "YOUR_DY_APP_ID"
            }
            return field
        }
        private set

    fun isSupportSMSVerifyWithTakeSpend(): Boolean {
        return isSupportSMSVerify
    }

    fun setCtripPayConfig(ctripPayConfig: CtripPayConfig?) {
        mCtripPayConfig = ctripPayConfig
    }

    fun setLottieViewProvider(lottieViewProvider: ILottieViewProvider?) {
        CtripPayInit.lottieViewProvider = lottieViewProvider
    }

    fun setPayRegister(iPayRegister: IPayRegister?) {
        CtripPayInit.iPayRegister = iPayRegister
    }

    fun setPayShare(iPayShare: IPayShare?) {
        mPayShare = iPayShare
    }

    fun setPayUriConfig(impl: PayUriConfig?) {
        setUriManager(PayUriManager(impl))
    }

    fun setPayWxPayPoint(iPayWxPayPoint: IPayWXPayPoint) {
        CtripPayInit.iPayWxPayPoint = iPayWxPayPoint
    }

    fun setPermission(iPayPermission: IPayPermission) {
        CtripPayInit.iPayPermission = iPayPermission
    }

    fun setPasswordImpl(password: IPayPassword) {
        mPasswordImpl = password
    }

    fun setSelectCountryCodeImpl(countryCodeProvider: IAdapterCountryCodeProvider) {
        selectCountryCodeImpl = countryCodeProvider
    }

    fun setSupportSMSVerifyWithTakeSpend(isSupport: Boolean) {
        isSupportSMSVerify = isSupport
    }

    fun setHybirdViewImpl(impl: IPayHybirdViewInterface?) {
        hybirdViewImpl = impl
    }

    fun setOpenShare(openShare: IPayOpenShare?) {
        this.openShare = openShare
    }

    fun getOpenShare(): IPayOpenShare? {
        if (openShare == null) {
            proxyTrace("openShare")
        }
        return openShare
    }

    fun getCtripPayConfig(): CtripPayConfig? = ctripPayConfig

    @get:JvmName("ctripPayConfigOrDefault")
    val ctripPayConfig: CtripPayConfig?
        get() {
            // A config from setCtripPayConfig wins. One fetched from the Bus is not stored, so
            // while none is set, every read repeats the Bus call, the dev trace and, on failure,
            // the proxy trace.
            var config = mCtripPayConfig
            if (config == null) {
                config = Bus.callData(mApplication, "payment/getCtripPayConfigImpl") as? CtripPayConfig
                PayLogUtil.payLogDevTrace("o_pay_get_CtripPayConfigImpl", "isEmpty:${config == null}")
                if (config == null) {
                    proxyTrace("CtripPayConfig")
                }
            }
            return config
        }

    @get:JvmName("payShareValue")
    val payShare: IPayShare?
        get() = getPayShare()

    @get:JvmName("passwordImplValue")
    val passwordImpl: IPayPassword?
        get() = getPasswordImpl()

    @get:JvmName("uriManagerValue")
    val uriManager: PayUriManager?
        get() = getUriManager()

    fun getPayShare(): IPayShare? {
        // Same pattern as the other provider getters: a setter value or an earlier Bus answer is
        // reused, a null answer is retried on the next call, and the missing provider is traced
        // each time.
        if (mPayShare == null) {
            mPayShare = Bus.callData(mApplication, "payCommon/getPayShareImpl") as? IPayShare
        }
        if (mPayShare == null) {
            proxyTrace("PayShare")
        }
        return mPayShare
    }

    fun getPermission(): IPayPermission? {
        if (iPayPermission == null) {
            iPayPermission = Bus.callData(mApplication, "payCommon/getPermissionImpl") as? IPayPermission
        }
        if (iPayPermission == null) {
            proxyTrace("IPayPermission")
        }
        return iPayPermission
    }

    fun getPasswordImpl(): IPayPassword? {
        if (mPasswordImpl == null) {
            mPasswordImpl = Bus.callData(mApplication, "payCommon/getPayPassword") as? IPayPassword
        }
        if (mPasswordImpl == null) {
            proxyTrace("PasswordImpl")
        }
        return mPasswordImpl
    }

    @get:JvmName("countryCodeImplValue")
    val countryCodeImpl: IAdapterCountryCodeProvider?
        get() = getCountryCodeImpl()

    fun getCountryCodeImpl(): IAdapterCountryCodeProvider? {
        if (selectCountryCodeImpl == null) {
            selectCountryCodeImpl = Bus.callData(mApplication, "payCommon/selectCountryCode") as? IAdapterCountryCodeProvider
        }
        if (selectCountryCodeImpl == null) {
            proxyTrace("SelectCountryCodeImpl")
        }
        return selectCountryCodeImpl
    }

    fun getUriManager(): PayUriManager? {
        if (this.mUriManager == null) {
            // A manager is always built here, even when the Bus returns no config, so after the
            // first call this never returns null. setPayUriConfig or setUriManager replace it.
            mUriManager = PayUriManager(Bus.callData(mApplication, "payCommon/getUriConfig") as? PayUriConfig)
        }
        return this.mUriManager
    }

    fun setUriManager(uriManager: PayUriManager) {
        this.mUriManager = uriManager
    }

    /**
     * A CRN page host for a pay fragment (null when the pay common bundle is not there); the
     * listener hears its load errors and display.
     */
    fun getCrnBaseFragmentImpl(listener: IConversCrnExpandEventListener?): IConversCrnFragmentListener? {
        // Not cached: each call makes a new Bus request and returns whatever host object it gets.
        return Bus.callData(mApplication, "payCommon/getCrnBaseFragmentImpl", listener) as? IConversCrnFragmentListener
    }

    /** The app's handler of links the pay web pages open (payCommon serves it). */
    fun getIntentHandler(): IPayIntentHandler? =
        Bus.callData(mApplication, "payCommon/getIntentHandlerImpl") as? IPayIntentHandler

    fun getHybirdViewImpl(): IPayHybirdViewInterface? {
        if (hybirdViewImpl == null) {
            hybirdViewImpl = Bus.callData(mApplication, "payCommon/payHybirdViewInterface") as? IPayHybirdViewInterface
        }
        if (hybirdViewImpl == null) {
            proxyTrace("HybirdViewImpl")
        }
        return hybirdViewImpl
    }

    fun getWxPayPoint(context: Context?, iPayWXPayPointCallback: IPayWXPayPointCallback?) {
        // With no callback, nothing is registered and no fetch starts.
        iPayWXPayPointCallback ?: return
        // Registers the wrapper under "wechat_pay_points" before the fetch starts, so the result
        // has a receiver. The wrapper unregisters itself before forwarding the auth code, which
        // frees the key for the next request.
        PayCQIManager.register("wechat_pay_points", object : IPayWXPayPointCallback {
            override fun onResult(authCode: String?) {
                PayLogUtil.payLogDevTrace("o_pay_qunar_wechat_callback")
                PayCQIManager.unRegister("wechat_pay_points")
                iPayWXPayPointCallback.onResult(authCode)
            }

        })
        // A provider found through the Bus is used for this call only and not stored, so each call
        // repeats the lookup.
        var wxPayPoint = iPayWxPayPoint
        if (iPayWxPayPoint == null) {
            wxPayPoint = Bus.callData(mApplication, "payCommon/getWxPayPoint") as? IPayWXPayPoint
        }
        wxPayPoint?.startFetchWXInfo(context)
        if (wxPayPoint == null) {
            proxyTrace("iWxPoint")
        }
    }

    fun setEnv(isFat: Boolean) {
        // Saves the FAT network environment when the flag is true and PRD otherwise.
        if (isFat) {
            Env.saveNetworkEnv(Env.eNetworkEnvType.FAT)
        } else {
            Env.saveNetworkEnv(Env.eNetworkEnvType.PRD)
        }
    }

    fun getCachedCoordinate(): Pair<Double, Double>? {
        // Expects a HashMap with Double values. For example, latitude 31.2 and longitude 121.4
        // give Pair(31.2, 121.4). A missing key, Integer or Float values, or any other shape give
        // null.
        val location = Bus.callData(mApplication, "payCommon/getCachedCoordinate")
        (location as? HashMap<*, *>)?.let {
            val latitude = location["latitude"]
            val longitude = location["longitude"]
            if (latitude is Double && longitude is Double) {
                return latitude to longitude
            }
        }
        return null
    }

    fun getCachedCoordinateType(): String? {
        // Uses the same cached location as getCachedCoordinate; any non-null coordinateType is
        // returned through toString.
        val location = Bus.callData(mApplication, "payCommon/getCachedCoordinate")
        (location as? HashMap<*, *>)?.let {
            val coordinateType = location["coordinateType"]
            if (coordinateType != null) {
                return coordinateType.toString()
            }
        }
        return null
    }

    fun setTestSubEnv(subenv: String?) {
        // Applies only in a test environment with a non-null value, storing it under
        // "SystemParams" / "server_sub_env".
        if (Env.isTestEnv() && subenv != null) {
            PayKVStorageUtil.setString("SystemParams", "server_sub_env", subenv)
        }
    }

    /**
     * When nothing was set, each call builds a new PayVerifyNetworkImpl and does not store it.
     */
    fun getVerifyNetworkProvider(): IVerifyNetworkProvider = verifyNetworkProvider
            ?: PayVerifyNetworkImpl()

    fun setVerifyNetworkProvider(verifyNetworkProvider: IVerifyNetworkProvider?) {
        this.verifyNetworkProvider = verifyNetworkProvider
    }

    private fun proxyTrace(proxyName: String) {
        // Logs the provider name as serviceCode under one shared trace key, so missing providers
        // can be told apart.
        PayLogUtil.logDevTrace("o_pay_native_proxy_error", hashMapOf("serviceCode" to proxyName))
    }

    fun setCftUid(cftUid: String) {
        // Stored under the current user id. It is ignored when either the user id or the value is
        // empty, and a later value for the same user replaces the earlier one.
        val userId = AppInfoConfig.getUserId()
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(cftUid)) {
            globalCacheMap[userId] = cftUid
        }
    }

    @get:JvmName("cftUidOfUser")
    val cftUid: String?
        get() = getCftUid()

    fun getCftUid(): String? {
        // An empty user id returns "". A user with nothing stored, or with a non-String value,
        // returns null.
        val userId = AppInfoConfig.getUserId()
        if (!TextUtils.isEmpty(userId)) {
            return globalCacheMap[userId] as? String
        }
        return ""
    }

}
