/*
 * Masks a cardholder name for display. editAccountName sends a non-blank name to Chinese masking
 * if the name contains any CJK ideograph. Otherwise it uses English masking if the name contains
 * any Latin letter, and otherwise it returns the name unchanged. A null or blank input gives an
 * empty string.
 */
package ctrip.android.payv2.bankcard.util

import java.util.regex.Pattern

/**
 * 判断是否为中文姓名
 */
private fun isChineseAccountName(name: String): Boolean {
    val trimName = name.trim()
    val p = Pattern.compile("[\\u4e00-\\u9fa5]")
    val m = p.matcher(trimName)
    // find() succeeds on a single matching character, so a mixed name such as one Chinese
    // character plus Latin letters is treated as Chinese.
    return m.find()
}

/**
 * 判断是否为英文姓名
 */
private fun isEnAccountName(name: String): Boolean {
    val trimName = name.trim()
    val p = Pattern.compile("[a-zA-Z]")
    val m = p.matcher(trimName)
    return m.find()
}

/**
 * 中文姓名打码
 */
private fun editChineseAccountName(name: String): String {
    val name = name.trim()
    // A one-character name is returned unmasked.
    if (name.length == 1) {
        return name
    } else if (name.length <= 4) {
        //首字打码，其余显示
        return "*" + name.substring(1, name.length)
    }
    // For five or more characters, only the second to fourth characters are kept after the
    // asterisk, followed by "...". A six-character name therefore becomes "*" plus three
    // characters plus "...".
    return "*" + name.substring(1, 4) + "..."
}

/**
 * 英文姓名打码
 */
private fun editEnAccountName(name: String): String {
    val trimName = name.trim()
    val nameList = trimName.split("\\s+".toRegex())
    //不是单独姓名
    if (nameList.size > 1) {
        // Splitting on runs of whitespace turns "John  Smith" into "John *".
        return nameList[0] + " *"
    }
    return nameList[0]
}

/**
 * 姓名打码
 *
 * @param name 姓名的明文
 * @return 姓名的密文
 *
 * 目前只支持中文名和英文名
 */
fun editAccountName(name: String?): String {
    var name = name
    name = if (name.isNullOrBlank()) {
        ""
    } else if (isChineseAccountName(name)) {
        editChineseAccountName(name)
    } else if (isEnAccountName(name)) {
        editEnAccountName(name)
    } else {
        name
    }
    return name
}
