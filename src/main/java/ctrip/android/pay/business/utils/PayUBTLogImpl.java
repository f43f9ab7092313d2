/*
 * Sends IUBTLog calls to PayLogUtil, and drops any call that has a null map or a null throwable.
 */
package ctrip.android.pay.business.utils;

import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.android.pay.third.IUBTLog;

import java.util.Map;

/**
 * 打点实现接口
 */
public class PayUBTLogImpl implements IUBTLog {
    @Override
    public void logDevTrace(String traceKey, Map<String, ?> map) {
        if (map != null) PayLogUtil.logDevTrace(traceKey, map);
    }

    @Override
    public void logDevTrace(String traceKey) {
        PayLogUtil.payLogDevTrace(traceKey);
    }


    @Override
    public void logExceptionWithDevTrace(Throwable e, String traceKey) {
        if (e != null) PayLogUtil.logExceptionWithDevTrace(e,traceKey);
    }
}
