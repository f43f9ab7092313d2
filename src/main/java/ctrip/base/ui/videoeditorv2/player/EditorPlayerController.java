/*
 * Gives the editor screen one object for driving a TXEditorPlayerView. Nearly every method passes
 * straight through to the view: playback control, seeking, play range, callbacks, filter, pasters
 * and video generation. setVideoParam loads the assets and starts looping playback, and it is the
 * only place the TXVideoInfoProvider is built. Until it runs, getVideoInfoProvider returns null.
 * The controller adds its own logic in two places: getPlayProgressAfterCut turns the view's times
 * into a fraction, and refreshStickerVisibilityStateByPlayProgress clamps a position to the play
 * range and shows or hides each sticker by its time window.
 */
package ctrip.base.ui.videoeditorv2.player;

import android.graphics.Bitmap;

import ctrip.base.ui.imageeditor.multipleedit.stickerv2.action.CTImageEditEditStickerV2View;
import ctrip.base.ui.videoeditorv2.model.CTMultipleVideoEditorAssetItem;
import ctrip.base.ui.videoeditorv2.player.tx.IVideoGenerateListener;
import ctrip.base.ui.videoeditorv2.player.tx.Paster;
import ctrip.base.ui.videoeditorv2.player.tx.PlayerState;
import ctrip.base.ui.videoeditorv2.player.tx.TXEditorPlayerView;
import ctrip.base.ui.videoeditorv2.player.tx.TXVideoInfoProvider;

import java.util.List;

/**
 * 视频编辑播放Controller
 */

public class EditorPlayerController {

    private TXEditorPlayerView mPlayerView;
    private TXVideoInfoProvider mVideoInfoProvider;

    public EditorPlayerController(TXEditorPlayerView playerView) {
        mPlayerView = playerView;
    }

    /**
     * Runs in a fixed order: load the params, show the seek bar, turn on looping, start playing,
     * and only then build the info provider from the view's editer. Calling it again replaces the
     * provider without releasing the old one.
     */
    public void setVideoParam(List<CTMultipleVideoEditorAssetItem> videoParams) {
        mPlayerView.setVideoPlayerParams(videoParams, true);
        mPlayerView.setSeekBarVisible(true);
        mPlayerView.setLooping(true);
        mPlayerView.play();
        // The provider wraps the editer that the view holds after the params are set, so it must
        // be built after setVideoPlayerParams.
        mVideoInfoProvider = new TXVideoInfoProvider(mPlayerView.getTXVideoEditer(), videoParams);
    }

    public void addOnPlayerStateCallback(TXEditorPlayerView.OnPlayerStateCallback playerStateCallback) {
        mPlayerView.addOnPlayerStateCallback(playerStateCallback);
    }

    public void setPlayerViewSeekBarVisible(boolean visible) {
        mPlayerView.setSeekBarVisible(visible);
    }

    public void setLooping(boolean looping) {
        mPlayerView.setLooping(looping);
    }

    public PlayerState getCurrentState() {
        return mPlayerView.getCurrentState();
    }

    public void setPlayRange(long startTime, long endTime, boolean playImmediate) {
        mPlayerView.setPlayRange(startTime, endTime, playImmediate);
    }

    public void lazySeek(long time) {
        mPlayerView.seekLazy(time);
    }

    public void seek(long time) {
        mPlayerView.seek(time);
    }

    public long[] getProgressTimes() {
        long total = mPlayerView.getTotalTime();
        long current = mPlayerView.getCurrentTime();
        // Index 0 is the total time and index 1 is the current time, both read from the view at
        // the moment of the call.
        return new long[]{total, current};
    }

    public long getCurrentTime(){
        return mPlayerView.getCurrentTime();
    }

    public long getStartTime() {
        return mPlayerView.getStartTime();
    }

    public long getEndTime() {
        return mPlayerView.getEndTime();
    }


    /**
     * Fraction of the span from startTime to totalTime. For example, total 10000, start 2000 and
     * current 6000 give (6000 - 2000) / 8000 = 0.5. A zero or negative span returns 0 instead of dividing.
     */
    public float getPlayProgressAfterCut() {
        long totalTime = mPlayerView.getTotalTime();
        long currentTime = mPlayerView.getCurrentTime();
        long startTime = mPlayerView.getStartTime();
        long interval = totalTime - startTime;
        float progress;
        if (interval > 0) {
            progress = (float) (currentTime - startTime) / interval;
        } else {
            progress = 0;
        }
        return progress;
    }

    public long getVideoDurationAfterCut() {
        return mPlayerView.getVideoDurationAfterCut();
    }

    public long getTotalTime() {
        return mPlayerView.getTotalTime();
    }

    public void setVideoVolume(float volume) {
        mPlayerView.setVolume(volume);
    }

    public void play() {
        mPlayerView.play();
    }

    public void rePlay(){
        mPlayerView.rePlay();
    }

    public void pause() {
        mPlayerView.pause();
    }

    public void setBGMStartEndTime(long start, long end) {
        mPlayerView.setBGMStartEndTime(start, end);
    }

    public void addEditorPlayerCallback(EditorPlayerCallback callback){
        mPlayerView.addEditorPlayerCallback(callback);
    }

    public void removeEditorPlayerCallback(EditorPlayerCallback callback){
        mPlayerView.removeEditorPlayerCallback(callback);
    }

    public void removePlayerStateCallback(TXEditorPlayerView.OnPlayerStateCallback playerStateCallback) {
        mPlayerView.removePlayerStateCallback(playerStateCallback);
    }

    public VideoEditView getVideoEditView(){
        return mPlayerView.getVideoEditView();
    }

    /**
     * Releases the player view and also the info provider if setVideoParam ever created one.
     */
    public void onDestroy() {
        mPlayerView.release();
        if (mVideoInfoProvider != null) {
            mVideoInfoProvider.release();
        }
    }

    public void release(){
        // Releases only the player view; the info provider stays alive until onDestroy.
        mPlayerView.release();
    }

    public void onPause() {
        mPlayerView.pause();
    }

    public void refreshCurrentFrame() {
        mPlayerView.refreshCurrentFrame();
    }

    public boolean generateVideo(long start, long end, int bitrate, int fps, String path, IVideoGenerateListener listener) {
        return mPlayerView.generateVideo(start, end, bitrate, fps, path, listener);
    }

    public boolean isGenerateVideoing() {
        return mPlayerView.isGenerateVideoing();
    }

    public void cancelGenerate() {
        mPlayerView.cancelGenerate();
    }

    public void setFilter(Bitmap bitmap) {
        mPlayerView.setFilter(bitmap);
    }

    public void setFilterStrength(float strength) {
        mPlayerView.setFilterStrength(strength);
    }

    public void setPasterList(List<Paster> pasterList) {
        mPlayerView.setPasterList(pasterList);
    }

    /**
     * 根据进度刷新贴纸可见信息
     * @param progress 需要播放的进度
     */
    public void refreshStickerVisibilityStateByPlayProgress(long progress) {
        // -1 means "use the current play position".
        if (progress == -1) {
            progress = getCurrentTime();
        }
        // Clamps into [start, end]; for example, with a range 1000–5000, a progress of 6000
        // becomes 5000 and 200 becomes 1000.
        if (progress < getStartTime()) {
            progress = getStartTime();
        }
        if (progress > getEndTime()) {
            progress = getEndTime();
        }
        List<CTImageEditEditStickerV2View> stickers = getVideoEditView().getAllStickersV2();
        for (CTImageEditEditStickerV2View sticker: stickers) {
            boolean isStickerSelected = sticker.getStickerItemModel().innerGetAttribute().isSelected();
            boolean isInStickerRange = true;
            long stickerStartTime = sticker.getStartTime();
            long stickerEndTime = sticker.getEndTime();
            // A sticker whose start and end are both 0 has no time window, so it counts as in
            // range at every position.
            if (stickerStartTime != 0 || stickerEndTime != 0) {
                // Both bounds are inclusive; for a sticker at 2000–4000, a progress of 4000 is
                // visible and 5000 is not.
                isInStickerRange = progress >= sticker.getStartTime() && progress <= sticker.getEndTime();
            }
            // The selected flag is passed along with the range result, so the sticker itself
            // decides how selection affects its visibility.
            sticker.setSelfVisibility(isInStickerRange, isStickerSelected);
        }
    }

    public TXEditorPlayerView getPlayerView() {
        return mPlayerView;
    }

    public TXVideoInfoProvider getVideoInfoProvider() {
        return mVideoInfoProvider;
    }
}
