package ctrip.business.plugin.model;

import ctrip.foundation.ProguardKeep;

/**
 * One picked or recorded video as the media plugins report it.
 */
@ProguardKeep
public class CallbackVideoInfo {
    public String videoPath;
    public String videoCoverPath;
    public CallbackVideoMetadata videoMetadata;
}
