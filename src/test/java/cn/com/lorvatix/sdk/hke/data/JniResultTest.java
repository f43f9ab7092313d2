/*
 * Checks how JniResult turns a native status code and message into a value or an HKEException.
 * Code 0 yields the value and no exception, codes 8003 and 823192 map to their own exception
 * subclasses, and the other nonzero codes tried keep their code in the exception that is thrown.
 */
package cn.com.lorvatix.sdk.hke.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import cn.com.lorvatix.sdk.hke.FingerprintServerException;
import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.HKEPasswordInvalidException;

public class JniResultTest {

    @Test
    public void nativeCodesMapToTheirExceptions() throws HKEException {
        assertEquals("v", new JniResult<>(0, "v", null).getOrThrow());
        assertNull(JniResult.createException(0, "x"));
        // Code 8003 must give the password subclass, and it must report 3 retries left.
        HKEException password = JniResult.createException(8003, "wrong");
        assertTrue(password instanceof HKEPasswordInvalidException);
        assertEquals(3, ((HKEPasswordInvalidException) password).getLeftPasswordRetryTime());
        assertTrue(JniResult.createException(823192, "") instanceof FingerprintServerException);
        HKEException generic = JniResult.createException(269189130, "");
        assertEquals(269189130, generic.getErrorCode());
        // The message passed in is empty, yet a fixed text is expected, so for this code the text
        // comes from a lookup by code and not from the argument.
        assertEquals("交易内容不能为空", generic.getMessage());
        try {
            // A nonzero code throws from getOrThrow, with the third argument as the exception's
            // message.
            new JniResult<String>(5, null, "boom").getOrThrow();
            fail();
        } catch (HKEException e) {
            assertEquals("boom", e.getMessage());
        }
    }
}
