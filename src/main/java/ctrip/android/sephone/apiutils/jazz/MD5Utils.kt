package ctrip.android.sephone.apiutils.jazz

import java.security.MessageDigest

object MD5Utils {

    /**
     * Lower-case hex MD5 of the UTF-8 text; "" for null input.
     */
    @JvmStatic
    fun md5(text: String?): String {
        if (text == null) return ""
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
