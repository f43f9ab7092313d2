package ctrip.android.pay.fastpay.sender.service;

import ctrip.business.CtripBusinessBean;

/**
 * Answer of the quick-pay submit (2002): result 0 paid, 13 submitted, 16/17 risk control (SMS to
 * sendPhone), 18/19/42/52/67 third-party signing; streamControlBitmap bit 4 keeps the cashier open.
 */
public class BindPaySubmitResponse extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;
    public int result = 0;
    public int resultCode = 0;
    public String resultMessage = "";
    public String authNo = "";
    public String billNo = "";
    public long orderID = 0L;
    public String riskCode = "";
    public String sendPhone = "";
    public String thirdPaySigurature = "";
    public String seqID = "";
    public String vChainToken = "";
    public int streamControlBitmap = 0;
    public int vCodeStatus = 0;
}
