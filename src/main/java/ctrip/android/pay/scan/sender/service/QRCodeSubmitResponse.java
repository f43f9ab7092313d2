/*
 * Response bean of the QR-code submit call; each field starts non-null, with zero codes, empty
 * strings and an empty order model, until parsing fills it.
 */
package ctrip.android.pay.scan.sender.service;

import ctrip.business.CtripBusinessBean;
import ctrip.android.pay.scan.sender.service.model.QROrderInfoModel;
/**
 * Answer of 31000321: payDetail is the result the H5 page shows.
 */
public class QRCodeSubmitResponse extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;
    public Integer result = 0;
    public Integer resultCode = 0;
    public String resultMessage = "";
    public QROrderInfoModel orderInfoModel = new QROrderInfoModel();
    public String payDetail = "";
}
