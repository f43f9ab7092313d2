/*
 * Resolves the app's storage folders from the context in FoundationContextHolder, falling back to
 * the JVM temp folder when no context is set, and performs file work on paths: existence checks,
 * recursive delete and copy, whole-file reads, appending writes, recursive listing and zip
 * extraction. Most methods report failure through their return value (false or null) instead of
 * throwing; unZipFile throws IOException. Copy and write helpers create missing parent folders
 * before writing. The folder constants are computed once when the class loads, so the context must
 * be set before first use for them to point at app storage.
 */
package ctrip.foundation.util;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ctrip.foundation.FoundationContextHolder;

/** File and folder helpers; folders live under the app's private storage. */
public class FileUtil {

    /** The app's working folder (ends with '/'). */
    public static final String FOLDER = getExternalDirPath() + "/";

    /** The app's cache folder (no trailing '/'). */
    public static final String CACHE_FOLDER = FoundationContextHolder.getContext() == null
            ? System.getProperty("java.io.tmpdir") : FoundationContextHolder.getContext().getCacheDir().getAbsolutePath();

    /** The app's media folder, beside the files folder (ends with '/'). */
    public static final String MEDIA_FOLDER = getExternalDirPath() + "/CTMedia/";

    /** Where a file asked to be kept was written, and how to open it. */
    public static class SaveResult {
        /**
         * Only a path; nothing is created on disk until openFile is called.
         */
        private final File file;

        public SaveResult(File file) {
            this.file = file;
        }

        /**
         * Each call opens a new stream that truncates the file; the caller must close it, and an
         * open failure gives null.
         */
        public OutputStream openFile() {
            try {
                return new FileOutputStream(file);
            } catch (IOException e) {
                return null;
            }
        }

        public File getFileUsingOldStrategy() {
            return file;
        }

        public Uri getFileUri() {
            return FileUtil.getFileUri(file);
        }
    }

    public static String getExternalDirPath() {
        if (FoundationContextHolder.getContext() == null) {
            return System.getProperty("java.io.tmpdir");
        }
        // The external files folder can be null when shared storage is unavailable, so the
        // internal files folder is used instead.
        File dir = FoundationContextHolder.getContext().getExternalFilesDir(null);
        if (dir == null) {
            dir = FoundationContextHolder.getContext().getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** A folder kept across cache clean-ups (the app's files folder). */
    public static String getPersistentDirPath() {
        // Unlike getExternalDirPath there is no fallback for a missing context, and the folder is
        // not created here.
        return FoundationContextHolder.getContext().getFilesDir().getAbsolutePath() + "/persistent/";
    }

    public static SaveResult saveFileToPersistentStorage(String fileName, String subDir, boolean isPicture) {
        // A null subDir puts the file straight into the external folder; null is returned when the
        // folder cannot be created.
        File dir = new File(getExternalDirPath(), subDir == null ? "" : subDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new SaveResult(new File(dir, fileName));
    }

    public static Uri getFileUri(File file) {
        return Uri.fromFile(file);
    }

    public static boolean isFileExist(String path) {
        return !StringUtil.emptyOrNull(path) && new File(path).exists();
    }

    /** Exists and is not empty. */
    public static boolean isFileExistPlus(String path) {
        return isFileExist(path) && new File(path).length() > 0;
    }

    public static boolean mkdirs(String path, boolean clean) {
        File dir = new File(path);
        // With clean true an existing folder is deleted with all its contents and then recreated;
        // the result is true whenever the path exists afterwards, even as a plain file.
        if (clean && dir.exists()) {
            deleteFolderAndFile(dir);
        }
        return dir.exists() || dir.mkdirs();
    }

    public static boolean delFile(String path) {
        if (StringUtil.emptyOrNull(path)) {
            return false;
        }
        File f = new File(path);
        // Only plain files are deleted; a folder path gives false.
        return f.isFile() && f.delete();
    }

    public static void delDir(String path) {
        if (!StringUtil.emptyOrNull(path)) {
            deleteFolderAndFile(new File(path));
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFolderAndFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles is null for a plain file, which ends the recursion; children are removed first
        // because a folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolderAndFile(child);
            }
        }
        file.delete();
    }

    public static boolean copyFile(String from, String to) {
        try {
            File target = new File(to);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            // A missing source throws FileNotFoundException and gives false; both streams are then
            // closed by the stream overload.
            return copyFile(new FileInputStream(from), new FileOutputStream(target));
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies and closes both streams. */
    public static boolean copyFile(InputStream in, OutputStream out) {
        try {
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KiB blocks until read reports no more bytes.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Both streams are closed whether or not the copy worked; close errors are ignored.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static void copyFolder(String from, String to) {
        File src = new File(from);
        // The target folder is created even when the source is missing or is a file; failures of
        // single nested copies are ignored.
        File[] children = src.listFiles();
        new File(to).mkdirs();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String target = to + "/" + child.getName();
            if (child.isDirectory()) {
                copyFolder(child.getAbsolutePath(), target);
            } else {
                copyFile(child.getAbsolutePath(), target);
            }
        }
    }

    public static byte[] readBinaryFromFile(String path) {
        if (!isFileExist(path)) {
            return null;
        }
        // The whole file is loaded into memory; the input stream is closed by try-with-resources.
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public static String readFile(String path) {
        byte[] data = readBinaryFromFile(path);
        // Decoded as UTF-8; null when the file is missing or cannot be read.
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static String file2String(File file) {
        return file == null ? null : readFile(file.getAbsolutePath());
    }

    /** Appends the text to the file, creating it and its folder; false when it could not. */
    public static boolean writeToFile(String content, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // The true flag appends, so repeated calls grow the file; content must not be null.
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogUtil.e("FileUtil", "writeToFile", e);
            return false;
        }
    }

    /** Puts each file under dir (recursively) in the map with its size in bytes. */
    public static void listFiles(File dir, Map<String, Number> out) {
        // A null dir or a plain file adds nothing; folders are entered but not put in the map, and
        // keys are absolute paths.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                listFiles(child, out);
            } else {
                out.put(child.getAbsolutePath(), child.length());
            }
        }
    }

    public static void unZipFile(File zip, File targetDir) throws IOException {
        targetDir.mkdirs();
        // The separator is appended so that a sibling such as "/x/out2" does not pass the prefix
        // check for "/x/out".
        String root = targetDir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(targetDir, entry.getName());
                // An entry whose name resolves outside the target, such as "../a", stops the whole
                // extraction; files already written stay.
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made here because a file entry can come before, or without,
                // its folder entry.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // On a ZipInputStream, read returns only the current entry's bytes and ends at
                    // that entry's end.
                    while ((n = in.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
            }
        }
    }

    /**
     * Accepts null and swallows close errors, so the second stream still gets closed in copyFile's
     * finally block.
     */
    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }
}
