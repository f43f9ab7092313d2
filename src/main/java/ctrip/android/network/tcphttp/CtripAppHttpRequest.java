/*
 * A business request whose whole payload is one serialized body string. The constructor fixes
 * realServiceCode, and the body itself serves as the cache key, so requests with equal bodies
 * share a cache entry.
 */
package ctrip.android.network.tcphttp;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.foundation.util.LogUtil;

public class CtripAppHttpRequest extends CtripBusinessBean implements Cloneable {

    @SerializeField(format = "", index = 0, length = 0, require = true, serverType = "String", type = SerializeType.Dynamic10)
    public String body = "";

    public CtripAppHttpRequest() {
        this.realServiceCode = "95000000";
    }

    @Override
    public CtripAppHttpRequest clone() {
        try {
            return (CtripAppHttpRequest) super.clone();
        } catch (Exception e) {
            LogUtil.d("Exception", e);
            return null;
        }
    }

    @Override
    public String cacheKey() {
        return this.body;
    }
}
