package ctrip.android.basebusiness.ui.keyboard;

/** Layouts of the in-app keyboard; the order is the view type callers pass as an int. */
public enum CtripKeyboardType {
    SOFT_KEYBOARD_IDENTITY,
    NUMBER,
    NUMBER_DOT,
    NUMBER_X,
    NUMBER_ABC
}
