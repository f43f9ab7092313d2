/*
 * A pair of callbacks that receive a dialog's tag on cancel and on a space click.
 */
package ctrip.common.view.dialog;

public interface CtripSpaceAndCancelCallBack {
	void onCanceled(String tag);
	void onSpaceClick(String tag);
}
