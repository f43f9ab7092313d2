/*
 * Binds a keyboard XML layout to a CtripKeyboardView found inside a given view and turns its key
 * presses into edits of an EditText. Both constructors build the Keyboard, attach it to the view
 * and register the same action listener. onKey reads the current selection, then inserts an
 * upper-cased character, deletes one character or calls the key-down listener. The six-argument
 * constructor also picks one of two keyboard views by type and logs a show event.
 */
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

public class CtripKeyboardUtil {
    /**
     * Key code that, besides being inserted, triggers an extra trace carrying the upper-cased
     * character and the whole text.
     */
    private static final int KEYBOARD_SYMBOL_X = 120;
    private EditText mEditText;
    private IKeyDownListener mKeyDownListener;
    private CtripKeyboardView mKeyboardView;
    private Keyboard mKeyboard;
    /**
     * Only onKey does anything; the press, release, text and swipe callbacks are empty.
     */
    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable text = CtripKeyboardUtil.this.mEditText.getText();
            // The selection is read before any edit, so insertKey and delete work on the positions
            // as they were at the moment of the key press.
            int selectionStart = CtripKeyboardUtil.this.mEditText.getSelectionStart();
            int selectionEnd = CtripKeyboardUtil.this.mEditText.getSelectionEnd();
            // Code -99 is ignored and KEYCODE_DONE only notifies the key-down listener. Every other code is
            // inserted as an upper-cased character.
            if (primaryCode != -99) {
                if (primaryCode != Keyboard.KEYCODE_DELETE) {
                    if (primaryCode != Keyboard.KEYCODE_DONE) {
                        CtripKeyboardUtil.this.insertKey(text, primaryCode, selectionStart, selectionEnd);
                        if (primaryCode == CtripKeyboardUtil.KEYBOARD_SYMBOL_X) {
                            Map map = new HashMap();
                            map.put("X_value", Character.toString((char) primaryCode).toUpperCase());
                            map.put("editable_value", text.toString());
                            UBTLogUtil.logDevTrace("o_ctrip_keyboard_X", map);
                        }
                    } else if (CtripKeyboardUtil.this.mKeyDownListener != null) {
                        CtripKeyboardUtil.this.mKeyDownListener.keyDown();
                    }
                } else if (text != null && text.length() > 0) {
                    // Delete removes only the character before selectionStart. For example, "AB"
                    // with the cursor at 2 runs delete(1,2) and leaves "A". At position 0 nothing
                    // happens, and a negative position clears the whole text.
                    if (selectionStart > 0) {
                        text.delete(selectionStart - 1, selectionStart);
                    } else if (selectionStart < 0) {
                        text.clear();
                    }
                }
            }
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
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
     * This form sets no key-down listener, so KEYCODE_DONE does nothing here.
     */
    public CtripKeyboardUtil(Context context, View view, EditText editText, int xmlLayoutResId) {
        this.mEditText = editText;
        this.mKeyboardView = (CtripKeyboardView) view.findViewById(R.id.keyboard_view);
        this.mKeyboardView.setVisibility(View.VISIBLE);
        this.mKeyboard = new Keyboard(context, xmlLayoutResId);
        this.mKeyboardView.setKeyboard(this.mKeyboard);
        this.mKeyboardView.setEnabled(true);
        this.mKeyboardView.setOnKeyboardActionListener(this.listener);
        this.mKeyboardView.initDeleteKey();
    }

    public CtripKeyboardUtil(Context context, View view, EditText editText, int xmlLayoutResId, CtripKeyboardType ctripKeyboardType, IKeyDownListener iKeyDownListener) {
        this.mEditText = editText;
        this.mKeyboard = new Keyboard(context, xmlLayoutResId);
        // Any type other than SOFT_KEYBOARD_IDENTITY uses the keyboard_view_v2 view without
        // initDeleteKey. A null type or the identity type uses keyboard_view together with
        // initDeleteKey.
        if (ctripKeyboardType != null && ctripKeyboardType != CtripKeyboardType.SOFT_KEYBOARD_IDENTITY) {
            this.mKeyboardView = (CtripKeyboardView) view.findViewById(R.id.keyboard_view_v2);
            this.mKeyboardView.setKeyboard(this.mKeyboard);
        } else {
            this.mKeyboardView = (CtripKeyboardView) view.findViewById(R.id.keyboard_view);
            this.mKeyboardView.setKeyboard(this.mKeyboard);
            this.mKeyboardView.initDeleteKey();
        }
        this.mKeyboardView.setVisibility(View.VISIBLE);
        this.mKeyboardView.setEnabled(true);
        this.mKeyboardView.setOnKeyboardActionListener(this.listener);
        this.mKeyDownListener = iKeyDownListener;
        logKeyboardShow(ctripKeyboardType);
    }

    public void logKeyboardShow(CtripKeyboardType ctripKeyboardType) {
        HashMap tags = new HashMap();
        // NUMBER_ABC is tagged as flight_number mode. Every other type, including null, is tagged
        // as figure.
        tags.put("mode", ctripKeyboardType == CtripKeyboardType.NUMBER_ABC ? "flight_number" : "figure");
        UBTLogUtil.logTrace("o_platform_keyboard_call", tags);
    }

    private void insertKey(Editable editable, int primaryCode, int selectionStart, int selectionEnd) {
        try {
            // With a selection, the range is replaced by one character and the cursor is placed
            // just after it. For example, selection 2..5 becomes a single character at 2 with the
            // cursor at 3. Without a selection the character is inserted at selectionStart.
            // Exceptions, such as a negative start when there is no cursor, are logged and
            // dropped.
            if (this.mEditText != null && this.mEditText.hasSelection()) {
                editable.replace(selectionStart, selectionEnd, Character.toString((char) primaryCode).toUpperCase());
                this.mEditText.setSelection(selectionStart + 1);
            } else {
                editable.insert(selectionStart, Character.toString((char) primaryCode).toUpperCase());
            }
        } catch (Exception e) {
            LogUtil.e("CtripKeyboardUtil", "insertKey exception.");
            e.printStackTrace();
        }
    }

    /**
     * Called for KEYCODE_DONE. Only the six-argument constructor sets one.
     */
    public interface IKeyDownListener {
        void keyDown();
    }
}
