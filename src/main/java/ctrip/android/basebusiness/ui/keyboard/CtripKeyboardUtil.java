package ctrip.android.basebusiness.ui.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Connects a KeyboardView to an EditText and turns key codes into edits at the current selection.
 */
public class CtripKeyboardUtil {
    private static final int KEYBOARD_SYMBOL_X = 120;
    private EditText mEditText;
    private IKeyDownListener mKeyDownListener;
    private CtripKeyboardView mKeyboardView;
    private Keyboard mKeyboard;
    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int i, int[] iArr) {
            Editable text = CtripKeyboardUtil.this.mEditText.getText();
            int selectionStart = CtripKeyboardUtil.this.mEditText.getSelectionStart();
            int selectionEnd = CtripKeyboardUtil.this.mEditText.getSelectionEnd();
            // Code -99 is ignored and -4 only notifies the key-down listener. Every other code is
            // inserted as an upper-cased character.
            if (i != -99) {
                if (i != -5) {
                    if (i != -4) {
                        CtripKeyboardUtil.this.insertKey(text, i, selectionStart, selectionEnd);
                        if (i == CtripKeyboardUtil.KEYBOARD_SYMBOL_X) {
                            // Logs the upper-cased character and the text after the insertion.
                            Map map = new HashMap();
                            map.put("X_value", Character.toString((char) i).toUpperCase());
                            map.put("editable_value", text.toString());
                            UBTLogUtil.logDevTrace("o_ctrip_keyboard_X", map);
                        }
                    } else if (CtripKeyboardUtil.this.mKeyDownListener != null) {
                        CtripKeyboardUtil.this.mKeyDownListener.keyDown();
                    }
                } else if (text != null && text.length() > 0) {
                    // Removes the single character before the selection start. A selected range is
                    // not removed as a whole.
                    if (selectionStart > 0) {
                        text.delete(selectionStart - 1, selectionStart);
                    } else if (selectionStart < 0) {
                        text.clear();
                    }
                }
            }
        }

        @Override
        public void onPress(int i) {
        }

        @Override
        public void onRelease(int i) {
        }

        @Override
        public void onText(CharSequence charSequence) {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeUp() {
        }
    };

    /**
     * This form sets no key-down listener, so code -4 does nothing here.
     */
    public CtripKeyboardUtil(Context context, View view, EditText editText, int i) {
        this.mEditText = editText;
        this.mKeyboardView = (CtripKeyboardView) view.findViewById(R.id.keyboard_view);
        this.mKeyboardView.setVisibility(0);
        this.mKeyboard = new Keyboard(context, i);
        this.mKeyboardView.setKeyboard(this.mKeyboard);
        this.mKeyboardView.setEnabled(true);
        this.mKeyboardView.setOnKeyboardActionListener(this.listener);
        this.mKeyboardView.initDeleteKey();
    }

    public CtripKeyboardUtil(Context context, View view, EditText editText, int i, CtripKeyboardType ctripKeyboardType, IKeyDownListener iKeyDownListener) {
        this.mEditText = editText;
        this.mKeyboard = new Keyboard(context, i);
        // A null type is treated like the identity type. Only the identity view gets
        // initDeleteKey.
        if (ctripKeyboardType != null && ctripKeyboardType != CtripKeyboardType.SOFT_KEYBOARD_IDENTITY) {
            this.mKeyboardView = (CtripKeyboardView) view.findViewById(R.id.keyboard_view_v2);
            this.mKeyboardView.setKeyboard(this.mKeyboard);
        } else {
            this.mKeyboardView = (CtripKeyboardView) view.findViewById(R.id.keyboard_view);
            this.mKeyboardView.setKeyboard(this.mKeyboard);
            this.mKeyboardView.initDeleteKey();
        }
        this.mKeyboardView.setVisibility(0);
        this.mKeyboardView.setEnabled(true);
        this.mKeyboardView.setOnKeyboardActionListener(this.listener);
        this.mKeyDownListener = iKeyDownListener;
        logKeyboardShow(ctripKeyboardType);
    }

    public void logKeyboardShow(CtripKeyboardType ctripKeyboardType) {
        HashMap hashMap = new HashMap();
        // NUMBER_ABC is reported as "flight_number". Every other type, including null, is reported
        // as "figure".
        hashMap.put("mode", ctripKeyboardType == CtripKeyboardType.NUMBER_ABC ? "flight_number" : "figure");
        UBTLogUtil.logTrace("o_platform_keyboard_call", hashMap);
    }

    private void insertKey(Editable editable, int i, int i2, int i3) {
        try {
            // A selection is replaced by the character, and the cursor ends one past the selection
            // start. Without a selection, the character is inserted at the cursor.
            if (this.mEditText != null && this.mEditText.hasSelection()) {
                editable.replace(i2, i3, Character.toString((char) i).toUpperCase());
                this.mEditText.setSelection(i2 + 1);
            } else {
                editable.insert(i2, Character.toString((char) i).toUpperCase());
            }
        } catch (Exception e) {
            LogUtil.e("CtripKeyboardUtil", "insertKey exception.");
            e.printStackTrace();
        }
    }

    public interface IKeyDownListener {
        void keyDown();
    }
}
