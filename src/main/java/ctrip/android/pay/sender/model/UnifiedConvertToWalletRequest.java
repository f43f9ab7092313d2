/*
 * Request body for the convert-to-wallet call: a pay token, an optional third-party info block and
 * a list of wallet entries. clone() replaces the nested block with its own clone and the list with
 * the result of PayBusinessListUtil.cloneList.
 */
package ctrip.android.pay.sender.model;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.annotation.SerializeField;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.business.util.PayBusinessListUtil;

import java.util.ArrayList;

public class UnifiedConvertToWalletRequest extends CtripBusinessBean implements Cloneable {

    /**
     * payToken is the only field marked required; it starts as an empty string.
     */
    @SerializeField(type = SerializeType.Dynamic, require = true, format = "", index = 0, length = 0, serverType = "")
    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.OPTIONAL)
    public String payToken = "";

    /**
     * The field is marked NullableClass, yet it starts as a fresh PayThirdPartyInfoModel. clone()
     * still accepts a null block here by skipping its copy.
     */
    @SerializeField(serverType = "PayThirdPartyInfo", type = SerializeType.NullableClass, format = "", index = 1, length = 0, require = false)
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.MESSAGE, label = ProtoBufferField.Label.OPTIONAL)
    public PayThirdPartyInfoModel thirdPartyInfoModel = new PayThirdPartyInfoModel();

    @SerializeField(type = SerializeType.List, serverType = "PayWalletInfo", format = "", index = 2, length = 0, require = false)
    @ProtoBufferField(tag = 3, label = ProtoBufferField.Label.REPEATED, type = ProtoBufferField.Datatype.MESSAGE)
    public ArrayList<PayWalletInfoModel> walletInfosList = new ArrayList<>();

    public UnifiedConvertToWalletRequest() {
        this.realServiceCode = "31101105";
    }

    @Override
    public UnifiedConvertToWalletRequest clone() {
        UnifiedConvertToWalletRequest unifiedConvertToWalletRequest = null;
        try {
            unifiedConvertToWalletRequest = (UnifiedConvertToWalletRequest) super.clone();
            if (this.thirdPartyInfoModel != null) {
                unifiedConvertToWalletRequest.thirdPartyInfoModel = this.thirdPartyInfoModel.clone();
            }
            unifiedConvertToWalletRequest.walletInfosList = PayBusinessListUtil.cloneList(this.walletInfosList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unifiedConvertToWalletRequest;
    }
}
