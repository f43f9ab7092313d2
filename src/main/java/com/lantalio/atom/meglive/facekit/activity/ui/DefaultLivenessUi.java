/*
 * Builds the pre-detection screen in code, a centred vertical column with a tip and a start
 * button, and makes it the activity's content.
 */
package com.lantalio.atom.meglive.facekit.activity.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The page before detection: how to hold the phone, and a start button that opens the liveness
 * page.
 */
public class DefaultLivenessUi extends LivenessUiBase {

    protected final LinearLayout page;

    public DefaultLivenessUi(Activity activity, final UiSwitchListener listener) {
        super(activity);
        page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        page.setBackgroundColor(0xFFFFFFFF);
        // These padding values are raw pixels, not density-independent units.
        page.setPadding(48, 48, 48, 48);
        TextView tip = new TextView(activity);
        tip.setText("请正对手机，确保光线充足，按提示完成动作");
        tip.setTextColor(0xFF333333);
        tip.setTextSize(16);
        page.addView(tip);
        Button start = new Button(activity);
        start.setText("开始检测");
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the listener to show the liveness screen. The activity switches to
                // LivenessUi for this key.
                listener.switchUi("liveness_ui");
            }
        });
        page.addView(start);
        // Setting the content here means that constructing this object replaces whatever the
        // activity was showing.
        activity.setContentView(page);
    }
}
