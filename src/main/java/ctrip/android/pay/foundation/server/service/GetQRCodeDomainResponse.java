/*
 * Result holding a list of QR code domain models, an optional order info view model, and the
 * result, result code and message. toString lists all five fields.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.business.viewmodel.PayOrderInfoViewModel;
import ctrip.android.pay.foundation.server.model.QrCodeDomainModel;
import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.business.CtripBusinessBean;
import java.util.ArrayList;

/**
 * GetQRCodeDomainResponse as the pay services send it; the fields are those the pay code reads and writes.
 */
public class GetQRCodeDomainResponse extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public ArrayList<QrCodeDomainModel> domainList = new ArrayList<>();
    /**
     * Only this field starts as null. The list starts empty and the numbers at zero, so
     * orderInfoModel is the one readers must null-check.
     */
    public PayOrderInfoViewModel orderInfoModel;
    public Integer result = 0;
    public Integer resultCode = 0;
    public String resultMessage = "";

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("domainList", domainList)
                .add("orderInfoModel", orderInfoModel)
                .add("result", result)
                .add("resultCode", resultCode)
                .add("resultMessage", resultMessage)
                .toString();
    }
}
