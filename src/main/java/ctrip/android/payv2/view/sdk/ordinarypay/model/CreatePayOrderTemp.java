/*
 * Plain holder of order-creation data: traveler accounts, white and black pay-way strings, card
 * number segments and the last guarantee day. It has no logic.
 */
package ctrip.android.payv2.view.sdk.ordinarypay.model;

import ctrip.android.pay.business.auth.model.AccountInfo;
import ctrip.business.ViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 *  create order use data model
 */

public class CreatePayOrderTemp extends ViewModel {
    public ArrayList<AccountInfo> travelerList;
    public String whitePayWays;
    public String blackPayWays;
    public List<String> cardNumSegments;
    public String lastGuranteeDay;
}
