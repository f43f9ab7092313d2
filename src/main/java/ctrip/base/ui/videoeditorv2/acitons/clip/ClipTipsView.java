/*
 * Shows a one-line tip about the clip time limit: the inflated layout provides the text view, and
 * setContentTv puts the limit, in whole seconds, into a fixed message.
 */
package ctrip.base.ui.videoeditorv2.acitons.clip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.commoncomponent.R;

public class ClipTipsView extends FrameLayout {
    private TextView mContentTv;

    public ClipTipsView(Context context) {
        this(context, null);
    }

    public ClipTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_multiple_video_editor_clip_tips_layout, this, true);
        mContentTv = findViewById(R.id.clip_tips_content_tv);
    }

    /**
     * The limit is in milliseconds and becomes the first format argument.
     */
    public void setContentTv(long maxTimeLimit) {
        mContentTv.setText(String.format("视频最长选取时间%1$s，结尾将被截取~", getStrTime(maxTimeLimit)));
    }

    /**
     * Integer division drops the remainder. For example, 15999 ms gives 15, followed by the
     * seconds suffix.
     */
    private String getStrTime(long maxTimeLimit) {
        return maxTimeLimit / 1000 + "秒";
    }
}
