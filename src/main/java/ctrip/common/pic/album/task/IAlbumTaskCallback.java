package ctrip.common.pic.album.task;

import java.util.LinkedList;

import ctrip.common.pic.support.AlbumInfo;

/**
 * The image albums (buckets) found, the "all pictures" album (id 0) first.
 */
public interface IAlbumTaskCallback {
    void postAlbumList(LinkedList<AlbumInfo> albums);
}
