/*
 * Static entry points that run a media query and wrap the list it returns into a
 * CTMediaCollectionsResult for the caller's QueryMediaCallback. queryAll hands the work to
 * AllQuery with no date range. queryLatestAssest turns a duration in seconds into a time window
 * that ends now, then asks ImageQuery for images inside it. Both paths build the result inside the
 * query's own callback, so the caller hears back whenever that callback fires. A null callback
 * lets the query run, but its result is dropped.
 */
package ctrip.base.ui.mediatools.selector.query;

import ctrip.base.ui.mediatools.selector.model.CTMediaCollectionsResult;
import ctrip.base.ui.mediatools.selector.model.CTMediaQueryLatestAssestParams;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorMediaInfo;

import java.util.List;

import kotlin.Pair;

/**
 * 工具lib的查询功能统一入口
 */
public class CTMediaQueryManager {

    /**
     * 查询所有媒体资源。
     */
    public static void queryAll(int offset, int limit, String album, final QueryMediaCallback callback) {
        // isLoadComplete is not passed on, so callers see only the list and cannot tell whether
        // more pages remain.
        new AllQuery().query(offset, limit, album, null, new BaseQuery.OnMediaQueryResultCallback() {
            @Override
            public void onMediaQueryResult(boolean isLoadComplete, List<CTMediaSelectorMediaInfo> mediaInfoList) {
                CTMediaCollectionsResult result = new CTMediaCollectionsResult();
                result.setMediaInfoList(mediaInfoList);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    public static void queryLatestAssest(CTMediaQueryLatestAssestParams params, final QueryMediaCallback callback) {
        // A null params still answers the callback with an empty result object, so a caller
        // waiting on it is not left hanging.
        if (params == null) {
            if (callback != null) {
                callback.onResult(new CTMediaCollectionsResult());
            }
            return;
        }
        long current = System.currentTimeMillis();
        // latestDuration is in seconds and is scaled to milliseconds before the cast, so fractions
        // survive. For example, 30.5 gives startTime = now - 30500.
        long startTime = current - (long) (params.latestDuration * 1000.0F);
        // The query uses offset 0, limit 1 and no album, and passes the window as a (start, end)
        // pair in milliseconds.
        queryImageWithDate(0, 1, null, new Pair<>(startTime, current), callback);
    }

    private static void queryImageWithDate(int offset, int limit, String album, Pair<Long, Long> dateRange, final QueryMediaCallback callback) {
        new ImageQuery().query(offset, limit, album, dateRange, new BaseQuery.OnMediaQueryResultCallback() {
            @Override
            public void onMediaQueryResult(boolean isLoadComplete, List<CTMediaSelectorMediaInfo> mediaInfoList) {
                CTMediaCollectionsResult result = new CTMediaCollectionsResult();
                result.setMediaInfoList(mediaInfoList);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    public interface QueryMediaCallback {
        void onResult(CTMediaCollectionsResult mediaCollectionsResult);
    }
}
