/*
 * Returns the string that NativeCrypto._7eccb844b6 produces for the given Context.
 */
package cn.com.lorvatix.sdk.hke.util;

import android.content.Context;

import cn.com.lorvatix.sdk.hke.NativeCrypto;

public final class Installation {

    public static String id(Context context) {
        return NativeCrypto._7eccb844b6(context);
    }

}
