/*
 * Parses a delimited string into integers kept by Separable, which can be iterated and are
 * compared through that list.
 */
package ctrip.android.pay.foundation.text

class IntegerSplitter : Separable<Int>, Iterable<Int> {

    @JvmOverloads
    constructor(text: String? = "", delimiter: String = "|") : super(text, delimiter)

    override fun split(text: String?, delimiter: String): ArrayList<Int>? {
        if (text.isNullOrBlank()) {
            return null
        }
        val texts = text.split(delimiter)
        val out = ArrayList<Int>()
        // Parts are not trimmed and one bad part drops everything: "1|x|3" or "1| 2" returns null,
        // leaving the splitter empty.
        for (item in texts) {
            try {
                val number = Integer.valueOf(item)
                out.add(number)
            } catch (number: NumberFormatException) {
                number.printStackTrace()
                return null
            }
        }
        return out
    }

    override fun iterator(): Iterator<Int> {
        return value.iterator()
    }

    override fun equals(other: Any?): Boolean {
        if (other is IntegerSplitter) {
            return value == other.value
        }
        return value.equals(other)
    }

    override fun hashCode(): Int = value.hashCode()
}
