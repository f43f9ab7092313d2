// Stand-in for the vendor fork of iQIYI xCrash (xcrash.TombstoneManager); see ICrashCallback2.
// Lists, appends to and deletes the tombstone files under the folder XCrash.init set.
package xcrash;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Finds tombstones by name prefix and suffix, sorts them by name, and after each Java crash
 * deletes all but the newest javaLogCountMax Java ones.
 */
public final class TombstoneManager {
    static final String JAVA_SUFFIX = ".java.xcrash";
    static final String NATIVE_SUFFIX = ".native.xcrash";
    static final String ANR_SUFFIX = ".anr.xcrash";
    static volatile String logDir;
    static volatile int javaLogCountMax = 10;

    private TombstoneManager() {
    }

    public static boolean appendFormatContent(String logPath, String content) {
        if (logPath == null || content == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(logPath, true)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isJavaCrash(File file) {
        return file.getName().endsWith(JAVA_SUFFIX);
    }

    public static boolean isNativeCrash(File file) {
        return file.getName().endsWith(NATIVE_SUFFIX);
    }

    public static boolean isAnr(File file) {
        return file.getName().endsWith(ANR_SUFFIX);
    }

    /**
     * All tombstones, oldest first (the names start with the crash time).
     */
    public static File[] getAllTombstones() {
        if (logDir == null) {
            return new File[0];
        }
        File[] files = new File(logDir).listFiles((dir, name) -> name.startsWith("tombstone_")
                && (name.endsWith(JAVA_SUFFIX) || name.endsWith(NATIVE_SUFFIX) || name.endsWith(ANR_SUFFIX)));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
        return files;
    }

    /**
     * Deletes the file outright, unlike public xCrash, which may recycle it as a placeholder file.
     */
    public static boolean deleteTombstone(File file) {
        return file != null && file.delete();
    }

    public static boolean deleteTombstone(String path) {
        return path != null && new File(path).delete();
    }

    static void trimJavaLogs() {
        File[] files = getAllTombstones();
        int javaCount = 0;
        for (int i = files.length - 1; i >= 0; i--) {
            if (isJavaCrash(files[i]) && ++javaCount > javaLogCountMax) {
                files[i].delete();
            }
        }
    }
}
