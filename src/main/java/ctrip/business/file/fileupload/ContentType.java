/*
 * Maps a file suffix to its MIME type using a fixed table filled once by the static block. The
 * lookup lowercases with Locale.US, so "JPG" finds "jpg". The keys carry no dot, so ".jpg" returns
 * null, and so do a null or unknown suffix.
 */
package ctrip.business.file.fileupload;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** MIME types of uploadable files by suffix. */
final class ContentType {
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("png", "image/png");
        TYPES.put("gif", "image/gif");
        TYPES.put("webp", "image/webp");
        TYPES.put("mp4", "video/mp4");
        TYPES.put("mp3", "audio/mpeg");
        TYPES.put("pdf", "application/pdf");
        TYPES.put("txt", "text/plain");
        TYPES.put("json", "application/json");
        TYPES.put("zip", "application/zip");
    }

    /** the type of the suffix, null when unknown */
    static String getContentTypeBySuffix(String suffix) {
        return suffix == null ? null : TYPES.get(suffix.toLowerCase(Locale.US));
    }
}
