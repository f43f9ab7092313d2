/*
 * Shows a fixed speed label: on construction it inflates its layout into itself and fills the text
 * view with "2.0x " followed by the localized speed display text from
 * CTVideoPlayerLanguageManager, and nothing here changes that text afterwards.
 */
package ctrip.base.ui.videoplayer.player.view.speed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.ctvideoplayer.R;
import ctrip.base.ui.videoplayer.language.CTVideoPlayerLanguageData;
import ctrip.base.ui.videoplayer.language.CTVideoPlayerLanguageManager;

/**
 * 倍速展示view
 */
public class SpeedDisplayView extends FrameLayout {

    private TextView mSpeedDisplayTv;

    public SpeedDisplayView(@NonNull Context context) {
        this(context,null);
    }

    public SpeedDisplayView(@NonNull Context context, @Nullable AttributeSet attrs) {
       this(context,attrs,0);
    }

    public SpeedDisplayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.common_videoplayer_playspeed_display_view,this,true);
        mSpeedDisplayTv = rootView.findViewById(R.id.speed_display_tv);
        // The speed prefix is the literal 2.0 and does not follow any current speed; all three
        // constructors end in init, so the text is set however the view is created.
        mSpeedDisplayTv.setText("2.0x "+ CTVideoPlayerLanguageManager.getLanguageText(CTVideoPlayerLanguageData.getSpeedDisplayTextData()));
    }
}
