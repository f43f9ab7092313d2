/*
 * Callbacks that report whether a Drawable loaded for a URL, along with the ImageView it was meant
 * for.
 */
package ctrip.android.pay.paybase.utils.imageloader

import android.graphics.drawable.Drawable
import android.widget.ImageView

interface IPayImageLoadListener {

    /**
     * 图片加载成功时的回调接口
     */
    fun onLoadingComplete(url: String?, image: ImageView?, drawable: Drawable?)

    /**
     * 图片加载失败时的回调接口
     */
    fun onLoadingFailed(url: String?, image: ImageView?)
}
