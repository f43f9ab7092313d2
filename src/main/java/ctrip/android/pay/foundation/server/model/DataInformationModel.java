/*
 * Holds one data record from the pay services: content and sub content, key, relation id, sort
 * position, version and several integer codes. Its toString names every field for logs.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * DataInformationModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class DataInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String content = "";
    /**
     * The boxed Integer fields start at 0 rather than null. Unboxing them is therefore safe unless
     * a caller stores null.
     */
    public Integer dataType = 0;
    public String extend = "";
    public String key = "";
    public Integer language = 0;
    public Integer operationType = 0;
    public String relationID = "";
    public Integer sort = 0;
    public String subContent = "";
    public Integer subDataType = 0;
    public String version = "";

    @Override
    public String toString() {
        // Fields are added in declaration order and none is masked, so every value is printed as
        // stored.
        return MoreObjects.toStringHelper(this)
                .add("content", content)
                .add("dataType", dataType)
                .add("extend", extend)
                .add("key", key)
                .add("language", language)
                .add("operationType", operationType)
                .add("relationID", relationID)
                .add("sort", sort)
                .add("subContent", subContent)
                .add("subDataType", subDataType)
                .add("version", version)
                .toString();
    }
}
