package ctrip.android.pay.paybase.utils.imageloader

import android.widget.ImageView

/**
 * pay 的 ImageLoader
 */
interface IPayImageLoader {

    /**
     * 提供对图片加载状态的监听  支持开发者为图片额外做处理
     */
    fun displayImage(url: String?, imageView: ImageView?, loadListener: IPayImageLoadListener?)

    /**
     * 提供对bitmap加载状态的监听  支持开发者为bitmap额外做处理
     */
    fun loadBitmap(url: String?, imageView: ImageView?, loadListener: BitmapLoadListener?)
}
