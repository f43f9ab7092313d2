/*
 * Serves location requests from web content: a permission check, locating with staged results,
 * reading cached location data, and cancelling a running request. locate asks for fine-location
 * permission and, once it is granted, calls startLocate. startLocate starts CTLocationManager with
 * a listener and records the returned client in locationHistoryMap under the page's sequenceId.
 * Listener events are turned into JSON by locateCallBackV2, whose output depends on whether the
 * callback tag names the locate_v72 protocol. stopLocate cancels one recorded client by sequenceId
 * and clear cancels all of them; most handlers post their work to mHandler and reply through
 * callBackToH5.
 */
package ctrip.common.hybrid.pluginv2;

import android.Manifest;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.view.h5v2.plugin.H5BaseLocatePlugin;
import ctrip.android.view.h5v2.plugin.H5URLCommand;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.common.hybrid.location.ILocationPermissionHandler;
import ctrip.common.hybrid.location.LocationPermissionHandlerImpl;
import ctrip.android.basebusiness.permission.CTPermissionHelper;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class H5LocatePlugin extends H5BaseLocatePlugin {

    public static String TAG = "Locate_a";

    /**
     * Each constant's name string is sent as the type field of a locate reply, telling the page
     * which stage the value holds; for LocateCallbackType_Error the value is left out.
     */
    public enum CTLocateCallbackType {
        LocateCallbackType_Geo("geo"),
        LocateCallbackType_Address("address"),
        LocateCallbackType_CtripCity("CtripCity"),
        LocateCallbackType_Address_CtripCity("Address_CtripCity"),
        LocateCallbackType_Error("unknown");
        public String name;

        CTLocateCallbackType(String name) {
            this.name = name;
        }
    }

    /**
     * Running location clients keyed by sequenceId. A second request with the same sequenceId
     * replaces the earlier client in the map.
     */
    public HashMap<String, Object> locationHistoryMap = new HashMap<>();

    @Override
    public void init(H5WebView webView) {
        // Registers this plugin as the web view's locate event listener, which is how the
        // startLocate override gets invoked.
        webView.setLocateEventListener(this);
    }

    private void addNewLocationClient(String sequenceId, Object locationClient) {
        synchronized (this) {
            // Requests without a sequenceId, or for which no client object came back, are not
            // recorded and so cannot be cancelled through stopLocate.
            if (!StringUtil.emptyOrNull(sequenceId) && locationClient != null) {
                locationHistoryMap.put(sequenceId, locationClient);
            }
        }
    }

    private void removeLocationClientBySequenceId(String sequenceId) {
        synchronized (this) {
            locationHistoryMap.remove(sequenceId);
        }
    }
    /**
     * Runs the shared location permission flow against h5Activity with any customerAlertMessage.
     * It replies with granted 1 when permission is granted, and with 0 when the handler reports
     * the case handled or the request cancelled. Errors while building or sending the reply are
     * swallowed.
     */
    @JavascriptInterface
    public void checkLocationPermission(String command) {
        writeLog(command);
        final H5URLCommand cmd=new H5URLCommand(command);
        final String customMessage = getCustomerAlertMessage(cmd);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final JSONObject jsonObject = new JSONObject();
                LocationPermissionHandlerImpl.getInstance().handleLocationPermission(h5Activity, true, new ILocationPermissionHandler.OnHandleLocationPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        try {
                            jsonObject.put("granted","1");
                            callBackToH5(cmd.getCallbackTagName(), jsonObject);
                        } catch(Exception e){

                        }
                    }

                    @Override
                    public void onHandled() {
                        try {
                            jsonObject.put("granted","0");
                            callBackToH5(cmd.getCallbackTagName(), jsonObject);
                        } catch(Exception e){

                        }
                    }

                    @Override
                    public void onCanceled() {
                        try {
                            jsonObject.put("granted","0");
                            callBackToH5(cmd.getCallbackTagName(), jsonObject);
                        } catch(Exception e){

                        }
                    }
                }, customMessage);
            }
        });
    }

    /**
     * Returns an empty string when there are no arguments or no customerAlertMessage key, or when
     * reading the value throws.
     */
    private String getCustomerAlertMessage(H5URLCommand cmd) {
        String ret = "";
        try {
            JSONObject dict = cmd.getArgumentsDict();
            if (dict != null) {
                if (dict.has("customerAlertMessage")) {
                    ret = dict.getString("customerAlertMessage");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reached from locate once permission is granted. Any exception while reading arguments or
     * starting the locator, for example a command without an arguments object, sends a generic
     * failure message to the callback tag.
     */
    @Override
    public void startLocate(final H5URLCommand cmd) {
        // 启动定位
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 获取定位参数
                try {
                    JSONObject arguments = cmd.getArgumentsDict();
                    int timeout = arguments.optInt("timeout", 0);
                    boolean isForceLocate = arguments.optBoolean("isForceLocate");
                    // 业务方需要在callback中仅把这个字段回到callback中，用来业务方区分不同的定位请求
                    final String sequenceId = arguments.optString("sequenceId", null);
                    // timeout arrives in seconds. Values of 1 or less, or 60 or more, fall back to
                    // 15000 ms, and the rest are scaled: 10 becomes 10000, while 0 and 90 both
                    // become 15000.
                    if (timeout <= 1 || timeout >= 60) {
                        timeout = 15000;
                    } else {
                        timeout *= 1000;
                    }
                    final boolean isNeedCtripCity = arguments.optBoolean("isNeedCtripCity", false);
                    final String tagName = cmd.getCallbackTagName();

                    Object locationClient = null;
                    // Each listener method forwards its stage through locateCallBackV2 with the
                    // same tag and sequenceId.
                    locationClient = CTLocationManager.getInstance(h5Activity).startLocating(timeout, isForceLocate, new CTLocationListener() {
                        @Override
                        public void onCoordinateSuccess(CTCoordinate2D coordinate) {
                            locateCallBackV2(tagName, sequenceId, coordinate, null, null, CTLocateCallbackType.LocateCallbackType_Geo);
                        }

                        @Override
                        public void onGeoAddressSuccess(CTGeoAddress geoAddress) {
                            locateCallBackV2(tagName, sequenceId, geoAddress.coordinate, geoAddress, null, CTLocateCallbackType.LocateCallbackType_Address);
                        }

                        @Override
                        public void onLocationCtripCity(CTCtripCity ctripCity) {
                            LogUtil.d("Location", ctripCity.toJSONObject().toString());
                            // The city event brings only the city, so the coordinate and address
                            // are read from the location cache. This event and the failure event
                            // are the two places where the request's entry leaves
                            // locationHistoryMap.
                            locateCallBackV2(tagName, sequenceId, CTLocationUtil.getCachedCoordinate(), CTLocationUtil.getCachedGeoAddress(), ctripCity, CTLocateCallbackType.LocateCallbackType_CtripCity);
                            removeLocationClientBySequenceId(sequenceId);
                        }

                        @Override
                        public void onLocationGeoAddressAndCtripCity(CTGeoAddress geoAddress, CTCtripCity ctripCity) {
                            locateCallBackV2(tagName, sequenceId, geoAddress.coordinate, geoAddress, ctripCity, CTLocateCallbackType.LocateCallbackType_Address_CtripCity);
                        }

                        @Override
                        public void onLocationFail(CTLocation.CTLocationFailType failType) {
                            String errorMsg = "";

                            // Each failure type maps to a coded message: -201 locating off, -202
                            // coordinate, -203 timeout, -204 reverse geocoding, -205 city. Any
                            // other type sends an empty message.
                            switch (failType) {
                                case CTLocationFailTypeCoordinate:
                                    errorMsg = "(-202)" + "获取经纬度失败";
                                    break;
                                case CTLocationFailTypeGeoAddress:
                                    errorMsg = "(-204)" + "逆地址解析失败";
                                    break;
                                case CTLocationFailTypeCtripCity:
                                    errorMsg = "(-205)" + "获取Ctrip城市信息失败";
                                    break;
                                case CTLocationFailTypeNotEnabled:
                                    errorMsg = "(-201)" + "定位未开启";
                                    break;
                                case CTLocationFailTypeTimeout:
                                    errorMsg = "(-203)" + "定位超时";
                                    break;
                                default:
                                    break;
                            }
                            JSONObject object = new JSONObject();
                            try {
                                // The sequenceId is echoed so the page can tell which request
                                // failed; if it is null, put leaves the key out.
                                object.put("sequenceId", sequenceId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callBackToH5(tagName, errorMsg, object);
                            removeLocationClientBySequenceId(sequenceId);
                        }
                    }, isNeedCtripCity);

                    // Recording the client lets stopLocate or clear cancel this request later.
                    addNewLocationClient(sequenceId, locationClient);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackToH5(cmd.getCallbackTagName(), "定位失败", new JSONObject());
                }

            }
        });
    }

    /**
     * Runs the base clear first, then cancels every recorded client and empties the map.
     */
    @Override
    public void clear() {
        super.clear();
        Iterator it = locationHistoryMap.values().iterator();
        while (it.hasNext()) {
            Object loc = it.next();
            CTLocationManager.getInstance(mContext).cancelLocating(loc);
        }
        locationHistoryMap.clear();
    }

    /**
     * Filters events by protocol, then wraps the stage value as type, value and sequenceId. A tag
     * containing locate_v72 receives only Geo and the combined Address_CtripCity events. Any other
     * tag receives Geo, Address and CtripCity, but not the combined one. Example: if the locator
     * reports a coordinate, then address and city together, a v72 page gets two replies typed geo
     * and Address_CtripCity.
     */
    private void locateCallBackV2(String tagName, String sequenceId, CTCoordinate2D coordState, CTGeoAddress geoAddress, CTCtripCity ctripCity, final CTLocateCallbackType callbackType) {
        if (tagName != null && tagName.contains("locate_v72")) {
            // locate_v72的callback
            if (callbackType == CTLocateCallbackType.LocateCallbackType_Address || callbackType == CTLocateCallbackType.LocateCallbackType_CtripCity) {
                // v72会在这个回调里传递Address_CtripCity字段，所以这个callback无需回调
                return;
            }
        } else {
            // 老版本回调
            if (callbackType == CTLocateCallbackType.LocateCallbackType_Address_CtripCity) {
                // 新回调包含的两个参数，单独回调给老版本无意义
                return;
            }
        }


        JSONObject valueObject = null; // 外层的value对象
        switch (callbackType) {

            case LocateCallbackType_Geo: {
                if (coordState != null) {
                    valueObject = coordState.toJSONObjectForHybrid();
                }
                break;
            }
            case LocateCallbackType_Address: {
                if (geoAddress != null) {
                    valueObject = geoAddress.toJSONObjectForHybrid();
                }
                break;
            }
            case LocateCallbackType_CtripCity: {
                if (ctripCity != null) {
                    valueObject = ctripCity.toJSONObjectForHybrid();
                }
                break;
            }
            // address 与 ctripCity 合并在一个对象中回调
            case LocateCallbackType_Address_CtripCity: {
                // Either part may be null, giving an object with only address, only ctripCity, or
                // neither.
                try {
                    valueObject = new JSONObject();
                    if (geoAddress != null) {
                        valueObject.put("address", geoAddress.toJSONObjectForHybrid());
                    }
                    if (ctripCity != null) {
                        valueObject.put("ctripCity", ctripCity.toJSONObjectForHybrid());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case LocateCallbackType_Error:
                break;
            default:
                break;
        }

        // errorString stays null unless building the reply throws; in that case the exception
        // message is sent as the error along with the partly built object.
        String errorString = null;
        JSONObject callbackObject = new JSONObject();
        try {
            callbackObject.put("type", callbackType.name);
            // A null value, as for the Error type or a missing stage object, removes the value key
            // instead of storing JSON null.
            callbackObject.put("value", valueObject);
            callbackObject.put("sequenceId", sequenceId);

        } catch (JSONException e) {
            errorString = e.getLocalizedMessage();
            e.printStackTrace();
        }

        callBackToH5(tagName, errorString, callbackObject);
    }


    /**
     * Stores the command in urlCommand, then fails at once when no fragment is attached. Otherwise
     * fine-location permission is requested on the current foreground activity, and only the first
     * permission and its result are checked.
     */
    @JavascriptInterface
    @Override
    public void locate(String command) {
        writeLog(command);
        final H5URLCommand cmd = new H5URLCommand(command);
        urlCommand = cmd;
        if (h5Fragment == null) {
            callBackToH5(cmd.getCallbackTagName(), "定位失败", new JSONObject());
        } else {
            CTPermissionHelper.requestPermissions(FoundationContextHolder.getCurrentActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, false, new CTPermissionHelper.CTPermissionCallback() {
                @Override
                public void onPermissionCallback(String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                    // Empty permission or result arrays end the flow without any reply.
                    if ((permissions == null) || (permissions.length <= 0)) {
                        return;
                    } else if ((results == null) || (results.length <= 0)) {
                        return;
                    }
                    if (Manifest.permission.ACCESS_FINE_LOCATION.equalsIgnoreCase(permissions[0]) && results[0].grantResult == PackageManager.PERMISSION_GRANTED) {
                        startLocate(cmd);
                    } else {
                        JSONObject object = new JSONObject();
                        try {
                            // Permission was denied: the reply is a -201 error that carries the
                            // request's sequenceId, read the same way startLocate reads it.
                            object.put("sequenceId", cmd.getArgumentsDict().optString("sequenceId", null));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callBackToH5(cmd.getCallbackTagName(), "(-201)" + "定位未开启", object);
                    }
                }

                @Override
                public void onPermissionsError(String tag, String[] permissions, CTPermissionHelper.PermissionResult[] results) {
                }
            });

        }
    }

    /**
     * Replies on the handler thread with the snapshot built by the static method below; no new
     * location request is started.
     */
    @JavascriptInterface
    @Override
    public void getCachedLocationData(String command) {
        writeLog(command);
        final H5URLCommand cmd = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBackToH5(cmd.getCallbackTagName(), getCachedLocationData());
            }
        });
    }

    /**
     * Builds an object with cachedCtripCity, cachedGeo and cachedAddress, each present only when
     * that value is cached. With nothing cached the result is an empty object, and being static it
     * needs no plugin instance.
     */
    public static JSONObject getCachedLocationData() {
        CTCtripCity cachedCtripCity = CTLocationUtil.getCachedCtripCity();
        CTCoordinate2D cachedCoordinate = CTLocationUtil.getCachedCoordinate();
        CTGeoAddress cachedGeoAddress = CTLocationUtil.getCachedGeoAddress();

        JSONObject jsonObject = new JSONObject();
        try {
            if (cachedCtripCity != null) {
                jsonObject.put("cachedCtripCity", cachedCtripCity.toJSONObjectForHybrid());

            }
            if (cachedCoordinate != null) {
                jsonObject.put("cachedGeo", cachedCoordinate.toJSONObjectForHybrid());
            }
            if (cachedGeoAddress != null) {
                jsonObject.put("cachedAddress", cachedGeoAddress.toJSONObjectForHybrid());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Replies with the cached city in its toJSONObject form, not the hybrid form used elsewhere,
     * plus CachedLatitude and CachedLongitude when a coordinate is cached. With no cached city the
     * reply data is null, even when a coordinate is cached.
     */
    @JavascriptInterface
    @Override
    public void getCachedCtripCity(String command) {
        writeLog(command);
        final H5URLCommand cmd = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                CTCtripCity ctripCity = CTLocationUtil.getCachedCtripCity();
                JSONObject jsonObj = null;


                if (ctripCity != null) {
                    jsonObj = ctripCity.toJSONObject();
                    try {
                        CTCoordinate2D coordinate2D = CTLocationUtil.getCachedCoordinate();
                        if (coordinate2D != null) {
                            jsonObj.putOpt("CachedLatitude", coordinate2D.latitude);
                            jsonObj.putOpt("CachedLongitude", coordinate2D.longitude);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callBackToH5(cmd.getCallbackTagName(), jsonObj);
            }
        });
    }



    /**
     * Cancels the client recorded under sequenceId, if one exists, and always replies with null
     * data. An unknown or empty sequenceId only sends the reply. The entry stays in the map until
     * a city or failure event, or clear, removes it.
     */
    @Override
    @JavascriptInterface
    public void stopLocate(String command) {
        writeLog(command);
        final H5URLCommand cmd = new H5URLCommand(command);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = cmd.getArgumentsDict();
                String sequenceId = object.optString("sequenceId", "");
                Object locationClient = locationHistoryMap.get(sequenceId);
                if (locationClient != null) {
                    CTLocationManager.getInstance(mContext).cancelLocating(locationClient);
                }
                callBackToH5(cmd.getCallbackTagName(), null);
            }
        });
    }
}
