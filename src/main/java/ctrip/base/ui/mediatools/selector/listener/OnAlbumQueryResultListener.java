/*
 * Receives the albums found by IMediaSelectorOperation.queryAlbumList as a list of
 * CTMediaSelectorAlbumInfo.
 */
package ctrip.base.ui.mediatools.selector.listener;

import ctrip.base.ui.mediatools.selector.model.CTMediaSelectorAlbumInfo;

import java.util.List;

public interface OnAlbumQueryResultListener {

    /**
     * 查询专辑结果回调
     *
     * @param albums
     */
    void onAlbumQueryResult(List<CTMediaSelectorAlbumInfo> albums);
}
