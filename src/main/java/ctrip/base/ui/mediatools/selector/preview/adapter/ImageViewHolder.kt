/*
 * Shows a still image as a full preview page. The item's original file path is turned into a local
 * image URL and handed to the shared image loader with fixed display options.
 */
package ctrip.base.ui.mediatools.selector.preview.adapter

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorMediaInfo
import ctrip.base.ui.mediatools.util.CTMediaToolsUtil
import ctrip.business.imageloader.CtripImageLoader
import ctrip.business.imageloader.DisplayImageOptions

class ImageViewHolder(view: View): BaseViewHolder(view) {

    override fun bindData(item: CTMediaSelectorMediaInfo?, isMute: Boolean) {
        // The adapter builds this holder around a bare ImageView, so itemView is cast directly;
        // isMute has no effect for images.
        loadImage(itemView as ImageView, item)
    }

    override fun release() {}

    /**
     * 展示图片
     */
    private fun loadImage(imageView: ImageView, item: CTMediaSelectorMediaInfo?) {
        val loadUrl = CTMediaToolsUtil.getLocalImgUrl(item?.originalFilePath)
        CtripImageLoader.getInstance().displayImage(loadUrl, imageView, getImageOptions())
    }

    private fun getImageOptions(): DisplayImageOptions {
        // Caches in memory only and decodes to RGB_565, which uses 2 bytes per pixel instead of 4
        // for ARGB_8888; tap-to-retry is turned off.
        return DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(false)
            .setBitmapConfig(Bitmap.Config.RGB_565)
            .setTapToRetryEnabled(false)
            .build()
    }
}
