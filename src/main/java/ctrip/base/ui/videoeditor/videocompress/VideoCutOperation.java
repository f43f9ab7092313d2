/*
 * Notifies the listener, then runs the cut on a new VideoCutThread; cancelCutVideo cancels the
 * most recently started thread.
 */
package ctrip.base.ui.videoeditor.videocompress;

/**
 * @description: 提供视频裁剪方法
 */
public class VideoCutOperation {

    /**
     * Only the latest thread is kept, so starting again drops the reference to the earlier thread
     * without cancelling it.
     */
    private VideoCutThread videoCutThread;

    public void startCutVideo(String videoSourcePath, Object videoDestPath, long startMs, long endMs,
                              VideoCutVideoListener videoCutListener) {
        if (videoCutListener != null) {
            videoCutListener.onStartCut();
        }
        videoCutThread = new VideoCutThread(videoSourcePath, videoDestPath, startMs, endMs, videoCutListener);
        videoCutThread.start();
    }

    /**
     * 取消视频裁剪
     */
    public void cancelCutVideo() {
        if (videoCutThread != null) {
            videoCutThread.cancelVideoCutAction();
            // Clearing the reference makes a repeated cancel do nothing.
            videoCutThread = null;
        }
    }
}
