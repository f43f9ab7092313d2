package ctrip.android.service.abtest;

import java.util.Map;

/** Lets the host app answer an experiment itself; null lets the normal lookup run. */
public interface ABTestFilter {
    CtripABTestingManager.CtripABTestResultModel extABTestfilter(String expCode, Map<String, Object> params);
}
