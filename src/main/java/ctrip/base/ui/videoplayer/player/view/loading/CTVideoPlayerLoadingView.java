/*
 * Supplies the loading layout to CTVideoPlayerLoadingBaseView, and starts with both the spinner
 * and its text shown.
 */
package ctrip.base.ui.videoplayer.player.view.loading;

import android.content.Context;

import ctrip.android.ctvideoplayer.R;

/**
 * The player's centre loading spinner with its "loading" text.
 */
public class CTVideoPlayerLoadingView extends CTVideoPlayerLoadingBaseView {

    public CTVideoPlayerLoadingView(Context context) {
        super(context);
        // Shown from construction, so a freshly added view already displays loading.
        showLoading();
        showLoadingText();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_videoplayer_loading_view;
    }
}
