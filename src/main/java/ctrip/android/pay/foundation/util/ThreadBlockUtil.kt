/*
 * Parks the calling thread for at most blockMaxSeconds until threadUnlock runs, tracking one
 * waiting thread in a volatile field. A second threadLock overwrites that field, and parkNanos may
 * also return on interrupt.
 */
package ctrip.android.pay.foundation.util

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.LockSupport

object ThreadBlockUtil {

    @Volatile
    private var mCurrentThread: Thread? = null

    fun threadLock(blockMaxSeconds: Long = 16L) {
        try {
            mCurrentThread = Thread.currentThread()
            PayLogUtil.payLogDevTrace("o_pay_threadLock", "${mCurrentThread?.name}")
            LockSupport.parkNanos(mCurrentThread, TimeUnit.SECONDS.toNanos(blockMaxSeconds)) //阻塞当前线程
        } catch (e: Throwable) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_threadLock_error")
        }
    }

    fun threadUnlock() {
        try {
            PayLogUtil.payLogDevTrace("o_pay_threadUnlock", "${mCurrentThread?.name}")
            // Clearing the field makes a repeated unlock a no-op.
            if (mCurrentThread != null) {
                LockSupport.unpark(mCurrentThread) // 放行线程
                mCurrentThread = null
            }
        } catch (e: Throwable) {
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_threadUnlock_error")
        }
    }

}
