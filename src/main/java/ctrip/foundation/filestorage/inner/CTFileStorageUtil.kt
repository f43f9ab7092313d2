/*
 * Resolves two storage roots, the app's internal files directory and its external app files
 * directory, and builds subfolders on them on demand. Byte reads and writes are forwarded to
 * FileStorageUtil with the matching root. mediaPath prefers the external root and falls back to
 * the internal one when external storage is disabled or getExternalFilesDir returns null. Every
 * getter recomputes its value on each access and holds no state, so folders are created lazily
 * whenever a path is asked for.
 */
package ctrip.foundation.filestorage.inner

import ctrip.foundation.FoundationContextHolder
import ctrip.foundation.filestorage.util.FileStorageUtil

import java.io.File
import java.io.IOException

object CTFileStorageUtil : IFileStorageUtil {

    override val mediaPath: String
        get() {
            // With an external root of /x/files the result is /x/files/CTMedia; the path is
            // returned whether or not mkdirs succeeds.
            return "${sDCardPath ?: path}${File.separator}${IFileStorageUtil.MEDIA_SAVE_PATH}".let {
                val mediaFolder = File(it)
                if (!mediaFolder.exists()) {
                    mediaFolder.mkdirs()
                }
                it
            }
        }

    override val mediaFolder: File
        get() {
            // mediaPath already creates the folder, so this check only acts if it is gone again by
            // now.
            return File(mediaPath).let {
                if (!it.exists()) {
                    it.mkdirs()
                }
                it
            }
        }

    override fun getBuPath(bizType: String?): String {
        // A null or empty bizType returns the internal root itself and creates nothing; bizType
        // "hotel" gives <path>/hotel, created if missing.
        return if (bizType.isNullOrEmpty()) {
            path
        } else {
            "$path${File.separator}$bizType".let {
                val buFolder = File(it)
                if (!buFolder.exists()) {
                    buFolder.mkdirs()
                }
                it
            }
        }
    }

    override val path: String
        get() {
            try {
                // canonicalPath resolves links and may throw IOException; absolutePath is the
                // fallback that needs no file system lookup.
                return FoundationContextHolder.getApplication().filesDir.canonicalPath;
            } catch (e: IOException) {
                //no log
                return FoundationContextHolder.getApplication().filesDir.absolutePath;
            }
        }

    override val folder: File
        get() = FoundationContextHolder.getApplication().filesDir

    override fun writeFile(data: ByteArray, folderPath: String?, fileName: String): Boolean {
        // The internal root is passed as the base that folderPath and fileName sit under.
        return FileStorageUtil.writeByteArrayToFile(data, path, folderPath, fileName)
    }

    override fun readFile(filePath: String): ByteArray? {
        return FileStorageUtil.readByteArrayFromFile(path, filePath)
    }

    override val sDCardPath: String?
        get() {
            // Null when FileStorageUtil reports external storage disabled, or when
            // getExternalFilesDir(null) returns null and the safe call carries it through.
            return if (FileStorageUtil.isExternalStorageEnable) {
                //no log
                try {
                    FoundationContextHolder.getApplication().getExternalFilesDir(null)?.canonicalPath
                } catch (e: IOException) {
                    FoundationContextHolder.getApplication().getExternalFilesDir(null)?.absolutePath
                }
            } else null
        }

    override val sDKCardFolder: File?
        get() =
            if (FileStorageUtil.isExternalStorageEnable) {
                // Unlike sDCardPath this returns the File as given, with no canonical resolution.
                FoundationContextHolder.getApplication().getExternalFilesDir(null)
            } else {
                null
            }

    override fun writeFileToSDCard(data: ByteArray, folderPath: String?, fileName: String): Boolean {
        // A null sDCardPath is passed on as the root, leaving FileStorageUtil to decide the
        // outcome.
        return FileStorageUtil.writeByteArrayToFile(data, sDCardPath, folderPath, fileName)
    }

    override fun readFileFromSDCard(filePath: String): ByteArray? {
        return FileStorageUtil.readByteArrayFromFile(sDCardPath, filePath)
    }
}
