/*
 * Listener for a dialog's two buttons; each method receives a tag string.
 */
package ctrip.common.view.dialog;

public interface CtripHandleDialogFragmentEvent {
	/**
	 * 第一按钮点击回调
	 */
	public void onPositiveBtnClick(String tag);

	/**
	 * 第二按钮点击回调
	 */
	public void onNegtiveBtnClick(String tag);
}
