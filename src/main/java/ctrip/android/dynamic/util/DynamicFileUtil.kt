/*
 * Lays out the storage folders for downloaded native libraries, their zip packages and unpacked
 * resources, all under the storage manager's base path. It also extracts those zips, computes MD5
 * digests, reads Base64-encoded config text and loads libraries with System.load. Both unzip
 * methods create the target folder inside their try block. If anything fails there, they trace the
 * error, delete the whole target folder and return false. The config lookups find an SDK in the
 * system load config list by case-insensitive name and return null when it is absent.
 */
package ctrip.android.dynamic.util

import android.content.Context
import android.util.Base64
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import ctrip.android.dynamic.bean.SoInfo
import ctrip.foundation.filestorage.CTFileStorageManager
import ctrip.foundation.filestorage.util.FileStorageUtil
import ctrip.foundation.sdkload.CTSystemLoadConfigProvider
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

/**
 * A stateless object; clearDir is the only synchronized member, so concurrent clears are
 * serialized on this object.
 */
object DynamicFileUtil {
    @JvmStatic
    fun getSoSavePath(context: Context? = null, abiName: String,sdkName: String, version: String): String {
        // The match is exact and case-sensitive, so "livestream" takes the generic branch.
        return if ("LiveStream" == sdkName) {
            // LiveStream libraries are kept under the "LiveStream2" folder
            StringBuffer().append(CTFileStorageManager.getInstance().getPath()).append(File.separator).append("LiveStream2").append(File.separator).append(abiName).append(File.separator).append(version).toString()
        } else {
            StringBuffer().append(CTFileStorageManager.getInstance().getPath()).append(File.separator).append(sdkName).append(File.separator).append(abiName).append(File.separator).append(version).toString()
        }
    }

    fun getZipSavePath(context: Context?, abiName: String , sdkName: String, version: String): String {
        // Builds base/zipFolder/<sdk>/<abi>/<version>, a tree apart from the extracted library
        // folders that getSoSavePath names.
        return StringBuffer().append(CTFileStorageManager.getInstance().getPath()).append(File.separator).append("zipFolder").append(File.separator).append(sdkName).
        append(File.separator).append(abiName).append(File.separator).append(version).toString()
    }

    fun getResUnzipPath(context: Context, resKey: String, version: String): String {
        // Builds base/resFolder/<resKey>/<version>; unlike the library paths, it has no ABI level.
        return StringBuffer().append(CTFileStorageManager.getInstance().getPath()).append(File.separator).append("resFolder").append(File.separator).append(resKey).append(File.separator).append(version).toString()
    }

    fun getNameFromUrl(url: String): String {
        // Returns the text after the last "/". With no slash, lastIndexOf gives -1 and the whole
        // url comes back; "a/b.zip?x=1" gives "b.zip?x=1".
        return url.substring(url.lastIndexOf("/") + 1)
    }

    /**
     * Both unzip methods call this inside their try block, so an IOException from createNewFile
     * becomes a false result there.
     */
    fun filePathCheck(filePath: String) {
        val file = File(filePath)
        if (!file.exists() && !file.mkdirs()) {
            file.createNewFile()
        }
    }

    @Synchronized
    fun clearDir(path: String) {
        // Deletes the folder with everything in it, including files that were there before an
        // extraction started.
        FileStorageUtil.deleteRecursive(File(path))
    }

    fun md5(file: File?): String {
        // Stays "" unless the whole file was digested, so a read error yields the same result as a
        // missing file.
        var value: String = ""
        if (file == null || !file.isFile || !file.exists())
            return ""
        // Reads 8 KB at a time; read returns -1 at end of file.
        val buffer = ByteArray(1024 * 8)
        var inputStream: FileInputStream? = null
        try {
            val md: MessageDigest = MessageDigest.getInstance("MD5")
            inputStream = FileInputStream(file)
            var length = inputStream.read(buffer)
            while (length != -1) {
                md.update(buffer, 0, length)
                length = inputStream.read(buffer)
            }
            val digest: ByteArray = md.digest()
            for (i in digest.indices) {
                // Masking turns the signed byte into 0..255, so byte -1 gives "ff" rather than
                // "ffffffff".
                var digestString: String = Integer.toHexString(digest[i].toInt() and 0xFF)
                // Pads single digits, so 0x0a becomes "0a" and a successful result is 32 hex
                // characters for MD5's 16 bytes.
                if (digestString.length == 1) {
                    digestString = "0$digestString"
                }
                value += digestString
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return value
    }

    /**
     * Entries are listed through ZipInputStream, but their bytes are read with
     * ZipFile.getInputStream, so both are opened on the same archive. Returns true once every
     * entry has been handled.
     */
    fun unZipFile(zipName: String?, unzipFolderPath: String): Boolean {
        if (zipName == null || !File(zipName).exists()) {
            DynamicTraceUtil.traceDynamicLoadUnzipError(zipName,unzipFolderPath,"Zip File Not exist!")
            return false
        }

        var fis: ZipInputStream? = null
        var zipFile: ZipFile? = null
        try {
            filePathCheck(unzipFolderPath)
            fis = ZipInputStream(FileInputStream(zipName))
            zipFile = ZipFile(zipName)

            var zipEntry = fis.nextEntry
            while (zipEntry != null) {

                // Skips names with a parent-directory step, so a name such as "../x" cannot
                // resolve above the target folder.
                if (zipEntry.name.contains("../") || zipEntry.name.contains("..\\")) {
                    zipEntry = fis.nextEntry
                    continue
                }

                // A name like "lib/a.so" nests under the target. Its "lib/" directory entry must
                // come earlier in the archive, or createNewFile throws and the catch clears the
                // folder.
                val unzipFile = File(unzipFolderPath, zipEntry.name)
                if (!unzipFile.exists()) {
                    if (zipEntry.isDirectory) {
                        unzipFile.mkdirs()
                        zipEntry = fis.nextEntry
                        continue
                    } else {
                        unzipFile.createNewFile()
                    }
                } else if (unzipFile.isDirectory) {
                    unzipFile.mkdirs()
                    zipEntry = fis.nextEntry
                    continue;
                }

                // The nested use blocks close both streams for each entry, even when a write
                // throws.
                BufferedInputStream(zipFile.getInputStream(zipEntry)).use { inputStream ->
                BufferedOutputStream(FileOutputStream(unzipFile)).use { outputStream ->

                val buffer = ByteArray(1024)
                var len = inputStream.read(buffer)
                while (len != -1) {
                    outputStream.write(buffer, 0, len)
                    len = inputStream.read(buffer)
                }
                }
                }

                zipEntry = fis.nextEntry
            }
            try {
                fis.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return true
        } catch (e: Exception) {
            DynamicTraceUtil.traceDynamicLoadUnzipError(zipName,unzipFolderPath,e.localizedMessage)
            // Removes the partly written output, so a later retry starts from an empty folder.
            clearDir(unzipFolderPath)
            e.printStackTrace()
            try {
                fis?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return false
        } finally {
            try {
                fis?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                zipFile?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Follows unZipFile step for step, except that entry names are Base64 text decoded as UTF-8
     * and ".so" entries are shortened before copying.
     */
    fun unZipSoFile(zipName: String?, unzipFolderPath: String): Boolean {
        if (zipName == null || !File(zipName).exists()) {
            DynamicTraceUtil.traceDynamicLoadUnzipError(zipName,unzipFolderPath,"Zip File Not exist!")
            return false
        }
        var fis: ZipInputStream? = null
        var zipFile: ZipFile? = null
        try {
            filePathCheck(unzipFolderPath)
            fis = ZipInputStream(FileInputStream(zipName))
            zipFile = ZipFile(zipName)
            var zipEntry = fis.nextEntry
            while (zipEntry != null) {
                // Invalid Base64 makes Android's decode throw IllegalArgumentException, which
                // fails the whole extraction through the catch below.
                val name = String(Base64.decode(zipEntry.name,Base64.NO_WRAP),StandardCharsets.UTF_8)
                // The traversal check runs on the decoded name, so an encoded "../" is caught too;
                // names that decode to empty are skipped.
                if (name.isEmpty() || (name.contains("../") || name.contains("..\\"))){
                    zipEntry = fis.nextEntry
                    continue
                }
                val unzipFile = File(unzipFolderPath, name)
                if (!unzipFile.exists()) {
                    if (zipEntry.isDirectory) {
                        unzipFile.mkdirs()
                        zipEntry = fis.nextEntry
                        continue
                    } else {
                        unzipFile.createNewFile()
                    }
                } else if (unzipFile.isDirectory) {
                    unzipFile.mkdirs()
                    zipEntry = fis.nextEntry
                    continue;
                }
                BufferedInputStream(zipFile.getInputStream(zipEntry)).use { inputStream ->
                BufferedOutputStream(FileOutputStream(unzipFile)).use { outputStream ->
                if (name.endsWith(".so")){
                    //预先读取8个字节，排除文件头
                    inputStream.read(ByteArray(8))
                }

                // After the optional skip, the rest of the entry is copied unchanged.
                val buffer = ByteArray(1024)
                var len = inputStream.read(buffer)
                while (len != -1) {
                    outputStream.write(buffer, 0, len)
                    len = inputStream.read(buffer)
                }
                }
                }
                zipEntry = fis.nextEntry
            }
            try {
                fis.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return true
        } catch (e: Exception) {
            DynamicTraceUtil.traceDynamicLoadUnzipError(zipName,unzipFolderPath,e.localizedMessage)
            clearDir(unzipFolderPath)
            e.printStackTrace()
            try {
                fis?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return false
        } finally {
            try {
                fis?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                zipFile?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns null only when the file is missing; read errors are printed and the text read so far
     * is still decoded.
     */
    fun readJsonStringFromFile(configFile: File): String? {
        if (!configFile.exists()) {
            return null
        }
        var json = ""
        var inputStream: FileInputStream? = null
        var bufferedReader: BufferedReader? = null
        try {
            inputStream = FileInputStream(configFile)
            bufferedReader = BufferedReader(InputStreamReader(inputStream))
            var nextLine: String? = bufferedReader.readLine()
            while (nextLine != null) {
                // Lines are joined without their line breaks.
                json += nextLine
                nextLine = bufferedReader.readLine()
            }
            try {
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                bufferedReader.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                bufferedReader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        try {
            // If the text is not valid Base64, the exception is printed and the joined raw text is
            // returned instead.
            json = String(Base64.decode(json,Base64.NO_WRAP),StandardCharsets.UTF_8)
        }catch (e: Exception) {
            e.printStackTrace()
        }
        return json
    }

    /**
     * Takes the first SDK entry whose name matches case-insensitively and reads its libs value
     * under abiName. It returns null when the config list is absent, no name matches, or that
     * value is not a JSONArray.
     */
    fun readLocalSoInfoConfigArray(sdkName: String, abiName: String): List<SoInfo>? {
        val soInfoConfigList = CTSystemLoadConfigProvider.getInstance().soInfoConfigList ?: return null
        var localSoArray: JSONArray
        for (soInfo in soInfoConfigList) {
            if (sdkName.equals(soInfo.name,true)){
                localSoArray = soInfo.libs?.get(abiName) as? JSONArray ?: return null
                // Serializing and re-parsing turns the generic JSON objects into typed SoInfo
                // instances.
                return JSON.parseArray(localSoArray.toJSONString(),SoInfo::class.java) ?: return null
            }
        }
        return null
    }

    fun getSDKLoadType(sdkName: String): Int? {
        val soInfoConfigList = CTSystemLoadConfigProvider.getInstance().soInfoConfigList ?: return null

        // find stops at the first case-insensitive name match, so a later duplicate entry is never
        // read.
        soInfoConfigList.find { sdkName.equals(it.name,true) }?.let {
            return it.loadType
        }
        return null
    }
    
    
    /**
     * Removes every child of the SDK folder whose name starts with "arm", such as "arm64-v8a" with
     * all its versions, and passes deletePathRecords to each deletion.
     */
    @JvmStatic
    fun deleteOlderAbiSoFolder(sdkName: String,deletePathRecords: JSONArray) {
        // LiveStream libraries are kept under the "LiveStream2" folder
        val soFolderPath = StringBuilder().append(CTFileStorageManager.getInstance().getPath()).append(File.separator).append(if ("LiveStream" == sdkName) "LiveStream2" else sdkName).toString()

        val soFolder = File(soFolderPath)
        if (soFolder.exists() && soFolder.isDirectory) {
            // listFiles returns null on an I/O error, and then nothing is deleted.
            soFolder.listFiles()?.forEach { if (it.name.startsWith("arm"))FileStorageUtil.deleteWithRecord(it,deletePathRecords) }
        }
    }

    /**
     * Joins the asset's UTF-8 lines without separators. On IOException, the text read so far is
     * returned, and no Base64 decoding is applied.
     */
    fun readJsonStringFromAssets(context: Context, fileName: String): String {
        val stringBuilder = StringBuilder()
        try {
            BufferedReader(InputStreamReader(context.assets.open(fileName), "utf-8")).use { bufferedReader ->
            var nextLine: String? = bufferedReader.readLine()
            while (nextLine != null) {
                stringBuilder.append(nextLine)
                nextLine = bufferedReader.readLine()
            }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return stringBuilder.toString()
    }

    /**
     * Returns true when System.load succeeds. UnsatisfiedLinkError and SecurityException are
     * traced and give false; any other throwable propagates to the caller.
     */
    fun systemLoadSo(soPath: String): Boolean{
        return try {
            System.load(soPath)
            true
        } catch (error: UnsatisfiedLinkError){
            DynamicTraceUtil.traceDynamicSDKLoadSystemLoadSoFailed(soPath,error.message)
            error.printStackTrace()
            false
        } catch (error: SecurityException){
            DynamicTraceUtil.traceDynamicSDKLoadSystemLoadSoFailed(soPath,error.message)
            error.printStackTrace()
            false
        }
    }
}
