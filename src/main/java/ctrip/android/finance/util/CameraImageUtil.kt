/*
 * Turns an image file into a Base64 string. If the file is missing or larger than a byte limit, it
 * first shrinks the file with the album compressor. compressImageToBase64 picks either the
 * original path or the compressor's output path, and imageToBase64 reads those bytes and encodes
 * them without line breaks.
 */
package ctrip.android.finance.util

import android.text.TextUtils
import android.util.Base64

import ctrip.base.ui.mediatools.util.CTMediaToolsFileStorageManagerUtil
import ctrip.business.pic.album.utils.AIbumImageUtils
import ctrip.business.pic.album.utils.AlbumGalleryHelper
import ctrip.foundation.util.FileUtil
import ctrip.foundation.util.LogUtil

import java.io.File

object CameraImageUtil {
    /**
     * 压缩图片并将图片编码为base64
     * @param imagePath 压缩图文件路径
     * @param imageSize 要压缩的图的尺寸：单位B
     * @return 压缩后的base64
     */
    fun compressImageToBase64(imagePath: String, imageSize: Long): String? {
        var imageSize = imageSize
        // A limit of 0 is replaced by 838860 bytes, so callers can pass 0 to get that default.
        if (imageSize == 0L) {
            imageSize = 838860L
        }
        if (!TextUtils.isEmpty(imagePath)) {
            val file = File(imagePath)
            // A missing file also goes to the compressor, and whatever path it returns is encoded.
            // For example, with the default limit a 2,000,000-byte file is compressed, while a
            // 500,000-byte file is encoded as it is.
            if (!file.exists() || file.length() > imageSize) {
                val fileName = AlbumGalleryHelper.getFileName(imagePath)
                // The scaled copy is written under the temp media path as customCameraTemp/scaled_
                // followed by the source file name, so two sources with the same file name map to
                // the same output path.
                val outputFileName =
                    CTMediaToolsFileStorageManagerUtil.getTempMediaPath() + "customCameraTemp/scaled_" + fileName
                val pathResult: String =
                    AIbumImageUtils.compressImageIfFailReturnOriginImage(imagePath, outputFileName, imageSize)
                LogUtil.d("CameraImageUtil, compressImageIfFailReturnOriginImage: $pathResult")
                return imageToBase64(pathResult)
            }
            return imageToBase64(imagePath)
        }
        // An empty path returns "", but a file whose bytes cannot be read returns null from
        // imageToBase64, so callers can get either of two empty results.
        return ""
    }

    /**
     * Returns null when the bytes cannot be read or when encoding throws; the exception is only
     * printed.
     */
    private fun imageToBase64(path: String?): String? {
        val data = FileUtil.readBinaryFromFile(path)
        try {
            if (data != null) {
                return Base64.encodeToString(data, Base64.NO_WRAP)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
