/*
 * Stateless helpers for the console: time and JSON formatting, lookup of a named value in a JSON
 * array of name/value objects, and trace logging of tab clicks. Failures are printed and turned
 * into fallback return values instead of being thrown.
 */
package ctrip.android.devtools.console

import android.text.TextUtils
import ctrip.foundation.util.UBTLogUtil
import java.text.SimpleDateFormat
import org.json.JSONArray
import org.json.JSONObject

object AppConsoleUtils {
    fun timeFormat(time:Long):String{
        // A new formatter is made on every call and uses the default time zone. It prints a
        // 24-hour hour:minute:second string.
        val dateFormat = SimpleDateFormat("HH:mm:ss");
        return dateFormat.format(time)
    }
    fun formatJson(jsonString: String):String{
        try {
            // Only JSON objects parse here; arrays or invalid text are returned unchanged.
            // toString(4) indents nested levels by four spaces.
            val jsonObject = JSONObject(jsonString)
            return jsonObject.toString(4)
        }catch (e: Exception){
            e.printStackTrace()
            return jsonString
        }
    }

    fun requestTypeFormat(array: JSONArray?,key:String): String {
        // Returns "" for a null or empty array, an empty key, no match, or an error; otherwise the
        // first match wins. For example, [{"name":"a","value":"1"}] with key "a" gives "1".
        if(array==null||array.length()<1||TextUtils.isEmpty(key)) return ""
        try {
            for (index in 0 until array.length()){
                val jsonObject = array.getJSONObject(index)
                if(jsonObject!=null&&jsonObject.optString("name","")==key){
                    return jsonObject.optString("value","")
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
        return ""
    }

    fun logTabClick(type: String,extData: Map<String, String>?){
        try {
            val properties = hashMapOf<String, String>()
            if(null!=extData&&extData.isNotEmpty()){
                properties.putAll(extData)
            }
            // type is set after extData is copied in, so it overrides any "type" key that extData
            // carried.
            properties["type"] = type //tabType
            UBTLogUtil.logDevTrace("app_console_tab_click", properties)
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    //网络模块点击埋点
    fun logNetworkTabClick(type: String,extData: Map<String, String>?){
        try {
            val properties = hashMapOf<String, String>()
            if(null!=extData&&extData.isNotEmpty()){
                properties.putAll(extData)
            }
            // Builds the same properties as logTabClick but logs them under the network usage
            // event name.
            properties["type"] = type
            UBTLogUtil.logDevTrace("app_console_network_usage_click", properties)
        }catch (e:Exception){
            e.printStackTrace()
        }

    }
}
