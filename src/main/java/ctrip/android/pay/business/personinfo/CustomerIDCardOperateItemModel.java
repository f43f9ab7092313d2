package ctrip.android.pay.business.personinfo;

import ctrip.business.ViewModel;

/**
 * An ID card of a card holder as the card forms edit it: type, number, validity, and the flag and
 * operation the server sends with it.
 */
public class CustomerIDCardOperateItemModel extends ViewModel {
    public int iDCardType = 0;
    public String iDCardNo = "";
    public String iDCardTimelimit = "";
    public int flag = 0;
    public int operateType = 0;
}
