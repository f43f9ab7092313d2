/*
 * Keeps one process-wide manager that puts a draggable floating icon into the content view of
 * activities and opens the console dialog when the icon is used. Once registerAddIcon is called,
 * each activity created while the app console switch is on gets the icon. Tapping the icon calls
 * consolePanel. The icon is found again by its view tag, so adding and removing both locate the
 * same view. Custom entrances from addEntrance or registerEntranceList build up in a shared list,
 * and one dialog instance is kept and reused across activities.
 */
package ctrip.android.devtools.console

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import ctrip.android.basebusiness.debug.CtripFloatDebugView
import ctrip.android.devtools.R
import ctrip.flipper.appconsole.DevClientManager
import ctrip.flipper.business.FlipperBusinessUtil
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.DeviceUtil
import ctrip.foundation.util.UBTLogUtil
import ctrip.foundation.util.threadUtils.ThreadUtils

class AppConsoleImpManager private constructor() {
    companion object {
        /**
         * The lazy delegate reads Holder.instance, which is created on first access of Holder, so
         * there is one manager per process.
         */
        val instance: AppConsoleImpManager by lazy { Holder.instance }
    }

    /**
     * Entrances are appended in call order and are never removed here; duplicates are kept. The
     * type is nullable, but the list starts non-null.
     */
    val entranceList: MutableList<CustomerImpModel>? = mutableListOf()
    private var consolePanel: ConsolePanel? = null
    /**
     * addConsoleIcon and removeConsoleIcon both use this tag to find the icon inside the content
     * view, so they must use the same value.
     */
    private var consoleIconTag = "appConsoleIcon"

    interface CustomerEntranceHandler {
        fun onClick(index: Int, text: String?)
    }

    class CustomerImpModel(
        var entranceText: String,
        var entranceClickListener: CustomerEntranceHandler
    )

    fun addEntrance(text: String, clickHandle: CustomerEntranceHandler) {
        val model = CustomerImpModel(text, clickHandle)
        entranceList?.add(model)
    }

    fun registerEntranceList(list: List<CustomerImpModel>) {
        // An empty list returns early, which has the same effect as adding nothing.
        if (list.isEmpty()) return
        entranceList?.addAll(list)
    }

    /** 注册全局图标入口 **/
    fun registerAddIcon() {
        // Each call registers another callback, but the tag check in addConsoleIcon still keeps
        // one icon per activity.
        FoundationContextHolder.getApplication().registerActivityLifecycleCallbacks(object :
            Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // The switch is read only when each activity is created. An activity created while
                // the switch is off gets no icon, even if the switch is turned on later.
                if (!FlipperBusinessUtil.isAppConsoleEnable()) return  //判断总开关是否打开
                // The icon is added on the UI thread, and any exception is printed so it does not
                // escape the lifecycle callback.
                ThreadUtils.runOnUiThread {
                    try {
                        addConsoleIcon(activity)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /** 添加悬浮图标 */
    fun addConsoleIcon(activity: Activity?) {
        try {
            // Null, finishing or destroyed activities are skipped silently.
            if (!(activity == null || activity.isFinishing || activity.isDestroyed)) {
                var contentView = activity.window?.findViewById<ViewGroup>(android.R.id.content)
                var hasConsoleIconView: View? = contentView?.findViewWithTag(consoleIconTag)
                // The icon is added only when no view with the tag exists, so repeated calls for
                // the same activity keep a single icon.
                if (hasConsoleIconView === null) {
                    //添加图标入口
                    val iconView =
                        CtripFloatDebugView(activity, R.drawable.console_entrance_icon_v2)
                    iconView.setImageBounds(
                        DeviceUtil.getPixelFromDip(40f),
                        DeviceUtil.getPixelFromDip(40f)
                    )
                    // Both arguments are measured from the screen size. For example, on a 1920 px
                    // tall screen at density 3, the first argument is 1920 - 750 = 1170 px.
                    iconView.setImageMargin(
                        DeviceUtil.getScreenHeight() - DeviceUtil.getPixelFromDip(250f),
                        DeviceUtil.getScreenWidth() - DeviceUtil.getPixelFromDip(50f)
                    )
                    val padding = DeviceUtil.getPixelFromDip(5f)
                    iconView.imageView.setPadding(padding, padding, padding, padding)
                    iconView.imageView.setBackgroundResource(R.drawable.console_entrance_background)
                    iconView.tag = consoleIconTag
                    iconView.setOnOpenListener {
                        consolePanel(activity)
                    }
                    // Adding at index childCount places the icon last, so it draws above the
                    // activity's other content.
                    contentView?.addView(iconView, contentView.childCount)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** 移除悬浮图标 */
    fun removeConsoleIcon(activity: Activity?) {
        try {
            if (!(activity == null || activity.isFinishing || activity.isDestroyed)) {
                val contentView = activity.window?.findViewById<ViewGroup>(android.R.id.content)
                val hasConsoleIconView = contentView?.findViewWithTag<View>(consoleIconTag)
                // If no tagged view is present, nothing is removed.
                if (hasConsoleIconView != null && contentView != null) {
                    contentView.removeView(hasConsoleIconView)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /** 打开控制台 Panel **/
    fun consolePanel(activity: Activity?) {
        if (activity == null) return
        // On first open, UBT data inspection is turned on, the dev phone client is enabled if
        // needed, and the panel is created. The panel is stored only when it could be shown
        // through a FragmentActivity; otherwise a later call creates it again.
        if (consolePanel == null) {
            AppConsoleDataManager.getInstance().openUBTDataInspect()
            if (DevClientManager.getInstance().isDevPhoneClientEnable().not()) {
                DevClientManager.getInstance().setDevPhoneClientEnable(true)
            }
            val panel = ConsolePanel()
            if (activity is FragmentActivity) {
                panel.show(activity.supportFragmentManager, "AppConsolePanel")
                consolePanel = panel
            }
        } else {
            // Reuses the stored panel and shows it through the current activity's fragment
            // manager, so one dialog object moves between activities.
            consolePanel?.show(
                (activity as FragmentActivity).getSupportFragmentManager(),
                "AppConsolePanel"
            )
        }
        // Every call that passes the null check logs the activity's simple class name under the
        // app_console_show event.
        val properties = HashMap<String, String?>()
        properties["activity"] = activity.javaClass?.simpleName
        UBTLogUtil.logDevTrace("app_console_show", properties)
    }

    /** 关闭控制台 Panel **/
    fun hideConsolePanel() {
        // Does nothing if no panel was ever created. The reference is kept after dismiss, so the
        // next consolePanel call shows the same instance again.
        consolePanel?.dismiss()
    }

    private object Holder {
        val instance = AppConsoleImpManager()
    }
}
