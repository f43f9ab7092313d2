/*
 * Loads a list of SoInfoConfig entries from the app asset dynamic_so_config.json through a lazily
 * created singleton. init reads the asset as one string, then parses it with fastjson as a JSON
 * array. soInfoConfigList stays null until a parse succeeds, and only this class can set it.
 */
package ctrip.foundation.sdkload

import android.content.Context
import com.alibaba.fastjson.JSON
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class CTSystemLoadConfigProvider {
    /**
     * The holder is initialized on first access to HOLDER.instance, so the singleton is created
     * lazily and only once by JVM class initialization.
     */
    private object HOLDER {
        val instance = CTSystemLoadConfigProvider()
    }

    var soInfoConfigList: List<SoInfoConfig>? = null
        private set


    companion object {
        @JvmStatic
        fun getInstance(): CTSystemLoadConfigProvider {
            return HOLDER.instance
        }
    }

    fun init(context: Context?) {
        if (null == context) {
            return
        }
        try {
            val soJsonArray =
                readJsonStringFromAssets(context, "dynamic_so_config.json")
            // Any exception from parsing is caught below, which leaves the list at its previous
            // value.
            soInfoConfigList = JSON.parseArray(soJsonArray, SoInfoConfig::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun readJsonStringFromAssets(context: Context, fileName: String): String {
        val sb = StringBuilder()
        try {
            context.assets.open(fileName).use { inputStream ->
                BufferedReader(InputStreamReader(inputStream, "utf-8")).use { bufferedReader ->
                    var line: String?
                    while (bufferedReader.readLine().also { line = it } != null) {
                        // Lines are joined without separators; the line breaks are not needed for
                        // JSON.
                        sb.append(line)
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return sb.toString()
    }
}
