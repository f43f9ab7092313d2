/*
 * Gates LocationManager.getLastKnownLocation behind the privacy manager: the annotations mark the
 * static method as a proxy for that call, and CTLocationManager's getSysMockCoordinate calls it
 * directly.
 */
package ctrip.android.location;

import android.location.Location;
import android.location.LocationManager;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

class CTLocationManager$_boostWeave {
    private CTLocationManager$_boostWeave() {
    }

    @Proxy("getLastKnownLocation")
    @TargetClass("android.location.LocationManager")
    static Location com_ctrip_infosec_firewall_v2_sdk_aop_android_location_LocationManagerHook_getLastKnownLocation(LocationManager locationManager, String str) {
        // Only a checkPrivacyV2 verdict equal to ActionType.listen runs the real lookup; any other
        // verdict returns null, which callers must treat as no location.
        if (ActionType.listen.equals(PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.location.LocationManager", "getLastKnownLocation"))) {
            return locationManager.getLastKnownLocation(str);
        }
        return null;
    }
}
