package ctrip.foundation.filestorage.inner

import java.io.File

/**
 * Internal members are non-null. The external members are nullable, so implementations may report
 * no external storage at all.
 */
interface IFileStorageUtil {

    /**
     * 获取默认媒体文件保存路径
     */
    val mediaPath: String

    val mediaFolder: File

    fun getBuPath(bizType : String?): String

    /**
     * 获取应用内部文件目录路径
     */
    val path: String

    val folder: File

    /**
     * 写文件流数据到默认目录
     * @param data 数据
     * @param folderPath 文件夹路径
     * @param fileName 文件名
     */
    fun writeFile(data: ByteArray, folderPath: String?, fileName: String): Boolean


    /**
     * 从默认目录读文件流数据
     * @param filePath 文件路径
     */
    fun readFile(filePath: String): ByteArray?

    /**外部存储应用文件目录路径
     *
     */
    val sDCardPath: String?

    val sDKCardFolder: File?

    /**
     * 写文件流数据到SD卡
     * @param data 数据
     * @param folderPath 文件夹路径
     * @param fileName 文件名
     */
    fun writeFileToSDCard(data: ByteArray, folderPath: String?, fileName: String): Boolean

    /**
     * 从SD卡读文件流数据
     * @param filePath 文件路径
     */
    fun readFileFromSDCard(filePath: String): ByteArray?

    companion object {
        // Name of the media folder. It is appended to the external root, or to the internal root
        // when there is no external root.
        const val MEDIA_SAVE_PATH = "CTMedia"
    }
}
