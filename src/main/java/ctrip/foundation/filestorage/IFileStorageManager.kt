package ctrip.foundation.filestorage

import ctrip.foundation.ProguardKeep
import java.io.File
import java.io.IOException

/** app 文件存储工具: app 私有路径优先
 *  File Storage Tool For App
 */
@ProguardKeep
interface IFileStorageManager {

    /**
     * Answers whether path lies under one of the app's storage roots: the file storage root, the
     * cache paths or the SD card path. The path may be null, and CTFileStorageManager answers
     * false for null and for any root that is unavailable.
     */
    fun  appPrivatePath(path : String?) : Boolean
    /*****************************************************以下为app私有目录的数据********************************************************/
    /**
     * 获取文件存储根目录
     */
    fun getPath(): String?
    fun getFolder(): File?

    /**
     * 把数据写入文件,默认写入文件存储目录下
     *
     * @param data
     * @param folderPath
     * @param fileName
     */
    fun writeFile(
        data: ByteArray,
        folderPath: String? = null,
        fileName: String
    ): Boolean

    /**
     * 从文件中读取数据,默认从统一文件夹存储点读
     *
     * @param filePath
     */
    fun readFile(filePath: String): ByteArray

    /*****************************************************以下为app私有目录的数据********************************************************/

    /**
     * 获取外部存储卡（SD卡）路径
     *
     * @return 没有SD卡则返回NULL
     */
    fun getSDCardPath(): String?
    fun getSDKCardFolder(): File?

    /**
     * 把数据写入外部存储卡（SD卡），默认写入统一文件夹存储点
     *
     * @param data
     * @param folderPath
     * @param fileName
     */
    fun writeFileToSDCard(
        data: ByteArray,
        folderPath: String? = null,
        fileName: String
    ): Boolean

    /**
     * 从外部存储卡（SD卡）读取数据，默认从统一文件夹存储点读
     *
     * @param filePath
     */
    fun readFileFromSDCard(filePath: String): ByteArray

    /*****************************************************以下为app的外部缓存目录的数据********************************************************/
    /**
     * 写入缓存,默认统一文件夹存储点
     *
     * @param data
     * @param folderPath
     * @param fileName
     */
    @Throws(IOException::class)
    fun writeCache(
        data: ByteArray,
        folderPath: String?,
        fileName: String
    ): Boolean

    /**
     * 设置缓存 最大存储限额
     *
     * @param maxSizeGetManager
     */
    fun setMaxSizeGetManager(maxSizeGetManager: IMaxSizeGetManager?)

    /**
     * 读取某个路径下的缓存内容
     *
     * @param folderPath
     * @param fileName
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    fun readCache(
        folderPath: String?,
        fileName: String
    ): ByteArray

    /**
     * 删除缓存
     *
     * @param folderPath
     * @param fileName
     */
    @Throws(IOException::class)
    fun removeCache(
        folderPath: String?,
        fileName: String
    ): Boolean
}
