package ctrip.android.login.util;

import ctrip.android.basebusiness.env.Env;

/**
 * The network environment the login services talk to.
 */
public class EnvUtil {
    public static Env.eNetworkEnvType getEnv() {
        return Env.getNetworkEnvType();
    }
}
