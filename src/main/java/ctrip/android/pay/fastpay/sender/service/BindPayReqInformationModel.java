package ctrip.android.pay.fastpay.sender.service;

import ctrip.business.CtripBusinessBean;

/**
 * The pay part of a (non-unified) bind-pay submit: who is paid, the request, the pay type and
 * extension bits (see UnifiedBindPaySubmitRequest), points support and the sequence id.
 */
public class BindPayReqInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;
    public int payee = 0;
    public String requestID = "";
    public int payType = 0;
    public int payExtend = 0;
    public int payEType = 0;
    public boolean isPointSupported = false;
    public String seqID = "";
}
