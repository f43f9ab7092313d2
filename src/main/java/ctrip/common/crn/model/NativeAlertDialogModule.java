/*
 * Exposes location-permission checks to React Native under the module name "AlertDialog". Each
 * check method calls the LocationPermissionHandlerImpl singleton with the current activity and a
 * listener. Whichever listener method fires answers the JS callback through
 * CRNPluginManager.gotoCallback, with a success map plus a result that carries a string code under
 * "granted". The outcome is therefore always read from "granted" rather than from the success map.
 * The codes differ from method to method, so JS has to interpret them per method.
 */
package ctrip.common.crn.model;

import com.facebook.fbreact.specs.NativeAlertDialogSpec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.common.hybrid.location.ILocationPermissionHandler;
import ctrip.common.hybrid.location.LocationPermissionHandlerImpl;
import ctrip.crn.utils.ReactNativeJson;

import org.json.JSONObject;

@ReactModule(name = NativeAlertDialogModule.NAME)
public class NativeAlertDialogModule extends NativeAlertDialogSpec {
    public static final String NAME = "AlertDialog";

    public NativeAlertDialogModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public void showSwitchCityDialogIfNeeded(ReadableMap jsonParamMap, Callback mCtripCallback) {

    }

    /**
     * Maps the handler outcome to "granted": "1" when permission is granted, "2" when onHandled
     * fires, "0" when it is cancelled; true is passed as the handler's boolean argument.
     */
    @Override
    public void checkLocationPermission(ReadableMap jsonParamMap, final Callback mCtripCallback) {
        // All three listener methods share one map; whichever of them fires writes its code into
        // it before the callback is sent.
        WritableMap retParams = new WritableNativeMap();
        String dialogMessage = "";
        if (jsonParamMap != null && jsonParamMap.hasKey("customerAlertMessage"))
            dialogMessage = jsonParamMap.getString("customerAlertMessage");
        LocationPermissionHandlerImpl.getInstance()
                .handleLocationPermission(getCurrentActivity(), true, new ILocationPermissionHandler.OnHandleLocationPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        // Exceptions from putString or gotoCallback are swallowed here and in
                        // every sibling listener, so a failure at this point leaves JS with
                        // neither a reply nor an error.
                        try {
                            retParams.putString("granted", "1");
                            CRNPluginManager.gotoCallback(mCtripCallback, CRNPluginManager.buildSuccessMap(), retParams);
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onHandled() {
                        try {
                            retParams.putString("granted", "2");
                            CRNPluginManager.gotoCallback(mCtripCallback, CRNPluginManager.buildSuccessMap(), retParams);
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onCanceled() {
                        try {
                            retParams.putString("granted", "0");
                            CRNPluginManager.gotoCallback(mCtripCallback, CRNPluginManager.buildSuccessMap(), retParams);
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    /**
     * Follows the same pattern with four outcomes: "1" granted, "2" within the time restriction,
     * "3" handled, "0" cancelled; the values true and 1 are passed to the handler as given.
     */
    @Override
    public void checkLocationPermissionTimeRestrict(ReadableMap jsonParamMap, final Callback mCtripCallback) {
        WritableMap retParams = new WritableNativeMap();
        String dialogMessage = "";
        if (jsonParamMap != null && jsonParamMap.hasKey("customerAlertMessage"))
            dialogMessage = jsonParamMap.getString("customerAlertMessage");
        LocationPermissionHandlerImpl.getInstance()
                .handleLocationPermissionWithTimeRestrict(getCurrentActivity(), true, 1,
                        new ILocationPermissionHandler.OnHandleLocationPermissionWithTimeRestrictListener() {
                            @Override
                            public void onPermissionGranted() {
                                try {
                                    retParams.putString("granted", "1");
                                    CRNPluginManager.gotoCallback(mCtripCallback, CRNPluginManager.buildSuccessMap(), retParams);
                                } catch (Exception ignored) {
                                }
                            }

                            @Override
                            public void onWithinTimeRestrict() {
                                try {
                                    retParams.putString("granted", "2");
                                    CRNPluginManager.gotoCallback(mCtripCallback, CRNPluginManager.buildSuccessMap(), retParams);
                                } catch (Exception ignored) {
                                }
                            }

                            // Here onHandled reports "3", whereas checkLocationPermission reports
                            // "2" for the listener method of the same name.
                            @Override
                            public void onHandled() {
                                try {
                                    retParams.putString("granted", "3");
                                    CRNPluginManager.gotoCallback(mCtripCallback, CRNPluginManager.buildSuccessMap(), retParams);
                                } catch (Exception ignored) {
                                }
                            }

                            @Override
                            public void onCanceled() {
                                try {
                                    retParams.putString("granted", "0");
                                    CRNPluginManager.gotoCallback(mCtripCallback, CRNPluginManager.buildSuccessMap(), retParams);
                                } catch (Exception ignored) {
                                }

                            }
                        });
    }

    /**
     * Asks the handler about low location precision: "1" when noNeedOpenWifi fires, "2" when
     * handled, "0" when cancelled.
     */
    @Override
    public void checkLocationAccuracy(ReadableMap jsonParamMap, final Callback mCtripCallback) {
        WritableMap retParams = new WritableNativeMap();
        String alertMessage = "";
        if (jsonParamMap != null && jsonParamMap.hasKey("customerAlertMessage"))
            alertMessage = jsonParamMap.getString("customerAlertMessage");
        LocationPermissionHandlerImpl.getInstance()
                .handleLowPrecision(getCurrentActivity(), new ILocationPermissionHandler.OnHandleLowPrecisionListener() {
                    @Override
                    public void noNeedOpenWifi() {
                        try {
                            retParams.putString("granted", "1");
                            CRNPluginManager.gotoCallback(mCtripCallback, CRNPluginManager.buildSuccessMap(), retParams);
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onHandled() {
                        try {
                            retParams.putString("granted", "2");
                            CRNPluginManager.gotoCallback(mCtripCallback, CRNPluginManager.buildSuccessMap(), retParams);
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onCanceled() {
                        try {
                            retParams.putString("granted", "0");
                            CRNPluginManager.gotoCallback(mCtripCallback, CRNPluginManager.buildSuccessMap(), retParams);
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    /**
     * Uses the same low-precision handler as checkLocationAccuracy but echoes the caller's
     * parameters back with "granted" added; handled and cancelled both give "0" here, while
     * checkLocationAccuracy gives "2" and "0".
     */
    @Override
    public void checkLocationPermissionIsAccuracy(final ReadableMap jsonParamMap, final Callback mCtripCallback) {
        String dialogMessage = "";
        if (jsonParamMap != null && jsonParamMap.hasKey("customerAlertMessage"))
            dialogMessage = jsonParamMap.getString("customerAlertMessage");
        // Example: the input {customerAlertMessage: "x"} becomes JSON, and if noNeedOpenWifi fires
        // JS receives {customerAlertMessage: "x", granted: "1"}.
        final JSONObject paramObj = ReactNativeJson.convertMapToJson(jsonParamMap);
        LocationPermissionHandlerImpl.getInstance()
                .handleLowPrecision(getCurrentActivity(), new ILocationPermissionHandler.OnHandleLowPrecisionListener() {
                    @Override
                    public void noNeedOpenWifi() {
                        try {
                            // put replaces any "granted" key the caller sent, so the reply carries
                            // the handler's code instead.
                            paramObj.put("granted", "1");
                            CRNPluginManager.gotoCallback(mCtripCallback, CRNPluginManager.buildSuccessMap(), ReactNativeJson.convertJsonToMap(paramObj));
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onHandled() {
                        try {
                            paramObj.put("granted", "0");
                            CRNPluginManager.gotoCallback(mCtripCallback, CRNPluginManager.buildSuccessMap(), ReactNativeJson.convertJsonToMap(paramObj));
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onCanceled() {
                        try {
                            paramObj.put("granted", "0");
                            CRNPluginManager.gotoCallback(mCtripCallback, CRNPluginManager.buildSuccessMap(), ReactNativeJson.convertJsonToMap(paramObj));
                        } catch (Exception ignored) {
                        }
                    }
                });
    }


}
