/*
 * Builds the BusinessRequestEntity objects for the login, registration, verification-code and
 * third-party flows. Each public Generate method fills a raw HashMap with the fields of one
 * service, often with a Key/Value context array from getJsonContextInfo. It then passes the map
 * and a fixed service code to GenerateRequestEntity, which adds serviceVersion, serializes the map
 * to JSON with fastjson and marks the entity as JsonPB. Nothing is kept between calls. The shared
 * inputs are read at call time: device info from CTDeviceInfoProvider, and the OpenID and access
 * token cached in OtherThirdAccountCacheBean.
 */
package ctrip.android.login.network.sender;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.login.config.CTLoginConfig;
import ctrip.android.login.businessBean.KeyValueStringItemModel;
import ctrip.android.login.businessBean.cachebean.OtherThirdAccountCacheBean;
import ctrip.android.login.enums.LoginEntranceEnum;
import ctrip.android.login.enums.LoginTypeEnum;
import ctrip.android.login.enums.LoginWayEnum;
import ctrip.android.login.enums.LoginWidgetTypeEnum;
import ctrip.android.login.enums.ThirdPary_SourceType;
import ctrip.android.login.provider.CTDeviceInfoProvider;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.CtripBusinessBean;
import ctrip.business.util.CommEncodingType;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.EncryptUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;

/**
 * 拼装发送参数
 */
public class LoginSenderBusinessRequestEntityBuilder {

    /**
     * Shared last step of every public builder. The caller's own map gets "serviceVersion" = 0
     * added before it is serialized, so the passed map is changed and the key always appears in
     * the JSON body. The service code travels separately on the bean via setRealServiceCode, not
     * inside the JSON.
     */
    private static BusinessRequestEntity GenerateRequestEntity(String servieCode, HashMap map) {
        map.put("serviceVersion", 0);
        BusinessRequestEntity request = BusinessRequestEntity.getInstance();
        CtripBusinessBean bean = new CtripBusinessBean();
        bean.setRealServiceCode(servieCode);
        bean.setJsonBody(hashMapToJsonString(map));
        request.setRequestBean(bean);
        // Every entity built in this class uses the JsonPB encoding type, whatever service it
        // targets.
        request.setCommEncodingType(CommEncodingType.JsonPB);
        return request;
    }

    /**
     * 根据HashMap转换为JSON格式字符串
     */
    private static String hashMapToJsonString(HashMap param) {
        // fastjson writes the map keys exactly as they were put, so mixed casings such as "uUID",
        // "iP" or "oSVersion" reach the body unchanged and have to match the server's field names.
        return JSON.toJSONString(param);
    }

    /**
     * 获取通用信息列表
     */
    private static ArrayList<KeyValueStringItemModel> getContextInfo() {
        // Collects the device info as KeyValueStringItemModel pairs. A key whose value can't be
        // read as a string falls into the empty catch and is skipped, so the list can hold fewer
        // pairs than the device info has keys.
        ArrayList<KeyValueStringItemModel> list = new ArrayList<>();
        org.json.JSONObject deviceInfo = CTDeviceInfoProvider.getDeviceInfo();
        Iterator keys = deviceInfo.keys();
        while (keys.hasNext()) {
            try {
                KeyValueStringItemModel item = new KeyValueStringItemModel();
                item.key = keys.next().toString();
                item.value = deviceInfo.getString(item.key);
                list.add(item);
            } catch (Exception e) {
            }
        }
        // The OpenID pair is appended last whatever the cached openID holds, including null.
        KeyValueStringItemModel item = new KeyValueStringItemModel();
        item.key = "OpenID";
        item.value = OtherThirdAccountCacheBean.getInstance().openID;
        list.add(item);
        return list;
    }


    /**
     * Password login. User ID and password are encrypted with EncryptUtil before being put. If
     * anything in the try throws, the exception is only logged and the entity is still built from
     * the keys put so far, e.g. without "password" or "context". The overseas widget type turns on
     * IsNew = "T" in the context.
     */
    public static BusinessRequestEntity GenerateMemberLoginRequestEntity(String userID, String password, String securityToken, LoginWidgetTypeEnum typeEnum) {
        HashMap map = new HashMap();
        try {
            map.put("userId", EncryptUtil.encrypt(userID));
            map.put("password", EncryptUtil.encrypt(password));
            map.put("uUID", CTLoginConfig.getRequestUUID());
            map.put("deviceToken", ClientID.getClientID());
            JSONArray jsonArray = getJsonContextInfo(typeEnum == LoginWidgetTypeEnum.OverseasLogin, null);
            if (null != jsonArray) {
                // A non-empty security token appends two entries after the standard context,
                // securitytoken with the token and version with "2.2". They are added together or
                // not at all, and a null or empty token leaves the context as built.
                if (!StringUtil.emptyOrNull(securityToken)) {
                    JSONObject obj = new JSONObject();
                    obj.put("Key", "securitytoken");
                    obj.put("Value", securityToken);
                    jsonArray.add(obj);
                    obj = new JSONObject();
                    obj.put("Key", "version");
                    obj.put("Value", "2.2");
                    jsonArray.add(obj);
                }
            }
            map.put("context", jsonArray);
        } catch (Exception e) {
            LogUtil.d("登录加密UID和密码出错", e);
        }
        return GenerateRequestEntity("95003001", map);
    }

    /**
     * Login without a member account sends only the request UUID and the client ID, with no
     * context array.
     */
    public static BusinessRequestEntity GenerateNoMemberLoginRequestEntity() {
        HashMap map = new HashMap();
        map.put("uUID", CTLoginConfig.getRequestUUID());
        map.put("deviceToken", ClientID.getClientID());
        return GenerateRequestEntity("95003601", map);
    }

    public static BusinessRequestEntity GenerateFastRegistRequestEntity(String mobileNumber) {
        HashMap map = new HashMap();
        map.put("mobilephone", mobileNumber);
        return GenerateRequestEntity("95003701", map);
    }

    /**
     * Registration by mobile token. The IP, device ID, OS version and location fields go out as
     * empty strings. The context array is sent under "ExtendedProperties" rather than "context",
     * and it always includes IsNew = "T".
     */
    public static BusinessRequestEntity GenerateRegisterByMobileTokenRequestEntity(String mobileToken, String pwd) {
        HashMap map = new HashMap();
        map.put("token", mobileToken);
        map.put("password", pwd);
        map.put("iP", "");
        map.put("deviceID", "");//deviceid
        map.put("oSVersion", "");
        map.put("longitude", "");
        map.put("latitude", "");
        // The source ID is string-concatenated after the "5555" prefix, not added to it: a source
        // id of 8 yields "55558".
        map.put("sourceID", "5555" + AppInfoConfig.getSourceId());
        map.put("ExtendedProperties", getJsonContextInfo(true, null));
        return GenerateRequestEntity("95008701", map);
    }

    /**
     * getValue() is called on each enum argument, so passing a null enum throws a
     * NullPointerException before any entity is built.
     */
    public static BusinessRequestEntity GenerateLoginByMoblieAuthTokenRequestEntity(String mobileToken, LoginTypeEnum loginTypeEnum, LoginEntranceEnum loginEntranceEnum, LoginWayEnum loginWayEnum) {
        HashMap map = new HashMap();
        map.put("token", mobileToken);
        map.put("loginEntrance", loginEntranceEnum.getValue());
        map.put("loginType", loginTypeEnum.getValue());
        map.put("loginWay", loginWayEnum.getValue());
        map.put("autoLogin", true);
        map.put("context", getJsonContextInfo(true, null));
        return GenerateRequestEntity("95008301", map);
    }

    public static BusinessRequestEntity GenerateThirdPartAuthenticateRequestEntity(ThirdPary_SourceType thirdType, String requestToken) {
        HashMap map = new HashMap();
        map.put("requestToken", requestToken);
        map.put("thirdType", thirdType.toString());
        return GenerateRequestEntity("95009601", map);
    }

    /**
     * A non-empty access token cached in OtherThirdAccountCacheBean takes precedence over the
     * requestToken argument. The argument is used only when the cache holds null or an empty
     * string. The context is built without IsNew.
     */
    public static BusinessRequestEntity GenerateThirdPartBindRequestEntity(String requestToken, String userID, String pwd, ThirdPary_SourceType thirdType, LoginEntranceEnum loginEntranceEnum, LoginWayEnum loginWayEnum) {
        HashMap map = new HashMap();
        if (!StringUtil.emptyOrNull(OtherThirdAccountCacheBean.getInstance().accessToken))
            map.put("requestToken", OtherThirdAccountCacheBean.getInstance().accessToken);
        else map.put("requestToken", requestToken);
        map.put("thirdType", thirdType.toString());
        map.put("loginName", userID);
        map.put("password", pwd);
        map.put("autoLogin", true);
        map.put("loginEntrance", loginEntranceEnum.getValue());
        map.put("loginWay", loginWayEnum.getValue());
        map.put("context", getJsonContextInfo(false, null));

        return GenerateRequestEntity("95009501", map);
    }

    /**
     * The vouch data is sent as the "authToken" field.
     */
    public static BusinessRequestEntity GenerateUserSummaryInfoRequestEntity(String vouchData) {
        HashMap map = new HashMap();
        map.put("authToken", vouchData);
        return GenerateRequestEntity("95009701", map);
    }

    public static BusinessRequestEntity GenerateGetDynamicPasswordRequestEntity(String mobileNumber) {
        HashMap map = new HashMap();
        map.put("mobilePhone", mobileNumber);
        map.put("context", getJsonContextInfo(true, null));
        return GenerateRequestEntity("95007901", map);
    }

    /**
     * The login way is fixed to LoginWayEnum.App rather than passed in, and the context always
     * carries IsNew = "T".
     */
    public static BusinessRequestEntity GenerateDynamicPwdLoginRequestEntity(String mobileNumber, String dynaPwd, LoginEntranceEnum loginEntranceEnum) {
        HashMap map = new HashMap();
        map.put("mobilePhone", mobileNumber);
        map.put("code", dynaPwd);
        map.put("autoLogin", true);
        map.put("loginEntrance", loginEntranceEnum.getValue());
        map.put("loginWay", LoginWayEnum.App.getValue());
        map.put("context", getJsonContextInfo(true, null));
        return GenerateRequestEntity("95009201", map);
    }

    /**
     * isRegiste decides whether IsNew = "T" is in the context, and a non-empty messageCode adds a
     * MessageCode entry. For example, isRegiste false with messageCode "X" gives the device pairs,
     * then OpenID, then MessageCode = "X".
     */
    public static BusinessRequestEntity GenerateGetVerifyCodeRequestEntity(String phone, int appId, String messageCode, boolean isRegiste) {
        HashMap map = new HashMap();
        map.put("mobilePhoneNumber", phone);
        map.put("appID", appId);
        map.put("context", getJsonContextInfo(isRegiste, messageCode));
        return GenerateRequestEntity("95008501", map);
    }

    public static BusinessRequestEntity GenerateResetPwdByAuthTokenRequestEntity(String authToken, String resetPwd) {
        HashMap map = new HashMap();
        map.put("token", authToken);
        map.put("newPassword", resetPwd);
        map.put("context", getJsonContextInfo(true, null));
        return GenerateRequestEntity("95008401", map);
    }

    /**
     * The type argument is sent as "appID". The context always has IsNew = "T", plus MessageCode
     * when MessageCode is non-empty.
     */
    public static BusinessRequestEntity GenerateCheckVerifyCodeRequestEntity(String phone, String verifyCode, int type, String MessageCode) {
        HashMap map = new HashMap();
        map.put("mobilePhoneNumber", phone);
        map.put("appID", type);
        map.put("verifyCode", verifyCode);
        map.put("context", getJsonContextInfo(true, MessageCode));
        return GenerateRequestEntity("95008601", map);
    }


    /**
     * Sends both autoRegister and autoLogin as true. The choice between the cached access token
     * and requestToken follows the same rule as GenerateThirdPartBindRequestEntity.
     */
    public static BusinessRequestEntity GenerateAutoThirdPartLoginRequestEntity(String requestToken, ThirdPary_SourceType thirdType, LoginEntranceEnum loginEntranceEnum, LoginWayEnum loginWayEnum) {
        HashMap map = new HashMap();
        if (!StringUtil.emptyOrNull(OtherThirdAccountCacheBean.getInstance().accessToken))
            map.put("requestToken", OtherThirdAccountCacheBean.getInstance().accessToken);
        else map.put("requestToken", requestToken);
        map.put("thirdType", thirdType.toString());
        map.put("autoRegister", true);
        map.put("autoLogin", true);
        map.put("loginEntrance", loginEntranceEnum.getValue());
        map.put("loginWay", loginWayEnum.getValue());
        map.put("context", getJsonContextInfo(false, null));

        return GenerateRequestEntity("95009101", map);
    }


    /**
     * 设备信息、OpenID及可选的IsNew/MessageCode组成的Key/Value列表
     */
    private static JSONArray getJsonContextInfo(boolean isShowRegiset, String messageCode) {
        // Entries are added in a fixed order: one Key/Value per device-info key, then OpenID, then
        // IsNew = "T" when isShowRegiset is true, then MessageCode when messageCode is non-empty.
        // With isShowRegiset true and messageCode "123", the array ends OpenID, IsNew,
        // MessageCode.
        JSONArray jsonArray = new JSONArray();
        JSONObject jSign = null;
        Iterator iter = CTDeviceInfoProvider.getDeviceInfo().keys();
        while (iter.hasNext()) {
            JSONObject jo = null;
            try {
                jo = new JSONObject();
                String key = iter.next().toString();
                jo.put("Key", key);
                // getDeviceInfo() is called again for each value lookup instead of reusing the
                // object being iterated. A key whose getString throws JSONException is logged and
                // skipped, so the device part can be shorter than the key set.
                jo.put("Value", CTDeviceInfoProvider.getDeviceInfo().getString(key));
                jsonArray.add(jo);
            } catch (JSONException e) {
                LogUtil.e("JSONException", e);
            }
        }
        jSign = new JSONObject();
        try {
            jSign.put("Key", "OpenID");
            jSign.put("Value", OtherThirdAccountCacheBean.getInstance().openID);
            jsonArray.add(jSign);
            if (isShowRegiset) {
                jSign = new JSONObject();
                jSign.put("Key", "IsNew");
                jSign.put("Value", "T");
                jsonArray.add(jSign);
            }
            if (!StringUtil.emptyOrNull(messageCode)) {
                jSign = new JSONObject();
                jSign.put("Key", "MessageCode");
                jSign.put("Value", messageCode);
                jsonArray.add(jSign);
            }
        } catch (com.alibaba.fastjson.JSONException e) {
        }

        return jsonArray;
    }
}
