/*
 * Holds whether the share UI should show the Trip Universe option, set by an async bus call to
 * "adsdk/isShowTripUniverse".
 */
package ctrip.business.share;

import ctrip.android.bus.Bus;
import ctrip.android.bus.BusObject;
import ctrip.foundation.FoundationContextHolder;

public class CTShareIsShowTripUniverse {

    /**
     * Stays false until the async callback reports "0", and nothing sets it back to false.
     */
    public boolean isShowTripUniverse = false;

    public void isShowTripUniverseRequest() {
        Bus.asyncCallData(FoundationContextHolder.context, "adsdk/isShowTripUniverse", new BusObject.AsyncCallResultListener() {
            @Override
            public void asyncCallResult(String contextTag, Object... objects) {
                // Any result tag other than "0" leaves the flag unchanged.
                if (contextTag.equals("0"))
                    isShowTripUniverse = true;
            }
        });
    }

}
