/*
 * One button entry in the guidance block's button list: its text, an isDefault flag and a type
 * string. These start as empty strings and 0.
 */
package ctrip.android.pay.sender.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;

public class GuideButtonInfoModel extends CtripBusinessBean implements Cloneable {

    @SerializeField(type = SerializeType.Dynamic, format = "", index = 0, length = 0, require = false, serverType = "")
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String text = "";

    /**
     * The flag is stored as an int rather than a boolean and starts at 0.
     */
    @SerializeField(type = SerializeType.Int10, format = "", index = 1, length = 0, require = false, serverType = "")
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.OPTIONAL)
    public int isDefault = 0;

    @SerializeField(type = SerializeType.Dynamic, format = "", index = 2, length = 0, require = false, serverType = "")
    @ProtoBufferField(tag = 3, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String type = "";

    public GuideButtonInfoModel() {
        this.realServiceCode = "31101105";
    }

    @Override
    public GuideButtonInfoModel clone() {
        GuideButtonInfoModel guideButtonInfoModel = null;
        try {
            guideButtonInfoModel = (GuideButtonInfoModel) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return guideButtonInfoModel;
    }
}
