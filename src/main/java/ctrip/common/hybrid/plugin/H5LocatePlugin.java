/*
 * Bridges location requests from the web page to CTLocationManager and returns coordinates,
 * reverse-geocoded addresses and city data through callBackToH5. init registers the plugin as the
 * WebView's locate event listener, so startLocate can be driven through that listener interface.
 * locate itself asks the fragment for the fine-location permission. Each running locate request is
 * stored by its page-supplied sequenceId in locationHistoryMap. This lets stopLocate cancel a
 * single request and clear cancel all of them when the plugin is torn down. locateCallBackV2
 * filters and shapes every success reply, and the cached-data methods answer from CTLocationUtil
 * without starting a new fix.
 */
package ctrip.common.hybrid.plugin;

import android.Manifest;
import android.webkit.JavascriptInterface;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.view.h5.interfaces.H5LocateEventListener;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.android.view.h5v2.plugin.H5URLCommand;
import ctrip.common.hybrid.location.ILocationPermissionHandler;
import ctrip.common.hybrid.location.LocationPermissionHandlerImpl;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class H5LocatePlugin extends H5Plugin implements H5LocateEventListener {

    public static String TAG = "Locate_a";

    /**
     * Maps a page-supplied sequenceId to the handle returned by startLocating, which is later
     * passed back to cancelLocating. Entries are added and removed under the plugin's own monitor.
     */
    public HashMap<String, Object> locationHistoryMap = new HashMap<String, Object>();

    public H5LocatePlugin() {
        super();
    }

    public H5LocatePlugin(H5Fragment h5Fragment) {
        super(h5Fragment);
    }

    public H5LocatePlugin(H5WebView h5WebView) {
        super(h5WebView);
    }

    @Override
    public void init(H5WebView h5WebView) {

        // 定位监听器
        h5WebView.setLocateEventListener(this);
    }

    private void addNewLocationClient(String sequenceId, Object handle) {
        synchronized (this) {
            // A request without a sequenceId, or one whose handle is null, is not tracked. Neither
            // stopLocate nor clear can cancel it. A repeated sequenceId replaces the earlier
            // handle.
            if (!StringUtil.emptyOrNull(sequenceId) && handle != null) {
                locationHistoryMap.put(sequenceId, handle);
            }
        }
    }

    private void removeLocationClientBySequenceId(String sequenceId) {
        synchronized (this) {

            locationHistoryMap.remove(sequenceId);
        }

    }

    @JavascriptInterface
    public void checkLocationPermission(String args) {
        writeLog(args);
        H5URLCommand cmd = new H5URLCommand(args);
        String message = getCustomerAlertMessage(cmd);
        mHandler.post(new Runnable() {

            public void run() {
                final JSONObject jsonObject = new JSONObject();
                // The jsonObject is shared by all three outcomes. The page gets granted "1" only
                // from onPermissionGranted, and "0" when the request was otherwise handled or
                // canceled. The message from getCustomerAlertMessage is passed on for the
                // permission prompt.
                LocationPermissionHandlerImpl.getInstance().handleLocationPermission(h5Activity, true, new ILocationPermissionHandler.OnHandleLocationPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        try {
                            jsonObject.put("granted", "1");
                            callBackToH5(cmd.getCallbackTagName(),jsonObject);
                        }catch (Exception e){

                        }
                    }

                    @Override
                    public void onHandled() {
                        try {
                            jsonObject.put("granted", "0");
                            callBackToH5(cmd.getCallbackTagName(),jsonObject);
                        }catch (Exception e){

                        }
                    }

                    @Override
                    public void onCanceled() {
                        try {
                            jsonObject.put("granted", "0");
                            callBackToH5(cmd.getCallbackTagName(),jsonObject);
                        }catch (Exception e){

                        }
                    }
                }, message);
            }
        });

    }

    /**
     * Returns an empty string when there are no arguments, the key is absent, or reading it fails,
     * so the caller always gets a non-null message.
     */
    private String getCustomerAlertMessage(H5URLCommand cmd){
        String message = "";
        try {
            JSONObject jsonObject = cmd.getArgumentsDict();
            if(jsonObject != null && jsonObject.has("customerAlertMessage")){
                message = jsonObject.getString("customerAlertMessage");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    @Override
    public void startLocate(final ctrip.android.view.h5.plugin.H5URLCommand cmd) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject params = cmd.getArgumentsDict();
                    // Timeout arrives in seconds, and only values from 2 to 59 are used, converted
                    // to milliseconds. For example, 10 gives 10000, while 0, 1 or 60 fall back to
                    // 15000.
                    int timeout = params.optInt("timeout", 0);
                    boolean isForceLocate = params.optBoolean("isForceLocate");
                    // A null default lets addNewLocationClient skip tracking when the page sends
                    // no sequenceId.
                    final String sequenceId = params.optString("sequenceId", null);
                    int ct_timeout;
                    if (timeout > 1 && timeout < 60) {
                        ct_timeout = timeout * 1000;
                    } else {
                        ct_timeout = 15000;
                    }

                    boolean isNeedCtripCity = params.optBoolean("isNeedCtripCity", false);
                    final String tagName = cmd.getCallbackTagName();
                    CTLocationListener listener = new CTLocationListener() {
                        public void onCoordinateSuccess(CTCoordinate2D coordinate) {
                            // Every listener event is routed through locateCallBackV2, which
                            // decides by callback tag whether that event reaches the page.
                            locateCallBackV2(tagName, sequenceId, coordinate, null, null, CTLocateCallbackType.LocateCallbackType_Geo);
                        }

                        public void onGeoAddressSuccess(CTGeoAddress address) {
                            locateCallBackV2(tagName, sequenceId, address.coordinate, address, null, CTLocateCallbackType.LocateCallbackType_Address);
                        }

                        public void onLocationCtripCity(CTCtripCity city) {
                            LogUtil.d("Location", city.toJSONObject().toString());
                            locateCallBackV2(tagName, sequenceId, CTLocationUtil.getCachedCoordinate(), CTLocationUtil.getCachedGeoAddress(), city, CTLocateCallbackType.LocateCallbackType_CtripCity);
                            // Only a city result or a failure removes the tracked handle. A
                            // coordinate or address result alone leaves the request cancellable.
                            removeLocationClientBySequenceId(sequenceId);
                        }

                        @Override
                        public void onLocationGeoAddressAndCtripCity(CTGeoAddress address, CTCtripCity city) {
                            locateCallBackV2(tagName, sequenceId, address.coordinate, address, city, CTLocateCallbackType.LocateCallbackType_Address_CtripCity);
                        }

                        public void onLocationFail(CTLocation.CTLocationFailType failType) {
                            JSONObject data = new JSONObject();
                            String msg = "";
                            // Each failure type maps to a message carrying its code, from -201 to
                            // -205. An unlisted type leaves the message empty.
                            switch (failType) {
                                case CTLocationFailTypeTimeout:
                                    msg = "(-203)定位超时";
                                    break;
                                case CTLocationFailTypeCoordinate:
                                    msg = "(-202)获取经纬度失败";
                                    break;
                                case CTLocationFailTypeNotEnabled:
                                    msg = "(-201)定位未开启";
                                    break;
                                case CTLocationFailTypeGeoAddress:
                                    msg = "(-204)逆地址解析失败";
                                    break;
                                case CTLocationFailTypeCtripCity:
                                    msg = "(-205)获取Ctrip城市信息失败";
                                    break;
                                default:
                                    break;
                            }
                            try {
                                data.put("sequenceId", sequenceId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callBackToH5(tagName, msg, data);
                            //定位失败
                            removeLocationClientBySequenceId(sequenceId);
                        }
                    };
                    // The handle is registered only after startLocating returns. Any exception in
                    // setup, such as missing arguments, is reported back to the page as the error
                    // text with an empty data object.
                    Object handle = CTLocationManager.getInstance(h5Activity)
                            .startLocating(ct_timeout, isForceLocate, listener, isNeedCtripCity);
                    addNewLocationClient(sequenceId, handle);
                } catch (Exception e) {

                    e.printStackTrace();
                    callBackToH5(cmd.getCallbackTagName(), e.toString(), new JSONObject());

                }
            }
        });
    }

    @Override
    public void clear() {
        super.clear();
        // Cancels every tracked request through the context-based manager instance, then empties
        // the map so no handle is reused.
        Iterator<Entry<String, Object>> iterator = locationHistoryMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, Object> entry = (Entry<String, Object>) iterator.next();
            Object handle = entry.getValue();
            CTLocationManager.getInstance(mContext).cancelLocating(handle);

        }
        locationHistoryMap.clear();
    }

    private void locateCallBackV2(String tagName, String sequenceId, CTCoordinate2D coordinate, CTGeoAddress address, CTCtripCity city, CTLocateCallbackType type) {

        // Tags containing "locate_v72" receive the coordinate and the combined address-and-city
        // result, but not the separate address and city events. Any other tag receives everything
        // except the combined event.
        if (tagName != null && tagName.contains("locate_v72")) {
            if (type == CTLocateCallbackType.LocateCallbackType_Address
                    || type == CTLocateCallbackType.LocateCallbackType_CtripCity) {
                return;
            }
        } else if (type == CTLocateCallbackType.LocateCallbackType_Address_CtripCity) {
            return;
        }
        String unknowError = null;
        JSONObject returnMsg = null;
        switch (type) {
            case LocateCallbackType_Geo:
                // If the object for the chosen type is null, returnMsg stays null. Putting a null
                // value then leaves "value" out of the reply.
                if (coordinate != null) {
                    returnMsg = coordinate.toJSONObjectForHybrid();
                }
                break;
            case LocateCallbackType_Address:
                if (address != null) {
                    returnMsg = address.toJSONObjectForHybrid();
                }
                break;
            case LocateCallbackType_CtripCity:
                if (city != null) {
                    returnMsg = city.toJSONObjectForHybrid();
                }
                break;
            case LocateCallbackType_Address_CtripCity:
                try {
                    returnMsg = new JSONObject();
                    if (address != null) {
                        returnMsg.put("address", address.toJSONObjectForHybrid());
                    }
                    if (city != null) {
                        returnMsg.put("ctripCity", city.toJSONObjectForHybrid());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        JSONObject data = new JSONObject();

        try {
            // The reply always has the shape {type, value, sequenceId}, where type is the enum's
            // wire name, such as "geo" or "CtripCity".
            data.put("type", type.name);
            data.put("value", returnMsg);
            data.put("sequenceId", sequenceId);
        } catch (JSONException e) {

            // The error text stays null unless building the reply fails, so normal results are
            // sent without an error message.
            unknowError = e.getLocalizedMessage();
            e.printStackTrace();
        }

        callBackToH5(tagName, unknowError, data);
    }

    // location type
    public enum CTLocateCallbackType {
        /**
         * Each constant carries the string sent to the page as the reply's "type" field.
         */
        LocateCallbackType_Geo("geo"), LocateCallbackType_Address("address"), LocateCallbackType_CtripCity("CtripCity"), LocateCallbackType_Address_CtripCity("Address_CtripCity"), LocateCallbackType_Error("unknown");
        public String name;

        CTLocateCallbackType(String name) {
            this.name = name;
        }
    }

    @JavascriptInterface
    public void locate(String locateRequest) {
        this.writeLog(locateRequest);
        // The command is kept in the inherited urlCommand field so it is still available after the
        // permission request completes. Request code 1 identifies this request to the fragment's
        // permission handling.
        urlCommand = new ctrip.android.view.h5.plugin.H5URLCommand(locateRequest);
        if (h5Fragment != null) {
            h5Fragment.checkPermissions(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        } else {
            // Without a fragment no permission can be requested, so the page is told at once that
            // locating failed.
            callBackToH5(urlCommand.getCallbackTagName(), "定位失败", new JSONObject());
        }

    }

    @JavascriptInterface
    public void getCachedLocationData(String args) {
        writeLog(args);
        final ctrip.android.view.h5.plugin.H5URLCommand cmd = new ctrip.android.view.h5.plugin.H5URLCommand(args);
        mHandler.post(new Runnable() {
            @Override
            public void run() {


                JSONObject callbackMessage = getCachedLocationData();
                callBackToH5(cmd.getCallbackTagName(), callbackMessage);

            }
        });
    }

    /**
     * Reads only cached values and never starts locating. Each key is present only when its cached
     * value exists, so the result is an empty object when nothing is cached.
     */
    public static JSONObject getCachedLocationData() {
        CTCtripCity cachedCity = CTLocationUtil.getCachedCtripCity();
        CTCoordinate2D cachedGeo = CTLocationUtil.getCachedCoordinate();
        CTGeoAddress cachedAddress = CTLocationUtil.getCachedGeoAddress();
        JSONObject callbackMessage = new JSONObject();
        try {
            if (cachedCity != null) {
                callbackMessage.put("cachedCtripCity", cachedCity.toJSONObjectForHybrid());
            }
            if (cachedGeo != null) {
                callbackMessage.put("cachedGeo", cachedGeo.toJSONObjectForHybrid());
            }
            if (cachedAddress != null) {
                callbackMessage.put("cachedAddress", cachedAddress.toJSONObjectForHybrid());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return callbackMessage;
    }

    @JavascriptInterface
    public void getCachedCtripCity(String args) {
        writeLog(args);
        final ctrip.android.view.h5.plugin.H5URLCommand cmd = new ctrip.android.view.h5.plugin.H5URLCommand(args);
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                CTCtripCity cachedCity = CTLocationUtil.getCachedCtripCity();
                JSONObject callbackMessage = null;
                if (cachedCity != null) {
                    // Uses the city's plain toJSONObject form rather than the hybrid form. When a
                    // cached coordinate exists, it is added under CachedLatitude and
                    // CachedLongitude.
                    callbackMessage = cachedCity.toJSONObject();
                    try {
                        CTCoordinate2D cachedGeo = CTLocationUtil.getCachedCoordinate();
                        if (cachedGeo != null) {
                            callbackMessage.putOpt("CachedLatitude", cachedGeo.latitude);
                            callbackMessage.putOpt("CachedLongitude", cachedGeo.longitude);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // With no cached city, the callback is sent with a null message.
                callBackToH5(cmd.getCallbackTagName(), callbackMessage);

            }
        });
    }

    @JavascriptInterface
    public void stopLocate(String args) {
        writeLog(args);
        final ctrip.android.view.h5.plugin.H5URLCommand cmd = new ctrip.android.view.h5.plugin.H5URLCommand(args);
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                JSONObject arguments = cmd.getArgumentsDict();
                // A missing sequenceId becomes the empty string, which addNewLocationClient never
                // stores, so the lookup finds nothing and no request is canceled.
                String sequenceId = arguments.optString("sequenceId", "");
                // The handle is canceled but left in the map.
                Object handle = locationHistoryMap.get(sequenceId);
                if (handle != null) {
                    CTLocationManager.getInstance(mContext).cancelLocating(handle);
                }
                // The reply is sent whether or not a matching request was found.
                callBackToH5(cmd.getCallbackTagName(), null);

            }
        });
    }
}
