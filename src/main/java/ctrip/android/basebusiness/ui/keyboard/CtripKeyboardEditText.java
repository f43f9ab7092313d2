/*
 * An EditText that can swap the system soft keyboard for a custom keyboard shown in a dialog.
 * setCtripKeyboard turns that mode on, picks a keyboard XML by type and stops the system keyboard
 * from opening on focus. A touch release or showCtripKeyboard then hides the input method and
 * shows the dialog, which is built on first need and kept in mDialog. Losing focus or pressing
 * back dismisses it. The keyboard height is read from the first layout pass after showing, and the
 * notify methods forward events to listeners only while the custom mode is on.
 */
package ctrip.android.basebusiness.ui.keyboard;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.lang.reflect.Method;
import java.util.List;

public class CtripKeyboardEditText extends AppCompatEditText implements View.OnFocusChangeListener {
    private Dialog mDialog;
    private OnInputFinishListener mFinishListener;
    /**
     * Listener supplied by callers; the view itself stays registered as the real focus listener
     * and forwards each change to this one.
     */
    private View.OnFocusChangeListener mFocusChangeListener;
    private ICtripKeyboardStatusListener mICtripKeyboardStatusListener;
    /**
     * Measured height in pixels of the dialog's keyboard root view; stays 0 until a layout pass
     * after showing records it.
     */
    private int mKeyboardHeight;
    /**
     * Keyboard XML resource chosen by setCtripKeyboard from the type, and 0 while custom mode is
     * off; it is passed to the dialog when the dialog is built.
     */
    private int mKeyboardRes;
    private View mRootView;
    private boolean mUseCtripKeyBoard;
    private CtripKeyboardType ctripKeyboardType = CtripKeyboardType.SOFT_KEYBOARD_IDENTITY;
    /**
     * Key labels for the NUMBER_ABC keyboard, handed to the dialog when it is built.
     */
    private List<String> ctripKeyboardTextList = null;
    private InputMethodManager mInputMethodManager;
    /**
     * Optional wrapper that onCreateInputConnection returns in place of the base connection.
     */
    private InputConnectionWrapper mInputConWrapper = null;

    public interface OnInputFinishListener {
        void onInputFinish();
    }

    public void setOnInputFinishListener(OnInputFinishListener finishListener) {
        this.mFinishListener = finishListener;
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        // Keeps this view registered so that focus loss can dismiss the dialog. The caller's
        // listener is stored and called from onFocusChange. Passing this itself, as the
        // constructor does, leaves any stored caller listener unchanged.
        if (onFocusChangeListener != this) {
            this.mFocusChangeListener = onFocusChangeListener;
        }
        super.setOnFocusChangeListener(this);
    }

    public CtripKeyboardEditText(Context context) {
        this(context, null);
    }

    public CtripKeyboardEditText(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.editTextStyle);
    }

    public CtripKeyboardEditText(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.mUseCtripKeyBoard = false;
        this.mKeyboardHeight = 0;
        // Touch handling later hides the system keyboard through this manager.
        this.mInputMethodManager = (InputMethodManager) getContext().getSystemService("input_method");
        setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The dialog closes before the caller's listener is told about the focus loss.
        if (this.mUseCtripKeyBoard && !hasFocus && this.mDialog != null && this.mDialog.isShowing()) {
            this.mDialog.dismiss();
        }
        if (this.mFocusChangeListener != null) {
            this.mFocusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // While the custom keyboard is showing, the back key only dismisses it and is consumed.
        // Every other case goes through the normal dispatch.
        if (!this.mUseCtripKeyBoard || keyEvent.getKeyCode() != KeyEvent.KEYCODE_BACK || this.mDialog == null || !this.mDialog.isShowing()) {
            return super.dispatchKeyEvent(keyEvent);
        }
        this.mDialog.dismiss();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!this.mUseCtripKeyBoard) {
            return super.onTouchEvent(motionEvent);
        }
        // In custom mode every touch event takes focus, even though the system keyboard is not
        // shown.
        requestFocus();
        if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(motionEvent);
        }
        // The system keyboard is hidden both before and after the base handling, which can bring
        // it up again on ACTION_UP. The custom dialog opens only after that.
        this.mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        boolean handled = super.onTouchEvent(motionEvent);
        this.mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        initKeyboardDialog();
        return handled;
    }

    private void initKeyboardDialog() {
        if (this.mDialog == null) {
            this.mDialog = initDialog();
        }
        // The dialog is shown only if it is not already showing, so repeated taps do not reopen
        // it. Height measurement is set up after show, once the dialog's views exist.
        if (!this.mDialog.isShowing()) {
            this.mDialog.show();
            initKeyboardHeight();
        }
    }

    public Dialog initDialog() {
        Dialog ctripKeyboardDialog = new CtripKeyboardDialog(getContext(), R.style.CtripKeyboardDialog, R.layout.common_keyboardview_layout, this, this.mRootView, this.mKeyboardRes, this.ctripKeyboardType, this.ctripKeyboardTextList);
        ctripKeyboardDialog.setCancelable(true);
        ctripKeyboardDialog.setCanceledOnTouchOutside(true);
        initKeyboardHeight();
        return ctripKeyboardDialog;
    }

    private void initKeyboardHeight() {
        // Acts only while the height is unknown. The listener stores the measured height on the
        // next global layout and removes itself, so later layouts do not change it.
        if (this.mDialog != null && this.mKeyboardHeight <= 0) {
            final View keyboardRootView = this.mDialog.findViewById(R.id.common_keyboard_rootview);
            if (keyboardRootView == null) {
                return;
            }
            keyboardRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    CtripKeyboardEditText.this.mKeyboardHeight = keyboardRootView.getMeasuredHeight();
                    keyboardRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Returns the ordinal of the current type, which is the same index the int overload of
     * setCtripKeyboard accepts.
     */
    public int getViewType() {
        return this.ctripKeyboardType.ordinal();
    }

    public void setCtripKeyboard(boolean enable) {
        setCtripKeyboard(enable, CtripKeyboardType.SOFT_KEYBOARD_IDENTITY, null);
    }

    public void setCtripKeyboard(boolean enable, View view) {
        setCtripKeyboard(enable, CtripKeyboardType.SOFT_KEYBOARD_IDENTITY, view);
    }

    public void setCtripKeyboard(boolean enable, int typeIndex, View view) {
        // Out-of-range indexes fall back to 0. For example, -1 and values().length both select
        // values()[0].
        if (typeIndex >= CtripKeyboardType.values().length || typeIndex < 0) {
            typeIndex = 0;
        }
        setCtripKeyboard(enable, CtripKeyboardType.values()[typeIndex], view);
    }

    public void setCtripKeyboard(boolean enable, CtripKeyboardType ctripKeyboardType, View view) {
        this.ctripKeyboardType = ctripKeyboardType;
        // The type is stored even when disabling. hideCtripKeyboard runs before the flag is
        // cleared because it only acts while the flag is true. After that, the resource and root
        // view are reset and the system keyboard is allowed again.
        if (!enable) {
            hideCtripKeyboard();
            this.mUseCtripKeyBoard = enable;
            this.mKeyboardRes = 0;
            this.mRootView = null;
            enableSystemKeyboard(true);
            return;
        }
        UBTLogUtil.logDevTrace("dev_idcard_keyboard", null);
        this.mUseCtripKeyBoard = enable;
        // Stops the system keyboard from opening on focus, so only the dialog appears.
        enableSystemKeyboard(false);
        switch (ctripKeyboardType) {
            case SOFT_KEYBOARD_IDENTITY:
            // Types without their own case use the symbols layout.
            default:
                this.mKeyboardRes = R.xml.common_symbols;
                break;
            case NUMBER:
                this.mKeyboardRes = R.xml.common_keyboard_num;
                break;
            case NUMBER_DOT:
                this.mKeyboardRes = R.xml.common_keyboard_num_dot;
                break;
            case NUMBER_X:
                this.mKeyboardRes = R.xml.common_keyboard_num_x;
                break;
            case NUMBER_ABC:
                this.mKeyboardRes = R.xml.common_keyboard_num_abc;
                break;
        }
        this.mRootView = view;
    }

    public void setCtripNumAbcKeyboardTextList(List<String> list) {
        // The list is kept only if the current type is already NUMBER_ABC and the list is
        // non-empty. Otherwise the call is ignored and any earlier list stays.
        if (CtripKeyboardType.NUMBER_ABC == this.ctripKeyboardType && list != null && list.size() > 0) {
            this.ctripKeyboardTextList = list;
        }
    }

    public void hideCtripKeyboard() {
        if (this.mUseCtripKeyBoard && this.mDialog != null && this.mDialog.isShowing()) {
            this.mDialog.dismiss();
        }
    }

    public void showCtripKeyboard() {
        if (this.mUseCtripKeyBoard) {
            initKeyboardDialog();
        }
    }

    public void enableSystemKeyboard(boolean enable) {
        try {
            // Calls TextView.setShowSoftInputOnFocus through reflection. Any failure is swallowed,
            // and the system keyboard behaviour then stays as it was.
            Method declaredMethod = TextView.class.getDeclaredMethod("setShowSoftInputOnFocus", Boolean.TYPE);
            declaredMethod.setAccessible(true);
            declaredMethod.invoke(this, Boolean.valueOf(enable));
        } catch (Exception e) {
        }
    }

    public void onInputFinish() {
        // This and the two notify methods below forward only while custom mode is on and a
        // listener is set.
        if (this.mFinishListener != null && this.mUseCtripKeyBoard) {
            this.mFinishListener.onInputFinish();
        }
    }

    public void onShowNotify() {
        if (this.mICtripKeyboardStatusListener != null && this.mUseCtripKeyBoard) {
            this.mICtripKeyboardStatusListener.onShow();
        }
    }

    public void onDismissNotify() {
        if (this.mICtripKeyboardStatusListener != null && this.mUseCtripKeyBoard) {
            this.mICtripKeyboardStatusListener.onDismiss();
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection inputConnection = super.onCreateInputConnection(editorInfo);
        // When a wrapper is set, it is pointed at the base connection and returned instead of it.
        // If retargeting throws, the error is logged and the base connection is returned.
        if (this.mInputConWrapper != null) {
            try {
                this.mInputConWrapper.setTarget(inputConnection);
                return this.mInputConWrapper;
            } catch (Exception e) {
                LogUtil.e(e.getStackTrace() + e.getMessage());
                return inputConnection;
            }
        }
        return inputConnection;
    }

    public int getKeyboardHeight() {
        // Returns 0 while custom mode is off, and also before the first measurement has run.
        if (this.mUseCtripKeyBoard) {
            return this.mKeyboardHeight;
        }
        return 0;
    }

    public boolean isUseCtripKeyBoard() {
        return this.mUseCtripKeyBoard;
    }

    public void setCtripKeyboardStatusListener(ICtripKeyboardStatusListener iCtripKeyboardStatusListener) {
        this.mICtripKeyboardStatusListener = iCtripKeyboardStatusListener;
    }

    public void setInputConnectionWrapper(InputConnectionWrapper inputConnectionWrapper) {
        this.mInputConWrapper = inputConnectionWrapper;
    }
}
