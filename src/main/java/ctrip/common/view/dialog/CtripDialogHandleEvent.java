/*
 * No-argument callback that CtripDialogManager copies onto a dialog fragment.
 */
package ctrip.common.view.dialog;

public interface CtripDialogHandleEvent {
	void callBack();
}
