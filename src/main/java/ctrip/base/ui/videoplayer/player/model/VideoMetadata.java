package ctrip.base.ui.videoplayer.player.model;

import java.io.Serializable;

import ctrip.foundation.ProguardKeep;

/**
 * What the caller already knows of the video: its size (px) and duration (s), so the player can
 * size its view before the stream reports them.
 */
@ProguardKeep
public class VideoMetadata implements Serializable {
    public int width;
    public int height;
    public double duration;
}
