/*
 * Splits a delimited string into strings kept by Separable and iterates over them; equality and
 * hashing follow that list.
 */
package ctrip.android.pay.foundation.text

class CharsSplitter : Separable<String>, Iterable<String> {

    @JvmOverloads
    constructor(text: String? = "", delimiter: String = "|") : super(text, delimiter)

    /**
     * Null or blank text gives no items; empty segments stay, so "a||b" yields "a", "" and "b".
     */
    override fun split(text: String?, delimiter: String): ArrayList<String>? {
        if (text.isNullOrBlank()) {
            return null
        }
        return ArrayList(text.split(delimiter))
    }

    override fun equals(other: Any?): Boolean {
        if (other is CharsSplitter) {
            return value.equals(other.value)
        }
        return value.equals(other)
    }

    override fun hashCode(): Int = value.hashCode()

    override fun iterator(): Iterator<String> {
        return value.iterator()
    }
}
