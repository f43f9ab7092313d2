/*
 * Holds a text with red and bold style flags, both of which start as false.
 */
package ctrip.business.pay.bus.model;

import ctrip.business.ViewModel;

public class PayRemindModel extends ViewModel {
    public Boolean isRed = false;
    public String text;
    public Boolean isBold = false;
}
