/*
 * Pairs a video file path with its cover image path; being Serializable, the pair can go into an
 * Intent extra or a Bundle, and either path stays null until set.
 */
package ctrip.base.ui.videoeditor.model;

import java.io.Serializable;

/**
 * A recorded or edited video file and its cover image file.
 */
public class VideoRecordOrEditInfo implements Serializable {
    private String videoPath;
    private String videoCoverPath;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoCoverPath() {
        return videoCoverPath;
    }

    public void setVideoCoverPath(String videoCoverPath) {
        this.videoCoverPath = videoCoverPath;
    }
}
