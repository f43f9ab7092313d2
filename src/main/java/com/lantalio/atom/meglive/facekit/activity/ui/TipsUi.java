/*
 * Adds an agreement line to the inherited tips page; tapping it opens WebActivity on the protocol
 * URL from ConfigConstants. The text tells the user that starting the run counts as agreeing.
 */
package com.lantalio.atom.meglive.facekit.activity.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lantalio.atom.meglive.facekit.activity.web.WebActivity;
import com.lantalio.atom.meglive.facelib.constact.ConfigConstants;

/**
 * The page before detection with the face recognition agreement: its link opens the agreement
 * page, and starting means agreeing.
 */
public class TipsUi extends DefaultLivenessUi {

    public TipsUi(final Activity activity, UiSwitchListener listener) {
        super(activity, listener);
        TextView agreement = new TextView(activity);
        agreement.setText("开始即表示同意《人脸识别服务协议》");
        agreement.setTextColor(0xFF0086F6);
        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, WebActivity.class)
                        .putExtra(WebActivity.EXTRA_URL, ConfigConstants.getFetchProtocolUrl()));
            }
        });
        // Index 1 makes the agreement line the page's second child, right after whatever the
        // parent placed first.
        page.addView(agreement, 1);
    }
}
