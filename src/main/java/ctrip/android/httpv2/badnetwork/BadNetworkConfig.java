package ctrip.android.httpv2.badnetwork;

import ctrip.foundation.ProguardKeep;

/**
 * How a request waits out a lost network: it is retried every retryDelay ms up to retryCount times
 * (-1 = without limit) and then sent anyway when sendFinally is set; a request made after the app
 * stayed in the background longer than appIsBackgroundTime ms is dropped unless
 * sendWhenAppIsBackground.
 */
@ProguardKeep
public class BadNetworkConfig {
    public int retryCount = 3;
    public long retryDelay = 3000;
    public boolean sendFinally = true;
    public boolean sendWhenAppIsBackground = true;
    public long appIsBackgroundTime = 5 * 60 * 1000;

    public BadNetworkConfig(boolean sendWhenAppIsBackground) {
        this.sendWhenAppIsBackground = sendWhenAppIsBackground;
    }
}
