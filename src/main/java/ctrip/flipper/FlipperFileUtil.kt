/*
 * Serves a remote file browser. getTrulyDirOrFile maps the client's /sandbox and /sdcard paths
 * onto the app's internal data, cache and files directories and its external cache and files
 * directories, and the path-based public methods work on the mapped File. Listing methods build
 * FileStoragePreviewData trees whose parent fields carry client paths back. Large transfers move
 * in 5 MiB segments. A download runs getFileSplitInfo (which zips a directory), then
 * getFileSplitCount and getFileSplitData; an upload runs createFixTmpFile first, then
 * writeFileWithSeek per segment, then unzipTmpFile. Temporary files are named by the MD5 of
 * seqId_name, so every call of one transfer must pass the same seqId, name, type and zipName.
 */
package ctrip.flipper

import android.util.Base64
import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.ProguardKeep
import ctrip.foundation.filestorage.bean.FileSplitData
import ctrip.foundation.filestorage.bean.FileSplitInfo
import ctrip.foundation.filestorage.bean.FileStoragePreviewData
import ctrip.foundation.filestorage.inner.CTCacheStorageUtil
import ctrip.foundation.filestorage.util.FileStorageUtil
import ctrip.foundation.util.MD5
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlin.jvm.JvmStatic

@ProguardKeep
object FlipperFileUtil {

    /**
     * Transfer type values; every comparison with them ignores case, so dir or DIR also select
     * directory handling.
     */
    private const val TYPE_FILE = "File"
    private const val TYPE_DIR = "Dir"

    /**
     * One MiB in bytes; the segment size used throughout is 5 * M = 5,242,880 bytes.
     */
    private const val M = 1024 * 1024L

    // replace flipper file path with real path
    private const val INTERNAL_ROOT_PREFIX_MAPPING_STRING = "/sandbox"
    /**
     * Client prefixes for the app's internal cache and files directories; getTrulyDirOrFile
     * replaces them with the real directory paths.
     */
    private const val INTERNAL_CACHE_PREFIX_MAPPING_STRING = "/sandbox/cache"
    private const val INTERNAL_FILE_PREFIX_MAPPING_STRING = "/sandbox/files"

    /**
     * /sdcard/cache and /sdcard/files map to the external directories, while a bare /sdcard parent
     * only resolves the names cache and files.
     */
    private const val EXTERNAL_ROOT_PREFIX_MAPPING_STRING = "/sdcard"
    private const val EXTERNAL_CACHE_PREFIX_MAPPING_STRING = "/sdcard/cache"
    private const val EXTERNAL_FILE_PREFIX_MAPPING_STRING = "/sdcard/files"

    @JvmStatic
    fun getFilePathFirstChildPreviewDataList(name: String, parent: String): List<FileStoragePreviewData>? {
        if ("/" == parent) {
            if (name.equals("sandbox", true)) {
                return combineSandboxChildPreviewData()
            } else if (name.equals("sdcard", true)) {
                return combineSdcardChildPreviewData()
            } else {
                return null
            }
        }
        var trulyDirOrFile = getTrulyDirOrFile(name, parent)
        if (!trulyDirOrFile.exists() || !trulyDirOrFile.isDirectory) {
            return null
        }
        return getChildPreviewData(trulyDirOrFile, parent)
    }

    /**
     * step 1, write base64 data to the real file of name in parent.
     * */
    @JvmStatic
    fun writeFileDataToFile(fileData: String, name: String, parent: String): Boolean {
        val dstFile = getTrulyDirOrFile(name, parent)
        // An existing target, file or whole tree, is removed before decoding, so the call replaces
        // rather than merges; false comes only from an exception in the decoder, which is printed.
        if (dstFile.exists()) {
            dstFile.deleteRecursively()
        }
        try {
            FileStorageUtil.decoderBase64File(fileData, dstFile.absolutePath)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * step 2, read file to base64 string. return null if the file does not exist,
     * the error message if read failed.
     * */
    @JvmStatic
    fun getFileBase64Data(name: String, parent: String): String? {
        var srcFile = getTrulyDirOrFile(name, parent)
        // A directory or an unresolvable path gives null, the same as a missing file.
        if (!srcFile.exists() || !srcFile.isFile) {
            return null
        }

        try {
            return FileStorageUtil.encodeBase64File(srcFile.absolutePath)
        } catch (e: Exception) {
            e.printStackTrace()
            return e.message
        }
    }

    @JvmStatic
    fun renameSelectFile(newName: String, oldName: String, parent: String): Boolean {
        // The new name is resolved against the same parent as the old one; false when the old
        // entry is missing, otherwise FileStorageUtil's result.
        var oldFile = getTrulyDirOrFile(oldName, parent)
        if (!oldFile.exists()) {
            return false
        }
        var newFile = getTrulyDirOrFile(newName, parent)
        return FileStorageUtil.renameFileOrDirectory(oldFile, newFile)
    }

    /**
     * create tmp file and Fixed the length of the file
     * */
    @JvmStatic
    fun createFixTmpFile(type: String, name: String, zipName: String?, seqId: String, totalSize: Long): Boolean {
        // writeFileWithSeek returns false until this file exists. Pre-sizing to totalSize lets
        // each segment be written at its own offset regardless of arrival order.
        var tmpFile = getDstTmpFile(type, seqId, name, zipName)
        return createFixedLengthFile(tmpFile.absolutePath, totalSize)
    }


    /**
     * write split data to the tmp file in the cache dir. if failed, return false;
     *
     * @param type file type. File/Dir
     * @param name file name in client
     * @param zipName name of the tmp file, used instead of name when not null and type is not Dir.
     * @param seqId id of the transfer, part of the tmp file name
     * @param segmentIndex just the segment index, the write offset is @segmentIndex * segmentSize;
     * @param segmentSize just the segment size
     * @param fileData just the file data, base64 string.
     * */
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun writeFileWithSeek(type: String, name: String, zipName: String?, seqId: String, segmentIndex: Int, segmentSize: Long, fileData: String): Boolean {
        // Must name the same temporary file as createFixTmpFile, hence the same type, seqId, name
        // and zipName.
        val tmpFile = getDstTmpFile(type, seqId, name, zipName)
        if (!tmpFile.exists()) {
            return false
        }
        // Flag 0 is Base64.DEFAULT. A segment shorter than segmentSize, such as the last one,
        // leaves the rest of the pre-sized file untouched.
        var fileStruct = Base64.decode(fileData, 0)
        if (fileStruct == null) {
            return false
        }
        val tmpRaf = RandomAccessFile(tmpFile, "rw")
        try {
            // The offset is computed in Long: segmentIndex 2 with segmentSize 5 MiB seeks to
            // 10,485,760.
            tmpRaf.seek(segmentIndex.toLong() * segmentSize)
            tmpRaf.write(fileStruct, 0, fileStruct.size)
        } catch (e: Exception) {
            // After a failed write the temporary file is gone, so every later segment of this
            // transfer returns false at the exists() check until createFixTmpFile runs again.
            e.printStackTrace()
            // delete bad file, then return goto write failed.
            FileStorageUtil.deleteRecursive(tmpFile)
            return false
        } finally {
            close(tmpRaf)
        }
        return true
    }

    @JvmStatic
    fun unzipTmpFile(zipName: String?, seqId: String, name: String, parentPath: String, type: String): Boolean {
        // Runs after every segment has been written.
        var tmpFile = getDstTmpFile(type, seqId, name, zipName)
        if (!tmpFile.exists()) {
            return false
        }
        var rst: Boolean = false
        // should update truly file path.
        var trulyDstFile = getTrulyDirOrFile(name, parentPath)
        // Only type File is moved as it is; Dir and any other type are treated as a zip archive.
        if (!isFile(type)) {
            // unzip dir
            var decompressionTmpDir = File(trulyDstFile.absolutePath + "_tmp")
            if (!unzip(tmpFile, decompressionTmpDir)) {
                // unzip failed.
                FileStorageUtil.deleteRecursive(decompressionTmpDir)
                return false
            } else {
                // unzip success
            }

            if (!decompressionTmpDir.exists() || !decompressionTmpDir.isDirectory) {
                // unzip failed
                FileStorageUtil.deleteRecursive(decompressionTmpDir)
                return false
            }
            // rename the first dir
            val list = decompressionTmpDir.listFiles()
            if (list == null || list.isEmpty()) {
                // zip file may broken.
                FileStorageUtil.deleteRecursive(decompressionTmpDir)
                return false
            }

            // Only the first entry of the extraction directory becomes the target; anything else
            // is deleted with that directory, so the archive is expected to hold one top-level
            // folder. An archive whose only top-level entry is photos/ yields a target holding the
            // contents of photos under the new name.
            if (trulyDstFile.exists()) {
                FileStorageUtil.deleteRecursive(trulyDstFile)
            }
            rst = FileStorageUtil.renameFileOrDirectory(decompressionTmpDir.listFiles()[0], trulyDstFile)
            FileStorageUtil.deleteRecursive(decompressionTmpDir)
        } else {
            // File
            // in client, File is one file, so we only need rename it.
            if (trulyDstFile.exists()) {
                FileStorageUtil.deleteRecursive(trulyDstFile)
            }
            rst = FileStorageUtil.renameFileOrDirectory(tmpFile, trulyDstFile)
        }

        // delete tmp cache file.
        FileStorageUtil.deleteRecursive(tmpFile)
        // rst is false when the final rename fails; the upload temporary file has been removed
        // either way, so a retry needs a new upload.
        return rst
    }

    /**
     * init split info for dir or file. zip the dir.
     * */
    @JvmStatic
    @Throws(IOException::class)
    fun getFileSplitInfo(seqId: String, name: String, parent: String): FileSplitInfo? {
        val trulyFile = getTrulyDirOrFile(name, parent)

        if (!trulyFile.exists()) {
            return null
        }

        var tmpFile: File

        var fileSplitInfo = FileSplitInfo()
        // A directory is zipped into the MD5-named .zip in the plugin cache and sized by that
        // archive; a plain file is served from where it is, so zipName stays null and
        // getFileSplitData reads the source.
        if (trulyFile.isDirectory) {
            // zip dir
            tmpFile = getZipTmpFile(seqId, name)
            // zipFolder returns false when zipping fails, but an exception from opening its output
            // stream propagates, as the @Throws declares.
            if (!zipFolder(trulyFile.absolutePath, tmpFile.absolutePath)) {
                return null
            }
            fileSplitInfo.zipName = tmpFile.name
            fileSplitInfo.totalSize = tmpFile.length()
            // Ceiling division with a minimum of one: a 12 MiB archive gives 3 segments of 5, 5
            // and 2 MiB, a 10 MiB archive gives 2, and an empty file still gives 1. The 5 MiB must
            // match segmentSize below, getFileSplitCount and getFileSplitData.
            fileSplitInfo.segmentCount = segmentCountOf(tmpFile.length())
        } else {
            // just file, just init info.
            fileSplitInfo.zipName = null
            fileSplitInfo.totalSize = trulyFile.length()
            fileSplitInfo.segmentCount = segmentCountOf(trulyFile.length())
        }
        // The type later passed to getFileSplitCount and getFileSplitData decides whether the zip
        // or the source is read; only Dir selects the zip.
        fileSplitInfo.type = FileStorageUtil.getFileTypeString(trulyFile)
        fileSplitInfo.name = name
        fileSplitInfo.parent = parent
        // Must equal the 5 * M used by segmentCountOf and getFileSplitData.
        fileSplitInfo.segmentSize = 5 * M
        fileSplitInfo.seqId = seqId
        return fileSplitInfo;
    }


    @JvmStatic
    fun getFileSplitCount(type: String, seqId: String, name: String, parent: String): Int {
        // if file is dir, read in cache file.
        // if file is file, read in source file.

        var tmpFile: File
        // A Dir reads the .zip that getFileSplitInfo made, so that method must have run first with
        // the same seqId and name.
        if (isDir(type)) {
            tmpFile = getZipTmpFile(seqId, name)
        } else {
            tmpFile = getTrulyDirOrFile(name, parent)
        }
        if (!tmpFile.exists()) {
            // 0 means no source; any existing source, even an empty one, counts at least one
            // segment.
            return 0
        }
        return segmentCountOf(tmpFile.length())
    }


    /**
     * read one segment of file data
     * */
    @JvmStatic
    fun getFileSplitData(seqId: String, name: String, parent: String, index: Int, type: String): FileSplitData? {
        val tmpFile: File
        if (isDir(type)) {
            tmpFile = getZipTmpFile(seqId, name)
        } else {
            tmpFile = getTrulyDirOrFile(name, parent)
        }
        if (!tmpFile.exists()) {
            return null
        }
        // getBlockData gives null at or past end of file. An empty source is the exception: index
        // 0 of a zero-length file becomes an empty array, matching the one segment segmentCountOf
        // reports for length 0. Index 3 of a 12 MiB file returns null.
        val fileStruct = getBlockData(tmpFile, index, 5 * M)
                ?: (if (index == 0 && tmpFile.length() == 0L) ByteArray(0) else return null)
        var fileSplitData = FileSplitData()
        fileSplitData.type = type
        fileSplitData.name = name
        fileSplitData.parent = parent
        fileSplitData.seqId = seqId
        fileSplitData.segmentIndex = index
        // Flag 0 is Base64.DEFAULT, which breaks the output into lines.
        fileSplitData.fileData = Base64.encodeToString(fileStruct, 0)
        // The same zip name getFileSplitInfo reported; null for plain files.
        fileSplitData.zipName = if (isDir(type)) tmpFile.name else null
        return fileSplitData
    }

    @JvmStatic
    fun getFilePreviewData(name: String, parent: String, type: String): String? {
        // Returns content only for type File, with the same results as getFileBase64Data: base64
        // text, null when absent, or the exception message.
        if (!isFile(type)) {
            return null
        }
        var srcFile = getTrulyDirOrFile(name, parent)
        if (!srcFile.exists() || !srcFile.isFile) {
            return null
        }

        try {
            return FileStorageUtil.encodeBase64File(srcFile.absolutePath)
        } catch (e: Exception) {
            e.printStackTrace()
            return e.message
        }
    }


    /**
     * get one block data. return null if file not exist. or read failed.
     * */
    private fun getBlockData(file: File?, blockIndex: Int, blockSize: Long): ByteArray? {
        // A negative index or size gives null rather than an exception.
        if (file == null || !file.exists() || blockIndex < 0 || blockSize < 0) {
            return null
        }
        var raf: RandomAccessFile? = null
        // The buffer is always the full blockSize, 5 MiB for the callers here, even for a short
        // last block.
        var buffer = ByteArray(blockSize.toInt())
        var readBuffer: ByteArray? = null
        try {
            raf = RandomAccessFile(file, "r")
            // Int times Long is computed in Long: index 1000 with 5 MiB is 5,242,880,000 without
            // overflow.
            var curSeekOffset = blockIndex * blockSize
            raf.seek(curSeekOffset)

            var readCount: Int = raf.read(buffer)
            // -1 means the offset is at or past end of file.
            if (readCount == -1) {
                return null
            }
            // A short read is copied into an array of exactly readCount bytes; index 2 of a 12 MiB
            // file gives the 2,097,152 remaining bytes when read returns them all.
            if (readCount == blockSize.toInt()) {
                // block is enough.
                readBuffer = buffer
            } else {
                // block is not enough.
                // move effective bytes into new buffer.
                readBuffer = ByteArray(readCount)
                System.arraycopy(buffer, 0, readBuffer, 0, readCount)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        } finally {
            try {
                raf?.close()
            } catch (e: IOException) {
            }
        }
        return readBuffer
    }

    // tmp file in cache dir: Dir -> md5 named file, others -> md5 named .zip file.
    private fun getDstTmpFile(type: String, seqId: String, name: String, zipName: String?): File {
        // An upload of type Dir uses the extensionless MD5 name; any other type uses the .zip name
        // from zipName, or from name when zipName is null. Directory downloads call getZipTmpFile
        // directly, so a Dir upload and a directory download with the same seqId and name use
        // different files.
        if (TYPE_DIR.equals(type, true)) {
            return getNormalTmpFile(seqId, name)
        } else {
            return getZipTmpFile(seqId, zipName ?: name)
        }
    }

    private fun getZipTmpFile(seqId: String, name: String): File {
        val folder = CTCacheStorageUtil.getInstance().flipperFileStoragePluginTmpCachePath
        // seqId and name are joined with an underscore before hashing, e.g. seqId 7 and name logs
        // hash 7_logs.
        val fileName = "${MD5.hex("$seqId${"_"}$name")}.zip"
        val tmpFile = File(folder + File.separator + fileName)
        return tmpFile
    }

    private fun getNormalTmpFile(seqId: String, name: String): File {
        // The same hashed name as getZipTmpFile, without the .zip extension.
        val folder = CTCacheStorageUtil.getInstance().flipperFileStoragePluginTmpCachePath
        val fileName = MD5.hex("$seqId${"_"}$name")
        val tmpFile = File(folder + File.separator + fileName)
        return tmpFile
    }

    private fun isDir(type: String): Boolean {
        return TYPE_DIR.equals(type, true)
    }

    private fun isFile(type: String): Boolean {
        return TYPE_FILE.equals(type, true)
    }

    private fun segmentCountOf(length: Long): Int {
        // Ceiling division by 5 MiB, never below 1: exactly 5,242,880 bytes gives 1 and 5,242,881
        // gives 2.
        return ((length + 5 * M - 1) / (5 * M)).toInt().coerceAtLeast(1)
    }

    private fun matchesMappingPrefix(path: String, prefix: String): Boolean {
        // Matches the prefix itself or the prefix followed by a separator, so /sandbox/cachex does
        // not count as /sandbox/cache; the check is case-sensitive.
        return path == prefix || path.startsWith(prefix + File.separator)
    }

    private fun zipFolder(srcFileString: String, zipFileString: String): Boolean {
        if (!File(srcFileString).exists()) {
            return false
        }
        // Opened before the try, so failing to create the output file escapes as an exception
        // instead of returning false.
        val outZip = ZipOutputStream(FileOutputStream(zipFileString))
        try {
            val file = File(srcFileString)
            val parentFolder = file.parent
            val childFiles = file.name
            // The root gets an empty entry name, so the folder's own name is not stored: children
            // become /a.txt and /sub/b.txt, and an empty folder gives a single / entry.
            zipFileOrDirectory(parentFolder, childFiles, "", outZip)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            outZip.finish()
            outZip.close()
        }
    }

    /**
     * create fixed length file.
     * */
    private fun createFixedLengthFile(filePath: String, length: Long): Boolean {
        val newFile = File(filePath)

        // A path without a parent directory is rejected; missing parents are created.
        val parentFolder = newFile.parentFile ?: return false

        if (!parentFolder.exists()) {
            if (!parentFolder.mkdirs()) {
                return false
            }
        }

        // Any previous temporary file is deleted so the new one starts empty.
        if (newFile.exists()) {
            newFile.delete()
        }

        var raf: RandomAccessFile? = null
        try {
            raf = RandomAccessFile(newFile, "rw")
            // write the last byte to reach the length
            if (length != 0L) {
                raf.seek(length - 1)
                var byte = ByteArray(1)
                raf.write(byte, 0, byte.size)
            }
            // Only reached with a longer file if the earlier delete did not remove it; truncation
            // brings it down to length.
            if (newFile.length() > length) {
                val channel = raf.channel
                channel.truncate(length)
            }
            return true
        } catch (e: IOException) {
            e.printStackTrace()
            // delete bad file, then return createFailed.
            FileStorageUtil.deleteRecursive(newFile)
            return false
        } finally {
            close(raf)
        }
    }

    /**
     * An IOException from close is printed and swallowed, so cleanup in finally blocks does not
     * replace the method's result.
     */
    private fun close(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    @JvmStatic
    fun deleteSelectFile(name: String, parent: String) {
        // A missing target is silently ignored; otherwise the whole tree is removed.
        val trulyFile = getTrulyDirOrFile(name, parent)
        if (!trulyFile.exists()) {
            return
        }
        FileStorageUtil.deleteRecursive(trulyFile)
    }

    private fun unzip(zipFile: File, targetDir: File): Boolean {
        // Returns false only when the archive cannot be opened or the next entry cannot be read. A
        // failure extracting one entry, such as a path outside targetDir, is printed and the loop
        // goes on, so true does not mean every entry was written.
        val zipInputStream: ZipInputStream = try {
            ZipInputStream(BufferedInputStream(FileInputStream(zipFile)))
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        var zipEntry: ZipEntry?
        while (true) {
            try {
                if (zipInputStream.nextEntry.also { zipEntry = it } == null) {
                    break
                }
            } catch (e: Exception) {
                e.printStackTrace()
                close(zipInputStream)
                return false
            }
            try {
                val buffer = ByteArray(4096)
                // newFile throws for names like ../x whose canonical path falls outside targetDir.
                val file: File = newFile(targetDir, zipEntry!!)
                if (zipEntry!!.isDirectory) {
                    // Directory entries are created with their intermediates; an existing
                    // directory is accepted.
                    if (!file.isDirectory && !file.mkdirs()) {
                        throw IOException("Failed to create directory $file")
                    }
                } else {
                    // make sure the parent dir exists
                    val parent: File? = file.getParentFile()
                    // Parents of file entries are created too, since an archive need not contain
                    // directory entries.
                    if (!parent!!.isDirectory && !parent.mkdirs()) {
                        throw IOException("Failed to create directory $parent")
                    }

                    // write file content
                    val fos = FileOutputStream(file)
                    val bos = BufferedOutputStream(fos, 4096)
                    try {
                        var len: Int
                        // Copies in 4 KiB chunks until read returns -1 at the entry's end.
                        while (zipInputStream.read(buffer, 0, 4096).also { len = it } != -1) {
                            bos.write(buffer, 0, len)
                        }
                    } finally {
                        // flush and close the output file
                        bos.close()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        zipInputStream.closeEntry()
        zipInputStream.close()
        return true
    }

    @JvmStatic
    fun getFileStoragePreviewDataList(): List<FileStoragePreviewData> {
        var result: ArrayList<FileStoragePreviewData> = ArrayList<FileStoragePreviewData>()
        // combine external storage info.

        var externalData = FileStoragePreviewData()
        externalData.size = 0
        externalData.type = TYPE_DIR
        externalData.name = "sdcard"
        externalData.parent = "/"
        externalData.child = combineSdcardChildPreviewData()
        externalData.cnt = externalData.child?.size ?: 0


        var intentalData = FileStoragePreviewData()
        intentalData.size = 0
        intentalData.type = TYPE_DIR
        intentalData.name = "sandbox"
        intentalData.parent = "/"
        intentalData.child = combineSandboxChildPreviewData()
        intentalData.cnt = intentalData.child?.size ?: 0

        result.add(externalData)
        result.add(intentalData)
        return result
    }


    /**
     * combine external storage data
     * */
    private fun combineSdcardChildPreviewData(): List<FileStoragePreviewData>? {
        // getExternalCacheDir and getExternalFilesDir can return null when external storage is
        // unavailable; addChildPreviewInfo then adds nothing.
        var previewDataList = ArrayList<FileStoragePreviewData>()
        // get external cache list
        addChildPreviewInfo(FoundationContextHolder.getApplication().externalCacheDir, EXTERNAL_ROOT_PREFIX_MAPPING_STRING, previewDataList)

        addChildPreviewInfo(FoundationContextHolder.getApplication().getExternalFilesDir(null), EXTERNAL_ROOT_PREFIX_MAPPING_STRING, previewDataList)
        return previewDataList
    }

    /**
     * combine intenal storage data
     * */
    private fun combineSandboxChildPreviewData(): List<FileStoragePreviewData>? {
        // cache and files are expanded one level by addChildPreviewInfo; every other entry of
        // dataDir is listed flat with parent /sandbox.
        var result = ArrayList<FileStoragePreviewData>()

        // add cache file preview to result
        addChildPreviewInfo(FoundationContextHolder.getApplication().cacheDir, INTERNAL_ROOT_PREFIX_MAPPING_STRING, result)

        // add files file preview to result
        addChildPreviewInfo(FoundationContextHolder.getApplication().filesDir, INTERNAL_ROOT_PREFIX_MAPPING_STRING, result)

        // add other file preview to result
        var dataFile = FoundationContextHolder.getApplication().dataDir

        if (dataFile != null && dataFile.exists()) {
            for (file in dataFile.listFiles()) {
                if (!file.exists()) {
                    continue
                }
                // cache and files were already added above and are skipped so they are not listed
                // twice.
                if (file.isDirectory && (file.name.equals("files", true) || file.name.equals("cache", true))) {
                    continue
                }
                var child = FileStoragePreviewData()
                child.size = if (file.isFile) file.length() else 0
                child.type = FileStorageUtil.getFileTypeString(file)
                child.name = file.name
                // For a directory cnt is its direct child count, or 1 when listing fails; a file
                // counts 1.
                child.cnt = if (file.isDirectory) file.listFiles()?.size ?: 1 else 1
                child.parent = INTERNAL_ROOT_PREFIX_MAPPING_STRING
                result.add(child)
            }
        }
        return result
    }

    /**
     * A file becomes one entry named zipEntryName, its bytes copied in 4 KiB chunks. A directory
     * adds an entry ending in a separator only when empty, and otherwise recurses into each child
     * with the child's name appended to both the disk path and the entry name.
     */
    private fun zipFileOrDirectory(folderString: String, fileString: String, zipEntryName: String, zipOutputSteam: ZipOutputStream?) {
        if (zipOutputSteam == null) return
        val file = File(folderString + File.separator + fileString)
        if (file.isFile) {
            var zipEntry = ZipEntry(zipEntryName)
            // The finally below closes it even when writing the entry fails; the exception still
            // propagates up to zipFolder.
            var inputSteam = FileInputStream(file)
            try {
                zipOutputSteam.putNextEntry(zipEntry)

                var len: Int
                var buffer = ByteArray(4096)
                while (inputSteam.read(buffer).also { len = it } != -1) {
                    zipOutputSteam.write(buffer, 0, len)
                }
                zipOutputSteam.closeEntry()
            } finally {
                close(inputSteam)
            }
        } else {
            var fileList = file.list()
            //如果没有子文件, 则添加进去即可
            if (fileList.size <= 0) {
                zipOutputSteam.putNextEntry(ZipEntry(zipEntryName + File.separator))
                zipOutputSteam.closeEntry()
            }
            for (i in fileList.indices) {
                zipFileOrDirectory(
                        folderString + File.separator + fileString,
                        fileList[i],
                        zipEntryName + File.separator + fileList[i], zipOutputSteam)
            }
        }
    }

    @Throws(IOException::class)
    private fun newFile(destinationDir: File, zipEntry: ZipEntry): File {
        val destFile = File(destinationDir, zipEntry.name)
        val destDirPath = destinationDir.canonicalPath
        val destFilePath = destFile.canonicalPath
        // Canonical paths resolve .. and symbolic links, so ../../x is rejected; the appended
        // separator also rejects a sibling such as targetX when destinationDir is target.
        if (!destFilePath.startsWith(destDirPath + File.separator)) {
            throw IOException("Entry is outside of the target dir: " + zipEntry.name)
        }
        return destFile
    }

    private fun filePathCheck(filePath: String) {
        val file = File(filePath)
        // make a new directory
        val isExists: Boolean = file.exists()
        val isMakeSucc: Boolean = file.mkdirs()
        //make a new directory if not exist.
        if ((!isExists) && (!isMakeSucc)) {
            //file not exist and make failed.
            file.createNewFile()
        }
    }

    /**
     * replace to real path.
     * client->/sdcard/cache/...........truly->/storage/.........../cache/.......
     * */
    private fun getTrulyDirOrFile(name: String, parent: String): File {
        // Prefixes are checked in this order: /sdcard/cache to the external cache dir,
        // /sandbox/cache to cacheDir, /sdcard/files to the external files dir, /sandbox/files to
        // filesDir, other /sandbox paths to dataDir. The prefix is replaced ignoring case and name
        // is appended, so parent /sandbox/files/logs with name a.txt becomes filesDir/logs/a.txt.
        var dstPath: String? = ""
        // Every mapped path passes through resolveInsideBase, which rejects results outside the
        // mapped directory.
        if (matchesMappingPrefix(parent, EXTERNAL_CACHE_PREFIX_MAPPING_STRING)) {
            // /sdcard/cache
            val base = FoundationContextHolder.getApplication().getExternalCacheDir()?.absolutePath ?: ""
            dstPath = parent.replaceFirst(EXTERNAL_CACHE_PREFIX_MAPPING_STRING, base,
                    true) + File.separator + name
            return resolveInsideBase(base, dstPath)
        } else if (matchesMappingPrefix(parent, INTERNAL_CACHE_PREFIX_MAPPING_STRING)) {
            // /sandbox/cache
            val base = FoundationContextHolder.getApplication().cacheDir.absolutePath
            dstPath = parent.replaceFirst(
                    INTERNAL_CACHE_PREFIX_MAPPING_STRING,
                    base,
                    true
            ) + File.separator + name
            return resolveInsideBase(base, dstPath)
        } else if (matchesMappingPrefix(parent, EXTERNAL_FILE_PREFIX_MAPPING_STRING)) {
            // /sdcard/files
            val base = FoundationContextHolder.getApplication().getExternalFilesDir(null)?.absolutePath ?: ""
            dstPath = parent.replaceFirst(
                    EXTERNAL_FILE_PREFIX_MAPPING_STRING,
                    base,
                    true
            ) + File.separator + name
            return resolveInsideBase(base, dstPath)
        } else if (matchesMappingPrefix(parent, INTERNAL_FILE_PREFIX_MAPPING_STRING)) {
            // /sandbox/files
            val base = FoundationContextHolder.getApplication().filesDir.absolutePath
            dstPath = parent.replaceFirst(INTERNAL_FILE_PREFIX_MAPPING_STRING, base, true) + File.separator + name
            return resolveInsideBase(base, dstPath)
        } else if (parent.startsWith(INTERNAL_ROOT_PREFIX_MAPPING_STRING)) { ///sandbox/{files}/{cache}/others
            // /sandbox
            // /sandbox/others or /sandbox/cache /sandbox/files, this two case will not be run here.
            val base = FoundationContextHolder.getApplication().dataDir.absolutePath
            dstPath = parent.replaceFirst(
                    INTERNAL_ROOT_PREFIX_MAPPING_STRING,
                    base,
                    true
            ) + File.separator + name
            return resolveInsideBase(base, dstPath)
        } else if (parent.startsWith(EXTERNAL_ROOT_PREFIX_MAPPING_STRING)) { // sdcard
            // /sdcard/cache /sdcard/files
            //  /sdcard/others
            dstPath = if (name.equals("cache", true)) {
                FoundationContextHolder.getApplication().getExternalCacheDir()?.absolutePath
            } else if (name.equals("files", true)) {
                FoundationContextHolder.getApplication().getExternalFilesDir(null)?.absolutePath
            } else {
                ""
            }
        }
        return File(dstPath)
    }

    private fun resolveInsideBase(base: String, path: String): File {
        val baseDir = File(base).normalize()
        val target = File(path).normalize()
        // normalize removes . and .. before the component-wise startsWith: with base
        // /data/x/cache, path /data/x/cache/../files/a becomes /data/x/files/a, outside the base,
        // so an empty File comes back. An empty base, from an unavailable external directory, also
        // gives the empty File.
        return if (base.isNotEmpty() && target.startsWith(baseDir)) target else File("")
    }

    /**
     * The directory becomes one entry under parentPath, with its direct children filled in by
     * getChildPreviewData.
     */
    private fun addChildPreviewInfo(dir: File?, parentPath: String, previewDataList: MutableList<FileStoragePreviewData>) {
        if (dir == null || !dir.exists() || !dir.isDirectory) {
            return
        }
        var child = FileStoragePreviewData()
        child.size = 0
        child.type = FileStorageUtil.getFileTypeString(dir)
        child.name = dir.name
        child.lastModifiedTime = dir.lastModified()
        // fake path for client
        child.parent = parentPath
        // get cache list
        child.child = getChildPreviewData(dir, parentPath)
        child.cnt = child.child?.size ?: 0
        previewDataList.add(child)
    }

    /**
     * @param path select item location
     * @param  data select item data
     * */
    private fun getChildPreviewData(data: File, path: String): List<FileStoragePreviewData>? {
        if (!data.exists() || !data.isDirectory) {
            return null
        }
        var result = ArrayList<FileStoragePreviewData>()
        // When listFiles() returns null the result is an empty list, not null.
        data.listFiles()?.run {
            for (item in this) {
                var child = FileStoragePreviewData()
                child.size = if (item.isDirectory) 0 else item.length()
                child.type = FileStorageUtil.getFileTypeString(item)
                child.name = item.name
                // cnt is the direct child count for directories, 1 if listing fails, and 1 for
                // files. The parent below is path plus this directory's name, e.g. /sandbox and
                // cache give /sandbox/cache, which getTrulyDirOrFile maps back to cacheDir.
                child.cnt = if (item.isDirectory) item.listFiles()?.size ?: 1 else 1
                // fake path for client
                child.parent = path + File.separator + data.name
                child.lastModifiedTime = item.lastModified()
                result.add(child)
            }
        }

        return result
    }

}
