/*
 * Carries the callbacks and optional custom view that CtripDialogManager copies field by field
 * onto a new dialog fragment; a field left null is copied as null.
 */
package ctrip.common.view.dialog;

import android.view.View;

public class CtripDialogCallBackContainer {

	public CtripDialogHandleEvent singleClickCallBack;
	public CtripDialogHandleEvent positiveClickCallBack;
	public CtripDialogHandleEvent negativeClickCallBack;
	public CtripDialogHandleEvent dismissCallBack;
	public CtripDialogHandleEvent onStopCallBack;
	public CtripDialogHandleEvent onCancelCallBack;
	public CtripSingleDialogFragmentCallBack containerSingleCallBack;

	public View customView;
}
