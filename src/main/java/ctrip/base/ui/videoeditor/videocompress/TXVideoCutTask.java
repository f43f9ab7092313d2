/*
 * Cuts the startMs to endMs range of a video into dstPath, using an editor fetched from the Bus
 * once the SDK loader reports success. start checks the loader config and a feature flag;
 * startTXCut then configures the editor, arms a 30-second main-thread timeout and begins
 * generation. Each progress event re-arms the timeout, and completion, timeout or an exception
 * ends the task through OnTXCutTaskEndListener. The volatile needStopTask flag is set by cancel
 * and release and is checked at each step, so events that arrive after cancellation are dropped.
 */
package ctrip.base.ui.videoeditor.videocompress;

import android.os.Handler;
import android.os.Looper;

import ctrip.android.bus.Bus;
import ctrip.base.ui.mediatools.externalapi.CTMediaToolsTXSDKLoaderConfig;
import ctrip.business.pic.album.ui.PicSelectMCDConfig;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.videoupload.CTGenerateResult;
import ctrip.foundation.videoupload.CTVideoGenerateListener;
import ctrip.foundation.videoupload.ICTVideoUploadEditor;

/**
 * 腾讯视频裁剪类
 */
public class TXVideoCutTask {

    /**
     * Ensures the editor's release is called at most once, however many times release runs.
     */
    private volatile boolean hasRelease;
    private final String originVideoPath;
    private final String dstPath;
    private final long startMs;
    private final long endMs;
    private ICTVideoUploadEditor videoUploadEditor = null;
    private volatile boolean needStopTask;
    private OnTXCutTaskEndListener onTXCutTaskEndListener;
    /**
     * Timeout in milliseconds between progress events, 30,000 ms.
     */
    private static final int GENERATE_BACK_TIME_OUT = 30 * 1000;
    /**
     * Bound to the main looper, so the timeout always fires on the main thread whatever thread
     * armed it.
     */
    private final Handler mTimeoutHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            whenGenerateTimeout();
        }
    };

    /**
     * 腾讯切片接口初始化
     *
     * @param srcVideo 原始视频path
     * @param dstPath  输出path
     * @param start    开始时间
     * @param end      结束时间
     */
    public TXVideoCutTask(String srcVideo, String dstPath, long start, long end) {
        this.originVideoPath = srcVideo;
        this.dstPath = dstPath;
        this.startMs = start;
        this.endMs = end;
    }

    /**
     * 请求so加载
     */
    public void start() {
        // Reports failure synchronously inside start, so the listener must be set before start is
        // called.
        if (CTMediaToolsTXSDKLoaderConfig.getInstance().getTXSDKLoaderConfig() == null || !PicSelectMCDConfig.useTXSDKCut()) {
            doCallback(null, new Throwable("unsupport tx sdk"));
            return;
        }

        CTMediaToolsTXSDKLoaderConfig.getInstance().getTXSDKLoaderConfig().checkTXSDK(
                FoundationContextHolder.getCurrentActivity(), new CTMediaToolsTXSDKLoaderConfig.CheckTXSDKListener() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    startTXCut();
                } else {
                    doCallback(null, new Throwable("tx so load fail"));
                }
            }
        });
    }

    /**
     * 开始
     */
    private void startTXCut() {
        if (needStopTask) {
            return;
        } //启动时任务可能已被取消
        try {
            // Failure to obtain the editor is caught here and handled by the null check below.
            this.videoUploadEditor = (ICTVideoUploadEditor) Bus.callData(null, "ctmedia/getTXVideoEditor");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (null == videoUploadEditor) {
            release();
            doCallback(null, new Throwable("tx create instance fail"));
            return;
        }
        try {
            videoUploadEditor.setVideoPath(originVideoPath);
            videoUploadEditor.setCutFromTime(startMs, endMs);
            // The timer is armed before generation starts, so an editor that never reports
            // anything still times out.
            startTimeoutListener();
            videoUploadEditor.setVideoGenerateListener(new CTVideoGenerateListener() {
                @Override
                public void onGenerateProgress(float progress) {
                    if (needStopTask) {
                        //取消任务
                        return;
                    }
                    // Moving the deadline on each progress event means the timeout measures
                    // silence, not total run time.
                    cancelTimeoutListener();
                    startTimeoutListener();
                }

                @Override
                public void onGenerateComplete(CTGenerateResult result) {
                    if (needStopTask) {
                        //取消任务
                    } else {
                        // A return code of 0 means success and reports dstPath; anything else
                        // reports the code and message.
                        if (result.retCode == 0) {
                            doCallback(dstPath, null);
                        } else {
                            doCallback(null, new Throwable("tx generate Fail," + result.retCode + "," + result.descMsg));
                        }
                    }
                    // Releases even after cancellation, which also clears the pending timeout.
                    release();
                }
            });
            if (!needStopTask) {
                videoUploadEditor.generateVideo(4, dstPath);
            }
        } catch (Throwable e) {
            release();
            doCallback(null, e);
        }
    }

    /**
     * Cancelling does not notify the listener.
     */
    public void cancel() {
        this.needStopTask = true;
        release();
    }

    /**
     * Sets needStopTask, releases the editor at most once and removes the timeout on every call.
     */
    private void release() {
        this.needStopTask = true;
        if (!hasRelease) {
            hasRelease = true;
            if (null != videoUploadEditor) {
                try {
                    videoUploadEditor.release();
                } catch (Exception ex) {
                }
            }
        }
        cancelTimeoutListener();
    }

    private void whenGenerateTimeout() {
        // Cancels before reporting, so a late completion finds needStopTask set and reports
        // nothing.
        cancel();
        doCallback(null, new Throwable("tx generate timeout"));
    }

    private void cancelTimeoutListener() {
        mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
    }

    private void startTimeoutListener() {
        mTimeoutHandler.postDelayed(mTimeoutRunnable, GENERATE_BACK_TIME_OUT);
    }


    /**
     * 任务结束
     */
    private void doCallback(String videoPath, Throwable e) {
        if (onTXCutTaskEndListener != null) {
            onTXCutTaskEndListener.onTaskEnd(videoPath, e);
        }
    }

    public void setOnTXCutTaskEndListener(OnTXCutTaskEndListener onTXCutTaskEndListener) {
        this.onTXCutTaskEndListener = onTXCutTaskEndListener;
    }


    public interface OnTXCutTaskEndListener {

        void onTaskEnd(String dstPath, Throwable e);
    }
}
