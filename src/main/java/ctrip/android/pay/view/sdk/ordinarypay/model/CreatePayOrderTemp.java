/*
 * Data for creating a held order: card number segments, the last guarantee day, allowed and
 * blocked pay ways as strings, and a traveler list; all of them start null.
 */
package ctrip.android.pay.view.sdk.ordinarypay.model;

import ctrip.android.pay.business.auth.model.AccountInfo;
import ctrip.business.ViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持保留订单 涉及支持Bulk保留订单创单信息html转用native
 */

public class CreatePayOrderTemp extends ViewModel {
  public List<String> cardNumSegments;
  public String lastGuranteeDay;
  public String whitePayWays;
  public String blackPayWays;
  public ArrayList<AccountInfo> travelerList;

}
