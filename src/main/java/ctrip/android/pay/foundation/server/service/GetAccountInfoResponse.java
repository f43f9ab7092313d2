package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.server.model.AccountInformationModel;
import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;

/**
 * GetAccountInfoResponse as the pay services send it; the fields are those the pay code reads and writes.
 */
public class GetAccountInfoResponse extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public AccountInformationModel accountInfoModel = new AccountInformationModel();
    public Integer result = 0;
    public String resultMessage = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("accountInfoModel", accountInfoModel)
                .add("result", result)
                .add("resultMessage", resultMessage)
                .toString();
    }
}
