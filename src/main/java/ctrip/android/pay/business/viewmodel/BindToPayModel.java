package ctrip.android.pay.business.viewmodel;

import ctrip.business.ViewModel;

/**
 * What the bind-card H5 page hands back to quick pay once a card is bound (H5 code 13001): the
 * scene, the verify type and status, the token and password of the verification, and the record id
 * of the new card, which the next list search selects.
 */
public class BindToPayModel extends ViewModel {
    public int scene = 0;
    public int verifyType = 0;
    public int status = 0;
    public String token = "";
    public String pwd = "";
    public String cardRecordId = "";
}
