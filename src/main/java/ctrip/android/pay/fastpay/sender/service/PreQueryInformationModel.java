package ctrip.android.pay.fastpay.sender.service;

import ctrip.business.CtripBusinessBean;

/**
 * The pre-selection the bind-pay list search asks the marketing side about: the scene, the pay
 * category and the card of the pre-selected pay way.
 */
public class PreQueryInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;
    public int scene = 0;
    public int payCategory = 0;
    public String sCardInfoId = "";
}
