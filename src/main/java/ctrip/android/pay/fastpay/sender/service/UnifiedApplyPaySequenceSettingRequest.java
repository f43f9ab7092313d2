package ctrip.android.pay.fastpay.sender.service;

import ctrip.business.CtripBusinessBean;

/**
 * Asks the server for the deduction-order (pay sequence) settings of an order.
 */
public class UnifiedApplyPaySequenceSettingRequest extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;
    public String payToken = "";
}
