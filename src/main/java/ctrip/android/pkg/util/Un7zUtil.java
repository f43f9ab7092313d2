/*
 * Copies a 7z archive from the APK assets to a temp file in the cache folder, then extracts it
 * entry by entry into the target folder. Entries whose resolved path leaves that folder are
 * refused. The temp file is deleted on every exit path.
 */
package ctrip.android.pkg.util;

import android.content.Context;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Unpacks 7z archives shipped in the APK's assets (built-in hybrid packages). */
public class Un7zUtil {

    /** extracts the asset archive into targetDir; entries escaping it are refused */
    public static boolean extractAssets(Context context, String assetPath, String targetDir) {
        // SevenZFile needs random access to a file, which an asset stream does not give; the
        // nanoTime suffix keeps the temp names of separate calls apart.
        File tmp = new File(context.getCacheDir(), "asset_" + System.nanoTime() + ".7z");
        try {
            try (InputStream in = context.getAssets().open(assetPath); OutputStream out = new FileOutputStream(tmp)) {
                copy(in, out);
            }
            File target = new File(targetDir);
            // With the trailing separator, a sibling such as <target>_bak does not pass the prefix
            // test.
            String root = target.getCanonicalPath() + File.separator;
            try (SevenZFile archive = new SevenZFile(tmp)) {
                SevenZArchiveEntry entry;
                while ((entry = archive.getNextEntry()) != null) {
                    File out = new File(target, entry.getName());
                    // A refused entry ends extraction with false; entries already written stay on
                    // disk.
                    if (!out.getCanonicalPath().startsWith(root)) return false;
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    out.getParentFile().mkdirs();
                    // archive.read returns only the current entry's data, so each file gets just
                    // its own bytes.
                    try (OutputStream os = new FileOutputStream(out)) {
                        byte[] buf = new byte[16 * 1024];
                        int n;
                        while ((n = archive.read(buf)) > 0) os.write(buf, 0, n);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Runs on success, refusal and error alike.
            tmp.delete();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[16 * 1024];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
    }
}
