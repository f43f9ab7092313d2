package ctrip.common.view.dialog;

/**
 * Selects which fragment class CtripDialogManager builds from a model.
 */
public enum CtripDialogType {
	SINGLE, // 单个按钮提示Dialog
	EXCUTE, // 执行一个Action提示Dialog
	CUSTOMER, // 定制化Dialog
	PROGRESS, // 显示一个Loading提示Dialog
	CLICKABLE_PROGRESS // Loading that leaves the page clickable
}
