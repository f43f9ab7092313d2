/*
 * Shows the selected background music's name in a marquee label and drives the editor player's
 * background-music track. bindVideoPlayerController must be called first, because the player
 * methods here use mPlayerController without a null check. setMusicItemModel clears any trim,
 * updates the label, swaps the music source and replays. Volumes are kept both as confirmed values
 * and as the live music volume, which is applied again whenever a new source is loaded. Player
 * state callbacks turn the marquee on during PLAYING and off for any other state.
 */
package ctrip.base.ui.videoeditorv2.acitons.music;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.videoeditorv2.CTMultipleVideoEditorActivity;
import ctrip.base.ui.videoeditorv2.player.EditorPlayerController;
import ctrip.base.ui.videoeditorv2.player.tx.PlayerState;
import ctrip.base.ui.videoeditorv2.player.tx.TXEditorPlayerView;
import ctrip.base.ui.videoeditorv2.widget.VideoEditorMarqueeTextView;

public class MusicPlayerWidget extends FrameLayout implements IMusicPlayerWidget, TXEditorPlayerView.OnPlayerStateCallback {
    private MusicItemModel mMusicItemModel;
    private EditorPlayerController mPlayerController;
    private VideoEditorMarqueeTextView mMusicNameTv;
    private String noMusicShowText;
    private float mConfirmVideoVolume = 1;// 确认时的视频声音大小
    private float mConfirmMusicVolume = 1;// 确认时的音乐声音大小
    private float mPlayMusicVolume = 1;// 正在播放视频时，音乐当前的声音大小
    /**
     * A start and end of 0 means the music is not trimmed, which is the state setMusicItemModel
     * resets to.
     */
    private long mMusicStartTime;
    private long mMusicEndTime;

    public MusicPlayerWidget(Context context) {
        this(context, null);
    }

    public MusicPlayerWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicPlayerWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_multiple_video_editor_music_player_widget, this, true);
        mMusicNameTv = (VideoEditorMarqueeTextView) this.findViewById(R.id.music_player_widget_music_name_tv);
        noMusicShowText = getResources().getString(R.string.mul_video_editor_music_player_widget_music_name_default);
        // The label is measured for the default no-music text, plus 1 px of slack.
        float musicNameTvValueWidth = VideoEditorMarqueeTextView.getTextViewLength(mMusicNameTv, noMusicShowText) + 1;
        //设置动态宽度，防止跑马灯时出现...
        ViewGroup.LayoutParams layoutParams = mMusicNameTv.getLayoutParams();
        // The same width is kept and passed to initTextLength.
        int targetWidth = layoutParams.width = (int) musicNameTvValueWidth;
        mMusicNameTv.setLayoutParams(layoutParams);
        //无配乐时使用，防止TextView第一次长度小于...的长度，导致出现...
        mMusicNameTv.initTextLength(targetWidth, noMusicShowText);
        mMusicNameTv.updateRelText(noMusicShowText);
        mMusicNameTv.setMarqueeFocused(false);
    }

    public void bindVideoPlayerController(EditorPlayerController playerController) {
        mPlayerController = playerController;
        // Registers this widget so player state changes reach onPlayerStateChange.
        mPlayerController.addOnPlayerStateCallback(this);
    }

    ///////////////// Player Control ////////////////////

    @Override
    public void setPlayVideoVolume(float volume) {
        mPlayerController.setVideoVolume(volume);
    }

    @Override
    public void setPlayMusicVolume(float volume) {
        // The value is stored so updateMusicSource can apply it to the next track it loads.
        mPlayMusicVolume = volume;
        mPlayerController.getPlayerView().setBGMVolume(volume);
    }

    @Override
    public void setConfirmVolume(float videoVolume, float musicVolume) {
        mConfirmVideoVolume = videoVolume;
        mConfirmMusicVolume = musicVolume;
        // Applies the music volume first, then the video volume.
        setPlayMusicVolume(mConfirmMusicVolume);
        setPlayVideoVolume(mConfirmVideoVolume);
    }

    @Override
    public void setMusicItemModel(MusicItemModel musicItemModel, String innerMusicPath) {
        mMusicItemModel = musicItemModel;
        // The model must be non-null. The inner path is written onto the caller's object.
        mMusicItemModel.setInnerMusicPath(innerMusicPath);
        //新的音乐，切后先重置为不裁剪
        setMusicStartEndTime(0, 0, false);
        // A no-music item keeps the default text and leaves the marquee off.
        String musicName = noMusicShowText;
        boolean focused = false;

        if (!mMusicItemModel.isInnerIsNoMusic()) {
            musicName = mMusicItemModel.getName();
            focused = true;
        }

        mMusicNameTv.updateRelText(musicName);
        setTextViewMarqueeFocused(focused);
        updateMusicSource(musicItemModel, innerMusicPath);
    }

    private void setTextViewMarqueeFocused(boolean focused) {
        mMusicNameTv.setMarqueeFocused(focused);
    }

    private void updateMusicSource(MusicItemModel musicItemModel, String innerMusicPath) {
        // An empty or null path clears the background music. The player replays in both cases, so
        // the preview restarts with the new source.
        if (!TextUtils.isEmpty(innerMusicPath)) {
            mPlayerController.getPlayerView().setBGM(innerMusicPath);
            mPlayerController.getPlayerView().setBGMLoop(true);
            mPlayerController.getPlayerView().setBGMVolume(mPlayMusicVolume);
        } else {
            mPlayerController.getPlayerView().setBGM(null);
        }

        mPlayerController.rePlay();
    }

    @Override
    public boolean isMainViewForeground() {
        // Returns false when the widget is not hosted in that activity.
        if (getContext() instanceof CTMultipleVideoEditorActivity) {
            return ((CTMultipleVideoEditorActivity) getContext()).isMainViewForeground();
        }

        return false;
    }

    @Override
    public boolean isGenerateVideoing() {
        return mPlayerController.isGenerateVideoing();
    }

    ///////////////// getter /////////////////////

    public boolean isNoMusic() {
        // True when no model is set or the model is flagged as no-music.
        return getCurrentMusicItemModel() == null || getCurrentMusicItemModel().isInnerIsNoMusic();
    }

    @Override
    public float getConfirmMusicVolume() {
        return mConfirmMusicVolume;
    }

    @Override
    public float getConfirmVideoVolume() {
        return mConfirmVideoVolume;
    }

    @Override
    public MusicItemModel getCurrentMusicItemModel() {
        return mMusicItemModel;
    }

    @Override
    public void setMarqueeFocused() {
        // Only turns the marquee on, and only while the player is playing. Otherwise it leaves the
        // marquee unchanged.
        if (mPlayerController.getCurrentState() == PlayerState.PLAYING) {
            setTextViewMarqueeFocused(true);
        }
    }


    @Override
    public void setMusicStartEndTime(long startTime, long endTime, boolean reSetBgmInfo) {
        mMusicStartTime = startTime;
        mMusicEndTime = endTime;
        // With reSetBgmInfo false, the times are only recorded. For example, the 0, 0 reset in
        // setMusicItemModel does not touch the player before the new source is loaded.
        if (reSetBgmInfo) {
            mPlayerController.getPlayerView().setBGMStartEndTime(startTime, endTime);
        }
    }

    @Override
    public void onPlayerStateChange(PlayerState playerState) {
        setTextViewMarqueeFocused(playerState == PlayerState.PLAYING);
    }

    @Override
    public long getMusicEndTime() {
        return mMusicEndTime;
    }

    @Override
    public long getMusicStartTime() {
        return mMusicStartTime;
    }
}
