/*
 * Reads values from JSON objects and from the app's resources. It returns an empty string, false
 * or zero instead of a value when the key is empty, the JSON value is null or CtripPayInit has no
 * application. The top-level functions forward to the object so callers can skip the prefix.
 */
package ctrip.android.pay.foundation.util

import android.graphics.drawable.Drawable
import android.text.TextUtils
import ctrip.android.pay.foundation.init.CtripPayInit
import org.json.JSONObject

object PayResourcesUtil {

    fun getStringFromJson(json: JSONObject, key: String): String {
        // An empty key or a JSON null both give ""; checking isNull first keeps optString from
        // returning the text "null" for a JSON null.
        return if (TextUtils.isEmpty(key)) ""
        else if (json.isNull(key)) "" else {
            json.optString(key, "")
        }
    }

    fun getBooleanFromJson(json: JSONObject, key: String): Boolean {
        return if (TextUtils.isEmpty(key)) false
        else if (json.isNull(key)) false else {
            json.optBoolean(key, false)
        }
    }

    fun getString(resId: Int): String {
        val application = CtripPayInit.getApplication()
        // A negative id or a missing application gives "" without any resource lookup.
        return if (resId < 0 || application == null) "" else application.resources.getString(resId)
    }

    fun getString(resId: Int, formatArgs: Any): String {
        val application = CtripPayInit.getApplication()
        return if (resId < 0 || application == null) "" else application.resources.getString(resId, formatArgs)
    }


    fun getDrawable(drawableId: Int): Drawable? {
        // The null theme means theme attributes in the drawable are not resolved.
        return CtripPayInit.getApplication()?.resources?.getDrawable(drawableId, null)
    }

    fun getColor(colorResId: Int): Int {
        // The fallback 0 is also the value of fully transparent black, so callers can't tell the
        // two apart.
        CtripPayInit.getApplication()?.resources?.let {
            return it.getColor(colorResId, null)
        }
        return 0
    }

    fun getDimensionPixelSize(dimenId: Int): Int {
        return CtripPayInit.getApplication()?.resources?.getDimensionPixelSize(dimenId) ?: 0
    }

    fun getDimensionPixelOffset(dimenId: Int): Int {
        return CtripPayInit.getApplication()?.resources?.getDimensionPixelOffset(dimenId) ?: 0
    }

    fun getDimension(dimenId: Int): Float {
        return CtripPayInit.getApplication()?.resources?.getDimension(dimenId) ?: 0f
    }


}

fun getString(resId: Int): String = PayResourcesUtil.getString(resId)

fun getColor(colorResId: Int): Int = PayResourcesUtil.getColor(colorResId)

fun getDrawable(drawableId: Int): Drawable? = PayResourcesUtil.getDrawable(drawableId)

fun getDimensionPixelSize(dimenId: Int): Int = PayResourcesUtil.getDimensionPixelSize(dimenId)

fun getDimensionPixelOffset(dimenId: Int): Int = PayResourcesUtil.getDimensionPixelOffset(dimenId)
