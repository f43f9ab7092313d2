package ctrip.base.ui.videoplayer.player.util;

import ctrip.foundation.util.NetworkStateUtil;

/**
 * Network state as the player's skins read it.
 */
public class CTVideoPlayerNetworkManger {

    public static boolean isNoneNetwork() {
        return !NetworkStateUtil.checkNetworkState();
    }
}
