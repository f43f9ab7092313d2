package cn.com.lorvatix.sdk.hke.internal;

import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.util.Constants;

/**
 * Argument checks of the parameter classes: a failed check throws HKEException with the given code.
 */
public final class ArgumentChecker {

    private ArgumentChecker() {
    }

    public static void check(boolean condition, int errorCode) throws HKEException {
        if (!condition) {
            throw new HKEException(errorCode, Constants.getErrorMessage(errorCode));
        }
    }

    public static void check(Object notNull, int errorCode) throws HKEException {
        check(notNull != null, errorCode);
    }
}
