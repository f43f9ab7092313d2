/*
 * Shows a live-click guide view at most once per bizType. The first call records a flag in
 * storage, makes the view visible, and hides it again on the UI thread three seconds later.
 */
package ctrip.base.ui.gallery.util

import android.view.View
import android.widget.LinearLayout
import ctrip.foundation.util.threadUtils.ThreadUtils
import java.util.Timer
import java.util.TimerTask

class GalleryGuideUtil(
    // 通过bizType区分开同一个用户在不同页面的状态
    private val bizType: String?,
    private val live_click_guide: LinearLayout?
) {
    val KEY_VOLUME_GUIDE_SHOW = "LiveClickGuide"

    fun tryLiveClickGuide() {

        // The key is bizType followed by the suffix. A null bizType becomes the text "null", so
        // all such callers share one flag. The flag is written before the view is shown, so it is
        // set even when the view is null.
        if (GalleryCTKVStorageUtil.getBoolean(bizType + KEY_VOLUME_GUIDE_SHOW, false)) return
        GalleryCTKVStorageUtil.setBoolean(bizType + KEY_VOLUME_GUIDE_SHOW, true)

        live_click_guide?.setVisibility(View.VISIBLE)

        // 3 秒后隐藏引导
        Timer().schedule(object : TimerTask() {
            override fun run() {
                ThreadUtils.runOnUiThread {
                    live_click_guide?.visibility = View.GONE
                }
            }
        }, 3000)
    }

}
