package ctrip.android.pay.fastpay.sender.service;

import ctrip.business.CtripBusinessBean;

/**
 * Answer of the quick-pay result query: result 0 means the payment went through.
 */
public class QuickPaymentQueryResponse extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;
    public int result = 0;
    public String resultMessage = "";
}
