/*
 * Registers icon fonts for a React Native product straight from its in-memory bundle, when config
 * enables memory loading for that product. It first deletes the product's on-disk fonts and assets
 * folders. Then it picks bundle keys that look like font files, derives each font name, builds a
 * Typeface from the bytes and adds it to ReactFontManager. It logs one metric per registered font
 * and a summary of registered and skipped keys.
 */
package ctrip.android.reactnative.utils

import android.graphics.Typeface
import android.graphics.fonts.Font
import android.graphics.fonts.FontFamily
import android.graphics.fonts.FontStyle

import com.facebook.react.common.assets.ReactFontManager
import com.facebook.react.runtime.BridgelessReactContext
import com.facebook.react.runtime.ReactHostImpl

import ctrip.android.pkg.util.PackageUtil
import ctrip.android.reactnative.CRNConfig
import ctrip.foundation.util.FileUtil
import ctrip.foundation.util.UBTLogUtil

import java.io.File
import java.nio.ByteBuffer

object FontUtils {

    @JvmStatic
    fun handleFont(reathost: ReactHostImpl) {
        val productName = reathost.crnInstanceInfo?.inUseProductName ?: ""
        if (!CRNConfig.enableLoadResFromMemory(productName)) {
            return
        }

        // The cast throws if the current context is null or is not a BridgelessReactContext.
        val context = reathost.currentReactContext as BridgelessReactContext

        var folder = File(PackageUtil.getHybridModuleDirectoryPath(productName) + "/fonts")
        if (folder.exists()) {
            FileUtil.deleteFolderAndFile(folder)
        }
        folder = File(PackageUtil.getHybridModuleDirectoryPath(productName) + "/assets")
        if (folder.exists()) {
            FileUtil.deleteFolderAndFile(folder)
        }

        // The check has no dot, so "fonts/icon$v1.ttf" is kept and "fonts/icon.ttf" is dropped
        // because it has no '$'.
        val allResourceFiles = context.getAllResourceKeyFromCRNBundle()?.filter {
            (it.endsWith("otf") || it.endsWith("ttf")) && it.contains("$")
        }

        val registerMap = HashMap<String, String>()
        val unRegisterMap = HashMap<String, String>()

        allResourceFiles?.forEach { item ->
            val fontName = resolveFontName(item)
            // For "fonts/icon$v1.ttf" this gives "icon$v1.ttf".
            val fontOriginName = if (item.contains("/")) {
                item.split("/").last()
            } else {
                item
            }
            // Keys with no resolvable name, or that the helper rejects, go to unRegisterMap. Every
            // nameless key shares the "unknown" entry, so later ones overwrite earlier ones.
            if (fontName != null && CRNMemoryFontHelper.hasUpdateIconFontFile(fontOriginName, fontName)) {
                val fontDate = context.getResourceFromCRNBundle(item)
                // A key with no bytes lands in neither map, so status in the summary turns false.
                fontDate ?: return@forEach
                val typeface = createTypeFaceFromBuffer(fontDate)
                // A font that fails to parse is also left out of both maps.
                if (typeface != null) {
                    registerMap[fontName] = item
                    ReactFontManager.getInstance().addCustomFont(fontName, typeface)

                    mapOf(
                        "productName" to productName,
                        "fontName" to fontName,
                        "fontOriginName" to fontOriginName
                    ).let {
                        UBTLogUtil.logMetric("o_crn_register_iconfont", 0, it)
                    }
                }
            } else {
                unRegisterMap[fontName ?: "unknown"] = item
            }
        }

        mutableMapOf<String, Any>().let {
            it["productName"] = productName
            try {
                it["total"] = allResourceFiles?.size ?: 0
                it["registerList"] = registerMap
                it["registerListSize"] = registerMap.size
                it["unRegisterList"] = unRegisterMap
                it["unRegisterListSize"] = unRegisterMap.size
                // This is true only when each filtered key reached one of the maps under its own
                // name. It is false when the key list is null.
                it["status"] = allResourceFiles?.size == (unRegisterMap.size + registerMap.size)
            } catch (e: Exception) {
                // do nothing
            }
            UBTLogUtil.logMetric("o_crn_register_iconfont_info", 0, it)
        }
    }

    private fun createTypeFaceFromBuffer(fontBytes: ByteArray): Typeface? {
        try {
            // Font.Builder(ByteBuffer) requires a direct buffer, so a heap-wrapped array would not
            // do.
            val byteBuffer = ByteBuffer.allocateDirect(fontBytes.size)
            byteBuffer.put(fontBytes)

            val font = Font.Builder(byteBuffer).build()
            val fontFamily = FontFamily.Builder(font).build()
            // The typeface keeps the weight and slant that the font file reports.
            val typeface = Typeface.CustomFallbackBuilder(fontFamily)
                .setStyle(FontStyle(font.style.weight, font.style.slant))
                .build()

            return typeface
        } catch (e: Exception) {
            return null
        }
    }

    // Returns the last path segment before the '$' separator, or null if the key does not split into exactly two parts.
    private fun resolveFontName(path: String): String? {
        // "fonts/icon$v1.ttf" splits into ["fonts/icon", "v1.ttf"], and the last segment of the
        // first part is "icon". A key with two '$' splits into three parts and returns null.
        val tempArray = path.split(Regex("\\$")).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (tempArray.size == 2) {
            val tempArray2 = tempArray[0].split(Regex("/")).dropLastWhile { it.isEmpty() }.toTypedArray()
            return tempArray2[tempArray2.size - 1]
        }
        return null
    }
}
