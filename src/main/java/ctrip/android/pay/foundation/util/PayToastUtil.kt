/*
 * Shows a short toast built from the common_toast layout and writes a dev trace of each message
 * shown. A small gravity code places it at the center, top or bottom. payShowToastCenter works out
 * an offset that centers the toast on a view, then uses code 1. The view work runs inside
 * ThreadUtils.runOnUiThread, so callers may be on any thread.
 */
package ctrip.android.pay.foundation.util

import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import ctrip.android.basebusiness.utils.CommonUtil
import ctrip.android.pay.foundation.R
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.threadUtils.ThreadUtils

object PayToastUtil {

  fun showCustomLocationToast(message: String?, gravity: Int?, yOffset: Int?) {
    ThreadUtils.runOnUiThread {
      if (TextUtils.isEmpty(message)) {
        return@runOnUiThread
      }
      val toast = Toast(FoundationContextHolder.context)
      val inflate = LayoutInflater.from(FoundationContextHolder.context)
          .inflate(R.layout.common_toast, null)
      if (inflate != null) {
        val textView: TextView? = inflate.findViewById(R.id.toast_message)
        if (null != textView) {
          textView.text = message
          toast.setView(inflate)
          toast.setDuration(Toast.LENGTH_SHORT)
          // Codes 1, 2 and 3 pick CENTER, TOP and BOTTOM with yOffset; any other code, or null,
          // centers the toast and ignores yOffset.
          when (gravity) {
            1 -> {
              toast.setGravity(Gravity.CENTER, 0, yOffset ?: 0)
            }
            2 -> {
              toast.setGravity(Gravity.TOP, 0, yOffset ?: 0)
            }
            3 -> {
              toast.setGravity(Gravity.BOTTOM, 0, yOffset ?: 0)
            }
            else -> {
              toast.setGravity(Gravity.CENTER, 0, 0)
            }
          }
          CommonUtil.showToastWrapper(toast)
          PayLogUtil.payLogDevTrace("o_pay_show_toast",message)
        }
      }
    }
  }

  /**
   * A toast in the middle of the screen, or of the given view's area when there is one.
   */
  @JvmStatic
  fun payShowToastCenter(message: String?, view: android.view.View? = null) {
    val yOffset = if (view == null) 0 else {
      val location = IntArray(2)
      view.getLocationOnScreen(location)
      // A 200px view at y=1000 on a 2000px screen gives 1000+100-1000=100, which moves the toast
      // 100px below the screen's middle.
      location[1] + view.height / 2 - view.resources.displayMetrics.heightPixels / 2
    }
    showCustomLocationToast(message, 1, yOffset)
  }
}
