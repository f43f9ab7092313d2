package ctrip.common.view.dialog;

/** Handles every button of the app's alert dialogs: positive, negative and single. */
public interface CtripHandleDialogFragmentEventBase extends CtripHandleDialogFragmentEvent, CtripSingleDialogFragmentCallBack {
}
