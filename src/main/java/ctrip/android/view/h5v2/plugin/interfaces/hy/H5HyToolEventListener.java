/*
 * Declares contact reading and a URI callback, without the base listener.
 */
package ctrip.android.view.h5v2.plugin.interfaces.hy;

import android.net.Uri;

public interface H5HyToolEventListener {
    public void readContact();
    public void callbackAddressToHybrid(Uri uri);
}
