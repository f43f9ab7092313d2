package ctrip.base.ui.emoticonkeyboard.input;

import android.text.Editable;
import android.view.KeyEvent;
import android.widget.EditText;

import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardTraceManager;

/**
 * Watches the panel's input. A handler returns true from a callback when it consumed the key or
 * the change.
 */
public abstract class BaseTextHandler {

    protected EditText mEditText;
    protected EmoticonKeyboardTraceManager mTraceManager;

    public void bindEditText(EditText editText) {
        mEditText = editText;
    }

    public void setTraceManager(EmoticonKeyboardTraceManager traceManager) {
        mTraceManager = traceManager;
    }

    public boolean onKeyListener(Editable text, int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onTextChanged(Editable text, int start, int before, int count) {
        return false;
    }

    public void onAttachedToWindow() {
    }

    public void onDetachedFromWindow() {
    }
}
