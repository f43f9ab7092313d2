/*
 * Shows the music tip at the top of the editor. Every constructor chains to init, which inflates
 * the music tips layout into this view and keeps its text view. Callers then choose either the
 * fixed prompt or text of their own.
 */
package ctrip.base.ui.videoeditorv2.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import ctrip.android.commoncomponent.R;

/**
 * 音乐顶部引导
 */
public class MusicTipsView extends FrameLayout {
    private TextView mContentTv;

    public MusicTipsView(Context context) {
       this(context, null);
    }

    public MusicTipsView(Context context, AttributeSet attrs) {
       this(context, attrs, 0);
    }

    public MusicTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.common_multiple_video_editor_music_tips_layout, this, true);

        mContentTv = findViewById(R.id.music_tips_content_tv);
    }

    public void setContentTv() {
        // No-argument form shows the built-in prompt, replacing any text set before.
        mContentTv.setText("来点音乐，动次打次!");
    }

    public void setContentTv(String text) {
        // The caller's text is shown unchanged and replaces the default prompt.
        mContentTv.setText(text);
    }
}
