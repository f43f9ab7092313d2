package ctrip.base.ui.videoplayer.player.render;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The video's cover image, scaled to fill the player as the video does.
 */
public class VideoCoverScaleImageView extends AppCompatImageView {

    public VideoCoverScaleImageView(Context context) {
        this(context, null);
    }

    public VideoCoverScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
