/*
 * Wraps two LocationManager calls behind a privacy check. Each asks PrivacyManager for an action,
 * passing the class and method name, and calls the real manager only when the answer is listen.
 * Otherwise it returns an empty provider list or a null location, so callers see no data rather
 * than an error.
 */
package ctrip.android.sephone.apiutils.location;

import android.location.Location;
import android.location.LocationManager;

import com.ctrip.infosec.firewall.v2.sdk.PrivacyManager;
import com.ctrip.infosec.firewall.v2.sdk.base.FwBaseContext;
import com.ctrip.infosec.firewall.v2.sdk.enums.ActionType;
import com.knightboost.lancet.api.annotations.Proxy;
import com.knightboost.lancet.api.annotations.TargetClass;

import java.util.ArrayList;
import java.util.List;

 class FakeLocation$_boostWeave {
  private FakeLocation$_boostWeave(){

  }

   @Proxy("getAllProviders")
   @TargetClass("android.location.LocationManager")
   static  java.util.List com_ctrip_infosec_firewall_v2_sdk_aop_android_location_LocationManagerHook_getAllProviders(LocationManager ths)  {
  ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.location.LocationManager", "getAllProviders");
    if(ActionType.listen.equals(actionType)){
      return (List) ths.getAllProviders();
    }else{
      // When the call is blocked, a new empty list is returned, so a caller's for-each loop runs
      // zero times instead of failing on null.
      return new ArrayList<String>();
    }
  }

   @Proxy("getLastKnownLocation")
   @TargetClass("android.location.LocationManager")
   static  android.location.Location com_ctrip_infosec_firewall_v2_sdk_aop_android_location_LocationManagerHook_getLastKnownLocation(LocationManager ths, String provider)  {
  ActionType actionType= PrivacyManager.getInstance().checkPrivacyV2(FwBaseContext.getContext(), "android.location.LocationManager", "getLastKnownLocation");
    if(ActionType.listen.equals(actionType)){
      return (Location) ths.getLastKnownLocation(provider);
    }else{
      // When the call is blocked, callers get null, which they must treat the same as a provider
      // with no last known fix.
      return null;
    }
  }

}
