/*
 * Wraps one TXVideoEditer to drive editing preview, background music, filters, pasters and export,
 * and records each SDK call under the editor's hash code through logTXAPICall. setDataSource must
 * run first: it binds the video path and preview view, installs the preview listener, and sets
 * mHasProcessVideo, which gates most other calls. While an export runs, isGenerateVideoing blocks
 * starting, seeking and resuming playback. The generate listener clears that flag on completion,
 * and cancelGenerate clears it on cancel. Preview progress and completion flow back through the
 * listener given to setPlayerEventListener, which is read on each callback.
 */
package ctrip.base.ui.videoeditorv2.player.tx;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import ctrip.base.ui.videoeditorv2.util.MultipleVideoEditorLogUtil;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TXEditorPlayerCore implements IEditorPlayerCore {
    protected Context mAppContext;
    protected TXVideoEditer mInternalPlayer;
    private IPlayerEventListener mEventListener;
    /**
     * Becomes true only in startPlayFromTime, and is cleared by setDataSource, preview finish,
     * stop and release.
     */
    private boolean mHasCallStartPlay;
    /**
     * Set once setDataSource has given the editor a path and preview; until then playback, audio
     * and filter calls return without touching the SDK.
     */
    private boolean mHasProcessVideo;
    private long mCurrentPosition;
    private long mVideoDuration;
    private String mVideoPath;
    /**
     * Volatile because it is written inside the SDK generate listener and read by the playback
     * calls that check it.
     */
    private volatile boolean isGenerateVideoing;

    /**
     * Keeps the application context rather than the given one, and creates the editor at once, so
     * it exists from construction on.
     */
    public TXEditorPlayerCore(Context context) {
        mAppContext = context.getApplicationContext();
        initPlayer();
    }

    /**
     * Any existing editor is released first. Each new instance is logged as created, so it can be
     * matched by hash code with its release entry.
     */
    private void initPlayer() {
        if (mInternalPlayer != null) {
            release();
        }
        mInternalPlayer = new TXVideoEditer(mAppContext);
        logTXAPICall("new");
        MultipleVideoEditorLogUtil.logTXVideoEditorInstance(true,String.valueOf(mInternalPlayer.hashCode()),"Editor");
    }

    /**
     * Resets the started flag because the new source has not been played yet. The path is set
     * before initWithPreview, and the preview listener is installed last.
     */
    @Override
    public void setDataSource(String videoPath, long videoDuration,FrameLayout videoView) {
        mHasCallStartPlay = false;
        mVideoDuration = videoDuration;
        mVideoPath = videoPath;
        mInternalPlayer.setVideoPath(videoPath);
        logTXAPICall("setVideoPath");
        mHasProcessVideo = true;

        TXVideoEditConstants.TXPreviewParam previewParam = new TXVideoEditConstants.TXPreviewParam();
        previewParam.renderMode = 2;
        previewParam.videoView = videoView;
        mInternalPlayer.initWithPreview(previewParam);
        logTXAPICall("initWithPreview");

        logTXAPICall("setTXVideoPreviewListener");
        mInternalPlayer.setTXVideoPreviewListener(new TXVideoEditer.TXVideoPreviewListenerEx() {
            @Override
            public void onPreviewError(TXVideoEditConstants.TXPreviewError txPreviewError) {
                if (mEventListener != null) {
                    // A null error is reported as code -999 with an empty message, so the listener
                    // always receives a code.
                    mEventListener.onPreviewError(txPreviewError != null ? txPreviewError.errorCode : -999, txPreviewError != null ? txPreviewError.errorMsg : "");
                }
            }

            @Override
            public void onPreviewProgress(int progressMs) {
                // Uses integer division by 1000, so a progress of 2500 is stored and reported as
                // 2.
                mCurrentPosition = progressMs / 1000;
                if (mEventListener != null) {
                    mEventListener.onPreviewProgress(mCurrentPosition);
                }
            }

            @Override
            public void onPreviewFinished() {
                // Clearing the flag here lets hasCallStartPlay report false once the preview has
                // run to its end.
                mHasCallStartPlay = false;
                if (mEventListener != null) {
                    mEventListener.onCompletion();
                }
            }
        });
    }

    /**
     * Does nothing before setDataSource, during an export, or without a path. An end time below
     * zero or past the known duration is replaced by the duration. With duration 8000, both -1 and
     * 9000 become 8000, while 3000 stays.
     */
    @Override
    public void startPlayFromTime(long startTime, long endTime) {
        if (!mHasProcessVideo) return;
        if (isGenerateVideoing) return;
        if (mVideoPath == null) return;
        if (endTime < 0 || endTime > mVideoDuration) {
            endTime = mVideoDuration;
        }
        mInternalPlayer.startPlayFromTime(startTime, endTime);
        logTXAPICall("startPlayFromTime");
        mHasCallStartPlay = true;
        LogUtil.d("TXEditorPlayerCore:startPlayFromTime " + startTime + "-" + endTime);
    }

    /**
     * Shows the frame at the given time without starting playback; it is ignored before a data
     * source is set or while exporting.
     */
    @Override
    public void seekTo(long time) {
        if (!mHasProcessVideo) return;
        if (isGenerateVideoing) return;

        if (mInternalPlayer != null) {
            mInternalPlayer.previewAtTime(time);
            logTXAPICall("previewAtTime");
        }
    }

    @Override
    public void refreshCurrentFrame() {
        if (!mHasProcessVideo) return;

        if (mInternalPlayer != null) {
            mInternalPlayer.refreshOneFrame();
            logTXAPICall("refreshOneFrame");
        }
    }

    @Override
    public void setVolume(float volume) {
        if (!mHasProcessVideo) return;

        if (mInternalPlayer != null) {
            mInternalPlayer.setVideoVolume(volume);
            logTXAPICall("setVideoVolume");
        }
    }

    /**
     * Unlike start, seek and resume, pause is not blocked during an export.
     */
    @Override
    public void pause() {
        if (!mHasProcessVideo) return;

        if (mInternalPlayer != null) {
            mInternalPlayer.pausePlay();
            logTXAPICall("pausePlay");
        }
    }

    @Override
    public void resumePlay() {
        if (!mHasProcessVideo) return;
        if (isGenerateVideoing) return;

        if (mInternalPlayer != null) {
            mInternalPlayer.resumePlay();
            logTXAPICall("resumePlay");
        }
    }

    /**
     * Before a data source is set, this returns early and leaves the started flag as it was.
     */
    @Override
    public void stop() {
        if (!mHasProcessVideo) return;

        if (mInternalPlayer != null) {
            mInternalPlayer.stopPlay();
            logTXAPICall("stopPlay");
        }
        mHasCallStartPlay = false;
    }

    @Override
    public void setBGM(String bgmPath) {
        if (!mHasProcessVideo) return;

        if (mInternalPlayer != null) {
            mInternalPlayer.setBGM(bgmPath);
            logTXAPICall("setBGM");
        }
    }

    @Override
    public void setBGMLoop(boolean loop) {
        if (!mHasProcessVideo) return;

        if (mInternalPlayer != null) {
            mInternalPlayer.setBGMLoop(loop);
            logTXAPICall("setBGMLoop");
        }
    }

    @Override
    public void setBGMVolume(float volume) {
        if (!mHasProcessVideo) return;

        if (mInternalPlayer != null) {
            mInternalPlayer.setBGMVolume(volume);
            logTXAPICall("setBGMVolume");
        }
    }

    /**
     * Both times go to the SDK's setBGMStartTime in a single call.
     */
    @Override
    public void setBGMStartEndTime(long startTime, long endTime) {
        if (!mHasProcessVideo) return;

        if (mInternalPlayer != null) {
            mInternalPlayer.setBGMStartTime(startTime, endTime);
            logTXAPICall("setBGMStartTime");
        }
    }

    @Override
    public void setBGMAtVideoTime(long videoTimeMs) {
        if (!mHasProcessVideo) return;

        if (mInternalPlayer != null) {
            mInternalPlayer.setBGMAtVideoTime(videoTimeMs);
            logTXAPICall("setBGMAtVideoTime");
        }
    }

    /**
     * Not gated by mHasProcessVideo. Any Throwable from the SDK release is caught and printed, and
     * the started flag is cleared in every case.
     */
    @Override
    public void release() {
        if (mInternalPlayer != null) {
            try {
                mInternalPlayer.release();
                logTXAPICall("release");
                MultipleVideoEditorLogUtil.logTXVideoEditorInstance(false,String.valueOf(mInternalPlayer.hashCode()),"Editor");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        mHasCallStartPlay = false;
    }

    /**
     * Not gated by the data source flag. A durationMs of zero or less exports without setting a
     * cut range, and a bitrate of zero or less is not passed to the editor. The export flag is
     * raised before the listener is set and the export starts, so playback calls made in the
     * meantime are refused.
     */
    @Override
    public boolean generateVideo(long startTimeMs, long durationMs, final int resolution, final int bitrate, String outputVideoPath, final IVideoGenerateListener generateListener) {
        if (mInternalPlayer != null) {
            if (durationMs > 0) {
                mInternalPlayer.setCutFromTime(startTimeMs, durationMs);
                logTXAPICall("setCutFromTime");
            }
            isGenerateVideoing = true;
            if (bitrate > 0) {
                mInternalPlayer.setVideoBitrate(bitrate);
                logTXAPICall("setVideoBitrate");
            }
            logTXAPICall("setVideoGenerateListener");
            mInternalPlayer.setVideoGenerateListener(new TXVideoEditer.TXVideoGenerateListener() {
                @Override
                public void onGenerateProgress(float progress) {
                    if (generateListener != null) {
                        generateListener.onGenerateProgress(progress);
                    }
                }

                @Override
                public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result) {
                    isGenerateVideoing = false;
                    if (generateListener != null) {
                        // A null result is reported as code 1000 with an empty message.
                        generateListener.onGenerateComplete(result != null ? result.retCode : 1000, result != null ? result.descMsg : "");
                    }
                }
            });
            mInternalPlayer.generateVideo(resolution, outputVideoPath);
            logTXAPICall("generateVideo");
        }
        return false;
    }

    /**
     * Clears the export flag right after asking the SDK to cancel, without waiting for
     * onGenerateComplete.
     */
    @Override
    public void cancelGenerate() {
        if (mInternalPlayer != null) {
            mInternalPlayer.cancel();
            logTXAPICall("cancel");
            isGenerateVideoing = false;
        }
    }

    @Override
    public void setFilter(Bitmap filterBitmap) {
        if (!mHasProcessVideo) return;

        if (mInternalPlayer != null) {
            mInternalPlayer.setFilter(filterBitmap);
            logTXAPICall("setFilter");
        }
    }

    /**
     * Not gated by the data source flag. Each Paster is copied into a new SDK paster with its
     * bitmap, start and end times, and x, y and width; a null input sends an empty list.
     */
    @Override
    public void setPasterList(List<Paster> lut) {
        if (mInternalPlayer != null) {
            List<TXVideoEditConstants.TXPaster> list = new ArrayList<>();
            if (lut != null) {
                for (Paster item : lut) {
                    TXVideoEditConstants.TXPaster txPaster = new TXVideoEditConstants.TXPaster();
                    txPaster.pasterImage = item.pasterBitmap;
                    txPaster.startTime = item.startTime;
                    txPaster.endTime = item.endTime;
                    TXVideoEditConstants.TXRect rect = new TXVideoEditConstants.TXRect();
                    rect.x = item.x;
                    rect.y = item.y;
                    rect.width = item.width;
                    txPaster.frame = rect;
                    list.add(txPaster);
                }
            }
            mInternalPlayer.setPasterList(list);
            logTXAPICall("setPasterList");
        }
    }

    /**
     * The strength is passed to the SDK's setSpecialRatio.
     */
    @Override
    public void setFilterStrength(float filterStrength) {
        if (!mHasProcessVideo) return;

        if (mInternalPlayer != null) {
            mInternalPlayer.setSpecialRatio(filterStrength);
            logTXAPICall("setSpecialRatio");
        }
    }

    /**
     * Logs under the editor's hash code, or under an empty id when no editor exists.
     */
    private void logTXAPICall(String apiName) {
        MultipleVideoEditorLogUtil.logTXVideoEditorApiCall(mInternalPlayer != null ? String.valueOf(mInternalPlayer.hashCode()):"",apiName);
    }

    /**
     * Returns the value last stored by onPreviewProgress, or 0 before any progress arrives.
     */
    @Override
    public long getCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Exposes the wrapped editor for direct use; TXVideoInfoProvider takes such an editor in its
     * constructor.
     */
    @Override
    public TXVideoEditer getTXVideoEditer() {
        return mInternalPlayer;
    }

    @Override
    public boolean hasCallStartPlay() {
        return mHasCallStartPlay;
    }

    @Override
    public boolean isGenerateVideoing() {
        return isGenerateVideoing;
    }

    @Override
    public void setPlayerEventListener(IPlayerEventListener listener) {
        mEventListener = listener;
    }
}
