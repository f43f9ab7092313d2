/*
 * Server result code and message; the code starts at -1 and the message starts empty.
 */
package ctrip.android.pay.foundation.viewmodel;

import ctrip.business.ViewModel;

public class PayServerResult extends ViewModel {
  public int result = -1;
  public String reulstMessage = "";
}
