package ctrip.android.pay.business.viewmodel;

import java.util.ArrayList;

import ctrip.android.pay.foundation.server.model.PDiscountInformationModel;
import ctrip.business.ViewModel;

/**
 * What a send-SMS-code request answered: result (0 success), its message, the reference id the
 * check must send back, and the discounts the server offered with it.
 */
public class PhoneVerifyCodeResultModel extends ViewModel {
    public int result = 0;
    public String reulstMessage = "";
    public String referenceID = "";
    public ArrayList<PDiscountInformationModel> discounts;
}
