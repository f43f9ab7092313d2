/*
 * Stands in for TelephonyManager.getCellLocation: the annotations name that method as its target,
 * and LoginSenderUtil calls it directly. The real cell location is returned only when the privacy
 * check allows it.
 */
package ctrip.android.login;

import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

class LoginSenderUtil$_boostWeave {

    private LoginSenderUtil$_boostWeave() {
    }

    @TargetClass("android.telephony.TelephonyManager")
    @Proxy("getCellLocation")
    static CellLocation com_ctrip_infosec_firewall_v2_sdk_aop_android_telephony_TelephonyManagerHook_getCellLocation(final TelephonyManager receiver) {

        ActionType actionType = PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.telephony.TelephonyManager", "getCellLocation");
        // Only ActionType.listen lets the call go through. Any other result, or a null result,
        // returns null without touching the telephony service.
        if (ActionType.listen.equals(actionType)) {
            return receiver.getCellLocation();
        } else {
            return null;
        }
    }
}
