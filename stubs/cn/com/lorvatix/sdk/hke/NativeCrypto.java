package cn.com.lorvatix.sdk.hke;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the native library of the HKE SDK, in plain Java.
 */
public final class NativeCrypto {

    private NativeCrypto() {
    }

    /**
     * The installation id: a random UUID kept in the app's private storage.
     */
    public static synchronized String _7eccb844b6(Context context) {
        SharedPreferences sp = context.getSharedPreferences("hke_installation", Context.MODE_PRIVATE);
        String id = sp.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("id", id).apply();
        }
        return id;
    }

    /**
     * The extension fields of the user info as JSON; absent fields are left out.
     */
    public static String _aa8b196d5c(String enterpriseOperator, String individualChannel, String ifaaDeviceInfo) {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("enterpriseOperator", enterpriseOperator);
            json.putOpt("individualChannel", individualChannel);
            json.putOpt("ifaaDeviceInfo", ifaaDeviceInfo);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
