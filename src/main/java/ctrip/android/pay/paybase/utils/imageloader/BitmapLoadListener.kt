package ctrip.android.pay.paybase.utils.imageloader

import android.graphics.Bitmap
import android.widget.ImageView

/**
 * load bitmap listener
 */
interface BitmapLoadListener {
    /**
     * load callback
     * @param bitmap loaded bitmap
     */
    fun onLoadingComplete(url: String?, image: ImageView?, bitmap: Bitmap?)

    /**
     * load failed
     */
    fun onLoadingFailed(url: String?, image: ImageView?)
}
