package ctrip.android.basebusiness.ui.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/** The key grid of the in-app keyboard. */
public class CtripKeyboardView extends KeyboardView {

    private static final int KEYCODE_DELETE = -5;

    public CtripKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CtripKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Lets the delete key repeat while held and labels it when its layout gives no label. */
    public void initDeleteKey() {
        Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return;
        }
        for (Keyboard.Key key : keyboard.getKeys()) {
            if (key.codes != null && key.codes.length > 0 && key.codes[0] == KEYCODE_DELETE) {
                key.repeatable = true;
                if (key.label == null && key.icon == null) {
                    key.label = "DEL";
                }
            }
        }
        invalidateAllKeys();
    }
}
