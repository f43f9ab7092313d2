/*
 * Shared helpers for the media queries. They build the MIME type selection and the sort order SQL,
 * join and convert string arrays, normalize stored timestamps to milliseconds, and read a video's
 * duration from its file when the store reports none.
 */
package ctrip.base.ui.mediatools.selector.query;

import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import ctrip.base.ui.mediatools.selector.util.CTMediaSelectorMCDConfigUtil;

import java.util.Set;

class QueryUtil {
    private static final String MIME_TYPE_SQL = MediaStore.MediaColumns.MIME_TYPE + "=? or ";
    private static final String SORT_ORDER_SQL = MediaStore.MediaColumns.DATE_MODIFIED + " desc ";

    /**
     * Builds count terms of MIME_TYPE=? joined by or; for example, 3 gives three terms with two
     * ors between them. A count of 0 or less still yields one term.
     */
    static String buildMimeTypeSql(int count) {
        String sql = " ";
        for (int i = 0; i < count - 1; i++) {
            sql += MIME_TYPE_SQL + " ";
        }
        sql = sql + MediaStore.MediaColumns.MIME_TYPE + "=?";
        return sql;
    }

    static String[] joinArray(String element, String[] array) {
        // A null element returns the second array itself, not a new one; otherwise the element is
        // placed first in a new array.
        return element == null ? array : joinArray(new String[]{element}, array);
    }

    static String[] setToArray(Set<String> set) {
        // A null set maps to null; an empty set gives an empty array.
        return set == null ? null : set.toArray(new String[0]);
    }


    /**
     * Neither array may be null. The result is a new array with array1's items first, followed by
     * array2's.
     */
    static String[] joinArray(String[] array1, String[] array2) {
        String[] array = new String[array1.length + array2.length];
        System.arraycopy(array1, 0, array, 0, array1.length);
        System.arraycopy(array2, 0, array, array1.length, array2.length);
        return array;
    }

    static long getVideoDurationIfZero(long duration, String path) {

        // The stored value is replaced only when it is zero or negative and the config enables
        // reading from metadata; otherwise it is returned as is.
        if (duration <= 0L && CTMediaSelectorMCDConfigUtil.supportVideoLengthFromMetadata()) {
            duration = getVideoDurationFromMediaMetadata(path);
        }
        return duration;
    }

    private static long getVideoDurationFromMediaMetadata(String videoPath) {
        long duration = 0L;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata duration is in milliseconds. A missing value makes parseLong throw, and
            // the catch then returns 0.
            duration = Long.parseLong(durationStr);
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        } finally {
            // The retriever is released on every path, including the early return. A failure
            // during release is only printed.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return duration;
    }

    /**
     * Values with fewer than 13 characters are taken as seconds and multiplied by 1000, so a
     * 10-digit value v becomes v * 1000; a 13-digit value is kept. Null or non-numeric input gives
     * 0.
     */
    static long timeStrTotimestamp13(String time) {
        try {
            long cTime = Long.parseLong(time);
            // 10位需要转13位
            if (time.length() < 13) {
                cTime = cTime * 1000;
            }
            return cTime;
        } catch (Exception err) {
            return 0L;
        }
    }

    static String getSortOrderSQL() {
        return SORT_ORDER_SQL;
    }
}
