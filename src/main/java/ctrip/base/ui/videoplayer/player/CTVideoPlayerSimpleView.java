/*
 * Drives a video player's control layer: it inflates a layout with seek bars, time labels, a
 * play/pause button, a cover image, a loading view and an error-reload view, and binds them to the
 * mVideoPlayer held by the base controller. setViewData must run after construction to set the
 * control style, cover mode and loading flag; until it runs, the loading view stays hidden. Player
 * state changes come in through onPlayStateChanged, which sets icons, the delayed loading view,
 * the error panel and the progress timer. The timer calls updateProgress, which feeds setProgress
 * to map positions onto the 0..MAX_PROGRESS bar range. A seek-bar drag stops the timer and seeks
 * when the finger is released.
 */
package ctrip.base.ui.videoplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import ctrip.android.ctvideoplayer.R;
import ctrip.base.ui.videoplayer.externalapi.VideoPlayerLogApiProvider;
import ctrip.base.ui.videoplayer.language.CTVideoPlayerLanguageData;
import ctrip.base.ui.videoplayer.language.CTVideoPlayerLanguageManager;
import ctrip.base.ui.videoplayer.player.CTVideoPlayerModel.CoverImageModeEnum;
import ctrip.base.ui.videoplayer.player.CTVideoPlayerModel.PlayerControlStyleEnum;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerNetworkManger;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerUtil;
import ctrip.base.ui.videoplayer.player.view.CTVideoPlayerSeekbarView;
import ctrip.base.ui.videoplayer.player.view.errorreload.CTVideoPlayerViewErrorReloadBaseView;
import ctrip.base.ui.videoplayer.player.view.errorreload.CTVideoPlayerViewErrorReloadView;
import ctrip.base.ui.videoplayer.player.view.errorreload.ErrorReloadStatus;
import ctrip.base.ui.videoplayer.player.view.loading.CTVideoPlayerLoadingBaseView;
import ctrip.base.ui.videoplayer.player.view.loading.CTVideoPlayerLoadingView;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * description: 简洁样式的播放器
 */
public class CTVideoPlayerSimpleView extends CTVideoPlayerViewController implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private final String TAG = CTVideoPlayerSimpleView.class.getName();
	/* ************************ 视图 begin *********************** */
	private SeekBar mSeekBar;
	private CTVideoPlayerSeekbarView mBottomSeekBar;
	private TextView mCurrTime, mTotalTime;
	private ViewGroup mVideoplayerTimeLayout;
	/**
	 * 底部播放暂停按钮、全屏切换按钮
	 */
	private View mStartOrPauseBtn, mSwitchScreenBtn;
	/**
	 * 底部位于进度条和全屏icon的那一行
	 */
	private ViewGroup mBottomActionLayout;
	/**
	 * 底部整个布局
	 */
	private ViewGroup mBottomLayoutContainer;
	/**
	 * 中间的toast
	 */
	private TextView mCenterToastTv;
	/**
	 * Fixed bar resolution, so the bars work in int steps whatever the duration is; positions are
	 * scaled as position * MAX_PROGRESS / duration.
	 */
	private static final int MAX_PROGRESS = 100000; // seekbar 最大进度

	/**
	 * 中间Loading的View
	 */
	private CTVideoPlayerLoadingBaseView mLoadingBaseView;

	/**
	 * 中间错误重新加载界面View
	 */
	private CTVideoPlayerViewErrorReloadBaseView mErrorReloadBaseView;


	/** ************************** View end ************************* */

	private long markTouchStartPosition; // 手指放在seek bar上touch的起始位置
	/**
	 * Values stored as the play/pause button's tag by updatePlayPauseIcon; onClickPaseStartBtn
	 * reads the tag back to decide whether a click pauses or plays.
	 */
	private int pauseTag = 1;
	private int playTag = 2;
	private String mVideoUrl, mCoverImageUrl;
	private PlayerControlStyleEnum playerControlStyle;
	/**
	 * 是否不显示满屏的按钮
	 */
	private boolean mIsHideSwitchScreenBtn;
	/**
	 * 封面图的显示模式
	 */
	private CoverImageModeEnum coverImageModeEnum;
	private Context mContext;
	/**
	 * Stays null until setViewData runs; setLoadingState treats null as "hide", so the loading
	 * view is shown only when the model gives false.
	 */
	private Boolean mIsHideLoading = null;

	public CTVideoPlayerSimpleView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	/**
	 * 初始化view
	 */
	private void init() {
		// The layout is attached to this view, so every findViewById below looks inside it; the
		// error view must be created by initStyleViews before initEvent registers its callback.
		LayoutInflater.from(mContext).inflate(R.layout.common_videoplayer_simple_layout, this, true);
		mCenterToastTv = findViewById(R.id.videoplayer_center_toast_tv);
		mVideoplayerTimeLayout = findViewById(R.id.videoplayer_time_layout);
		mSeekBar = findViewById(R.id.videoplayer_seekBar);
		mBottomSeekBar = findViewById(R.id.videoplayer_bottom_seekBar);
		mSwitchScreenBtn = findViewById(R.id.videoplayer_switch_screen_btn);
		mSwitchScreenBtn.setVisibility(View.GONE);
		mCurrTime = findViewById(R.id.videoplayer_curr_time_tv);
		mTotalTime = findViewById(R.id.videoplayer_total_time_tv);
		mCoverImageIv = findViewById(R.id.videoplayer_cover_image);
		mStartOrPauseBtn = findViewById(R.id.videoplayer_bottom_start_or_pause_btn);
		mBottomLayoutContainer = findViewById(R.id.videoplayer_bottom_layout_container);
		mBottomActionLayout = findViewById(R.id.videoplayer_bot_action_view);
		initStyleViews();
		mSeekBar.setMax(MAX_PROGRESS);
		mBottomSeekBar.setMax(MAX_PROGRESS);
		mStartOrPauseBtn.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
		//默认隐藏
		findViewById(R.id.videoplayer_bottom_title_layout).setVisibility(View.GONE);
		// initLanguage sets the centre toast text now; showCenterNetworkToast calls it again each
		// time, so the text follows the current language.
		initLanguage();
		initEvent();
	}

	private void initLanguage() {
		mCenterToastTv.setText(CTVideoPlayerLanguageManager.getLanguageText(CTVideoPlayerLanguageData.getNoWifiData()));
	}

	/**
	 * onClick or callback event
	 */
	private void initEvent() {
		// Reload hides the error panel at once, then after a 10 delay reports the retry to the
		// player if it is still in error and calls play.
		mErrorReloadBaseView.setOnReloadViewEventCallback(new CTVideoPlayerViewErrorReloadBaseView.OnReloadViewEventCallback() {

			@Override
			public void onReloadBtnClick() {
				mErrorReloadBaseView.setVisibility(View.GONE);
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (null != mVideoPlayer) {
							if (mVideoPlayer.isError()) {
								mVideoPlayer.handleErro("fromretry",
										mVideoUrl);
							}
							mVideoPlayer.play();
						}
					}
				}, 10L);
			}

		});
	}

	/**
	 * 初始化各种状态View
	 */
	private void initStyleViews() {
		// The null checks mean each overlay view is built and added only once; subclasses can
		// supply their own views through createLoadingView and createErrorReloadView.
		if (null == this.mLoadingBaseView) {
			final FrameLayout loadingVC = findViewById(R.id.videoplayer_center_loading_view_container);
			mLoadingBaseView = createLoadingView();
			loadingVC.addView(mLoadingBaseView);
		}
		if (null == mErrorReloadBaseView) {
			final FrameLayout errorReloadContainer = findViewById(R.id.videoplayer_center_error_load_view_container);
			mErrorReloadBaseView = createErrorReloadView();
			errorReloadContainer.addView(mErrorReloadBaseView);
		}
	}


	/**
	 * 播放器的设置数据
	 * @param videoPlayerModel
	 */
	@Override
	public void setViewData(CTVideoPlayerModel videoPlayerModel) {
		playerControlStyle = videoPlayerModel.getPlayerControlStyle();
		mVideoUrl = videoPlayerModel.getVideoUrl();
		mCoverImageUrl = videoPlayerModel.getCoverImageUr();
		mIsHideSwitchScreenBtn = videoPlayerModel.isHideSwitchScreenBtn();
		coverImageModeEnum = videoPlayerModel.getCoverImageMode();
		mIsHideLoading = videoPlayerModel.isHideLoading();
		setCoverImageView(mCoverImageUrl, mVideoUrl); // 设置封面图片， 加载图片使用
		// Every style except NO_VIDEO_TIEM_STYLE shows the time row; that style shows the thin
		// bottom bar instead (see setVideoTimeShow).
		setVideoTimeShow(playerControlStyle != PlayerControlStyleEnum.NO_VIDEO_TIEM_STYLE);
		setSwitchScreenIFHide(mIsHideSwitchScreenBtn);
	}


	@Override
	public void onClick(View view) {
		if (null == mVideoPlayer) {
			return;
		}
		if (view == mStartOrPauseBtn) {
			onClickPaseStartBtn();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (null == mVideoPlayer) {
			return;
		}
		// 手指点上拖动进度条时，取消定时任务，不去改变进度条和时间，避免产生干扰
		cancelUpdateProgressTimer();
		// Saved so that onStopTrackingTouch can compare it with the position after the seek and
		// log the drag direction.
		markTouchStartPosition = mVideoPlayer.getCurrentPosition();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (null == mVideoPlayer) {
			return;
		}
		// 因为onStartTrackingTouch时会取消进度定时任务，所以手指离开时，要重启进度更新任务
		startUpdateProgressTimer();
		if (mVideoPlayer.isCompleted()) {
			mVideoPlayer.setPalying();
		}
		// Maps bar steps back to a position, for example duration 60000 and progress 50000 give
		// 60000 * 50000 / 100000 = 30000; the multiplication is done in long before the division.
		int dstPostion = (int) (mVideoPlayer.getDuration() * seekBar.getProgress() / MAX_PROGRESS);
		mVideoPlayer.seekTo(dstPostion);
		// 根据拖动方向记录日志
		if (markTouchStartPosition > mVideoPlayer.getCurrentPosition()) {
			mVideoPlayer.videoDragBackoffLog();
		} else if (markTouchStartPosition < mVideoPlayer.getCurrentPosition()) {
			mVideoPlayer.videoDragSpeedLog();
		}

	}

	/** 进度条进度改变时触发，仅处理用户拖动的情况 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (null == mVideoPlayer) {
			return;
		}
		// Only user drags move the labels here; the timer is stopped during the drag, so the two
		// don't fight. For example, progress 25000 with duration 8000 gives 0.25 * 8000 = 2000.
		if (fromUser) { // 如果进度被用户改变的话
			long duration = mVideoPlayer.getDuration();
			if (duration > 0) {
				long position = (int) (progress / (float) MAX_PROGRESS * duration);
				setProgress(position);
			}
		}
	}

	@Override
	protected void onPlayStateChanged(int playerState) {
		onPlayStateChanged(playerState, true);
	}

	/**
	 *
	 * @param playerState
	 * @param firstCall 为true时暂停状态才更新loading和图标
	 */
	@Override
	protected void onPlayStateChanged(int playerState, boolean firstCall) {
		if (null == mVideoPlayer) {
			return;
		}
		mVideoPlayer.playerStateChangedCallback(playerState);
		// Done before the focus check, so the cover and loading are cleared for state 3 even on a
		// player without focus.
		if (playerState == 3) {
			mCoverImageIv.setVisibility(View.GONE);
			setLoadingState(false);
		}
		if (!mVideoPlayer.isFocusPlayer()) {
			return;
		}
		// Each call for a focused player first clears the error panel and enables the seek bar;
		// states 1 and -1 below disable the bar again.
		mErrorReloadBaseView.setVisibility(View.GONE);
		mSeekBar.setEnabled(true);
		switch (playerState) {
			case 1: // 准备中
				setPlayIcon();
				mSeekBar.setEnabled(false);
				// A forced pause suppresses the loading view; otherwise the loading view appears
				// only if the state is still pending after the delay.
				if (null != mVideoPlayer && !mVideoPlayer.isForcePauseStatus()) {
					loadingShowDelay(500);
				} else {
					setLoadingState(false);
				}
				break;
			case 2:
				startUpdateProgressTimer();
				if (null != mVideoPlayer && !mVideoPlayer.isForcePauseStatus()) {
					loadingShowDelay(500);
				} else {
					setLoadingState(false);
				}
				break;
			case 3: // 开始播放中
				startUpdateProgressTimer();
				setLoadingState(false);
				setPlayIcon();
				mCoverImageIv.setVisibility(View.GONE);
				break;
			case 4:
				// The two-argument form lets a caller with firstCall false update the state
				// without touching loading or the icon.
				if (firstCall) {
					setLoadingState(false);
					setPauseIcon();
				}
				break;
			case 5: // 缓冲中
				if (!mVideoPlayer.isForcePauseStatus()) {
					// 如果不是强制暂停，loading 延迟显示；首帧未渲染时立即显示
					loadingShowDelay(mVideoPlayer.hasRenderedFirstFrame ? 500 : 0);
				} else {
					setLoadingState(false);
				}
				break;
			case 7:
				// Timer, loading and icon are reset only when looping is off; a looping player
				// keeps its timer running through this state.
				if (null != mVideoPlayer && mVideoPlayer.isNotLooping()) {
					cancelUpdateProgressTimer();
					setLoadingState(false);
					setPauseIcon(); // 播放完成时要显示播放按钮
				}
				updateCoverImageWhenCompleted();
				break;
			case -1: // 播放失败
				setLoadingState(false);
				mSeekBar.setEnabled(false);
				mErrorReloadBaseView.setVisibility(View.VISIBLE);
				// The error panel text depends on whether any network is available at the moment
				// of failure.
				if (CTVideoPlayerNetworkManger.isNoneNetwork()) {
					// 没有网络
					mErrorReloadBaseView.showTextWithStatus(ErrorReloadStatus.NO_NET);
				} else {
					mErrorReloadBaseView.showTextWithStatus(ErrorReloadStatus.ERROR);
				}
				break;
		}
	}

	private void updateCoverImageWhenCompleted() {
		if (null == mVideoPlayer) {
			return;
		}
		// The cover stays untouched while looping; otherwise only SHOW_WHEN_COMPLETED_EMED_ONLY
		// brings it back, and every other mode hides it.
		if ((mVideoPlayer.isCompleted() && mVideoPlayer.isNotLooping())) {
			if (coverImageModeEnum == CoverImageModeEnum.SHOW_WHEN_COMPLETED_EMED_ONLY) {
				mCoverImageIv.setVisibility(View.VISIBLE);
			} else {
				mCoverImageIv.setVisibility(View.GONE);
			}
		}
	}

	private void loadingShowDelay(long delayTime) {
		// With no network the spinner is shown without delay, since waiting cannot help.
		if (CTVideoPlayerNetworkManger.isNoneNetwork()) {
			delayTime = 0;
		}
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The state is checked again when the runnable runs, so if playback reached
				// another state (for example 3) within the delay, the spinner never appears.
				if (null != mVideoPlayer
						&& !mVideoPlayer.isForcePauseStatus()
						&& (mVideoPlayer.getCurrentState() == 5
						|| mVideoPlayer.getCurrentState() == 1
						|| mVideoPlayer.getCurrentState() == 2)) {
					setLoadingState(true);
				}
			}
		}, delayTime);
	}

	@Override
	protected void onPlayWindowModeChanged(int windowMode, boolean isFullscreen) {
		// Window mode 3 insets the action row by 50dp on both sides and 10dp at the bottom; all
		// other modes clear the padding.
		if (windowMode == 3) {
			mBottomActionLayout.setPadding(DeviceUtil.getPixelFromDip(50), 0,
					DeviceUtil.getPixelFromDip(50), DeviceUtil.getPixelFromDip(10));
		} else {
			mBottomActionLayout.setPadding(0, 0, 0, 0);
		}
	}

	@Override
	protected void reset(boolean isCoverProtected, boolean isTopBottomMenuProtected) {
		cancelUpdateProgressTimer();
		cancelDismissTopBottomTimer();
		// Both bars are zeroed, since setProgress writes to only one of them depending on the
		// style and either may hold old values.
		mSeekBar.setProgress(0);
		mSeekBar.setSecondaryProgress(0);
		mBottomSeekBar.setProgress(0);
		mBottomSeekBar.setSecondaryProgress(0);
		mErrorReloadBaseView.setVisibility(View.GONE);
		setLoadingState(false);
		setPauseIcon(); // 重置为暂停状态
		mCurrTime.setText(CTVideoPlayerUtil.formatTime(0));
		mTotalTime.setText(CTVideoPlayerUtil.formatTime(0));
		onVolumeChange(mVideoPlayer.getCurrentIsMute(), false);
		// The protection flags let a caller keep the current cover or bottom menu visibility
		// through a reset.
		if (!isCoverProtected) {
			mCoverImageIv.setVisibility(View.VISIBLE);
		}
		if (!isTopBottomMenuProtected) {
			showTopBottomMenuForce(false);
		}
	}

	/** 定时任务中更新界面数据  */
	@Override
	protected void updateProgress() {
		if (null == mVideoPlayer) {
			return;
		}
		mVideoPlayer.onTimerProgressChange();
		// When completed, the bar is pinned to the full duration; when not completed and the media
		// is not playing, the last shown values are kept.
		if (mVideoPlayer.isCompleted()) {
			setProgress(mVideoPlayer.getDuration());
		} else if (!mVideoPlayer.isMediaPlayerPlaying()) {
			return;
		} else {
			setProgress(mVideoPlayer.getCurrentPosition());
		}
	}

	/**
	 *  设置各种进度条
	 * @param position
	 */
	@Override
	protected void setProgress(long position) {
		if (null == mVideoPlayer) {
			return;
		}
		// The early return checks getDurationRealTime, but the math below uses getDuration, so
		// both must report a usable length.
		if (mVideoPlayer.getDurationRealTime() <= 0) {
			return;
		}
		long duration = mVideoPlayer.getDuration();
		long bufferedPosition = mVideoPlayer.getBufferedPosition();
		// Clamping keeps the bar at or below MAX_PROGRESS and the current-time label at or below
		// the total.
		if (position > duration) {
			position = duration;
		}

		int progress = 0; // total to MAX_PROGRESS
		int secondaryProgress = 0;
		try {
			// For example, duration 200000, buffered 50000 and position 100000 give secondary
			// 25000 and progress 50000. A zero duration makes the long division throw, and the
			// catch sets both values to 0.
			secondaryProgress = (int) (bufferedPosition * MAX_PROGRESS / duration);
			progress = (int) (position * 1.0f * MAX_PROGRESS / duration);
		} catch (Exception e) {
			e.printStackTrace();
			secondaryProgress = 0;
			progress = 0;
		}
		// Normal and simple styles drive the main seek bar, NO_VIDEO_TIEM_STYLE drives the thin
		// bottom bar, and other styles update only the labels and the callback.
		if (playerControlStyle == PlayerControlStyleEnum.NOMAL_STYLE || playerControlStyle == PlayerControlStyleEnum.CONTROL_STYLE_SIMPLE) {
			mSeekBar.setSecondaryProgress(secondaryProgress);
			mSeekBar.setProgress(progress);
		}
		if (playerControlStyle == PlayerControlStyleEnum.NO_VIDEO_TIEM_STYLE) {
			mBottomSeekBar.setSecondaryProgress(secondaryProgress);
			mBottomSeekBar.setProgress(progress);
		}
		mCurrTime.setText(CTVideoPlayerUtil.formatTime(position));
		mTotalTime.setText(CTVideoPlayerUtil.formatTime(duration));
		progressChangedCallback(position, duration, bufferedPosition);
	}


	@Override
	public void setPauseIcon() {
		updatePlayPauseIcon(false);
	}

	@Override
	public void setPlayIcon() {
		updatePlayPauseIcon(true);
	}


	@Override
	protected boolean onBackPressed() {
		return false;
	}

	@Override
	protected void setVolumeTips() {

	}

	@Override
	protected void onVolumeChange(boolean isMute, boolean isProgressChanged) {

	}

	@Override
	protected void showChangePosition(long position, int progress) {

	}

	@Override
	protected void hideChangePosition() {
	}

	@Override
	protected void showChangeVolume(int progress) {
	}

	@Override
	protected void hideChangeVolume() {
	}

	@Override
	protected void showChangeBrightness(int progress) {
	}

	@Override
	protected void hideChangeBrightness() {
	}

	@Override
	protected void hideLoading() {
		setLoadingState(false);
	}

	@Override
	protected void showLoading() {

	}

	@Override
	void cancelDismissTopBottomTimer() {

	}
	@Override
	void startDismissTopBottomTimer() {

	}
	@Override
	protected void showTopBottomMenuIfNeed(boolean isForceShow) {

	}


	@Override
	protected boolean showCenterNetworkToast() {
		// A player without focus gets no toast and false is returned; the check runs again inside
		// the posted runnable, in case focus changed in between.
		if (null != mVideoPlayer && !mVideoPlayer.isFocusPlayer()) {
			return false;
		}
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != mVideoPlayer && !mVideoPlayer.isFocusPlayer()) {
					return;
				}
				videoToastLog();
				initLanguage();
				mCenterToastTv.setVisibility(View.VISIBLE); // 显示中间toast，2秒后隐藏
				// Each call drops any pending hide message, so the toast stays for two seconds
				// after the latest call.
				timeDelayeHandler.removeMessages(CENTER_TOAST_WHAT);
				timeDelayeHandler.sendEmptyMessageDelayed(CENTER_TOAST_WHAT, 2000L);
			}

		});
		return true;
	}


	@Override
	protected void showTopBottomMenuForce(boolean isForceShow) {
		// The callback runs for every style, whatever this container's visibility change means to
		// the layout.
		mBottomLayoutContainer.setVisibility(isForceShow ? VISIBLE : GONE);
		//不限制差异样式，内部进行回调
		onTopBottomMenuShowChangedCallback(isForceShow);
	}

	@Override
	protected void setVideoTimeLayoutOnTouchListener(OnTouchListener listener) {
		// The same listener is put on both the action row and the button, so touches on either
		// reach the caller.
		if (null == listener || null == mBottomActionLayout || null == mStartOrPauseBtn) {
			return;
		}
		mBottomActionLayout.setOnTouchListener(listener);
		mStartOrPauseBtn.setOnTouchListener(listener);
	}

	@Override
	protected void showProgressInEmbed(boolean isFullscreen) {

	}

	@Override
	public View getCoverImageViewContainer() {
		return null;
	}

	@Override
	public ImageView getCoverImageView() {
		return null;
	}

	@Override
	protected void hideLockMenuInEmbed(boolean isFullscreen) {

	}

	@Override
	protected void enterFullScreen() {

	}

	@Override
	protected void hideCoverImageIv() {

	}

	@Override
	protected int getTimerDelay() {
		return 500;
	}

	private void setVideoTimeShow(boolean isShow) {
		// INVISIBLE keeps the layout space of the hidden element, so switching styles doesn't
		// shift the other views.
		mVideoplayerTimeLayout.setVisibility(isShow ? VISIBLE : INVISIBLE);
		mBottomSeekBar.setVisibility(isShow ? INVISIBLE : VISIBLE);
	}

	/** 点击播放暂停按钮 */
	private void onClickPaseStartBtn() {
		if (null == mVideoPlayer) {
			return;
		}
		// Clicks are ignored while the error panel shows or while the player is preparing.
		if (mErrorReloadBaseView.getVisibility() == View.VISIBLE
				|| mVideoPlayer.isPreparing()) { // 在加载中或者错误状态或者显示"重新加载"时都要屏蔽按钮事件
			return;
		}
		boolean isPlaying;
		// The tag is written only by updatePlayPauseIcon; a missing tag counts as paused, so the
		// first click plays.
		if (mStartOrPauseBtn.getTag() == null) {
			isPlaying = false;
		} else {
			isPlaying = Integer.parseInt(String.valueOf(mStartOrPauseBtn.getTag())) == playTag;
		}

		// The icon and the force-pause flag flip before the player acts, so the state callbacks
		// that follow see the new intent.
		if (isPlaying) {
			clickPauseLog();
			setPauseIcon();
			mVideoPlayer.setIsForcePause(true);
		} else {
			setPlayIcon();
			mVideoPlayer.setIsForcePause(false);
		}
		// For a player that has not started, pausing only reports state 4 to listeners; playing
		// calls play() only when idle and shows the loading view.
		if (mVideoPlayer.isIdle() || mVideoPlayer.isPreparing() || mVideoPlayer.isPrepared()) {
			if (isPlaying) {
				mVideoPlayer.playerStateChangedCallback(4);
			} else {
				if (mVideoPlayer.isIdle()) { // 第一次点击Play 的时候，初始化数据
					mVideoPlayer.play();
				}
				setPlayIcon();
				setLoadingState(true); // 显示loading界面
				mVideoPlayer.playerStateChangedCallback(mVideoPlayer.getCurrentState());
			}
		} else if (mVideoPlayer.isPlaying() || mVideoPlayer.isBufferingPlaying()) {
			if (isPlaying) {
				mVideoPlayer.pause();
			} else {
				mVideoPlayer.restart();
			}
		} else if ((mVideoPlayer.isPaused() || mVideoPlayer.isCompleted()) && !isPlaying) { // 恢复播放
			mVideoPlayer.restart();
		}
	}

	/** 设置隐藏全屏按钮的可见性 */
	private void setSwitchScreenIFHide(boolean isHide) {
		// The field set by setViewData wins over the argument, so a model that hides the button
		// keeps it hidden.
		if (mIsHideSwitchScreenBtn) {
			isHide = true;
		}
		mSwitchScreenBtn.setVisibility(isHide ? GONE : VISIBLE);
		boolean paddingHide = isHide;
		// With the full-screen button gone, the total-time label gets 12dp of right padding
		// instead.
		if (paddingHide) {
			mTotalTime.setPadding(0, 0, DeviceUtil.getPixelFromDip(12), 0);
		} else {
			mTotalTime.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * 设置loading 状态
	 * @param visible
	 */
	@Override
	protected void setLoadingState(boolean visible) {
		if (null == mVideoPlayer) {
			return;
		}
		// The external listener is told about every show or hide, even when the flag keeps the
		// loading view hidden.
		if (mVideoPlayer.getVideoPlayerLoadingShowListener() != null) {
			if (visible) {
				mVideoPlayer.getVideoPlayerLoadingShowListener().onShow();
			} else {
				mVideoPlayer.getVideoPlayerLoadingShowListener().onHide();
			}
		}
		// Null counts as hide, so the view appears only when the model explicitly gave false and
		// visible is true.
		boolean isHideLoading = mIsHideLoading == null ? true : mIsHideLoading.booleanValue();
		mLoadingBaseView.setVisibility(isHideLoading ? View.GONE : visible ? View.VISIBLE : View.GONE);
	}

	private void clickPauseLog() {
		if (null == mVideoPlayer) {
			return;
		}
		VideoPlayerLogApiProvider.logAction("c_platform_video_pause", mVideoPlayer.getLogBaseMap());
	}

	private void videoToastLog() {
		if (null == mVideoPlayer) {
			return;
		}
		VideoPlayerLogApiProvider.logAction("c_platform_video_toast", mVideoPlayer.getLogBaseMap());
	}

	/**
	 *  创建自定义的loading
	 * @return
	 */
	protected CTVideoPlayerLoadingBaseView createLoadingView() {
		return new CTVideoPlayerLoadingView(getContext());
	}

	protected CTVideoPlayerViewErrorReloadBaseView createErrorReloadView() {
		return new CTVideoPlayerViewErrorReloadView(getContext());
	}

	private void updatePlayPauseIcon(boolean isPlay) {
		// The icon is looked up on each call from inside the button; the tag written here is the
		// state that onClickPaseStartBtn reads.
		ImageView playPauseIV = mStartOrPauseBtn.findViewById(R.id.videoplayer_bottom_start_or_pause_icon_iv);
		if (isPlay) {
			playPauseIV.setImageResource(getPlayingIconResId());
			mStartOrPauseBtn.setTag(playTag);
		} else {
			playPauseIV.setImageResource(getPausingIconResId());
			mStartOrPauseBtn.setTag(pauseTag);
		}
	}

	protected int getPlayingIconResId() {
		return R.drawable.common_i_videoplayer_playing;
	}

	protected int getPausingIconResId() {
		return R.drawable.common_i_videoplayer_pausing;
	}

	private static final int CENTER_TOAST_WHAT = 1;
	/**
	 * Built with the no-argument constructor, it runs on the looper of the thread that creates the
	 * view; it only hides the centre toast when the delayed CENTER_TOAST_WHAT message arrives.
	 */
	Handler timeDelayeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case CENTER_TOAST_WHAT:
					mCenterToastTv.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
	};

}
