/*
 * Groups a section's integer type, title, brand id, a first-shown activity key, a sorted activity
 * keys string and a homePageHide value into one bean. The bean is described both positionally, by
 * SerializeField index, and for protobuf, by tag, with tag equal to index plus one. It shares its
 * service code with CreditDeductionInfomationModel and RecommendModel, and clone returns a typed
 * copy or null on failure.
 */
package ctrip.android.pay.foundation.server.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

public class MarketSection extends CtripBusinessBean implements Cloneable {
    public MarketSection() {
        this.realServiceCode = "31000101";
    }

    @Override
    public MarketSection clone() {
        // If super.clone() throws, the stack trace is printed and null is returned in place of the
        // exception.
        MarketSection o = null;
        try {
            o = (MarketSection) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return o;
    }

    @SerializeField(format = "", index = 0, length = 0, require = false, serverType = "", type = SerializeType.Int10)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 1)
    public int type = 0;

    @SerializeField(format = "", index = 1, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 2)
    public String title = "";

    @SerializeField(format = "", index = 2, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 3)
    public String brandId = "";

    @SerializeField(format = "", index = 3, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 4)
    public String firstShowActivityKey = "";

    /**
     * Kept as one plain string, and this class neither splits nor sorts it, so any order is
     * whatever was put into the string.
     */
    @SerializeField(format = "", index = 4, length = 0, require = false, serverType = "", type = SerializeType.Dynamic)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.STRING, tag = 5)
    public String sortedactivitykeys = "";

    /**
     * An int rather than a boolean; it defaults to 0, and the class itself gives no meaning to
     * other values.
     */
    @SerializeField(format = "", index = 5, length = 0, require = false, serverType = "", type = SerializeType.Int10)
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 6)
    public int homePageHide = 0;


}
