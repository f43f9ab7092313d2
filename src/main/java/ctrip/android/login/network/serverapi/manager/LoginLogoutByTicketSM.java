/*
 * Sends a ticket-based logout to the gateway's logoutByTicket method and parses the reply into
 * LoginResultStatus. buildRequest wraps the ticket and a key/value list of device details under
 * "Data". getParams separately gathers this object's fields, including inherited ones, into a map
 * by reflection.
 */
package ctrip.android.login.network.serverapi.manager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.http.ParamsIgnore;
import ctrip.android.login.LoginSenderUtil;
import ctrip.android.login.network.serverapi.model.LoginResultStatus;
import ctrip.foundation.util.JsonUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginLogoutByTicketSM extends LoginHttpServiceManager<LoginResultStatus> {

    /**
     * The annotation keeps getParams from copying this field; when the field is set, it is the map
     * that getParams fills and returns.
     */
    @ParamsIgnore
    private Map<String, Object> params;

    //请求的参数
    private String ticket;


    @Override
    protected LoginResultStatus parseResponse(String rspStr) throws JSONException {

        return JsonUtils.parse(rspStr, LoginResultStatus.class);

    }

    /**
     * Returns null, so the request goes to getUrl.
     */
    @Override
    protected String getPath() {
        return null;
    }

    @Override
    protected Map<String, Object> buildRequest() {

        // Shape:
        // {"Data":{"ticket":...,"context":[{"key":k,"value":v},...,{"key":"platform","value":"M"}]}}.
        Map<String, Object> exit = new HashMap<>();

        JSONObject json_data = new JSONObject();
        JSONArray array = new JSONArray();
        JSONObject json_item = null;

        try {
            json_data.put("ticket", this.ticket);

            Map<String, String> deviceInfoMap = LoginSenderUtil.setupDeviceInfoByMap();
            for (Map.Entry<String, String> entry : deviceInfoMap.entrySet()) {
                json_item = new JSONObject();
                json_item.put("key", entry.getKey());
                json_item.put("value", entry.getValue());
                array.add(json_item);
            }
            
            // Added after the device entries, so the platform pair is always last in the array.
            json_item = new JSONObject();
            json_item.put("key", "platform");
            json_item.put("value", "M");
            array.add(json_item);

            json_data.put("context", array);

            exit.put("Data", json_data);
        } catch (Exception e) {
            // If building the device info throws, the map is returned without "Data".
            e.printStackTrace();
        }

        return exit;
    }

    @Override
    protected String getUrl() {
        return this.getGateWayPrefixPath() + "13191/logoutByTicket";
    }

    /**
     * 通过反射获取类所包含的请求参数
     *
     * @return params
     */
    public Map<String, Object> getParams() {
        // When the params field is set, results collect into that same map across calls; otherwise
        // a fresh map is used.
        Map<String, Object> params = this.params;
        if (params == null) {
            params = new HashMap<>();
        }
        Class clazz = getClass();
        // Walks up to Object, so base-class fields such as mTimeout and mNeedCoordinate also land
        // in the map.
        while (clazz != Object.class) {
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                // && binds tighter than ||, so a field is skipped when it is annotated, or when
                // its name contains "this$" and its modifiers' hex string equals the fixed value.
                if (field.isAnnotationPresent(ParamsIgnore.class) || field.getName().contains
                        ("this$") && "1010".equals(Integer.toHexString(field.getModifiers()))) {
                    continue;
                }
                // Needed because the fields are private.
                field.setAccessible(true);
                try {
                    // An existing "head" entry is never overwritten by a field named head.
                    if (params.containsKey("head") && "head".equals(field.getName())) {
                        continue;
                    }
                    // Subclass fields are read first, so a superclass field with the same name
                    // would replace the earlier value.
                    params.put(field.getName(), field.get(this));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            clazz = clazz.getSuperclass();
        }


        return params;
    }


    //请求参数设置方式
    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

}
