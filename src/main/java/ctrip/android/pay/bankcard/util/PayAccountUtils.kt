package ctrip.android.pay.bankcard.util

import java.util.regex.Pattern

private fun isChineseAccountName(name:String): Boolean {
    val text = name.trim()
    var strResult = false
    val regex = "[\u4e00-\u9fa5]"
    val p = Pattern.compile(regex)
    val m = p.matcher(text)
    if (m.find()) strResult = true
    return strResult
}

private fun isEnAccountName(name:String): Boolean {
    val text = name.trim()
    var strResult = false
    val regex = "[a-zA-Z]"
    val p = Pattern.compile(regex)
    val m = p.matcher(text)
    if (m.find()) {
        strResult = true
    }
    return strResult
}

/**
 * The first character is replaced by "*" and at most three more are kept, so "张三丰" becomes "*三丰"
 * and the six-character "abcdefg"[0..5] becomes "*bcd...". A single character is returned as is.
 */
private fun editChineseAccountName(name:String): String {
    return if (name.length == 1) {
        name
    } else if (name.length <= 4) {
        "*" + name.substring(1, name.length)
    } else {
        "*" + name.substring(1, 4) + "..."
    }
}

private fun editEnAccountName(name:String): String {
    // Splitting on runs of whitespace after trimming makes "John  Smith" yield "John *", while
    // "John" stays "John".
    val nameList = name.trim().split("\\s+".toRegex())
    return if (nameList.size > 1) {
        nameList[0] + " *"
    } else {
        nameList[0]
    }
}

fun editAccountName(name:String?): String {
    return if (name.isNullOrBlank()) {
        ""
    }else if (isChineseAccountName(name)) {
        editChineseAccountName(name.trim())
    } else if (isEnAccountName(name)) {
        editEnAccountName(name)
    } else {
        name
    }
}
