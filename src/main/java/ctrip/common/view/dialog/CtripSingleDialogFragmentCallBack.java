/*
 * Receives a single-button dialog's tag when its button is clicked.
 */
package ctrip.common.view.dialog;

public interface CtripSingleDialogFragmentCallBack {
	void onSingleBtnClick(String tag);
}
