/*
 * Extracts a zip archive into a folder entry by entry and refuses any entry whose resolved path
 * falls outside that folder. When a product name is given, it tells the process-wide merge hook
 * about each written file. The short overload passes no product, so the hook is not called.
 */
package ctrip.android.pkg.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Unzips full packages; a merge hook hears about files merged from a diff. */
public class PackageDiffUtil {
    private static MergeHook mergeHook;

    public interface MergeHook {
        void mergeFile(String merge, String filename);
    }

    public static void setMergeHook(MergeHook hook) {
        mergeHook = hook;
    }

    public static boolean unzipFile(String zipPath, String targetDir) {
        return unzipFile(zipPath, targetDir, null, false);
    }

    /** unzips into targetDir (entries escaping it are refused); true on success */
    public static boolean unzipFile(String zipPath, String targetDir, String productName, boolean clean) {
        File target = new File(targetDir);
        try (ZipFile zip = new ZipFile(zipPath)) {
            // The trailing separator keeps a sibling folder from passing: for target /x/flight, an
            // entry resolving to /x/flight_bak/a does not start with /x/flight/.
            String root = target.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(target, entry.getName());
                // A refused entry ends the whole unzip with false; files written for earlier
                // entries stay on disk.
                if (!out.getCanonicalPath().startsWith(root)) return false;
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parents are made for every file, since an archive may list files without entries
                // for their folders.
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); FileOutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buf)) != -1) os.write(buf, 0, n);
                }
                if (mergeHook != null && productName != null) mergeHook.mergeFile(productName, entry.getName());
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
