/*
 * Loads remote images into ImageViews through the image loader registered in CtripPayInit. A
 * singleton holds the default options that each call copies. Each request stamps the view's tag
 * with its URL. The default listener applies a result only while the tag still matches, so a
 * recycled view never shows an older request's image. A missing result falls back to the generic
 * bank icon.
 */
package ctrip.android.pay.business.utils

import android.graphics.drawable.Drawable
import android.widget.ImageView
import ctrip.android.pay.business.R
import ctrip.android.pay.foundation.init.CtripPayInit
import ctrip.android.pay.paybase.utils.imageloader.IPayImageLoadListener
import ctrip.android.pay.paybase.utils.imageloader.IPayImageLoader
import ctrip.android.pay.paybase.utils.imageloader.PayImageOptions
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.util.StringUtil

class ImageUtils private constructor() {
    /**
     * Built once when the singleton is created; displayImage copies it and then adds the bank-icon
     * placeholders.
     */
    var defaultOptions: PayImageOptions? = createDefaultOptions()
        private set

    private fun createDefaultOptions(): PayImageOptions {
        return PayImageOptions.Builder().build()
    }

    companion object {
        /**
         * Created eagerly when the companion is initialised, so defaultOptions is normally
         * non-null by the time displayImage runs.
         */
        private val instance = ImageUtils()

        @JvmStatic
        fun getInstance(): ImageUtils {
            return instance
        }

        /**
         * 修复由于异步网络请求返回导致item错位显示不同网络图片的bug
         */
        @JvmStatic
        @JvmOverloads
        fun displayImage(
            imageUrl: String?, imageView: ImageView?, options: PayImageOptions? = null,
            listener: IPayImageLoadListener? = null
        ) {
            // An empty or null URL or a null view returns before the tag is changed, so the view
            // keeps its current image.
            if (StringUtil.emptyOrNull(imageUrl) || imageView == null) {
                return
            }
            // The tag is the token the listener compares against. If URL A is requested and then
            // URL B on the same view, A's late result sees tag B and is dropped.
            imageView.tag = imageUrl
            // 未传入options时使用默认配置，加载失败时显示默认银行图标
            val imageOptions = options ?: PayImageOptions.Builder()
                .cloneFrom(getInstance().defaultOptions ?: getInstance().createDefaultOptions())
                .showImageForEmptyUri(R.drawable.pay_ico_bank_default)
                .showImageOnFail(R.drawable.pay_ico_bank_default)
                .build()
            // The tag-checking listener is built only when the caller passes none, so a
            // caller-supplied listener must do its own stale-result check.
            var listener = listener
            if (listener == null) {
                listener = object : IPayImageLoadListener {
                    override fun onLoadingComplete(imageUri: String?, view: ImageView?, loadedDrawable: Drawable?) {
                        // The drawable is applied only if the view still carries this URI. A result for
                        // another tag is ignored; with no drawable, the fail image is shown instead.
                        if (imageUri != view?.tag) {
                            return
                        }
                        if (loadedDrawable != null && imageUri != null && imageUri == view?.tag) {
                            view?.setImageDrawable(loadedDrawable)
                        } else {
                            if (view != null) {
                                view.setImageDrawable(imageOptions.getImageOnFail(FoundationContextHolder.context.resources))
                            }
                        }
                    }

                    override fun onLoadingFailed(imageUri: String?, view: ImageView?) {
                        if (imageUri != view?.tag) {
                            return
                        }
                        if (view != null) {
                            view.setImageDrawable(imageOptions.getImageOnFail(FoundationContextHolder.context.resources))
                        }
                    }
                }
            }
            // With no loader registered, nothing is loaded or shown, but the view's tag has
            // already been set to the URL.
            var mImageLoader: IPayImageLoader? = CtripPayInit.imageLoader
            if (mImageLoader != null) {
                mImageLoader.displayImage(imageUrl, imageView, listener)
            }
        }
    }
}
