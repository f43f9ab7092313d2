package cn.com.lorvatix.sdk.hke.internal;

import cn.com.lorvatix.sdk.hke.HKEException;

/**
 * The second set of argument checks (sign and update-cert parameters); same rule as ArgumentChecker.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static void checkArgument(boolean condition, int errorCode) throws HKEException {
        ArgumentChecker.check(condition, errorCode);
    }

    public static void checkNotNull(Object reference, int errorCode) throws HKEException {
        ArgumentChecker.check(reference, errorCode);
    }
}
