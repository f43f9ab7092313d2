/* Stand-in for the vivo push SDK (a vendor push service, not served by any registry): turning
 * push on reports state 0 and hands back a registration id, so the app's ViVoPushManager runs. */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
