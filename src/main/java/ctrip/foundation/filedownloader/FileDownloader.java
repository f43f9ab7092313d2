/*
 * Downloads a URL into a temporary file, renames it onto the target after an optional MD5 check,
 * then reports to the listener. cancleDownload and cleanListener only set volatile fields that run
 * reads between chunks.
 */
package ctrip.foundation.filedownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ctrip.foundation.util.StringUtil;

/**
 * Downloads one URL to a file (written under a temporary name, renamed when complete and, if an
 * MD5 is given, checked). Runs on the calling thread.
 */
public class FileDownloader {
    private final String url;
    private final File target;
    private final String md5;
    private volatile DownloadProgressListener listener;
    private volatile boolean cancelled;

    FileDownloader(String url, File target, String md5, DownloadProgressListener listener) {
        this.url = url;
        this.target = target;
        this.md5 = md5;
        this.listener = listener;
    }

    public void cancleDownload() {
        cancelled = true;
    }

    public void cleanListener() {
        listener = null;
    }

    void run() {
        // Keeps a partial file off the final name; it is deleted whenever ok ends false.
        File temp = new File(target.getPath() + ".tmp");
        long start = System.currentTimeMillis();
        boolean ok = false;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Is -1 when the server sends no length, and is passed unchanged to onDownloadSize as
            // the total.
            int total = conn.getContentLength();
            // Any 2xx status is accepted, e.g. 206 / 100 == 2; other statuses skip writing and
            // leave ok false.
            if (conn.getResponseCode() / 100 == 2) {
                target.getParentFile().mkdirs();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buf = new byte[8192];
                    int n;
                    int done = 0;
                    while (!cancelled && (n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        // Reading the volatile field once means a concurrent cleanListener cannot
                        // null it between the check and the call.
                        DownloadProgressListener l = listener;
                        if (l != null) {
                            l.onDownloadSize(done, total);
                        }
                    }
                }
                // The steps short-circuit in order: not cancelled, MD5 empty or matching in any
                // case, old target removed, rename done; an MD5 mismatch therefore leaves the old
                // target in place.
                ok = !cancelled && (StringUtil.emptyOrNull(md5) || md5.equalsIgnoreCase(fileMd5(temp)))
                        && (!target.exists() || target.delete()) && temp.renameTo(target);
            }
        } catch (Exception e) {
            ok = false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (!ok) {
                temp.delete();
            }
        }
        DownloadProgressListener l = listener;
        if (l != null) {
            Map<String, String> data = new HashMap<>();
            data.put("url", url);
            data.put("result", ok ? "1" : "0");
            data.put("time", String.valueOf(System.currentTimeMillis() - start));
            l.onSetUbtData("o_file_download", data);
            if (ok) {
                l.onDownloadFinish(target.getAbsolutePath());
            } else {
                l.onDownLoadFail();
            }
        }
    }

    /**
     * Returns an empty string on any error, so a non-empty expected hash cannot match.
     */
    private static String fileMd5(File file) {
        try (InputStream in = new java.io.FileInputStream(file)) {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // The & 0xff turns a negative byte into 0..255 so each byte gives two hex digits,
                // e.g. -1 becomes ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
