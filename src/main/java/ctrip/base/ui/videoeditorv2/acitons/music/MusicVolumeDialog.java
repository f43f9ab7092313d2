/*
 * Bottom-anchored dialog with two 0–100 seek bars, one for the original video volume and one for
 * the background music volume. Every progress change is sent live to the listener as a fraction
 * from 0 to 1. Confirming reports the final pair, and any other dismissal reports onCancel. The
 * views are looked up in onCreate, so setVolume works only after the dialog has been created or
 * shown.
 */
package ctrip.base.ui.videoeditorv2.acitons.music;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.videoeditorv2.widget.CTMultipleVideoEditorBottomConfirmView;

public class MusicVolumeDialog extends Dialog implements CTMultipleVideoEditorBottomConfirmView.OnBottomMenuClickListener, DialogInterface.OnDismissListener {

    private MusicVolumeListener mListener;
    private CTMultipleVideoEditorBottomConfirmView mBottomConfirmView;
    private SeekBar mMusicVolumeSeekbar;
    private SeekBar mVideoVolumeSeekbar;
    private TextView mVideoVolumeProgressTv;
    private TextView mMusicVolumeProgressTv;

    /**
     * Set just before dismiss on confirm, then read and cleared in onDismiss.
     */
    private boolean isFormClickConfirmBtn;

    /**
     * Seek bar range; volume = progress / 100, so progress 35 maps to 0.35f.
     */
    private final int maxProgress = 100;

    public MusicVolumeDialog(@NonNull Context context) {
        super(context, R.style.CTMultipleVideosEditDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_multiple_video_editor_select_music_volume_layout);

        mBottomConfirmView = (CTMultipleVideoEditorBottomConfirmView) findViewById(R.id.music_volume_bottom_confirmview);
        mVideoVolumeSeekbar = (SeekBar) findViewById(R.id.music_volume_video_volume_seekbar);
        mMusicVolumeSeekbar = (SeekBar) findViewById(R.id.music_volume_bgm_volume_seekbar);
        // The max is set before any progress value, so values up to 100 are not clamped by a
        // smaller default.
        mVideoVolumeSeekbar.setMax(maxProgress);
        mMusicVolumeSeekbar.setMax(maxProgress);

        mVideoVolumeProgressTv = (TextView) findViewById(R.id.music_volume_video_volume_progress_tv);
        mMusicVolumeProgressTv = (TextView) findViewById(R.id.music_volume_bgm_volume_progress_tv);

        mBottomConfirmView.setBottomMenuClickListener(this);
        // Outside touches and the back key cancel the dialog; both go through onDismiss and are
        // reported as onCancel.
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        setOnDismissListener(this);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.CTMultipleVideosEditDialogAnimation);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        initSeekBarChangeListener();
    }

    private void initSeekBarChangeListener(){
        mVideoVolumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and also for setProgress calls from setVolume, since
                // fromUser is ignored; restoring values therefore also sends live volume
                // callbacks.
                mVideoVolumeProgressTv.setText(String.valueOf(progress));
                if (mListener != null) {
                    mListener.onPlayVideoVolumeChange(progress / (maxProgress * 1.0f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mMusicVolumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mMusicVolumeProgressTv.setText(String.valueOf(progress));
                if (mListener != null) {
                    mListener.onPlayMusicVolumeChange(progress / (maxProgress * 1.0f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Converts fractions to progress by truncating: 0.355f × 100 ≈ 35.5, giving 35.
     */
    public void setVolume(float videoVolume, float musciVolume) {
        int videoProgress = (int) (videoVolume * maxProgress);
        int musicProgress = (int) (musciVolume * maxProgress);
        mVideoVolumeSeekbar.setProgress(videoProgress);
        mMusicVolumeSeekbar.setProgress(musicProgress);
        // The labels are set here as well because onProgressChanged fires only when progress
        // actually changes.
        mVideoVolumeProgressTv.setText(String.valueOf(videoProgress));
        mMusicVolumeProgressTv.setText(String.valueOf(musicProgress));
    }

    @Override
    public void onBottomCloseBtnClick() {
        dismiss();
    }

    @Override
    public void onBottomConfirmBtnClick() {
        // Reads the final values back from the seek bars; progress 80 gives 0.8f.
        float videoVolume = mVideoVolumeSeekbar.getProgress() / (maxProgress * 1.0f);
        float musciVolume = mMusicVolumeSeekbar.getProgress() / (maxProgress * 1.0f);
        if (mListener != null) {
            mListener.onConfirm(videoVolume, musciVolume);
        }
        // Set before dismiss, because dismiss triggers onDismiss, which uses this flag to skip
        // onCancel.
        isFormClickConfirmBtn = true;
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Any dismissal other than confirm (close button, back key, outside touch) reports
        // onCancel. The flag is then cleared, so the next showing starts unconfirmed.
        if (!isFormClickConfirmBtn) {
            if (mListener != null) {
                mListener.onCancel();
            }
        }
        isFormClickConfirmBtn = false;
    }

    @Override
    public void dismiss() {
        // Any exception from the window system during dismiss is swallowed, so the call does
        // nothing in that case.
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void show() {
        try {
            // Same for show: if showing fails, the dialog simply does not appear.
            super.show();
        } catch (Exception e) {
        }
    }

    public void setMusicVolumeListener(MusicVolumeListener listener) {
        this.mListener = listener;
    }

    /**
     * Callbacks from the dialog; every volume passed is a fraction from 0 to 1, derived from the
     * 0–100 seek bars.
     */
    public interface MusicVolumeListener {

        void onPlayVideoVolumeChange(float volume);

        void onPlayMusicVolumeChange(float volume);

        void onConfirm(float videoVolume, float musciVolume);

        void onCancel();
    }

}
