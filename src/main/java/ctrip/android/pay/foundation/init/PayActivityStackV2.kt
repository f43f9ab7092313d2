package ctrip.android.pay.foundation.init

import ctrip.android.pay.foundation.util.ViewUtil

/**
 * 维护一个支付 SDK 的页面堆栈，用于支付 SDK 中的全局页面管理
 */
object PayActivityStackV2 {

    /**
     * Page names in push order; the same name may appear more than once.
     */
    private var mActivities: MutableList<String> = ArrayList()


    /**
     * 初始化支付 SDK 的 Activity 堆栈
     *
     */
    @Synchronized
    fun init() {
        // Replaces the list, dropping every pushed name.
        mActivities = ArrayList()
    }

    /**
     * Push PayFragment to Activity's Stack
     * @param data : fragment's name
     */
    @Synchronized
    fun push(data: String?) {
        // Null, empty and whitespace-only names are ignored.
        if (!data.isNullOrBlank()) {
            mActivities.add(ViewUtil.checkString(data))
        }
    }

    /**
     * Remove the fragment from stack..
     * @param data
     */
    @Synchronized
    fun remove(data: String?) {
        if (mActivities.size > 0) {
            if (!data.isNullOrBlank())
                // Removes only the first equal name.
                mActivities.remove(data)
        }
    }

    /**
     * remove the last fragment from stack..
     */
    @Synchronized
    fun removeLast() {
        if (mActivities.size > 0) {
            // Does nothing when the stack is empty.
            mActivities.removeLast()
        }
    }

    /**
     * 堆栈大小
     *
     * @return 堆栈大小
     */
    @Synchronized
    fun size(): Int {
        return mActivities.size
    }

    /**
     * 堆栈是否为空
     *
     * @return true：空 / false：非空
     */
    @Synchronized
    fun empty(): Boolean {
        return mActivities.size < 1
    }


    @Synchronized
    fun getPaymentStack(): List<String> {
        return mActivities
    }
}
