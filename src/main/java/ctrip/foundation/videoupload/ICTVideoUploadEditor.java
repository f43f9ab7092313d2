package ctrip.foundation.videoupload;

/** A video editor that cuts a clip out of a video and writes it to a file. */
public interface ICTVideoUploadEditor {
    void setVideoPath(String path);

    void setCutFromTime(long startMs, long endMs);

    void setVideoGenerateListener(CTVideoGenerateListener listener);

    void generateVideo(int quality, String outputPath);

    void release();
}
