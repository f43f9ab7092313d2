package ctrip.android.basebusiness.ui.keyboard;

/** Told when the in-app keyboard opens and closes. */
public interface ICtripKeyboardStatusListener {
    void onShow();

    void onDismiss();
}
