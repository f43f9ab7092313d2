/*
 * Callback that receives the scanned videos as a list together with an error type code.
 */
package ctrip.business.pic.album.task;

import ctrip.business.pic.album.model.VideoInfo;

import java.util.LinkedList;

/**
 * IVideoTaskCallback
 */
public interface IVideoTaskCallback {
    void postVideoList(LinkedList<VideoInfo> videos, int errorType);
}
