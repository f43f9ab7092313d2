package ctrip.base.ui.videoplayer.player.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The player's progress bar: a seek bar showing played and buffered progress.
 */
public class CTVideoPlayerSeekbarView extends AppCompatSeekBar {

    public CTVideoPlayerSeekbarView(Context context) {
        super(context);
    }

    public CTVideoPlayerSeekbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CTVideoPlayerSeekbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
