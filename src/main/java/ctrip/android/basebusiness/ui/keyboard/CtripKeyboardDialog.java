/*
 * Shows a full-width, undimmed dialog at the bottom of the screen that holds the in-app keyboard
 * for one EditText. onCreate inflates the layout and passes it, with the field, to
 * CtripKeyboardUtil; that object's IKeyDownListener callback tells a CtripKeyboardEditText the
 * input is finished and then dismisses the dialog. Show and dismiss events reach the field first,
 * when it is a CtripKeyboardEditText, and then the optional OnVisiableListener. These handlers are
 * registered in onCreate, so they exist only once the first show() has created the dialog.
 */
package ctrip.android.basebusiness.ui.keyboard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.List;

/**
 * The in-app keyboard, shown at the bottom of the screen for one text field. Keys edit the field;
 * the done key closes it. A CtripKeyboardEditText hears when it opens, closes and finishes.
 */
public class CtripKeyboardDialog extends Dialog {

    public interface OnVisiableListener {
        void onShow();

        void onDismiss();
    }

    private final int layoutRes;
    private final EditText editText;
    /**
     * Stored only so getRootView can return it; nothing in the dialog reads it.
     */
    private final View rootView;
    private final int keyboardRes;
    private final CtripKeyboardType keyboardType;
    /**
     * Stored only so getKeyTextList can return it; the dialog itself never reads the list.
     */
    private final List<String> keyTextList;
    private OnVisiableListener onVisiableListener;

    public CtripKeyboardDialog(Context context, int themeRes, int layoutRes, EditText editText, View rootView,
                               int keyboardRes, CtripKeyboardType keyboardType, List<String> keyTextList) {
        super(context, themeRes);
        this.layoutRes = layoutRes;
        this.editText = editText;
        this.rootView = rootView;
        this.keyboardRes = keyboardRes;
        this.keyboardType = keyboardType;
        this.keyTextList = keyTextList;
    }

    /**
     * Replaces any earlier listener. Null is allowed: the show and dismiss handlers skip it.
     */
    public void setOnVisiableListener(OnVisiableListener listener) {
        this.onVisiableListener = listener;
    }

    public EditText getEditText() {
        return editText;
    }

    public View getRootView() {
        return rootView;
    }

    public List<String> getKeyTextList() {
        return keyTextList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so the layout root's own size attributes are dropped; the
        // window size set below decides the size instead.
        View content = getLayoutInflater().inflate(layoutRes, null);
        setContentView(content);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Clearing the dim keeps the page behind the keyboard at full brightness.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        new CtripKeyboardUtil(getContext(), content, editText, keyboardRes, keyboardType, new CtripKeyboardUtil.IKeyDownListener() {
            @Override
            public void keyDown() {
                // The finish notice is sent before dismiss(), so a CtripKeyboardEditText always
                // sees onInputFinish first, then onDismissNotify, then the OnVisiableListener's
                // onDismiss.
                if (editText instanceof CtripKeyboardEditText) {
                    ((CtripKeyboardEditText) editText).onInputFinish();
                }
                dismiss();
            }
        });
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (editText instanceof CtripKeyboardEditText) {
                    ((CtripKeyboardEditText) editText).onShowNotify();
                }
                if (onVisiableListener != null) {
                    onVisiableListener.onShow();
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (editText instanceof CtripKeyboardEditText) {
                    ((CtripKeyboardEditText) editText).onDismissNotify();
                }
                if (onVisiableListener != null) {
                    onVisiableListener.onDismiss();
                }
            }
        });
    }
}
