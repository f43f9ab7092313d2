package trip.pay.sdk.util

import java.util.Base64

/**
 * Base64URL (RFC 4648 section 5), with or without padding, as JWS payloads use it.
 */
object TripPayBase64URL {
    @JvmStatic
    fun decode(text: String?): ByteArray {
        if (text.isNullOrEmpty()) return ByteArray(0)
        return Base64.getUrlDecoder().decode(text.trim())
    }

    @JvmStatic
    fun encode(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
}
