/*
 * Provides file-storage helpers for the app: it persists the webapp clear level and the
 * WebView-cache flag through FileStorageMMKVUtil, measures, moves and deletes files and directory
 * trees, and builds a storage report. The report starts in getTotalStatisticsInfo, which calls
 * addLargeDirInfo for the four app cache and files directories and then walks dataDir itself. Each
 * oversized entry is described by combineLargeDirInfoJsonObject, which adds a file count, a size,
 * a type and, unless isIgnoreDir matches, large files gathered by addLargeFileInfoInner. The
 * entries are then sorted by size and cut to ten. The remaining functions are stateless byte-array
 * I/O plus Parcel, Bitmap, Drawable, hex and Base64 conversions.
 */
package ctrip.foundation.filestorage.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Environment
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject

import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.ProguardKeep
import ctrip.foundation.config.AppInfoConfig

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.StandardCopyOption

@ProguardKeep
object FileStorageUtil {
    /**
     * Clear levels stored by storeWebAppClearLevel; NONE is the fallback that webAppClearLevel
     * passes when reading.
     */
    const val CLEAR_CACHE_LEVEL_NONE = -1
    const val CLEAR_CACHE_LEVEL_NORMAL = 1
    const val CLEAR_CACHE_LEVEL_HIGH = 2
    /**
     * Keys under which the webapp and WebView settings are read and written through
     * FileStorageMMKVUtil.
     */
    private const val MMKV_KEY_WEB_APP_MAX_COUNT = "webappMaxCount"
    private const val MMKV_KEY_WEB_APP_CLEAR_LEVEL = "webappMaxClearLevel"
    private const val MMKV_KEY_CLEAR_WEB_VIEW_CACHE = "clearWebViewCache"

    /**
     * Type labels returned by getFileTypeString and written as "type" in report and delete
     * records.
     */
    private const val TYPE_DIR = "Dir"
    private const val TYPE_FILE = "File"

    /**
     * One mebibyte (1,048,576 bytes), kept as Long so that Int thresholds multiplied by it are
     * computed in Long; for example 100 * M is 104,857,600.
     */
    private const val M = (1024 * 1024).toLong()

    /**
     * Keys of the map returned by getTotalStatisticsInfo.
     */
    const val KEY_TOP_STATISTICS_INFO = "topStatisticsInfo"
    const val KEY_TOTAL_STATISTICS_INFO = "totalStatisticsInfo"
    const val KEY_TOTAL_SIZE = "totalSize"


    /**
     * 存储 webApp 的清理级别
     *
     * @param level 清理级别 [.CLEAR_CACHE_LEVEL_NORMAL]
     */
    @JvmStatic
    fun storeWebAppClearLevel(level: Int) {
        FileStorageMMKVUtil.setInt(MMKV_KEY_WEB_APP_CLEAR_LEVEL, level)
    }

    @JvmStatic
    val webAppClearLevel: Int
        /**
         * 获取 webApp 的清理级别
         *
         * @return 清理级别 [.CLEAR_CACHE_LEVEL_NORMAL]，默认返回 [.CLEAR_CACHE_LEVEL_NONE]
         */
        get() = FileStorageMMKVUtil.getInt(
            MMKV_KEY_WEB_APP_CLEAR_LEVEL,
            CLEAR_CACHE_LEVEL_NONE
        )

    /**
     * 获取 webApp 的最大数量
     * 默认返回-1
     */
    @JvmStatic
    val webAppMaxCount: Int
        get() = FileStorageMMKVUtil.getInt(MMKV_KEY_WEB_APP_MAX_COUNT, -1)

    /**
     * 存储 WebView 清理行为
     *
     * @param value 是否为允许清理
     */
    @JvmStatic
    fun storeClearWebViewCache(value: Boolean) {
        FileStorageMMKVUtil.setBoolean(
            MMKV_KEY_CLEAR_WEB_VIEW_CACHE,
            value
        )
    }

    @JvmStatic
    val isClearWebViewCache: Boolean
        /**
         * 获取 WebView 清理行为
         *
         * @return 是否为允许清理
         */
        get() = FileStorageMMKVUtil.getBoolean(
            MMKV_KEY_CLEAR_WEB_VIEW_CACHE
        )

    /**
     * 判断外部存储是否可用
     */
    @JvmStatic
    val isExternalStorageEnable: Boolean
        get() {
            // Only a fully mounted state counts; MEDIA_MOUNTED_READ_ONLY and every other state
            // give false.
            return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
        }

    /**
     * 获取目录大小
     */
    @JvmStatic
    fun getFolderSize(path: String?): Long {
        // Null or empty paths short-circuit to 0; otherwise the File overload does the recursive
        // sum.
        return if (path == null || path.length == 0) 0 else getFolderSize(File(path))
    }

    /**
     * 重命名文件或目录
     */
    @JvmStatic
    fun renameFileOrDirectory(oldFile: File, newFile: File): Boolean {
        // A missing source returns false before the destination is touched.
        if (!oldFile.exists()) {
            return false
        }
        return moveFile(oldFile, newFile)
    }

    /**
     * 移动单个文件
     */
    @JvmStatic
    private fun moveFile(srcFile: File, destFile: File): Boolean {
        // java.nio.file.Files is only available from API 26, so older devices fall back to a bare
        // renameTo.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // renameTo is tried first; only when it fails does Files.move run, replacing any
            // existing destination, and an IOException from it leads to false.
            if (!srcFile.renameTo(destFile)) {
                try {
                    Files.move(
                        srcFile.toPath(),
                        destFile.toPath(),
                        StandardCopyOption.REPLACE_EXISTING
                    )
                    return true
                } catch (e: IOException) {
                }
            } else {
                return true
            }
            false
        } else {
            if (srcFile.exists()) {
                srcFile.renameTo(destFile)
            } else {
                false
            }
        }
    }

    /**
     * 删除文件或者目录
     */
    @JvmStatic
    fun deleteRecursive(fileOrDirectory: File) {
        if (!fileOrDirectory.exists()) {
            return
        }
        try {
            // Children are removed first because File.delete cannot remove a non-empty directory;
            // listFiles can return null (for example on an I/O error), which skips the loop.
            if (fileOrDirectory.isDirectory && fileOrDirectory.listFiles() != null) {
                for (child in fileOrDirectory.listFiles()) {
                    deleteRecursive(child)
                }
            }
            fileOrDirectory.delete()
        } catch (e: Exception) {
            // Errors are printed and swallowed, so a tree can be left partly deleted with no sign
            // to the caller.
            e.printStackTrace()
        }
    }

    /**
     * 删除文件或者目录 附带删除记录
     */
    @JvmStatic
    fun deleteWithRecord(fileOrDirectory: File, deletePathRecords: JSONArray?) {
        if (!fileOrDirectory.exists()) {
            return
        }
        // The path and type are captured before deletion, because afterwards getFileTypeString
        // would report "NoExist".
        val oneSizeJson = JSONObject()
        oneSizeJson.put("path", fileOrDirectory.absolutePath)
        oneSizeJson.put("type", FileStorageUtil.getFileTypeString(fileOrDirectory))
        val deleteDuration = System.currentTimeMillis()
        if (fileOrDirectory.isDirectory) {
            for (child in fileOrDirectory.listFiles().orEmpty()) {
                deleteRecursive(child)
            }
        }
        fileOrDirectory.delete()
        // deleteDuration is the elapsed wall-clock milliseconds for the whole removal; the record
        // is appended after the delete call without checking its result, and a null list just
        // discards it.
        oneSizeJson.put("deleteDuration", System.currentTimeMillis() - deleteDuration)
        deletePathRecords?.add(oneSizeJson)
    }

    @JvmStatic
    fun isFileOverdue(file: File?, maxExistTime: Long): Boolean {
        // Missing files and directories are never overdue; only regular files are aged.
        return if (file == null || !file.exists() || !file.isFile) {
            false
        } else {
            // Age is milliseconds since last modification and must strictly exceed the limit: with
            // maxExistTime 86,400,000, a file changed exactly one day ago is not yet overdue.
            System.currentTimeMillis() - file.lastModified() > maxExistTime
        }
    }

    /**
     * 获取某个文件(夹)大小
     */
    @JvmStatic
    fun getFileOrDirectorySize(fileOrDirectory: File): Long {
        if (!fileOrDirectory.exists()) {
            return 0
        }
        var totalSize: Long = 0
        try {
            if (fileOrDirectory.isDirectory) {
                val childFiles = fileOrDirectory.listFiles()
                if (childFiles != null) {
                    for (child in childFiles) {
                        // Files directly inside a directory are added by length() here, so the 50
                        // GiB cap below applies only when this method reaches a file through its
                        // own else branch.
                        totalSize += if (child.isDirectory) getFileOrDirectorySize(child) else child.length()
                    }
                }
            } else {
                // 单个特殊文件超过50G，就当是有异常文件，受影响的大小不统计
                val oneFileSize = fileOrDirectory.length()
                // M shl 10 is 1,073,741,824 bytes, so the cap is 50 GiB computed in Long; a larger
                // file contributes 0.
                if (oneFileSize < 50 * (M shl 10)) {
                    totalSize = oneFileSize
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // An exception makes the whole result -1, which callers such as addLargeDirInfo add
            // into their totals as is.
            totalSize = -1
        }
        return totalSize
    }

    /**
     * Counts regular files in the tree; directories add only their contents, so an empty directory
     * counts 0, and on an exception the count gathered so far is returned.
     */
    private fun getChildFileTotalCount(fileOrDirectory: File): Int {
        if (!fileOrDirectory.exists()) {
            return 0
        }
        var fileCount = 0
        try {
            if (fileOrDirectory.isDirectory) {
                val childFiles = fileOrDirectory.listFiles()
                if (childFiles != null) {
                    val _childFiles = childFiles
                    val _childFilesSize: Int = _childFiles.size
                    for (i in 0 until _childFilesSize) {
                        val child = _childFiles[i]
                        fileCount += if (child.isDirectory) getChildFileTotalCount(child) else 1
                    }
                }
            } else {
                fileCount += 1
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return fileCount
    }

    /**
     * 获取某个文件夹中所有文件大小,不包含当前文件夹大小
     */
    @JvmStatic
    fun getFolderSize(file: File?): Long {
        // Unlike getFileOrDirectorySize, this has no per-file size cap; it also returns -1 if an
        // exception occurs.
        if (file == null || !file.exists()) {
            return 0
        }
        var size: Long = 0
        try {
            if (file.isDirectory) {
                val fileList: Array<File>? = file.listFiles()
                if (fileList != null) {
                    for (item in fileList) {
                        size += if (item.isDirectory) getFolderSize(item) else item.length()
                    }
                }
            } else {
                size = file.length()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            size = -1
        }
        return size
    }

    /**
     * 获取缓存目录汇总信息
     */
    @JvmStatic
    fun getTotalStatisticsInfo(
        folderWarningSize: Int,
        fileWarningSize: Int
    ): Map<String, Any> {
        // Warning sizes are in MiB; a direct child whose size reaches folderWarningSize * M
        // becomes one single-key entry in largeDirList, mapping a "sdcard/..." or "sandbox/..."
        // path to its details.
        val resultMap: MutableMap<String, Any> = LinkedHashMap()
        val largeDirList = JSONArray()

        // Each call both returns the directory's total size and appends its oversized children to
        // largeDirList.
        val externalCacheSizeShift =
            addLargeDirInfo(largeDirList, FoundationContextHolder.getApplication().externalCacheDir, "sdcard",
                folderWarningSize, fileWarningSize)
        val innerCacheSize =
            addLargeDirInfo(largeDirList, FoundationContextHolder.getApplication().cacheDir, "sandbox",
                folderWarningSize, fileWarningSize)
        val externalFileSize =
            addLargeDirInfo(largeDirList, FoundationContextHolder.getApplication().getExternalFilesDir(null), "sdcard",
                folderWarningSize, fileWarningSize)
        val innerFileSize =
            addLargeDirInfo(largeDirList, FoundationContextHolder.getApplication().filesDir, "sandbox",
                folderWarningSize, fileWarningSize)
        val dataDir: File? = FoundationContextHolder.getApplication().dataDir
        var sandBoxDataSize = 0L
        // dataDir holds files and cache as children, so its own scan must skip them to avoid
        // double counting.
        if (dataDir != null && dataDir.exists()) {
            for (sandBoxChild in dataDir.listFiles()) {
                if (!sandBoxChild.exists()) {
                    continue
                }
                if (sandBoxChild.isDirectory) {
                    // 为了解决聚合问题，把 files 和 cache 去掉，它们的文件聚合需要另外计算
                    if (sandBoxChild.name.equals("files", ignoreCase = true)
                        || sandBoxChild.name.equals("cache", ignoreCase = true)
                    ) {
                        continue
                    } else if (isOldWebappDir(sandBoxChild)) {
                        // 跳过旧的 webapp 目录
                        continue
                    }
                }
                // Old webapp directories never reach this point, so they are left out of both the
                // total and the list.
                val childSize = getFileOrDirectorySize(sandBoxChild)
                sandBoxDataSize += childSize
                // For example, with folderWarningSize 100, a child of 104,857,600 bytes or more is
                // listed under "sandbox/<name>".
                if (childSize >= folderWarningSize * M) {
                    val sizeJson = JSONObject()
                    val path = "sandbox" + File.separator + sandBoxChild.name
                    sizeJson.put(path, combineLargeDirInfoJsonObject(sandBoxChild, childSize, fileWarningSize))
                    largeDirList.add(sizeJson)
                }
            }
        }

        // Each part is counted once: files and cache come from the sandbox calls above, and the
        // rest of dataDir from the loop.
        val totalSize =
            innerFileSize + innerCacheSize + sandBoxDataSize + externalFileSize + externalCacheSizeShift
        // Sorting must precede combineTopDirs, which takes the first ten entries as the largest.
        sortLargeDirs(largeDirList)
        // The full list keeps each entry's "largeFiles"; the top list carries only cnt, size and
        // type.
        resultMap[KEY_TOTAL_SIZE] = totalSize
        resultMap.put(KEY_TOTAL_STATISTICS_INFO, largeDirList)
        resultMap.put(KEY_TOP_STATISTICS_INFO, combineTopDirs(largeDirList))
        return resultMap
    }

    private fun sortLargeDirs(largeDirMap: JSONArray) {
        try {
            if (largeDirMap.size > 1) {
                // Each entry holds exactly one key, as built by addLargeDirInfo and the dataDir
                // loop, so the first key's "size" is its sort value; entries that are not
                // JSONObject sort as 0 and go last.
                largeDirMap.sortByDescending {
                    return@sortByDescending if (it is JSONObject) {
                        val key = it.keys.toList()[0]
                        (it.get(key) as JSONObject).getLong("size")
                    } else
                        0L
                }
            }
        } catch (e: Exception) {
            // Sort failures are printed only, so getTotalStatisticsInfo still returns its result.
            e.printStackTrace()
        }
    }

    /**
     * 将排序后的总的 TOP10 缓存信息聚合成缓存信息
     */
    private fun combineTopDirs(largeDirMap: JSONArray): JSONArray {
        val topStatisticsInfo = JSONArray()
        try {
            val topSize = 10
            // coerceAtMost limits the loop to min(10, size); an empty list gives an empty result.
            for (i in 0 until topSize.coerceAtMost(largeDirMap.size)) {
                val sizeJson = largeDirMap[i] as JSONObject
                val key = sizeJson.keys.toList()[0]
                val child = sizeJson.get(key) as JSONObject
                val childInfo = JSONObject()
                childInfo.put("cnt", child.get("cnt"))
                childInfo.put("size", child.get("size"))
                childInfo.put("type", child.get("type"))
                val resultJson = JSONObject()
                resultJson.put(key, childInfo)
                topStatisticsInfo.add(resultJson)
            }
        } catch (e: Exception) {
            // On a failure the entries already copied are returned.
            e.printStackTrace()
        }
        return topStatisticsInfo
    }

    /**
     * 获取某个文件(夹)大小，并记录超过阈值的大目录信息
     */
    private fun addLargeDirInfo(
        largeDirMap: JSONArray, fileOrDirectory: File?,
        prefix: String, warningFolderFilterSize: Int, warningFileFilterSize: Int
    ): Long {
        // A null directory (getExternalCacheDir or getExternalFilesDir can return null when
        // external storage is unavailable) or a missing one contributes 0 and adds nothing.
        if (fileOrDirectory == null || !fileOrDirectory.exists()) {
            return 0
        }
        var totalSize = 0L
        if (fileOrDirectory.isDirectory) {
            val childFiles = fileOrDirectory.listFiles()
            if (childFiles != null) {
                for (child in childFiles) {
                    val childSize = FileStorageUtil.getFileOrDirectorySize(child)
                    totalSize += childSize
                    if (childSize >= warningFolderFilterSize * M) {
                        val sizeJson = JSONObject()
                        // The key includes the scanned directory's name, so a child "image" of a
                        // directory named "cache" with prefix "sandbox" is keyed
                        // "sandbox/cache/image".
                        val path = prefix + File.separator + fileOrDirectory.name + File.separator + child.name
                        sizeJson.put(path, combineLargeDirInfoJsonObject(child, childSize, warningFileFilterSize))
                        largeDirMap.add(sizeJson)
                    }
                }
            }
        } else {
            // A plain file is measured and reported on its own under prefix plus its name.
            totalSize = fileOrDirectory.length()
            if (totalSize >= warningFolderFilterSize * M) {
                val sizeJson = JSONObject()
                val path = prefix + File.separator + fileOrDirectory.name
                sizeJson.put(path, combineLargeDirInfoJsonObject(fileOrDirectory, totalSize, warningFileFilterSize))
                largeDirMap.add(sizeJson)
            }
        }
        return totalSize
    }

    private fun combineLargeDirInfoJsonObject(
        fileOrDirectory: File,
        totalSize: Long, warningFileFilterSize: Int
    ): JSONObject {
        val finalInfoJson = JSONObject()
        // cnt is the recursive count of regular files; size is the total already measured by the
        // caller and not recomputed.
        val totalFileCount = getChildFileTotalCount(fileOrDirectory)
        finalInfoJson.put("cnt", totalFileCount)
        finalInfoJson.put("size", totalSize)
        finalInfoJson.put("type", getFileTypeString(fileOrDirectory))
        // Directories matched by isIgnoreDir, and all plain files, get no "largeFiles" part, and
        // an empty result is omitted as well.
        if (!isIgnoreDir(fileOrDirectory)) {
            val largeFileInfo = getLargeFileInfo(fileOrDirectory, warningFileFilterSize)
            if (largeFileInfo != null && !largeFileInfo.isEmpty()) {
                finalInfoJson.put("largeFiles", largeFileInfo)
            }
        }
        return finalInfoJson
    }

    /**
     * 判断是否为旧的 webapp 目录：
     * app_ctripwebapp、app_ctripwebapp_*、app_ctripwebapp2、app_ctripwebapp2_*，
     * 以及不属于当前版本的 app_ctripwebapp3_*
     */
    private fun isOldWebappDir(subFile: File): Boolean {
        // && binds tighter than ||, so the version check applies only to the app_ctripwebapp3_
        // prefix: the one directory named app_ctripwebapp3_<inner version code>_<package build ID>
        // is kept, and every other directory with that prefix counts as old.
        return (subFile.exists()
                && subFile.isDirectory
                && (subFile.name == "app_ctripwebapp"
                || subFile.name.startsWith("app_ctripwebapp_")
                || (subFile.name == "app_ctripwebapp2"
                || subFile.name.startsWith("app_ctripwebapp2_"))
                || subFile.name.startsWith("app_ctripwebapp3_") && subFile.name != "app_ctripwebapp3_" + AppInfoConfig.getAppInnerVersionCode() + "_" + ctrip.android.basebusiness.env.Package.getPackageBuildID()))
    }


    /**
     * 判断这个目录不详细统计的，只统计总大小
     */
    private fun isIgnoreDir(subFile: File): Boolean {
        // Missing entries and plain files also count as ignored, so combineLargeDirInfoJsonObject
        // scans for large files only in existing directories not named here.
        return (!subFile.exists()
                || !subFile.isDirectory
                || subFile.name == "app_ctripwebapp3"
                || subFile.name == "app_webview"
                || subFile.name == "video_cache"
                || subFile.name == "WebView"
                || subFile.name == "CTPictureCache")
    }

    /**
     * 具体获取这个文件下，有哪些类型文件和对应的大小，只统计>=某个尺寸的文件
     */
    private fun getLargeFileInfo(
        fileOrDirectory: File,
        warningFileFilterSize: Int
    ): Map<String, Long>? {
        if (!fileOrDirectory.exists()) {
            return null
        }
        if (!fileOrDirectory.isDirectory) {
            return null
        }
        // Keys are paths relative to the scanned directory starting with a separator, so a file
        // a.mp4 in subdirectory v maps to "/v/a.mp4"; an empty map means nothing crossed the
        // threshold.
        val resultMap: MutableMap<String, Long> = LinkedHashMap()
        val prefix = ""
        addLargeFileInfoInner(resultMap, fileOrDirectory, prefix, warningFileFilterSize)
        return resultMap
    }

    private fun addLargeFileInfoInner(
        largeFileMap: MutableMap<String, Long>, fileOrDirectory: File,
        prefix: String, warningFileFilterSize: Int
    ) {
        if (!fileOrDirectory.exists()) {
            return
        }
        if (fileOrDirectory.isDirectory) {
            val childFiles = fileOrDirectory.listFiles()
            if (childFiles != null) {
                for (child in childFiles) {
                    if (child.isDirectory) {
                        // The prefix grows by one path segment for each directory level, which
                        // keeps keys relative to the starting directory.
                        val newPrefix = prefix + File.separator + child.name
                        addLargeFileInfoInner(largeFileMap, child, newPrefix, warningFileFilterSize)
                    } else {
                        tryAddSingleLargeFileInfo(largeFileMap, child, prefix, warningFileFilterSize)
                    }
                }
            }
        } else {
            tryAddSingleLargeFileInfo(largeFileMap, fileOrDirectory, prefix, warningFileFilterSize)
        }
    }

    private fun tryAddSingleLargeFileInfo(
        largeFileMap: MutableMap<String, Long>, child: File, prefix: String,
        warningFileFilterSize: Int
    ) {
        if (!child.exists() || child.isDirectory) {
            return
        }
        val fileSize = child.length()
        // Files of exactly the threshold are included: with warningFileFilterSize 10, any file of
        // 10,485,760 bytes or more is recorded with its byte size.
        if (fileSize >= warningFileFilterSize * M) {
            largeFileMap[prefix + File.separator + child.name] = fileSize
        }
    }

    /**
     * 获取文件类型
     */
    fun getFileTypeString(file: File): String {
        // Missing files report "NoExist", so callers must read the type before deleting.
        return if (!file.exists()) "NoExist" else if (file.isDirectory) TYPE_DIR else TYPE_FILE
    }

    fun createFile(parentPath: String, fileName: String): Boolean {
        val folderFile = File(parentPath)
        // Missing parent directories are created first; failing to create them gives false.
        if (!folderFile.exists() && !folderFile.mkdirs()) {
            return false
        }
        try {
            val newFile = File(parentPath + File.separator + fileName)
            // An existing file counts as success and is left untouched.
            if (newFile.exists() || newFile.createNewFile()) {
                return true
            }
        } catch (e: IOException) {
        }
        return false
    }

    /**
     * 往文件中写 bytes
     */
    fun writeByteArrayToFile(data: ByteArray, rootPath: String?, folderPath: String?, fileName: String): Boolean {
        if (rootPath == null || rootPath.length == 0) {
            return false
        }
        var targetPath = rootPath
        if (folderPath != null && folderPath.length != 0) {
            // With no folderPath the file goes directly under rootPath.
            targetPath = rootPath + File.separator + folderPath
        }
        // createFile guarantees the file exists, which the File overload below requires.
        if (!createFile(targetPath, fileName)) {
            return false
        }
        return writeByteArrayToFile(data, File(targetPath + File.separator + fileName))
    }

    /**
     * 往文件中写 bytes
     */
    fun writeByteArrayToFile(data: ByteArray, file: File): Boolean {
        // The file is truncated and overwritten, not appended to; a missing file returns false
        // without creating it.
        if (!file.exists()) return false
        var os: BufferedOutputStream? = null
        try {
            os = BufferedOutputStream(FileOutputStream(file))
            os.write(data)
            os.flush()
            return true
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            if (os != null) {
                try {
                    os.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return false
    }

    /**
     * 往文件中追加写 bytes
     */
    fun appendByteArrayToFile(data: ByteArray, file: File): Boolean {
        if (!file.exists()) return false
        var os: BufferedOutputStream? = null
        try {
            // The true flag opens in append mode, so data is added after the existing content.
            os = BufferedOutputStream(FileOutputStream(file, true))
            os.write(data)
            os.flush()
            return true
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            if (os != null) {
                try {
                    os.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return false
    }

    fun readByteArrayFromFile(rootPath: String?, filePath: String): ByteArray? {
        if (rootPath == null || rootPath.length == 0) return null
        // filePath is joined to rootPath with a separator; a null or empty root returns null.
        val targetFilePath = rootPath + File.separator + filePath
        return readByteArrayFromFile(targetFilePath)
    }

    /**
     * 从文件中读取 bytes
     */
    fun readByteArrayFromFile(filePath: String): ByteArray? {
        val targetFile = File(filePath)
        if (!targetFile.exists()) return null

        // read from a file
        var inputStream: InputStream? = null
        var outputStream: ByteArrayOutputStream? = null
        try {
            // Reads in 4 KiB chunks until read returns -1.
            val buffer = ByteArray(1024 * 4)
            var n: Int
            outputStream = ByteArrayOutputStream()
            inputStream = FileInputStream(targetFile)
            while (inputStream.read(buffer).also { n = it } != -1) {
                outputStream.write(buffer, 0, n)
            }
            try {
                outputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return outputStream.toByteArray()
        } catch (e: IOException) {
            e.printStackTrace()
            try {
                outputStream?.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
            try {
                inputStream?.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
            // On a read error the bytes gathered so far are returned; if opening the file failed,
            // this is an empty array.
            return if (outputStream != null) outputStream.toByteArray() else null
        } finally {
            try {
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Parcelable 2 byte array
     */
    fun parcelable2Bytes(parcelable: Parcelable): ByteArray {
        val parcel = Parcel.obtain()
        // Flags 0 means no write-return-value handling; the marshalled bytes are the parcel's raw
        // form and read back only through bytes2Parcelable with the matching creator.
        parcelable.writeToParcel(parcel, 0)
        val result = parcel.marshall()
        parcel.recycle()
        return result
    }

    /**
     * byte array 2 Parcelable
     */
    fun <T> bytes2Parcelable(bytes: ByteArray?, creator: Parcelable.Creator<T>): T? {
        if (bytes == null) {
            return null
        }
        val parcel = Parcel.obtain()
        // unmarshall leaves the read position at the end of the data.
        parcel.unmarshall(bytes, 0, bytes.size)
        parcel.setDataPosition(0) // rewind before reading
        val result = creator.createFromParcel(parcel)
        parcel.recycle()
        return result
    }

    /**
     * Bitmap 2 byte array
     */
    fun bitmap2Bytes(bm: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument does not reduce fidelity; transparency is
        // preserved.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos)
        return baos.toByteArray()
    }

    fun bytes2Bitmap(bytes: ByteArray?): Bitmap? {
        // decodeByteArray returns null when the bytes are not a decodable image.
        return if (bytes == null) null else BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * Drawable 2 Bitmap
     */
    fun drawable2Bitmap(drawable: Drawable): Bitmap {
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes that are
        // not positive, so such a drawable is drawn into a 1 x 1 bitmap.
        val w = drawable.intrinsicWidth.coerceAtLeast(1)
        val h = drawable.intrinsicHeight.coerceAtLeast(1)
        // Opaque drawables need no alpha channel, so RGB_565 uses 2 bytes per pixel instead of 4.
        val config =
            if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        val bitmap = Bitmap.createBitmap(w, h, config)
        val canvas = Canvas(bitmap)
        // The drawable's bounds are overwritten so it fills the whole bitmap; this changes the
        // bounds of the object passed in.
        drawable.setBounds(0, 0, w, h)
        drawable.draw(canvas)
        return bitmap
    }

    fun bitmap2Drawable(context: Context, bm: Bitmap?): Drawable? {
        return if (bm == null) null else BitmapDrawable(context.resources, bm)
    }

    /**
     * byte array 2 hex string
     */
    fun bytesToHexString(bytes: ByteArray): String {
        val stringBuilder = StringBuilder()
        for (b in bytes) {
            // Masking with 0xFF turns signed bytes into 0 to 255: -1 becomes "ff", and 10 becomes
            // "a", padded below to "0a"; output is lowercase.
            val hex = Integer.toHexString(b.toInt() and 0xFF)
            if (hex.length == 1) {
                stringBuilder.append(0)
            }
            stringBuilder.append(hex)
        }
        return stringBuilder.toString()
    }

    @Throws(Exception::class)
    fun encodeBase64File(path: String?): String? {
        if (path == null || path.length == 0) {
            return null
        }
        val file = File(path)
        val inputFile = FileInputStream(file)
        // The buffer is sized from file.length(), and I/O errors propagate to the caller.
        val buffer = ByteArray(file.length().toInt())
        inputFile.read(buffer)

        inputFile.close()
        // Base64.DEFAULT wraps output lines with newlines; decoderBase64File decodes with the same
        // flag.
        return Base64.encodeToString(buffer, Base64.DEFAULT)
    }

    @Throws(Exception::class)
    fun decoderBase64File(base64Code: String?, savePath: String?) {
        if (base64Code == null || base64Code.length == 0) {
            return
        }
        if (savePath == null || savePath.length == 0) {
            return
        }
        val myFile = File(savePath)
        // An existing file is deleted first, then the decoded bytes are written to a fresh file; a
        // null or empty code or path returns silently.
        if (myFile.isFile && myFile.exists()) {
            myFile.delete()
        }
        // Invalid Base64 input makes decode throw IllegalArgumentException, which propagates
        // before any file is written.
        val buffer = Base64.decode(base64Code, Base64.DEFAULT)
        val out = FileOutputStream(savePath)
        out.write(buffer)
        out.close()
    }
}
