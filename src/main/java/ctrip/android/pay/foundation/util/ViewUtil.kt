/*
 * Null-tolerant helpers for pay views: parsing strings and colors, converting dp to px, screen
 * size with a fallback, looking up page-view info for tracking, and changing layout params,
 * parents and child visibility. The extension forms carry @JvmName names so they do not clash in
 * JVM signature with the @JvmStatic wrappers of the same plain names further down, which Java
 * callers use.
 */
package ctrip.android.pay.foundation.util

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ctrip.android.basebusiness.activity.CtripBaseActivity
import ctrip.android.basebusiness.pageid.UbtPage
import ctrip.common.view.CtripServiceFragment
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.ubt.UBTPageInfo
import ctrip.foundation.util.DeviceUtil

object ViewUtil {

    @JvmName("parseColorExt")
    fun String?.parseColor(): Int? {
        return try {
            // Blank input gives null, and so does any string Color.parseColor rejects: "#FF0000"
            // parses, but "#12" gives null.
            if (this.isNullOrBlank()) null else Color.parseColor(this)
        } catch (e: Exception) {
            null
        }
    }

    @JvmName("checkStringExt")
    fun String?.checkString(default: String? = ""): String {
        // Blank means empty or whitespace only: "  ".checkString("x") gives "x", and a null
        // default gives "".
        return if (this.isNullOrBlank()) default ?: "" else this
    }

    @JvmName("customTryExt")
    inline fun Any?.customTry(action: () -> Unit) {
        try {
            action()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    inline fun <reified T : ViewGroup.LayoutParams> View.updateLayoutParams(noinline block: T.() -> Unit) {
        val lp = layoutParams as? T
        // the block is run only when the params are present and of the requested type
        lp?.block()
        // Writing the params back makes the view lay out again.
        if (lp != null) layoutParams = lp
    }

    fun dp2px(dp: Float?): Int {
        // A null dp counts as 0, and the Float result is truncated: 1.5 dp at density 2 gives 3.5,
        // which becomes 3.
        return dp2px(FoundationContextHolder.context, dp ?: 0f).toInt()
    }

    fun dp2px(dp: Int?): Int {
        return dp2px(FoundationContextHolder.context, dp ?: 0)
    }

    fun dp2px(context: Context?, dp: Float): Float {
        if (dp == 0f) return 0f

        val c = context ?: FoundationContextHolder.context

        // With neither the given nor the global context, 0 is returned.
        val scale = c?.resources?.displayMetrics?.density ?: return 0f
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return dp * scale + 0.5f
    }

    fun dp2px(context: Context?, dp: Int): Int {
        if (dp == 0) return 0
        return dp2px(context, dp.toFloat()).toInt()
    }

    fun getScreenHeight(): Int {
        // Before any context exists, 1080 is returned.
        return if (FoundationContextHolder.context != null) DeviceUtil.getScreenHeight() else 1080
    }

    @JvmName("findFragmentPageviewIdentify")
    fun CtripServiceFragment.findPageviewIdentify(): UBTPageInfo? {
        // A VIEW-type page reports the tracking info of its hosting activity, or null if that
        // activity is not a CtripBaseActivity; any other page reports its own.
        return if (this.ubtPageType == UbtPage.UbtPageType.VIEW) {
            (this.activity as? CtripBaseActivity)?.ubtPageInfo
        } else {
            this.ubtPageInfo
        }
    }

    @JvmName("findContextPageviewIdentify")
    fun Context.findPageviewIdentify(): UBTPageInfo? {
        return (this as? CtripBaseActivity)?.ubtPageInfo
    }

    @JvmStatic
    @JvmOverloads
    fun checkString(str: String? = null, value: String? = ""): String = str.checkString(value)

    @JvmStatic
    fun parseColor(color: String?): Int? = color.parseColor()

    /**
     * With no target, null is passed as the receiver.
     */
    inline fun customTry(action: () -> Unit) = null.customTry(action)

    /** The same, in the call form that names the object the block works on. */
    inline fun customTry(target: Any?, action: () -> Unit) = target.customTry(action)

    @JvmStatic
    fun findPageviewIdentify(context: Context): UBTPageInfo? = context.findPageviewIdentify()

    @JvmStatic
    fun findPageviewIdentify(fragment: CtripServiceFragment): UBTPageInfo? = fragment.findPageviewIdentify()

    fun getScreenWidth(): Int {
        // 1080 is returned when no context is available yet, as for the height.
        return if (FoundationContextHolder.context != null) DeviceUtil.getScreenWidth() else 1080
    }

    /**
     * Takes the view out of its parent so it can be added elsewhere.
     */
    @JvmStatic
    fun <T : View?> recycleView(view: T): T {
        (view?.parent as? ViewGroup)?.removeView(view)
        // Returns the same view so the call can sit inline, as in addView(recycleView(v)).
        return view
    }

    @JvmStatic
    fun showAllViews(root: View?) = setChildrenVisibility(root, View.VISIBLE)

    @JvmStatic
    fun hideAllViews(root: View?) = setChildrenVisibility(root, View.INVISIBLE)

    /** Whether [text] in the view's paint is wider than the view's room for text. */
    fun isTextOverViewWidth(view: TextView?, text: String?): Boolean {
        if (view == null || text.isNullOrEmpty()) return false
        val room = view.width - view.paddingLeft - view.paddingRight
        // A view not yet measured has width 0, so room is not positive and the result is false.
        return room > 0 && view.paint.measureText(text) > room
    }

    /**
     * Only direct children change and the root keeps its own visibility; a root that is not a
     * ViewGroup is changed itself. INVISIBLE keeps the children's space in the layout.
     */
    private fun setChildrenVisibility(root: View?, visibility: Int) {
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) root.getChildAt(i).visibility = visibility
        } else {
            root?.visibility = visibility
        }
    }
}
