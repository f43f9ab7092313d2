/*
 * Builds third-party pay tasks by reflection. The type string is appended to the package
 * ctrip.android.pay.thirdtask, the class is created with its no-argument constructor, and the
 * instance is kept only if it implements IPayThirdTask. Instances are reused through PayThirdCache
 * until destroy clears the cache.
 */
package ctrip.android.pay.third

object PayThirdFactory {

    /**
     * 创建三方任务
     * @param payType 三方支付方式
     *
     * @return IPayThirdTask
     */
    fun createPayThirdTask(payType: String?): IPayThirdTask? {
        if (payType == null) return null
        var task: IPayThirdTask? = PayThirdCache.get(payType)
        if (task == null) {
            try {
                val instance = Class.forName("ctrip.android.pay.thirdtask.$payType").newInstance()
                task = if (instance is IPayThirdTask) instance else null
            } catch (exception: Exception) {
                // A class that cannot be found or created is logged here, and nothing is cached,
                // so the next call for the same type tries again.
                PayDevLogUtil.logExceptionWithDevTrace(exception, "o_pay_UnionPayTask_initialization_failed ")
            }
            if (task != null) {
                PayThirdCache.put(payType, task)
            }
        }
        return task
    }

    fun destroy() {
        PayThirdCache.removeAll()
    }
}
