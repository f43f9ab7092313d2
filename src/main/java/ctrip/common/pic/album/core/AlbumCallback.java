/*
 * Receives the album picker's outcome: picked images or a video, a cancel of either, or a request
 * to record video.
 */
package ctrip.common.pic.album.core;

import ctrip.common.pic.imagepick.ImagePicker;
import ctrip.common.pic.support.VideoInfo;

import java.util.ArrayList;

public interface AlbumCallback {
    void imageSelected(ArrayList<ImagePicker.ImageInfo> list);

    void imageSelectedCancel();

    void videoSelected(VideoInfo videoInfo);

    void videoSelectedCancel();

    void videoSelectedRecord();
}
