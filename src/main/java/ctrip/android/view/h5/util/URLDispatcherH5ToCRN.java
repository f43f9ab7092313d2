package ctrip.android.view.h5.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * An H5 address may name the page that replaces it: its "crnurl" parameter holds that URL in
 * Base64 (usually a CRN page).
 */
public class URLDispatcherH5ToCRN {
    /** the decoded replacement URL, or "" when the address names none */
    public static String getH5ToCRNByBase64Url(String address) {
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        try {
            String encoded = Uri.parse(address).getQueryParameter("crnurl");
            if (TextUtils.isEmpty(encoded)) {
                return "";
            }
            return new String(Base64.decode(encoded, Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return "";
        }
    }
}
