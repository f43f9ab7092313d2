package ctrip.android.pay.business.utils

import android.content.ClipboardManager
import android.content.Context

/**
 * Pasting an SMS code: reads the clipboard's text and tells whether it is a code (4 to 8 digits).
 */
object SmsCodeUtil {
    private val SMS_CODE = Regex("^\\d{4,8}$")

    @JvmStatic
    fun getCopy(context: Context?): String? {
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return null
        val clip = clipboard.primaryClip ?: return null
        if (clip.itemCount == 0) return null
        return clip.getItemAt(0).coerceToText(context)?.toString()?.trim()
    }

    @JvmStatic
    fun isSmsCode(text: String?): Boolean = text != null && SMS_CODE.matches(text)
}
