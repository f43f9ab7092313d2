package ctrip.android.pay.http.model;

import ctrip.android.pay.foundation.http.model.PayHttpBaseRequest;
import ctrip.android.pay.foundation.util.MoreObjects;
import java.util.ArrayList;
import java.util.List;

/**
 * GetFinFaceTokenRequestType as the pay services send it; the fields are those the pay code reads and writes.
 */
public class GetFinFaceTokenRequestType extends PayHttpBaseRequest {
    private static final long serialVersionUID = 1L;

    public String faceSdkVersion = "";
    public String liveCheckType = "";
    public String needAgreement = "";
    public String orgChannel = "";
    public String payToken = "";
    public String prodNo = "";
    public String pwdModuleNonce = "";
    public String realSource = "";
    public String sdkActionType = "";
    /** Face SDK channels the app supports, a JSON array on the wire (see facekitwrap Utils). */
    public List<String> sdkSupportChannels = new ArrayList<>();
    public String source = "";
    public String tppCode = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("faceSdkVersion", faceSdkVersion)
                .add("liveCheckType", liveCheckType)
                .add("needAgreement", needAgreement)
                .add("orgChannel", orgChannel)
                .add("payToken", payToken)
                .add("prodNo", prodNo)
                .add("pwdModuleNonce", pwdModuleNonce)
                .add("realSource", realSource)
                .add("sdkActionType", sdkActionType)
                .add("sdkSupportChannels", sdkSupportChannels)
                .add("source", source)
                .add("tppCode", tppCode)
                .toString();
    }
}
