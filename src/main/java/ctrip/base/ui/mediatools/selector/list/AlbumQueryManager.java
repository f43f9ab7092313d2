/*
 * Builds and caches the album list for the media selector. queryAlbum either hands back the cached
 * list or calls doQuery. doQuery checks media permissions and runs AlbumQuery on a background
 * thread, where up to two summary albums from getTopAlbum are put in front. It then switches to
 * the UI thread to store the result and call the listener. The cache is only written there, and
 * only with a non-empty list, so an empty or null query result leaves the earlier cache as it was.
 */
package ctrip.base.ui.mediatools.selector.list;

import ctrip.base.ui.mediatools.selector.listener.OnAlbumQueryResultListener;
import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorAlbumInfo;
import ctrip.base.ui.mediatools.selector.query.AlbumQuery;
import ctrip.base.ui.mediatools.selector.query.CountQuery;
import ctrip.base.ui.mediatools.selector.util.CTMediaSelectorPermissionsUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumQueryManager {
    /**
     * 全部
     */
    public static final String ALL_NAME = "全部";
    /**
     * 所有视频
     */
    static final String ALL_VIDEO_NAME = "视频";

    /**
     * Cached result of the last non-empty query; null until such a query has finished.
     */
    private List<CTMediaSelectorAlbumInfo> mAlbumInfoList;

    /**
     * 查询相册集合
     *
     * @param refresh  是否刷新数据
     * @param listener 查询结果回调
     */
    void queryAlbum(boolean refresh, final OnAlbumQueryResultListener listener) {
        // On refresh or with no cached list, the listener is called once the query finishes, and
        // the new result also fills the cache for a later call.
        if (refresh || mAlbumInfoList == null || mAlbumInfoList.isEmpty()) {
            doQuery(listener);
        } else if (listener != null) {
            // The cached path calls the listener at once on the caller's thread, while the query
            // path calls it later on the UI thread.
            listener.onAlbumQueryResult(mAlbumInfoList);
        }
    }

    private void doQuery(final OnAlbumQueryResultListener listener) {
        boolean hasPermissions = CTMediaSelectorPermissionsUtil.hasMediaPickerPermissions();
        // Without permissions the listener gets an empty list right away and the cache stays
        // untouched, so the next call queries again.
        if (!hasPermissions) {
            if (listener != null) {
                listener.onAlbumQueryResult(new ArrayList<CTMediaSelectorAlbumInfo>());
            }
            return;
        }
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                final List<CTMediaSelectorAlbumInfo> list = AlbumQuery.query();
                // Summary albums are added only when the folder list is non-empty, at index 0. For
                // example, two folders give "全部", "视频", folder1, folder2 if both counts are above
                // zero.
                if (list != null && list.size() > 0) {
                    list.addAll(0, getTopAlbum());
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty result still reaches the listener (null becomes an empty
                        // list) but does not replace the cache.
                        if (list != null && list.size() > 0) {
                            mAlbumInfoList = list;
                        }
                        if (listener != null) {
                            listener.onAlbumQueryResult(list != null ? list : new ArrayList<CTMediaSelectorAlbumInfo>());
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the background thread inside doQuery. Each summary entry is added only when its
     * count is above zero: the "全部" entry with a null id, then the video entry with a fixed id.
     */
    private static List<CTMediaSelectorAlbumInfo> getTopAlbum() {
        final List<CTMediaSelectorAlbumInfo> infoList = new ArrayList<>();
        final CountQuery.CountQueryResult result = CountQuery.queryAllCount();
        if (result.count > 0) {
            CTMediaSelectorAlbumInfo info = new CTMediaSelectorAlbumInfo();
            info.setId(null);
            info.setCount(result.count);
            info.setCoverPath(result.coverPath);
            info.setName(ALL_NAME);
            infoList.add(info);
        }
        final CountQuery.CountQueryResult allVideoResult = CountQuery.queryAllVideoCount();
        if (allVideoResult.count > 0) {
            CTMediaSelectorAlbumInfo info = new CTMediaSelectorAlbumInfo();
            info.setId("all_video_album_id");
            info.setCount(allVideoResult.count);
            info.setCoverPath(allVideoResult.coverPath);
            info.setName(ALL_VIDEO_NAME);
            infoList.add(info);
        }
        return infoList;
    }

}
