package ctrip.android.pay.scan.sender.service;

import ctrip.business.CtripBusinessBean;

/**
 * Body of 31001502: the user auth code for a UnionPay page.
 */
public class GetAutherCodeRequest extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;
    public Integer platform = 0;
    public Integer serviceVersion = 0;
    public String url = "";
}
