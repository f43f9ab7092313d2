/*
 * One key and value text pair, both starting as empty strings.
 */
package ctrip.android.pay.foundation.viewmodel;

import ctrip.business.ViewModel;

public class TextItemModel extends ViewModel {
	public String Key = "";
	public String Value = "";
}
