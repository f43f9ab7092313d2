/*
 * Holds placeholder drawable resource ids that are copied from a Builder when the object is built.
 * Of the three ids, only the failure id is read back, by getImageOnFail resolving it against the
 * given Resources.
 */
package ctrip.android.pay.paybase.utils.imageloader

import android.content.res.Resources
import android.graphics.drawable.Drawable

class PayImageOptions private constructor(builder: PayImageOptions.Builder) {
    private var imageResOnLoading: Int? = null
    private var imageResForEmptyUri: Int? = null
    private var imageResOnFail: Int? = null

    /**
     * 获取加载失败时显示的图片，未设置时返回null
     */
    fun getImageOnFail(res: Resources): Drawable? {
        // Both null and 0 mean no failure image, because 0 is never a valid Android resource id.
        return if (imageResOnFail == null || imageResOnFail == 0) null
        else res.getDrawable(imageResOnFail!!)
    }

    /**
     * init runs after the property initializers, so the builder's values replace the initial
     * nulls.
     */
    init {
        imageResOnLoading = builder.imageResOnLoading
        imageResForEmptyUri = builder.imageResForEmptyUri
        imageResOnFail = builder.imageResOnFail
    }

    class Builder {

        var imageResOnLoading: Int? = null
        var imageResForEmptyUri: Int? = null
        var imageResOnFail: Int? = null

        fun showImageForEmptyUri(imageResForEmptyUri: Int): Builder {
            this.imageResForEmptyUri = imageResForEmptyUri
            return this
        }

        fun showImageOnFail(imageResOnFail: Int): Builder {
            this.imageResOnFail = imageResOnFail
            return this
        }

        fun showImageOnLoading(imageResOnLoading: Int): Builder {
            this.imageResOnLoading = imageResOnLoading
            return this
        }

        /**
         * Copies only the empty-URI and failure ids, so the loading id keeps whatever this builder
         * already holds. A null options object sets both copied ids to null.
         */
        fun cloneFrom(options: PayImageOptions?): Builder {
            imageResForEmptyUri = options?.imageResForEmptyUri
            imageResOnFail = options?.imageResOnFail
            return this
        }

        fun build(): PayImageOptions {
            return PayImageOptions(this)
        }
    }
}
