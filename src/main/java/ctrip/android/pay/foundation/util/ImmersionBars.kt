/*
 * Colors an activity's status bar. On Android 7.0 and above it uses the given color unchanged with
 * dark icons; below that it darkens the color by alpha. Both paths go through the private window
 * setup, which does nothing before Lollipop or for a null activity.
 */
package ctrip.android.pay.foundation.util

import android.app.Activity
import android.os.Build
import android.view.WindowManager
import ctrip.android.basebusiness.utils.CtripStatusBarUtil

object ImmersionBars {

    /**
     * 设置状态栏为全屏模式:7.0及以上状态栏颜色为 color,状态栏字体颜色为黑色;以下按 alpha 计算状态栏颜色
     *
     * @param activity Activity
     * @param color    色值
     * @param alpha    透明度
     */
    @JvmStatic
    fun setFullScreenStatusBarWithDarkText(activity: Activity, color: Int, alpha: Int) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            setStatusBarColorForFullScreen(activity, color, 0)
            CtripStatusBarUtil.setStatusBarLightMode(activity, true)
        } else {
            setStatusBarColorForFullScreen(activity, color, alpha)
        }
    }

    /**
     * 设置状态栏为全屏模式:状态栏的颜色为按透明度计算后的色值
     *
     * @param activity Activity
     * @param color    色值
     * @param alpha    透明度
     */
    private fun setStatusBarColorForFullScreen(activity: Activity?, color: Int, alpha: Int) {
        if (activity == null) {
            return
        }
        //5.0及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            // The system-bar-background flag is needed for statusBarColor to be drawn, and the
            // translucent-status flag must be cleared or it overrides that color.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = calculateStatusColor(color, alpha)
        }
    }


    /**
     * 计算状态栏颜色
     *
     * @param color 色值
     * @param alpha 透明度
     * @return 最终的状态栏颜色
     */
    private fun calculateStatusColor(color: Int, alpha: Int): Int {
        var colorInt = color
        // a is the share of each original channel that remains: alpha 0 keeps every channel, alpha
        // 255 gives black, and the added 0.5 rounds to the nearest value.
        val a = 1 - alpha / 255f
        var red = colorInt shr 16 and 0xff
        var green = colorInt shr 8 and 0xff
        var blue = colorInt and 0xff
        red = (red * a + 0.5).toInt()
        green = (green * a + 0.5).toInt()
        blue = (blue * a + 0.5).toInt()
        // The input color's own alpha byte is dropped, so the result is always fully opaque. For
        // example, color 0x80FF0000 with alpha 0 gives 0xFFFF0000.
        colorInt = 0xff shl 24 or (red shl 16) or (green shl 8) or blue
        return colorInt
    }

}
