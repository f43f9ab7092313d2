/*
 * Callback that receives the scanned album list, with the combined album first when any album
 * exists.
 */
package ctrip.business.pic.album.task;

import ctrip.business.pic.album.model.AlbumInfo;

import java.util.LinkedList;

/**
 * IAlbumTaskCallback
 */
public interface IAlbumTaskCallback {
    void postAlbumList(LinkedList<AlbumInfo> result);
}
