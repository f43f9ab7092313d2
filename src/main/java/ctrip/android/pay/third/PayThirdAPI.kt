package ctrip.android.pay.third

import android.content.Context

object PayThirdAPI {
    @Volatile
    private var isInit = false

    /**
     * 初始化第三方支付
     * @param application
     */
    fun init(application: Context?) {
        // Runs at most once after success until destroy; a failed load or a task without IPayThirdInit leaves
        // isInit false, so a later call retries.
        if (application == null || isInit) {
            return
        }
        try {
            val task: IPayThirdTask? = PayThirdFactory.createPayThirdTask(PayThidType.UNION_PAY)
            if (task is IPayThirdInit) {
                task.init(application)
            }
            // Set only after init returned; if init throws, this is skipped.
            if (task is IPayThirdInit) {
                isInit = true
            }
        } catch (exception: Exception) {
            PayDevLogUtil.logExceptionWithDevTrace(exception, "o_pay_UnionPayTask_initialization_failed")
        }
    }

    /**
     * 是否支持指定三方支付
     * @param payType 支付方式
     * @param application 上下文
     */
    fun isSupportPay(payType: String?, application: Context?): Boolean {
        // Huawei, Mi and Samsung share the phone-pay task class, but the task still receives the
        // original payType.
        val payTask: String? = when (payType) {
            PayThidType.HUAWEI_PAY,PayThidType.MI_PAY,PayThidType.SAMSUNG_PAY
            -> PayThidType.PHONE_PAY
            else -> payType
        }
        val task: IPayThirdTask? = PayThirdFactory.createPayThirdTask(payTask)
        val map = mutableMapOf<String,Any>()
        map["payType"] = payType ?: ""
        map["payTask"] = payTask ?: ""
        PayDevLogUtil.logDevTrace("o_pay_PayThird_isSupportPay", map)
        // Unknown types or a failed class load give false.
        return task?.isSupportPay(payType, application) ?: false
    }

    /**
     * 应用内支付入口
     * @param payType 支付方式
     * @param context 上下文
     * @param sign 支付签名
     * @param callback 支付结果回调
     */
    fun startPay(
        payType: String?,
        context: Context?,
        sign: String?,
        callback: (resource: String) -> Unit
    ) {
        // A null type returns without ever invoking the callback.
        if (payType == null) return
        val payTask: String = when (payType) {
            PayThidType.HUAWEI_PAY,PayThidType.MI_PAY,PayThidType.SAMSUNG_PAY
            -> PayThidType.PHONE_PAY
            else -> payType
        }
        val task: IPayThirdTask? = PayThirdFactory.createPayThirdTask(payTask)
        val map = mutableMapOf<String,Any>()
        map["payTask"] = payTask
        PayDevLogUtil.logDevTrace("o_pay_PayThird_startPay", map)
        task?.startPay(context, sign, callback)
    }

    /**
     * 释放第三方支付资源
     */
    fun destroy() {
        (PayThirdFactory.createPayThirdTask(PayThidType.UNION_PAY) as? IPayUnionThird)?.onDestroy()
        // The cache is cleared after the UnionPay task has been told to release its resources.
        PayThirdFactory.destroy()
        isInit = false
    }
}
