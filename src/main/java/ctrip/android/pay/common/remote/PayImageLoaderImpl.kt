/*
 * Adapts CtripImageLoader to the payment module's IPayImageLoader, forwarding the library's
 * failure and completion events to the caller's optional listener. Both methods share one
 * DisplayImageOptions built once in the companion, with memory and disk caching, WebP and a 200 ms
 * fade. If those options are null, each method logs a trace and reports failure at once without
 * calling the library.
 */
package ctrip.android.pay.common.remote

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import ctrip.android.pay.foundation.util.PayLogUtil
import ctrip.android.pay.paybase.utils.imageloader.BitmapLoadListener
import ctrip.android.pay.paybase.utils.imageloader.IPayImageLoadListener
import ctrip.android.pay.paybase.utils.imageloader.IPayImageLoader
import ctrip.business.imageloader.CtripImageLoader
import ctrip.business.imageloader.DisplayImageOptions
import ctrip.business.imageloader.listener.DrawableLoadListener
import ctrip.business.imageloader.listener.ImageLoadListener

class PayImageLoaderImpl : IPayImageLoader  {

    companion object {
        /**
         * Assigned in the companion init block, so it is built once when the class is first used
         * and shared by all instances.
         */
        val defaultOptions: DisplayImageOptions?
        init {
            defaultOptions = DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).
                    setWebpEnable(true).setFadeDuration(200)
                    .build()
        }
    }

    override fun displayImage(url: String?, imageView: ImageView?, loadListener: IPayImageLoadListener?) {
        if (defaultOptions == null) {
            PayLogUtil.payLogDevTrace("o_pay_image_load_option_null")
            loadListener?.onLoadingFailed(url, imageView)
            return
        }
        CtripImageLoader.getInstance().displayImage(url, imageView, defaultOptions
                ?: DisplayImageOptions.createSimple(), object : DrawableLoadListener {
            // Start events are ignored; the caller hears only of failure or completion.
            override fun onLoadingStarted(s: String, imageView: ImageView) {

            }

            // The throwable is not passed on; the caller receives only the url and view.
            override fun onLoadingFailed(url: String, imageView: ImageView?, throwable: Throwable?) {
                loadListener?.onLoadingFailed(url, imageView)
            }

            override fun onLoadingComplete(url: String, imageView: ImageView, drawable: Drawable) {
                loadListener?.onLoadingComplete(url, imageView, drawable)
            }
        })
    }

    /**
     * Works like displayImage but delivers a Bitmap through BitmapLoadListener instead of a
     * Drawable.
     */
    override fun loadBitmap(url: String?, imageView: ImageView?, loadListener: BitmapLoadListener?) {
        if (defaultOptions == null) {
            PayLogUtil.payLogDevTrace("o_pay_image_load_option_null")
            loadListener?.onLoadingFailed(url, imageView)
            return
        }
        CtripImageLoader.getInstance().loadBitmap(url, imageView, defaultOptions, object : ImageLoadListener {
            override fun onLoadingStarted(s: String?, imageView: ImageView) {

            }

            override fun onLoadingFailed(s: String?, imageView: ImageView?, throwable: Throwable?) {
                loadListener?.onLoadingFailed(s, imageView)
            }

            // The bitmap may be null and is forwarded as is, so the listener must handle null.
            override fun onLoadingComplete(s: String?, imageView: ImageView, bitmap: Bitmap?) {
                loadListener?.onLoadingComplete(s, imageView, bitmap)
            }
        })
    }
}
