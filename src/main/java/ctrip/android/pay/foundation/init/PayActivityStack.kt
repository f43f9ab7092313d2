/*
 * Tracks the app's activities through lifecycle callbacks registered on the Application. Each
 * creation appends a weak reference and each destruction removes the matching one, so the list
 * runs in creation order and its last entry counts as the top. Every resume logs the activity and
 * fires the optional listener. The callbacks and the query and finish methods all lock on this
 * object, and the list fills only after init has registered the callbacks.
 */
package ctrip.android.pay.foundation.init

import android.app.Activity
import android.app.Application
import android.os.Bundle
import ctrip.common.view.dialog.CtripDialogHandleEvent
import ctrip.foundation.util.LogUtil
import java.lang.ref.WeakReference
import kotlin.jvm.JvmStatic

/**
 * 维护一个支付 SDK 的 Activity 堆栈，用于支付 SDK 中的全局 Activity 管理
 */
object PayActivityStack {

    /**
     * Weak references keep the list from holding activities alive; a cleared entry stays in the
     * list and reads as null.
     */
    private val mActivities: MutableList<WeakReference<Activity>> = ArrayList()

    /**
     * Set and cleared without locking, and invoked on every resume of any activity.
     */
    private var callback: CtripDialogHandleEvent? = null
    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks{
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Locks the same monitor as the @Synchronized methods of this object, so callbacks and
            // queries never touch the list at the same time.
            synchronized(PayActivityStack) {
                mActivities.add(WeakReference(activity))
            }
        }

        override fun onActivityStarted(activity: Activity) {

        }

        override fun onActivityResumed(activity: Activity) {
            LogUtil.e("pay", "mCurrentVisibleActivity ${activity.javaClass.name}")
            callback?.callBack()
        }

        override fun onActivityPaused(activity: Activity) {

        }

        override fun onActivityStopped(activity: Activity) {

        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

        }

        override fun onActivityDestroyed(activity: Activity) {
            synchronized(PayActivityStack) {
                // Removing through the iterator avoids a concurrent modification during the loop;
                // every entry that refers to this activity is dropped, not only the first.
                val i: MutableIterator<WeakReference<Activity>> = mActivities.iterator()
                while (i.hasNext()) {
                    val weakReference: WeakReference<Activity> = i.next()
                    if (weakReference.get() == activity) {
                        i.remove()
                    }
                }
            }
        }
    }

    /**
     * 初始化支付 SDK 的 Activity 堆栈
     *
     * @param application PaySDK 的 Application
     */
    @JvmStatic
    @Synchronized
    fun init(application: Application) {
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    @JvmStatic
    @Synchronized
    fun removePayLifecycleCallback(application: Application){
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    @Synchronized
    fun getTopActivity(): Activity? {
        if (mActivities.isEmpty()) {
            return null
        }
        // Returns null both for an empty list and when the newest reference has already been
        // cleared.
        return mActivities[mActivities.size - 1].get();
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
        // Cleared references still count, so a list holding only cleared entries is not empty.
        return mActivities.size < 1
    }

    /**
     * 判断栈中是否包含指定Activity
     *
     * @param cls 指定Activity
     * @return true：是 / false：否
     */
    @Synchronized
    operator fun contains(cls: Class<*>): Boolean {
        var exist = false
        for (weakReference in mActivities) {
            // Matches the exact runtime class only, so a subclass of cls does not count.
            if (weakReference.get()?.javaClass == cls) {
                exist = true
                break
            }
        }
        return exist
    }

    /**
     * 结束堆栈中所有的Activity
     */
    @Synchronized
    fun finishAllActivities() {
        for (weakReference in mActivities){
            // finish only requests closing; the entries leave the list later in
            // onActivityDestroyed.
            weakReference.get()?.finish()
        }
    }


    /**
     * 从堆栈中移除或释放指定的Activity
     *
     * @param activity 指定Activity
     */
    private fun finishAndRemoveActivity(activity: Activity) {
        val i: MutableIterator<WeakReference<Activity>> = mActivities.iterator()
        while (i.hasNext()) {
            val weakReference: WeakReference<Activity> = i.next()
            // Compares referents, so a cleared entry never matches and stays.
            if (weakReference.get() == activity) {
                i.remove()
            }
        }
        activity.finish()
    }

    /**
     * 释放所有的Activity
     */
    @Synchronized
    fun removeAllActivities() {
        finishAllActivities()
        // Clears right away, so the destroy callbacks that follow find nothing left to remove.
        mActivities.clear()
    }

    fun removeListener(){
        this.callback = null
    }

    fun setListener(listener: CtripDialogHandleEvent){
        this.callback = listener
    }

}
