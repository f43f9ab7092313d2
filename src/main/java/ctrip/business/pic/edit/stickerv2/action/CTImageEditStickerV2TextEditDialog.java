/*
 * A full-screen dialog that edits a sticker's text and hands the result back through Callback. The
 * constructor stores the initial text and hint, onCreate wires the finish button and the
 * background, and onStart fills the field each time the dialog starts. The finish button reports
 * the typed text and then dismisses, while tapping the background only dismisses. The show and
 * dismiss listeners tell the callback about both events, so onEditDone is always followed by
 * onDialogDismiss.
 */
package ctrip.business.pic.edit.stickerv2.action;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import ctrip.android.commoncomponent.R;
import ctrip.business.pic.edit.imagesedit.CTMultipleImagesEditActivity;

/**
 * 贴纸文本v2编辑弹框
 */
public class CTImageEditStickerV2TextEditDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "CTImageEditStickerV2TextEditDialog";
    private Callback mCallback;
    private EditText mEditText;
    private View mFinishBtn;
    private String mDefaultText;
    private String mPlaceholder;

    public CTImageEditStickerV2TextEditDialog(Context context, Callback callback, String defaultText, String placeholder) {
        super(context, R.style.ImageEditTextDialogV2);
        setContentView(R.layout.common_multiple_edit_images_sticker_text_edit_dialog_layout);
        mCallback = callback;
        mDefaultText = defaultText;
        mPlaceholder = placeholder;
        // Stretches the window to fill the screen so the root view covers it and catches outside
        // taps.
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEditText = (EditText) findViewById(R.id.sticker_text_dialog_edittext);
        mFinishBtn = findViewById(R.id.sticker_text_dialog_edittext_finish_btn);
        mEditText.setFocusable(true);
        // Focus goes to the text field as soon as the dialog is built.
        mEditText.requestFocus();
        mFinishBtn.setOnClickListener(this);
        findViewById(R.id.sticker_text_dialog_rootvew).setOnClickListener(this);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mCallback != null) {
                    mCallback.onDialogDismiss();
                }
            }
        });
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (mCallback != null) {
                    mCallback.onDialogShow();
                }
            }
        });

        // The finish button takes the host activity's theme colour only when the dialog's context
        // is that activity. Otherwise the layout's default background stays.
        if (getContext() instanceof CTMultipleImagesEditActivity) {
            mFinishBtn.setBackground(((CTMultipleImagesEditActivity) getContext()).getThemeColorManager().getButtonBgDrawable(getContext()));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so reopening the same dialog resets the field to the default text.
        // The cursor is placed after the last character.
        if (mDefaultText != null) {
            mEditText.setText(mDefaultText);
            mEditText.setSelection(mEditText.length());
        }
        if (mPlaceholder != null) {
            mEditText.setHint(mPlaceholder);
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.sticker_text_dialog_edittext_finish_btn) {
            onDone();
        } else if (vId == R.id.sticker_text_dialog_rootvew) {
            dismiss();
        }
    }

    private void onDone() {
        // An empty field is passed on as an empty string, and the callback decides what to do with
        // it.
        String editText = mEditText.getText().toString();
        if (mCallback != null) {
            mCallback.onEditDone(editText);
        }
        dismiss();
    }

    public interface Callback {
        void onDialogShow();

        void onDialogDismiss();

        void onEditDone(String text);
    }
}
