/*
 * Counts the media rows that match a MIME type list and takes the path of the newest one as a
 * cover, without building media info objects. Both public methods take their uri and MIME types
 * from AllQuery or VideoQuery and share one private query that fills a CountQueryResult. The
 * cursor is opened with a Bundle of SQL arguments on Android R and later, and through
 * CountQuery$_boostWeave on older versions. Failures are reported through isSuccess rather than
 * thrown to the caller.
 */
package ctrip.base.ui.mediatools.selector.query;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import ctrip.foundation.FoundationContextHolder;

/**
 * 仅用于高效查询数量
 */
public class CountQuery {

    /**
     * 查询所有数量
     */
    public static CountQueryResult queryAllCount() {
        Uri allQueryUri = AllQuery.getAllQueryUri();
        String[] allMimeTypeArray = AllQuery.getAllMimeTypeArray();
        return queryAllCount(allQueryUri, allMimeTypeArray);
    }

    /**
     * 查询所有视频数量
     */
    public static CountQueryResult queryAllVideoCount() {
        final Uri allQueryUri = VideoQuery.getVideoQueryUri();
        final String[] allMimeTypeArray = VideoQuery.getVideoMimeTypeArray();
        return queryAllCount(allQueryUri, allMimeTypeArray);
    }


    private static CountQuery.CountQueryResult queryAllCount(Uri uri, String[] mimeTypeArray) {
        CountQueryResult res = new CountQueryResult();
        Cursor mediaCursor = null;
        try {
            // The selection gets one placeholder per MIME type so that it lines up with the args
            // array. For example, three types give three MIME_TYPE=? terms joined by or.
            String MIME_TYPE_SQL = QueryUtil.buildMimeTypeSql(mimeTypeArray.length);
            mediaCursor = createCursor(uri, getColumns(), MIME_TYPE_SQL,
                    mimeTypeArray, QueryUtil.getSortOrderSQL());
            // Rows are sorted by DATE_MODIFIED descending, so the first row is the newest and its
            // DATA path becomes the cover. With no rows, coverPath stays null and count is 0.
            if (mediaCursor.moveToFirst()) {
                res.coverPath = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            }
            // No limit is applied to this cursor, so getCount is the total number of matching
            // rows.
            res.count = mediaCursor.getCount();
        } catch (Throwable error) {
            error.printStackTrace();
            res.isSuccess = false;
            return res;
        } finally {
            // Errors from close are swallowed so they cannot turn a successful result into a
            // failure.
            if ((mediaCursor != null)) {
                try {
                    mediaCursor.close();
                } catch (Exception ignore) {

                }
            }
        }
        return res;
    }

    private static String[] getColumns() {
        return new String[]{
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA
        };
    }

    private static Cursor createCursor(final Uri externalImages,
                                       final String[] imageColumns,
                                       final String selection,
                                       final String[] selectionArgs,
                                       final String sortOrder) {
        try {
            ContentResolver resolver = FoundationContextHolder.getContext().getContentResolver();
            Cursor cs;
            // From Android R, the selection, its arguments and the sort order go into a Bundle for
            // the four-argument query. Older versions use the five-argument form through the
            // proxy, which may return null or a cached copy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                final Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
                cs = resolver.query(externalImages, imageColumns, queryArgs, null);
            } else {
                cs = CountQuery$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_content_ContentResolverHook_query(resolver,
                        externalImages, imageColumns, selection, selectionArgs, sortOrder);
            }
            return cs;
        } catch (Throwable error) {
            // sneakyThrow lets the original exception leave this method unchanged without a throws
            // clause. queryAllCount catches it.
            throw sneakyThrow(error);
        }
    }

    // Rethrows the original exception unchanged, including checked ones
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The defaults describe success with no media: count 0, coverPath null, isSuccess true.
     */
    public static class CountQueryResult {
        public int count;
        public String coverPath;
        public boolean isSuccess = true;
    }


}
