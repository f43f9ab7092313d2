/*
 * Transparent activity that starts a payment. It takes a CacheBean from the intent's exchange
 * model, or from the View_Data extra as a fallback, and takes a result handler from PayDataStore
 * using the PAY_REQUEST_RESULT_HANDLER key. Both are handed to PayEntryManager, and sendService is
 * then called. If the extras, the handler or the bean is missing, it logs and finishes. On a state
 * save both objects are put into PayDataStore under keys written to the bundle, and mIsKilled
 * records the save so that onDestroy keeps the handler.
 */
package ctrip.android.pay.view.sdk.ordinarypay

import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils

import com.ctrip.apm.uiwatch.UIWatchIgnore

import ctrip.android.basebusiness.pagedata.CacheBean
import ctrip.android.basebusiness.pagedata.CtripPageExchangeModel
import ctrip.android.basebusiness.utils.CtripStatusBarUtil
import ctrip.android.pay.business.utils.ClassLoaderUtil
import ctrip.android.pay.business.verify.fingeridentify.FingerPassUtil
import ctrip.android.pay.foundation.activity.PayBaseActivity
import ctrip.android.pay.foundation.data.PayDataStore
import ctrip.android.pay.foundation.server.PayFoundationSOTPClient
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.sender.cachebean.PaymentCacheBean
import ctrip.android.pay.utils.PayWriteLogError
import ctrip.android.pay.view.handle.PayEntryManager
import ctrip.foundation.util.StringUtil

@UIWatchIgnore
class PayEntryActivity : PayBaseActivity() {

    private var mRequestResultHandler: PayEntryManager.PayEntryRequestResultHandler? = null
    private var mIsKilled = false
    /**
     * This is the store key for the handler, and onSaveInstanceState puts the handler back under
     * the same key.
     */
    private var requestResultHandlerKey: String? = ""
    private var mViewData: CacheBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PayLogUtil.payLogDevTrace("o_pay_entryActivity_onCreate")
        // Without extras there is nothing to pay with, so a write-log request and a trace are sent
        // before finishing.
        if (intent?.extras == null) {
            PayFoundationSOTPClient.sendWriteLogRequset("","pay_prepay", PayWriteLogError.ENTER_ERROR.errorType, PayWriteLogError.ENTER_ERROR.errorMessage, "intent is null")
            PayLogUtil.payLogDevTrace("o_pay_entryActivity_intent_null", "intent is null")
            finishCurrentActivity()
            return
        }

        CtripStatusBarUtil.setTransparent(this@PayEntryActivity)
        // step1: 从组件input附录中获取 CacheBean 对象
        mViewData = getViewData(intent.extras)
        if (mViewData == null) {
            // Falls back to the View_Data serializable extra after the intent's class loader is
            // prepared for CacheBean and CtripPageExchangeModel.
            ClassLoaderUtil.initIntentClassLoader(intent, savedInstanceState, CacheBean::class.java)
            ClassLoaderUtil.initIntentClassLoader(intent, savedInstanceState, CtripPageExchangeModel::class.java)
            mViewData = intent.getSerializableExtra("View_Data") as? CacheBean
        }
        // step2: 从intent中获取 RequestResult
        requestResultHandlerKey = intent.getStringExtra("PAY_REQUEST_RESULT_HANDLER")
        if (!StringUtil.emptyOrNull(requestResultHandlerKey)) {
            // The handler is fetched with removeValue, and onSaveInstanceState stores it again
            // with putValue under the same key.
            mRequestResultHandler = PayDataStore.removeValue(requestResultHandlerKey) as? PayEntryManager.PayEntryRequestResultHandler
        }

        // 如果request result handler 为null直接finish
        if (mRequestResultHandler == null) {
            // Before finishing, the saved cache-bean entry is also removed from PayDataStore.
            savedInstanceState?.getString("PAY_ACTIVITY_CACHE_BEAN")?.let { PayDataStore.removeValue(it) }
            PayLogUtil.payLogDevTrace("o_pay_entryActivity_mRequestResultHandler_null", "pay mRequestResultHandler is null")
            finishCurrentActivity()
            return
        }
        // 初始化页面信息
        restoreData(savedInstanceState)
        if (mViewData == null) {
            PayLogUtil.payLogDevTrace("o_pay_entryActivity_mViewData_null", "pay mViewData is null ")
            finishCurrentActivity()
            return
        }
        PayLogUtil.logDevTrace("o_pay_entryActivity_onCreate", PayLogUtil.getTraceExt((mViewData as? PaymentCacheBean)?.orderInfoModel?.payOrderCommModel))

        // step4: 初始化调起urlschema的manager, 并执行 sendServiceRequest
        var payEntryManager = PayEntryManager(this@PayEntryActivity, mViewData as? PaymentCacheBean?, mRequestResultHandler)
        FingerPassUtil.initDeviceSupportFinger(this@PayEntryActivity)
        payEntryManager.sendService()
    }

    private fun getViewData(bundle: Bundle?): CacheBean? {
        return (bundle?.getParcelable<Parcelable>("CtripBaseExchangeModel") as? CtripPageExchangeModel)?.viewData
    }

    private fun restoreData(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) return
        mIsKilled = false
        var key = savedInstanceState.getString("PAY_ACTIVITY_CACHE_BEAN")
        if (!TextUtils.isEmpty(key)) {
            val savedViewData = PayDataStore.removeValue(key) as? CacheBean
            if (mViewData == null) mViewData = savedViewData
        }
        requestResultHandlerKey = savedInstanceState.getString("PAY_REQUEST_RESULT_HANDLER")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        mIsKilled = true
        if (mViewData != null) {
            // Appending hashCode() gives this instance its own store key; only that key is written
            // to the bundle.
            val cacheBeanKey = "PAY_ACTIVITY_CACHE_BEAN" + hashCode()
            outState.putString("PAY_ACTIVITY_CACHE_BEAN", cacheBeanKey)
            PayDataStore.putValue(cacheBeanKey, mViewData)
        }
        outState.putString("PAY_REQUEST_RESULT_HANDLER", requestResultHandlerKey)
        val handlerKey = requestResultHandlerKey
        if (mRequestResultHandler != null && handlerKey != null) PayDataStore.putValue(handlerKey, mRequestResultHandler)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // After a state save the handler reference is kept; otherwise it is cleared.
        if (mIsKilled) {
            return
        } else {
            mRequestResultHandler = null
        }
    }
}
