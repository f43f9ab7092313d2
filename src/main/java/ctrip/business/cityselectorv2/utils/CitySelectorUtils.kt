/*
 * Static helpers for the city selector, callable from Java through JvmStatic. They run a block on
 * the main thread, hide the soft keyboard for a view or an activity, check for fast double clicks,
 * and load images through CtripImageLoader.
 */
package ctrip.business.cityselectorv2.utils

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import ctrip.business.imageloader.CtripImageLoader
import ctrip.business.imageloader.DisplayImageOptions
import ctrip.business.imageloader.listener.DrawableLoadListener
import ctrip.business.util.CheckDoubleClick

/**
 * Small helpers of the city selector: main-thread posting, keyboard, image loading, double clicks.
 */
object CitySelectorUtils {
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Runs at once on the main thread, else posts the block there. */
    @JvmStatic
    fun runOnMainThread(block: () -> Unit) {
        // On the main thread the block runs before this returns; on any other thread it runs
        // later, so its effect is not yet visible when the call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    @JvmStatic
    fun hideKeyboard(view: View?) {
        view ?: return
        // Returns quietly when the system service is not an InputMethodManager.
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        // Hides the keyboard only while an input method is active, using the view's application
        // window token.
        if (manager.isActive) manager.hideSoftInputFromWindow(view.applicationWindowToken, 0)
    }

    /** Hides the keyboard of the activity's focused view (or its window). */
    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        activity ?: return
        // Falls back to the decor view when no view has focus.
        hideKeyboard(activity.currentFocus ?: activity.window?.decorView)
    }

    /**
     * The JvmName keeps this extension from clashing on the JVM with hideKeyboard(Activity), since
     * both would otherwise have the same static signature.
     */
    @JvmStatic
    @JvmName("hideActivityKeyboard")
    fun Activity.hideKeyboard() = hideKeyboard(this)

    @JvmStatic
    fun isFastDoubleClick(): Boolean = CheckDoubleClick.isFastDoubleClick()

    @JvmStatic
    @JvmOverloads
    fun displayImage(url: String?, imageView: ImageView, options: DisplayImageOptions?, listener: DrawableLoadListener? = null) {
        // Uses the loader overload without a listener when none is given.
        if (listener == null) CtripImageLoader.getInstance().displayImage(url, imageView, options)
        else CtripImageLoader.getInstance().displayImage(url, imageView, options, listener)
    }
}
