package ctrip.business.plugin.model;

import java.util.List;

import ctrip.foundation.ProguardKeep;

/**
 * Result of an album pick of videos: the first video's path and one info item per video.
 */
@ProguardKeep
public class CallbackSelectAlbumVideosData {
    public String videoPath;
    public List<CallbackVideoInfo> videosInfo;
}
