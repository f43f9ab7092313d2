/*
 * A background thread that resolves a cover image, produces a cut video in a timestamped file
 * under VIDEO_CUT_FOLDER, and reports through VideoCutVideoListener with onFinishCut, onCancel or
 * onErro. When startMs and endMs are both 0 the whole source is copied; otherwise a VideoCutTask
 * does the cut, and its end callback judges success by whether the output file exists.
 * cancelVideoCutAction sets isStop and cancels the current task under the same lock run uses to
 * publish that task, so a cancel either reaches the started task or keeps it from starting. On
 * failure the output and cover files are deleted where known.
 */
package ctrip.base.ui.videoeditor.videocompress;

import android.graphics.Bitmap;
import android.text.TextUtils;

import ctrip.base.ui.mediatools.externalapi.CTMediaToolsLogApiProvider;
import ctrip.base.ui.videoeditor.utils.VideoEditConst;
import ctrip.base.ui.videoeditor.utils.VideoEditUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Map;

public class VideoCutThread extends Thread {
    private String originVideoPath;
    private VideoCutVideoListener callback;
    private long startMs;
    private long endMs;
    /**
     * Written under the instance lock in cancelVideoCutAction but also read without it, so it is
     * volatile.
     */
    private volatile boolean isStop;
    private FileChannel fc;
    private FileOutputStream fos;
    /**
     * May be a Bitmap, a String path or anything else; run turns it into a cover file path.
     */
    private Object coverImage;
    /**
     * Stays null until run publishes the task under the lock, so cancelVideoCutAction can read it
     * safely.
     */
    private volatile VideoCutTask videoCutTask;

    public VideoCutThread(String originVideoPath, Object coverImage, long startMs, long endMs, VideoCutVideoListener callback) {
        this.originVideoPath = originVideoPath;
        this.startMs = startMs;
        this.endMs = endMs;
        this.callback = callback;
        this.coverImage = coverImage;
    }

    @Override
    public void run() {
        super.run();
        String coverImagePath = null;
        // A Bitmap is saved to a file and a String is used as a path. If neither yields a path, a
        // frame at startMs (cast to int) is grabbed and saved instead.
        if (coverImage instanceof Bitmap) {
            coverImagePath = VideoEditUtil.bitmap2File((Bitmap) coverImage);
        }
        if (coverImage instanceof String) {
            coverImagePath = (String) coverImage;
        }
        if (coverImagePath == null) {
            coverImagePath = VideoEditUtil.bitmap2File(VideoEditUtil.getFrameBitmapByTimeMs(originVideoPath, (int) startMs));
        }
        final String finalCoverImagePath = coverImagePath;
        try {
            // isStop() also counts thread interruption, not just the cancel flag.
            if (!isStop()) {
                // Both bounds 0 means no cut: the source is copied unchanged.
                if (startMs == 0 && endMs == 0) {
                    String path = getCutVideoPath();
                    boolean isCopySuccess = true;
                    try {
                        isCopySuccess = VideoEditUtil.videoEditCopyFile(originVideoPath, path);
                    } catch (Exception e) {
                        e.printStackTrace();
                        logCutError(e, originVideoPath, isStop, startMs, endMs);
                        deleteWhenErro(path, finalCoverImagePath);
                        isCopySuccess = false;
                    }
                    if (isCopySuccess) {
                        if (callback != null) {
                            callback.onFinishCut(path, finalCoverImagePath);
                        }
                    } else {
                        // Reached when the copy returned false or threw; only the throwing case
                        // has already deleted the files.
                        logCutError(new Throwable("isCopySuccess =" + isCopySuccess + path), originVideoPath, isStop, startMs, endMs);
                        setCallbackError();
                    }
                } else if (videoCutTask == null) {
                    VideoCutTask task = new VideoCutTask(originVideoPath, getCutVideoPath(), startMs, endMs);
                    task.setOnTaskEndListener(new VideoCutTask.OnTaskEndListener() {
                        @Override
                        public void onTaskEnd(String outputVideoPath) {
                            // Covers both a failed fallback and a cancelled cut whose file
                            // VideoCutTask deleted; setCallbackError then chooses onCancel or
                            // onErro from isStop.
                            if (TextUtils.isEmpty(outputVideoPath) || !(new File(outputVideoPath)).exists()) {
                                deleteWhenErro(outputVideoPath, finalCoverImagePath);
                                setCallbackError();
                            } else {
                                if (callback != null){
                                    callback.onFinishCut(outputVideoPath, finalCoverImagePath);
                                }
                            }
                        }
                    });
                    boolean started = false;
                    // If cancelVideoCutAction took the lock first, the task never starts. The
                    // cover file is deleted and the listener gets onCancel.
                    synchronized (this) {
                        if (!isStop) {
                            videoCutTask = task;
                            task.start();
                            started = true;
                        }
                    }
                    if (!started) {
                        deleteWhenErro(null, finalCoverImagePath);
                        setCallbackError();
                    }
                }
            } else {
                deleteWhenErro(null, finalCoverImagePath);
                setCallbackError();
            }
        }catch (Throwable e){
            logCutError(e, originVideoPath, isStop, startMs, endMs);
        }
    }

    private void setCallbackError(){
        if (callback != null) {
            // The cancel flag alone decides between cancel and error, so a failure after a cancel
            // is reported as a cancel.
            if (isStop) {
                callback.onCancel();
            } else {
                callback.onErro();
            }
        }
    }

    private static void deleteWhenErro(String videoPath, String coverImage) {
        // Null or empty paths are skipped, so callers can pass null for a file that was never
        // created.
        if (!TextUtils.isEmpty(videoPath)) {
            VideoCompressUtil.deleteFile(new File(videoPath));
        }
        if (!TextUtils.isEmpty(coverImage)) {
            VideoCompressUtil.deleteFile(new File(coverImage));
        }
    }

    private String getCutVideoPath() {
        // The name comes from the current millisecond, e.g. 123 gives ctrip_cut_123.mp4; two calls
        // in the same millisecond share one path.
        long ms = System.currentTimeMillis();
        String path = VideoEditConst.VIDEO_CUT_FOLDER + "ctrip_cut_" + ms + ".mp4";
        File file = new File(path);
        File parent = file.getParentFile();
        if (!parent.exists()) {
            //如果父级文件夹不存在，先创建父级文件夹
            parent.mkdirs();
        }
        return path;
    }

    public boolean isStop() {
        return isInterrupted() || isStop;
    }

    public void cancelVideoCutAction() {
        VideoCutTask task;
        // The flag is set and the task read under the lock; the cancel itself runs outside it so a
        // slow cancel does not block run.
        synchronized (this) {
            isStop = true;
            task = videoCutTask;
        }

        if (task != null){
            task.cancel();
        }

        // Interrupting also makes isStop() true and can abort blocking I/O in this thread; any
        // exception here is ignored.
        try {
            if (Thread.currentThread().isAlive()) {
                interrupt();
            }
        } catch (Exception e) {
            // no nothing
        }
    }

    public static void logCutError(Throwable t, String originVideoPath, boolean isStop, long startMs, long endMs) {
        Map<String, Object> params = new HashMap<>();
        if (t != null) {
            String errMsg = t.getMessage();
            params.put("throwable_message", errMsg);
            params.put("throwable_class", t.getClass());
            params.put("throwable_stacktrace", ThreadUtils.getStackTraceString(t.getStackTrace()));
        }
        // Disk space is divided by 1024 three times, so 2147483648 becomes 2.0.
        params.put("freeDiskSpace", DeviceUtil.getDiskAvailableSize() / 1024f / 1024f / 1024f);
        params.put("m_isStop", isStop);
        params.put("startMs", startMs);
        params.put("endMs", endMs);
        params.put("originVideoPath", originVideoPath);
        CTMediaToolsLogApiProvider.logDevTrace("o_bbz_video_cut_erro", params);
    }

    /**
     * Same fields as logCutError under a separate event key, used when the TX route fails before
     * the fallback.
     */
    public static void logTXCutError(Throwable t, String originVideoPath, boolean isStop, long startMs, long endMs) {
        Map<String, Object> params = new HashMap<>();
        if (t != null) {
            String errMsg = t.getMessage();
            params.put("throwable_message", errMsg);
            params.put("throwable_class", t.getClass());
            params.put("throwable_stacktrace", ThreadUtils.getStackTraceString(t.getStackTrace()));
        }
        params.put("freeDiskSpace", DeviceUtil.getDiskAvailableSize() / 1024f / 1024f / 1024f);
        params.put("m_isStop", isStop);
        params.put("startMs", startMs);
        params.put("endMs", endMs);
        params.put("originVideoPath", originVideoPath);
        CTMediaToolsLogApiProvider.logDevTrace("o_bbz_video_tx_cut_erro", params);
    }

    /**
     * isUserTXSDK is true when the TX route produced the file and false when the cut falls back to
     * mp4parser.
     */
    public static void logCutCall(boolean isUserTXSDK, String msg, String originVideoPath, boolean isStop, long startMs, long endMs) {
        Map<String, Object> params = new HashMap<>();
        params.put("userTXSDK", isUserTXSDK);
        params.put("msg", msg);
        params.put("m_isStop", isStop);
        params.put("startMs", startMs);
        params.put("endMs", endMs);
        params.put("originVideoPath", originVideoPath);
        CTMediaToolsLogApiProvider.logDevTrace("itb_performance_videocompress_call", params);
    }
}
