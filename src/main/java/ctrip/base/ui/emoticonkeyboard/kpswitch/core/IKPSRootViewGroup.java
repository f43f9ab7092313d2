package ctrip.base.ui.emoticonkeyboard.kpswitch.core;

import android.view.View;

/**
 * The root of a keyboard-and-panel layout: it sees the window resize first and lays out the
 * bound panel container again when its height changes.
 */
public interface IKPSRootViewGroup {
    void bindKPSContainer(View view);

    int getLatestHeightMeasureSpec();
}
