/*
 * Implements IUBTLog by forwarding each call to PayLogUtil, and silently drops calls whose map or
 * throwable is null.
 */
package ctrip.android.pay.view.utils;

import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.third.IUBTLog;

import java.util.Map;

public class PayUBTLogImpl implements IUBTLog {
    @Override
    public void logDevTrace(String key, Map<String, ?> map) {
        if (map != null) {
            PayLogUtil.logDevTrace(key, map);
        }
    }

    @Override
    public void logDevTrace(String key) {
        PayLogUtil.payLogDevTrace(key);
    }

    @Override
    public void logExceptionWithDevTrace(Throwable e, String keyName) {
        if (e != null) {
            PayLogUtil.logExceptionWithDevTrace(e, keyName);
        }
    }
}
