/*
 * Inflates the progress dialog's content layout into this frame and exposes setters for the
 * circular progress, the title text and the cancel button. Every constructor runs init, because
 * the setters use the child views it looks up.
 */
package ctrip.base.ui.videoplayer.widget.circleprogress;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.ctvideoplayer.R;
import ctrip.foundation.util.DeviceUtil;

public class VideoTaskCircleProgressView extends FrameLayout {
    private CircleProgress mCircleProgress;
    private TextView mTextView;
    private View mCancelBtn;

    public VideoTaskCircleProgressView(Context context) {
        super(context);
        init();
    }

    public VideoTaskCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoTaskCircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        // With attachToRoot true, inflate returns this frame itself, so the rounded background
        // below is applied to this view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.common_video_task_circle_progress_layout, this, true);
        mCircleProgress = view.findViewById(R.id.circleprogress_view);
        mTextView = view.findViewById(R.id.circleprogress_title_tv);
        mCancelBtn = view.findViewById(R.id.circleprogress_close_btn);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // A rounded translucent dark panel; a single setColor fills it even though the type is set
        // to linear gradient.
        gradientDrawable.setCornerRadius(DeviceUtil.getPixelFromDip(7.3f));
        gradientDrawable.setColor(Color.parseColor("#BF000000"));
        view.setBackground(gradientDrawable);
    }

    public void setOnCancelBtnClickListener(OnClickListener listener) {
        mCancelBtn.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        mTextView.setText(title);
    }

    public void setShowCancelBtn(boolean isShowCancelBtn) {
        // INVISIBLE keeps the button's space in the layout, so hiding it does not shift the title
        // or the progress ring.
        mCancelBtn.setVisibility(isShowCancelBtn ? View.VISIBLE : View.INVISIBLE);
    }

    public void setProgress(int progress) {
        // Out-of-range values are ignored by CircleProgress.setProgress.
        mCircleProgress.setProgress(progress);
    }
}
