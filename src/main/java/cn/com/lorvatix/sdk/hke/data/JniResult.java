/*
 * Wraps the outcome of a native call as a code, a value and an exception built from the code in
 * the constructor. Code 0 means success and carries no exception. getOrThrow returns the value on
 * success and otherwise throws the prebuilt exception.
 */
package cn.com.lorvatix.sdk.hke.data;

import cn.com.lorvatix.sdk.hke.FingerprintServerException;
import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.HKEPasswordInvalidException;
import cn.com.lorvatix.sdk.hke.util.Constants;
import cn.com.lorvatix.sdk.hke.util.StringUtils;

public class JniResult<T> {

    public final int code;

    public final T value;

    public final HKEException exception;

    /**
     * Codes 8000 to 15999 give HKEPasswordInvalidException, with code % 8000 as the retries left
     * (8003 leaves 3). 823192 gives FingerprintServerException. Any other non-zero code gives
     * HKEException, using Constants.getErrorMessage when errMsg is empty. Every non-zero code
     * yields a non-null exception.
     */
    public static HKEException createException(int code, String errMsg) {
        if (code == 0) {
            return null;
        } else if (code / 8000 == 1) {
            HKEPasswordInvalidException exception = new HKEPasswordInvalidException(errMsg);
            exception.setLeftPasswordRetryTime(code % 8000);
            return exception;
        } else if (code == 823192) {
            // 服务端认证失败
            FingerprintServerException exception = new FingerprintServerException(errMsg);
            return exception;
        } else {
            errMsg = StringUtils.isEmpty(errMsg) ? Constants.getErrorMessage(code) : errMsg;
            return new HKEException(code, errMsg);
        }
    }

    public JniResult(int code, T value, String errorMessage) {
        this.code = code;
        this.value = value;
        this.exception = createException(code, errorMessage);
    }

    public final boolean isSuccess() {
        return code == 0;
    }

    public final T getOrThrow() throws HKEException {
        if (!isSuccess()) {
            throw exception;
        } else {
            return value;
        }
    }
}
