/*
 * Holds a person's name together with an ID card type code and number.
 */
package ctrip.business.pay.bus.model;

import ctrip.business.ViewModel;

public class TempTravelerInfoModel extends ViewModel {
    public int idcardtype;
    public String idcardnumber;
    public String name;
}
