/* Stand-in for the Baidu map SDK's SDKInitializer (the map renderer, not served by any registry):
 * only the member the app calls. It records the user's privacy consent; the app draws no Baidu map. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static volatile boolean agreePrivacy;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }
}
