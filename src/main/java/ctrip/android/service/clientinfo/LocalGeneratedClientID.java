package ctrip.android.service.clientinfo;

import java.security.SecureRandom;

import ctrip.foundation.storage.CTKVStorage;

/**
 * A 20-digit client id made on the device, kept once made; the server uses it when the device asks
 * for its first real client id.
 */
public class LocalGeneratedClientID {
    private static final String DOMAIN = "CtripConfiguration";
    private static final String KEY = "LocalGeneratedClientID";

    public static synchronized String getLocalGeneratedClientID() {
        String cid = CTKVStorage.getInstance().getString(DOMAIN, KEY, "");
        if (cid == null || cid.length() != 20) {
            StringBuilder sb = new StringBuilder(String.valueOf(System.currentTimeMillis()));
            SecureRandom random = new SecureRandom();
            while (sb.length() < 20) {
                sb.append(random.nextInt(10));
            }
            cid = sb.substring(0, 20);
            CTKVStorage.getInstance().setString(DOMAIN, KEY, cid);
        }
        return cid;
    }
}
