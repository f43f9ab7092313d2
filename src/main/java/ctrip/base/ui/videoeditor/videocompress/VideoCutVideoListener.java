package ctrip.base.ui.videoeditor.videocompress;

/**
 * Progress of a video cut: started, finished with the video and cover files, cancelled, failed.
 */
public interface VideoCutVideoListener {
    void onStartCut();

    void onFinishCut(String videoPath, String coverPath);

    void onCancel();

    void onErro();
}
