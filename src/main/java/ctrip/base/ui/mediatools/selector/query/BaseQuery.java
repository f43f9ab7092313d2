/*
 * Base class for paged media queries. A subclass supplies the uri, columns, mime types and row
 * parsing. query() runs one page on a shared background thread and then reports the list on the UI
 * thread. doQuery turns the page number into an offset and always closes the cursor. createCursor
 * builds the selection from mime types, an optional date-taken range, configured path exclusions
 * and an optional album id. A null albumId means all albums, and failure is reported only when a
 * thrown exception leaves the list null.
 */
package ctrip.base.ui.mediatools.selector.query;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorMediaInfo;
import ctrip.base.ui.mediatools.selector.util.CTMediaSelectorLogUtil;
import ctrip.base.ui.mediatools.selector.util.CTMediaSelectorMCDConfigUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

public abstract class BaseQuery {
    public final static int DEFAULT_PAGE_LIMIT = 50;
    /**
     * Core size 0, at most 1 thread and an unbounded queue mean every query waits in the queue and
     * runs alone, in submission order. The idle thread ends after 5 seconds, and a later submit
     * starts a new thread.
     */
    private final static ExecutorService mExecutorService = new ThreadPoolExecutor(
            0,
            1,
            5L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "MediaQuery");
                }
            }
    );

    /**
     * isSuccess is false exactly when infoList is null. An empty list still counts as success.
     */
    public interface OnMediaQueryResultCallback {
        void onMediaQueryResult(boolean isSuccess,
                                List<CTMediaSelectorMediaInfo> infoList);
    }

    protected boolean isAllVideoAlbum(String albumId) {
        // Compares against a fixed literal, so only that exact id selects the all-video album, and
        // null never does.
        return "all_video_album_id".equals(albumId);
    }

    protected abstract Uri getQueryUri();

    protected abstract String[] getColumns();

    /**
     * Each entry becomes one selection arg, and its length sizes the mime-type clause, so a
     * subclass must return a non-null array.
     */
    protected abstract String[] getMimeTypeArray();

    /**
     * The cursor may be null because the privacy hook can return null. doQuery closes the cursor
     * afterwards, so implementations must not keep it.
     */
    protected abstract List<CTMediaSelectorMediaInfo> getMediaInfoListFromCursor(Cursor cursor);

    /**
     * Returns at once, and the page queues behind earlier ones on the single worker. The page
     * index is zero-based, since the offset is index times limit.
     */
    public void query(final int currentPageIndex,
                      final int pageLimit,
                      final String albumId,
                      final Pair<Long, Long> timeSection,
                      OnMediaQueryResultCallback callback) {
        // 查询
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                List<CTMediaSelectorMediaInfo> infoList = null;
                try {
                    infoList = doQuery(currentPageIndex, pageLimit, albumId, timeSection);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On an exception, infoList stays null, so the callback receives isSuccess
                    // false.
                    CTMediaSelectorLogUtil.logTaskError(e, e.toString());
                }

                final List<CTMediaSelectorMediaInfo> finalInfoList = infoList;
                // The callback is posted to the UI thread even on failure, so each call yields one
                // result; a null callback is skipped there.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onMediaQueryResult(finalInfoList != null, finalInfoList);
                        }
                    }
                });
            }
        });
    }

    /**
     * There is no catch here: exceptions reach query(), while finally still closes the cursor.
     */
    private List<CTMediaSelectorMediaInfo> doQuery(int currentPage, int pageLimit, String albumId, Pair<Long, Long> timeSection) throws Exception {
        Cursor cursor = null;
        List<CTMediaSelectorMediaInfo> infoList;

        String[] mimeTypeArray = getMimeTypeArray();
        String selection = QueryUtil.buildMimeTypeSql(mimeTypeArray.length);

        try {
            // The offset is currentPage * pageLimit. Page 2 with a limit of 50 skips 100 rows and
            // returns rows 101 to 150.
            cursor = createCursor(
                    albumId,
                    getColumns(),
                    selection,
                    mimeTypeArray,
                    timeSection,
                    QueryUtil.getSortOrderSQL(),
                    pageLimit,
                    currentPage * pageLimit
            );
            infoList = getMediaInfoListFromCursor(cursor);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }

        return infoList;
    }

    private Cursor createCursor(String albumId,
                                String[] columns,
                                String selection,
                                String[] selectionArgs,
                                Pair<Long, Long> timeSection,
                                String sortOrder,
                                int pageLimit,
                                int offset
    ) throws Exception {
        Cursor cursor;

        // A null albumId selects every album. Otherwise a BUCKET_ID condition is added to the
        // selection below.
        boolean isAllAlbum = albumId == null;
        boolean hasMimeTypeSelection = selection != null;
        String originMediaSelection = null;
        String[] originMediaSelectionArgs = selectionArgs;

        String[] albumSelectionArgs = null;
        String albumSelection = null;

        if (selection != null) {
            // The parentheses keep the mime-type clause grouped as one term before the
            // and-conditions are appended.
            selection = " (" + selection + " ) ";
        }
        // originMediaSelection is reassigned after each change to selection, so the two stay
        // equal. It is the form used when no album is chosen.
        originMediaSelection = selection;

        // 添加时间区间限制条件
        if (timeSection != null) {
            // Both date-taken bounds are inclusive. Their two placeholders follow the mime-type
            // ones, which matches the order of the args built next.
            selection += " and " + MediaStore.Images.Media.DATE_TAKEN + " >=? and " + MediaStore.Images.Media.DATE_TAKEN + " <=?";
            originMediaSelection = selection;

            // Example: 3 mime types give a 5-slot array holding the 3 types, then timeSection's
            // first and second values as strings.
            originMediaSelectionArgs = new String[selectionArgs.length + 2];
            System.arraycopy(selectionArgs, 0, originMediaSelectionArgs, 0, selectionArgs.length);
            String[] allSectionArgs = new String[]{
                    String.valueOf(timeSection.getFirst()),
                    String.valueOf(timeSection.getSecond())
            };
            System.arraycopy(allSectionArgs, 0, originMediaSelectionArgs, selectionArgs.length, allSectionArgs.length);

        }

        // 过滤指定路径的信息
        String[] filterPathArgs = getFilterPathArgs();
        // The loop adds one NOT LIKE ? per filter arg, so the clause count matches the arg count.
        // Those args are appended after the mime-type and date args, in the order the clauses
        // follow.
        if (filterPathArgs != null && filterPathArgs.length > 0) {
            for (String arg : filterPathArgs) {
                selection += " and " + MediaStore.Files.FileColumns.DATA + " NOT LIKE ? ";
            }
            originMediaSelection = selection;
            originMediaSelectionArgs = QueryUtil.joinArray(originMediaSelectionArgs, filterPathArgs);
        }

        if (!isAllAlbum) {
            // The BUCKET_ID placeholder leads albumSelection, so albumId must be the first arg,
            // ahead of the shared args.
            albumSelectionArgs = QueryUtil.joinArray(albumId, originMediaSelectionArgs);
            albumSelection = MediaStore.Images.Media.BUCKET_ID + "=? and " + selection;
        }

        ContentResolver contentResolver = FoundationContextHolder.getContext().getContentResolver();
        Uri queryUri = getQueryUri();
        String sortOrderWithLimit;

        // From Android R on, paging is given as offset and limit query args rather than as SQL
        // text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Bundle queryArgs = new Bundle();
            queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);
            queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, pageLimit);
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);

            if (isAllAlbum) {
                // The selection and its args are set only when a mime-type clause exists.
                if (hasMimeTypeSelection) {
                    queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, originMediaSelection);
                    queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, originMediaSelectionArgs);
                }
                cursor = contentResolver.query(queryUri, columns, queryArgs, null);
            } else {
                if (selection != null) {
                    queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, albumSelection);
                    queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, albumSelectionArgs);
                }
                cursor = contentResolver.query(queryUri, columns, queryArgs, null);
            }

        } else {
            // Before R, paging is appended to the sort order as an SQLite "LIMIT offset , count"
            // clause. Page 2 with limit 50 gives "<sort> LIMIT 100 , 50".
            sortOrderWithLimit = sortOrder + " LIMIT " + offset + " , " + pageLimit;

            if (isAllAlbum) {
                // Both older-release branches go through the privacy hook, which may return null.
                cursor = BaseQuery$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_content_ContentResolverHook_query(
                        contentResolver, queryUri, columns, originMediaSelection, originMediaSelectionArgs, sortOrderWithLimit);
            } else {
                cursor = BaseQuery$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_content_ContentResolverHook_query(
                        contentResolver, queryUri, columns, albumSelection, albumSelectionArgs, sortOrderWithLimit);
            }
        }

        return cursor;
    }

    /**
     * Wraps each configured path as %path% for LIKE, so any row whose DATA contains it is
     * excluded. Example: "/cache/" becomes "%/cache/%". The HashSet drops duplicates, and a null
     * or empty config yields an empty set, which the caller treats as no filter.
     */
    private static String[] getFilterPathArgs() {
        Set<String> paths = CTMediaSelectorMCDConfigUtil.getIllegalPathsFromMCD();
        Set<String> pathArgs = new HashSet<>();

        if (paths != null && paths.size() > 0) {
            for (String path : paths) {
                pathArgs.add("%" + path + "%");
            }
        }

        return QueryUtil.setToArray(pathArgs);
    }
}
