/*
 * Callback that receives scanned media entries together with an error type code.
 */
package ctrip.business.pic.album.task;

import ctrip.business.pic.album.core.MediaImageInfo;

import java.util.ArrayList;

/**
 * IMediaTaskCallback
 */
public interface IMediaTaskCallback {
    void postMedia(ArrayList<MediaImageInfo> mediaInfos, int errorType);
}
