/*
 * Builds the device and account data that login requests send, plus the request entity for
 * third-party authentication. getDeviceInfoMapByLogin, setupDeviceInfoByMap and
 * setupAccountHeadByMap each fill a String map from device, location and app-config helpers. The
 * matching ...ByJson or ...ByLogin method copies that map into a JSON object, and the two private
 * context methods turn it into a list of key/value entries. Each builder method catches any
 * exception and returns what it has so far, so callers get a partial result rather than an error.
 * GenerateRequestEntity serializes a parameter map into a JsonPB business request.
 */
package ctrip.android.login;

import android.content.Context;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.login.businessBean.KeyValueStringItemModel;
import ctrip.android.login.businessBean.cachebean.OtherThirdAccountCacheBean;
import ctrip.android.login.enums.ThirdPary_SourceType;
import ctrip.android.login.provider.User;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.CtripBusinessBean;
import ctrip.business.util.CommEncodingType;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 维护请求参数请求方法等
 *
 */
public class LoginSenderUtil {

    /**
     * 返回设备Info信息
     *
     * @return ArrayList
     */
    private static ArrayList<KeyValueStringItemModel> getContextInfo() {
        // Turns each device-info key into a KeyValueStringItemModel and then adds an OpenID entry
        // from the third-party account cache. That entry is added even when the cached openID is
        // null.
        ArrayList<KeyValueStringItemModel> entries = new ArrayList<>();
        JSONObject logModel = getDeviceInfoByLogin();
        Iterator<?> ite = logModel.keys();
        while (ite.hasNext()) {
            try {
                KeyValueStringItemModel entry = new KeyValueStringItemModel();
                entry.key = ite.next().toString();
                entry.value = logModel.getString(entry.key);
                entries.add(entry);
            } catch (Exception e) {
                // A key whose value cannot be read as a string is dropped, and the loop moves on
                // to the next key.
                continue;
            }
        }
        KeyValueStringItemModel openIDModel = new KeyValueStringItemModel();
        openIDModel.key = "OpenID";
        openIDModel.value = OtherThirdAccountCacheBean.getInstance().openID;
        entries.add(openIDModel);
        return entries;
    }

    /**
     * 返回设备json Info信息
     *
     * @return JSONArray
     */
    private static JSONArray getJsonContextInfo(boolean isNewUser, String messageCode) {
        JSONArray array = new JSONArray();
        // Each value comes from a new getDeviceInfoByLogin call rather than from the object being
        // iterated. A failed read is only logged, so that key is left out of the array.
        Iterator<?> ite = getDeviceInfoByLogin().keys();
        while (ite.hasNext()) {
            try {
                com.alibaba.fastjson.JSONObject entryObj = new com.alibaba.fastjson.JSONObject();
                String key = ite.next().toString();
                entryObj.put("Key", key);
                entryObj.put("Value", getDeviceInfoByLogin().getString(key));
                array.add(entryObj);
            } catch (JSONException e) {
                LogUtil.e("JSONException", e);
            }
        }

        com.alibaba.fastjson.JSONObject openIDObj = new com.alibaba.fastjson.JSONObject();
        try {
            openIDObj.put("Key", "OpenID");
            openIDObj.put("Value", OtherThirdAccountCacheBean.getInstance().openID);
            array.add(openIDObj);

            // Extra entries follow the device entries in a fixed order: OpenID always, then IsNew
            // with "T" only for a new user, then MessageCode only when it is neither null nor
            // empty.
            if (isNewUser) {
                com.alibaba.fastjson.JSONObject isNewObj = new com.alibaba.fastjson.JSONObject();
                isNewObj.put("Key", "IsNew");
                isNewObj.put("Value", "T");
                array.add(isNewObj);
            }

            if (!StringUtil.emptyOrNull(messageCode)) {
                com.alibaba.fastjson.JSONObject messageCodeObj = new com.alibaba.fastjson.JSONObject();
                messageCodeObj.put("Key", "MessageCode");
                messageCodeObj.put("Value", messageCode);
                array.add(messageCodeObj);
            }
        } catch (com.alibaba.fastjson.JSONException e) {
        }
        return array;
    }

    /**
     * Copies the device map into an org.json object. If a put fails, the keys copied before the
     * failure stay in the result.
     */
    public static JSONObject getDeviceInfoByLogin() {
        JSONObject resultJson = new JSONObject();

        try {
            Map<String, String> mapInfo = getDeviceInfoMapByLogin();
            for (String key : mapInfo.keySet()) {
                resultJson.put(key, mapInfo.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultJson;
    }

    /**
     * @return
     */
    public static Map<String, String> getDeviceInfoMapByLogin() {
        Map<String, String> mapInfo = new HashMap<String, String>();

        // All keys sit in one try block, so an exception from any helper stops the filling there.
        // The returned map then holds only the keys put before that point.
        try {
            mapInfo.put("account", StringUtil.getUnNullString(User.getUserID()));
            mapInfo.put("clientID", StringUtil.getUnNullString(ClientID.getClientID()));

            mapInfo.put("port", "");

            mapInfo.put("mac", StringUtil.getUnNullString(DeviceUtil.getMacAddress()));

            CTCoordinate2D coordinate2d = CTLocationUtil.getCachedCoordinate();
            // A cached coordinate is turned into text by string concatenation, so a latitude of
            // 31.2 becomes "31.2". With no cached coordinate, both values are empty strings.
            mapInfo.put("latitude", coordinate2d != null ? StringUtil.getUnNullString(coordinate2d.latitude + "") : "");
            mapInfo.put("longitude",
                    coordinate2d != null ? StringUtil.getUnNullString(coordinate2d.longitude + "") : "");
            String baseStation = "";
            String areaCode = "";
            TelephonyManager tm = (TelephonyManager) FoundationContextHolder.getApplication().getSystemService(Context.TELEPHONY_SERVICE);

            // Goes through the privacy-checked proxy, so location is null whenever the check does
            // not return listen, and both cell fields then stay empty.
            CellLocation location = LoginSenderUtil$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_android_telephony_TelephonyManagerHook_getCellLocation(tm);
            if (location != null) {
                // GSM cells report cell ID and location area code, and CDMA cells report
                // base-station ID and network ID. Any other CellLocation type leaves both values
                // as "".
                if (location instanceof GsmCellLocation) {
                    GsmCellLocation loc = (GsmCellLocation) location;
                    baseStation = Integer.toString(loc.getCid());
                    areaCode = Integer.toString(loc.getLac());

                } else if (location instanceof CdmaCellLocation) {

                    CdmaCellLocation loc = (CdmaCellLocation) location;

                    baseStation = Integer.toString(loc.getBaseStationId());
                    areaCode = Integer.toString(loc.getNetworkId());
                }
            }
            mapInfo.put("areaCode", areaCode);
            mapInfo.put("baseStation", baseStation);
            mapInfo.put("wifiMac", "");

            mapInfo.put("OS", "安卓");

            String szIMEI = DeviceUtil.getTelePhoneIMEI();
            // IMEI and IMSI are left out of the map entirely when empty or null, instead of being
            // stored as blank values.
            if (!StringUtil.emptyOrNull(szIMEI)) {
                mapInfo.put("IMEI", szIMEI);
            }

            String imsi = DeviceUtil.getTelePhoneIMSI();
            if (!StringUtil.emptyOrNull(imsi)) {
                mapInfo.put("IMSI", imsi);
            }

            mapInfo.put("deviceName", getDeviceName());
            mapInfo.put("deviceType", android.os.Build.MODEL);
            mapInfo.put("serialID", DeviceUtil.getSerial());
            mapInfo.put("osType", "Android");
            mapInfo.put("version", DeviceUtil.getAppVersion());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mapInfo;
    }

    public static com.alibaba.fastjson.JSONObject setupDeviceInfoByJson() {
        com.alibaba.fastjson.JSONObject resultJson = new com.alibaba.fastjson.JSONObject();

        try {
            // Same copy pattern as getDeviceInfoByLogin, but the result is a fastjson object built
            // from the setup map, whose key names differ, such as OsType and imei.
            Map<String, String> mapInfo = setupDeviceInfoByMap();
            for (String key : mapInfo.keySet()) {
                resultJson.put(key, mapInfo.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultJson;
    }

    public static Map<String, String> setupDeviceInfoByMap() {
        Map<String, String> mapInfo = new HashMap<String, String>();

        try {
            mapInfo.put("appSite", AppInfoConfig.getAppId());

            mapInfo.put("OsVersion", android.os.Build.VERSION.RELEASE);
            mapInfo.put("ClientID", StringUtil.getUnNullString(ClientID.getClientID()));
            mapInfo.put("serialID", DeviceUtil.getSerial());
            mapInfo.put("OsType", "Android");
            mapInfo.put("Version", DeviceUtil.getAppVersion());

            CTCoordinate2D d2 = CTLocationUtil.getCachedCoordinate();
            mapInfo.put("latitude", d2 != null ? StringUtil.getUnNullString(d2.latitude + "") : "");
            mapInfo.put("longitude", d2 != null ? StringUtil.getUnNullString(d2.longitude + "") : "");

            String szIMEI = DeviceUtil.getTelePhoneIMEI();
            if (!StringUtil.emptyOrNull(szIMEI)) {
                mapInfo.put("imei", szIMEI);
            }

            String imsi = DeviceUtil.getTelePhoneIMSI();
            if (!StringUtil.emptyOrNull(imsi)) {
                mapInfo.put("imsi", imsi);
            }
            mapInfo.put("deviceName", getDeviceName());
            mapInfo.put("deviceType", android.os.Build.MODEL);
            mapInfo.put("androidID", DeviceUtil.getAndroidID());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mapInfo;
    }

    private static String getDeviceName() {
        String model = android.os.Build.MODEL;
        String manufacturer = android.os.Build.BRAND;

        // Uses the model alone when it already contains the brand, and otherwise joins them with a
        // hyphen. For example, brand "google" and model "Pixel 5" give "google-Pixel 5". The check
        // is case-sensitive.
        if (model != null && model.contains(manufacturer)) {
            return model;
        } else {
            return manufacturer + "-" + android.os.Build.MODEL;
        }
    }

    public static com.alibaba.fastjson.JSONObject setupAccountHeadByJson() {

        com.alibaba.fastjson.JSONObject resultJson = new com.alibaba.fastjson.JSONObject();

        try {
            // Gives the fixed request-header fields as a fastjson object. Keys copied before any
            // failure are kept.
            Map<String, String> mapInfo = setupAccountHeadByMap();

            for (String key : mapInfo.keySet()) {
                resultJson.put(key, mapInfo.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultJson;
    }

    public static Map<String, String> setupAccountHeadByMap() {
        Map<String, String> mapInfo = new HashMap<String, String>();

        try {
            mapInfo.put("platform", "M");
            mapInfo.put("osVersion", android.os.Build.VERSION.RELEASE);
            mapInfo.put("version", DeviceUtil.getAppVersion());
            mapInfo.put("group", "ctrip");
            mapInfo.put("locale", "zh-cn");
            // Unlike the device maps, the client ID is stored without the null-to-empty
            // conversion, so this value can be null.
            mapInfo.put("clientID", ClientID.getClientID());
            mapInfo.put("appSite", AppInfoConfig.getAppId());
            mapInfo.put("osType", "Android");
            mapInfo.put("serialID", DeviceUtil.getSerial());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapInfo;
    }

    private static String hashMapToJsonString(HashMap<String, Object> map) {
        return JSON.toJSONString(map);
    }

    private static BusinessRequestEntity GenerateRequestEntity(String serviceCode, HashMap map, Class businessHandlerClass) {
        // Adds serviceVersion 0 to the caller's own map before serializing it with fastjson, so
        // the caller's map keeps that key afterwards.
        map.put("serviceVersion", 0);

        CtripBusinessBean bean = new CtripBusinessBean();
        bean.setRealServiceCode(serviceCode);
        bean.setJsonBody(hashMapToJsonString(map));

        // The body is sent with JsonPB encoding, and businessHandlerClass tells the entity which
        // handler receives the response.
        BusinessRequestEntity entity = BusinessRequestEntity.getInstance(bean, CommEncodingType.JsonPB,
                businessHandlerClass);
        return entity;
    }

    public static BusinessRequestEntity GenerateThirdPartAuthenticateRequestEntity(ThirdPary_SourceType thirdType,
                                                                                   String requestToken, Class businessHandlerClass) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("requestToken", requestToken);
        map.put("thirdType", thirdType.toString());
        // The token and the enum's toString() form become the JSON body. A null thirdType throws
        // NullPointerException before any entity is built.
        return GenerateRequestEntity("95009601", map, businessHandlerClass);
    }

}
