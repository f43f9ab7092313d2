/*
 * Strength control built from two stacked seek bars and a number label. One bar is draggable, and
 * the background bar only shows a second value. Values come in and go out as fractions from 0 to
 * 1, scaled to integer steps from 0 to 100. Only the foreground bar is listened to: its user drags
 * update the label and report the fraction, and releasing it reports the fraction once more.
 */
package ctrip.base.ui.videoeditorv2.acitons.filter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ctrip.android.commoncomponent.R;

public class SelectFilterStrengthProgressView extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    /**
     * Both bars share this maximum, so a fraction maps to a whole-number percent.
     */
    private static final int MAX_PROGRESS = 100;

    private SelectFilterSeekBar mSeekBar;
    private SelectFilterSeekBar mBgSeekBar;
    private TextView mStrengthProgressTv;

    private OnStrengthProgressChangeListener mListener;

    public SelectFilterStrengthProgressView(Context context) {
        this(context, null);
    }

    public SelectFilterStrengthProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectFilterStrengthProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_multiple_media_editor_select_filter_strength_progress_view,this,true);

        mSeekBar = (SelectFilterSeekBar) findViewById(R.id.filter_strength_seekbar);
        mBgSeekBar = (SelectFilterSeekBar) findViewById(R.id.filter_strength_seekbar_bg);
        mStrengthProgressTv = (TextView) findViewById(R.id.filter_strength_progress_tv);

        // Only the foreground bar is listened to, so changes to the background bar never touch the
        // label or the listener.
        mSeekBar.setOnSeekBarChangeListener(this);

        mSeekBar.setMax(MAX_PROGRESS);
        mBgSeekBar.setMax(MAX_PROGRESS);

    }

    /**
     * 设置当前强度与背景强度（0~1）
     */
    public void setStrengthProgressData(float progress,float bgProgress) {
        // Truncates rather than rounds; for example, 0.256 becomes 25.
        int currentProgress = (int) (progress * MAX_PROGRESS);

        // A programmatic change reaches onProgressChanged with fromUser false, so the listener is
        // not called back. The label is set again below for the case where the value did not
        // change and no callback fired.
        mSeekBar.setProgress(currentProgress);

        mStrengthProgressTv.setText(""+currentProgress);

        mBgSeekBar.setProgress((int) (bgProgress * MAX_PROGRESS));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        //仅 SelectFilterSeekBar 起作用 其他的progress设置实现了SeekBar原生的方式
        mSeekBar.onMyProgressChanged();

        mStrengthProgressTv.setText(""+progress);

        // Only user drags are reported, so setStrengthProgressData does not echo back to the
        // listener.
        if (fromUser && mListener != null) {
            // Example: progress 40 is reported as 0.4.
            mListener.onStrengthProgressChanged(seekBar.getProgress() / (float)MAX_PROGRESS);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Reports the final value on release as well, so the listener may receive the same
        // fraction twice.
        if (mListener != null) {
            mListener.onStrengthProgressChanged(seekBar.getProgress() / (float)MAX_PROGRESS);
        }
    }

    public void setOnStrengthProgressChangeListener(OnStrengthProgressChangeListener listener) {
        this.mListener = listener;
    }

    public interface OnStrengthProgressChangeListener {
        void onStrengthProgressChanged(float strengthProgress);
    }
}
