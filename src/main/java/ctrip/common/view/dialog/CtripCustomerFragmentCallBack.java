/*
 * Implemented by a target fragment or activity to supply a custom dialog's view for a dialog tag.
 */
package ctrip.common.view.dialog;

import android.view.View;

public interface CtripCustomerFragmentCallBack {
	public View getCustomerView(String dialogTag);
}
