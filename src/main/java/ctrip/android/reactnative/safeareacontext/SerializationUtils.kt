/*
 * Converts EdgeInsets into maps keyed top, right, bottom and left. PixelUtil turns each pixel
 * value into density-independent units, and the result is widened to Double. edgeInsetsToJavaMap
 * returns a plain Kotlin map, and edgeInsetsToJsMap returns a React Native WritableMap.
 */
package ctrip.android.reactnative.safeareacontext

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.PixelUtil

fun edgeInsetsToJavaMap(insets: EdgeInsets): Map<String, Double> {
    // At a density of 2, a top of 48 pixels becomes 24.0.
    return mapOf(
            "top" to PixelUtil.toDIPFromPixel(insets.top).toDouble(),
            "right" to PixelUtil.toDIPFromPixel(insets.right).toDouble(),
            "bottom" to PixelUtil.toDIPFromPixel(insets.bottom).toDouble(),
            "left" to PixelUtil.toDIPFromPixel(insets.left).toDouble()
    )
}

fun edgeInsetsToJsMap(insets: EdgeInsets): WritableMap {
    return Arguments.createMap().apply {
        putDouble("top", PixelUtil.toDIPFromPixel(insets.top).toDouble())
        putDouble("right", PixelUtil.toDIPFromPixel(insets.right).toDouble())
        putDouble("bottom", PixelUtil.toDIPFromPixel(insets.bottom).toDouble())
        putDouble("left", PixelUtil.toDIPFromPixel(insets.left).toDouble())
    }
}
