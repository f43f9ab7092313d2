package ctrip.common.pic.album.task;

import java.util.LinkedList;

import ctrip.common.pic.support.VideoInfo;

/**
 * One page of videos of an album, with the album's total video count.
 */
public interface IVideoTaskCallback {
    void postVideoList(LinkedList<VideoInfo> videos, int count);
}
