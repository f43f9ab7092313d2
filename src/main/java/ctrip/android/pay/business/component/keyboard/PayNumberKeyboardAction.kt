/*
 * Handles key events from a KeyboardView by editing the bound EditText at its cursor. The delete
 * code removes the character before the cursor, and KEYCODE_CUSTOMER_SPACE does nothing. Any other
 * code is inserted as a character. On release it can play a keyboard-tap haptic on the view, while
 * the press, text and swipe callbacks do nothing.
 */
package ctrip.android.pay.business.component.keyboard

import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.view.HapticFeedbackConstants
import android.widget.EditText

class PayNumberKeyboardAction(edit: EditText, keyboardView: KeyboardView) : KeyboardView.OnKeyboardActionListener {

    private var mHapticFeedback: Boolean = false
    private var mKeyboardView: KeyboardView ?=null
    var mEditText: EditText? = edit
    init {
        mKeyboardView = keyboardView
    }

    override fun onRelease(primaryCode: Int) {
        // Haptics stay off until setHapticFeedback(true) is called.
        if (!mHapticFeedback){
            return
        }
        if (primaryCode != PayNumberKeyBoardView.KEYCODE_CUSTOMER_SPACE) {
            // FLAG_IGNORE_GLOBAL_SETTING plays the tap even when the system haptic setting is off.
            mKeyboardView?.performHapticFeedback(
                HapticFeedbackConstants.KEYBOARD_TAP,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
            )
        }
    }

    override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
        val editable = mEditText?.getText()
        // Without an EditText this is -1, but editable is null then too, so no branch edits text.
        val start = mEditText?.selectionStart ?: -1
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            // 回退
            if (editable != null && editable!!.isNotEmpty()) {
                // With the cursor at 0 there is nothing before it to delete.
                if (start > 0) {
                    editable!!.delete(start - 1, start) // 删除光标前一个字符
                }
            }
        } else if (primaryCode == PayNumberKeyBoardView.KEYCODE_CUSTOMER_SPACE) {

        } else {
            // The key code is used as a character code, so code 48 inserts "0".
            editable?.insert(start, primaryCode.toChar().toString())
        }

    }

    override fun onPress(primaryCode: Int) {
    }

    override fun onText(text: CharSequence?) {
    }

    override fun swipeLeft() {
    }

    override fun swipeRight() {
    }

    override fun swipeUp() {
    }

    override fun swipeDown() {
    }

    fun setHapticFeedback(feedback: Boolean) {
        mHapticFeedback = feedback
    }
}
