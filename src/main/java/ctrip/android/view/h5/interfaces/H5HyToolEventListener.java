/*
 * Address and contact callbacks; unlike its siblings it does not extend H5EventListenerBase.
 */
package ctrip.android.view.h5.interfaces;

import android.net.Uri;

public interface H5HyToolEventListener {

    void callbackAddressToHybrid(Uri addressRequestUri);

    void readContact();
}
