package ctrip.android.pay.fastpay.sender.service;

import ctrip.business.CtripBusinessBean;

/**
 * What the client tells the bind-pay list search of itself: which third-party wallets are installed
 * (statusBitMap: 1 WeChat, 2 Alipay) and the WeChat app id (extend).
 */
public class RExtendInformationModel extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;
    public int statusBitMap = 0;
    public String extend = "";
}
