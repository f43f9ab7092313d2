/*
 * Starts the full-screen player activity from the given activity, passing the request under the
 * "params" extra; it does nothing when either argument is null.
 */
package ctrip.base.ui.videoplayer.page;

import android.app.Activity;
import android.content.Intent;

import ctrip.business.plugin.model.CTVideoPlayerPagerParams;

/**
 * Opens the full-screen video page for a request.
 */
public class CTVideoPlayerPagerManager {

    public static void openCTVideoPlayerActivity(Activity activity, CTVideoPlayerPagerParams params) {
        if (activity == null || params == null) {
            return;
        }
        Intent intent = new Intent(activity, CTVideoPlayerActivity.class);
        intent.putExtra("params", params);
        activity.startActivity(intent);
    }
}
