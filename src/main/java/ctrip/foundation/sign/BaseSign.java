package ctrip.foundation.sign;

import java.util.UUID;

import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.MD5;

/**
 * Request signing: a keyed MD5 signature of the payload, and the install's device token and label
 * the gateway reads from the request headers.
 */
public class BaseSign {
    private static final String DOMAIN = "CTBaseSign";

    public static String simpleSign(String text) {
        return MD5.hex(getTokenV2() + "|" + (text == null ? "" : text));
    }

    /** A token made once per install and kept. */
    public static synchronized String getTokenV2() {
        String token = CTKVStorage.getInstance().getString(DOMAIN, "token", "");
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "");
            CTKVStorage.getInstance().setString(DOMAIN, "token", token);
        }
        return token;
    }

    public static String bnGetLabelV2() {
        return MD5.hex(getTokenV2() + "|label");
    }

    /** "1" when the device is rooted, else "0". */
    public static String getCrackStatus() {
        return DeviceUtil.isRoot() ? "1" : "0";
    }
}
