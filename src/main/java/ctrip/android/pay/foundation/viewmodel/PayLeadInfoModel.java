package ctrip.android.pay.foundation.viewmodel;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.android.pay.http.model.GuideButtonInfo;
import ctrip.business.ViewModel;
import java.util.ArrayList;

/**
 * PayLeadInfoModel as the pay services send it; the fields are those the pay code reads and writes.
 */
public class PayLeadInfoModel extends ViewModel {
    private static final long serialVersionUID = 1L;

    /** Token of the password check that leads into the guide, and the agreement it shows. */
    public String pwdVerifyToken = "";
    public String protocolUrl = "";
    public String protocolTitle = "";
    public String title = "";
    public String message = "";
    public ArrayList<GuideButtonInfo> buttons = new ArrayList<>();

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("pwdVerifyToken", pwdVerifyToken)
                .add("protocolUrl", protocolUrl)
                .add("protocolTitle", protocolTitle)
                .add("title", title)
                .add("message", message)
                .add("buttons", buttons)
                .toString();
    }
}
