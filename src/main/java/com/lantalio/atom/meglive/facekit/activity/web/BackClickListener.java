package com.lantalio.atom.meglive.facekit.activity.web;

import android.view.View;

/**
 * The page's back arrow: same as the back key.
 */
class BackClickListener implements View.OnClickListener {
    final WebActivity activity;

    BackClickListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
