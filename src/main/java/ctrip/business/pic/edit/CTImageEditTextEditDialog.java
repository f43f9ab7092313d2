/*
 * Shows a full-width dialog at the bottom of the screen where the user types text and picks a
 * color for it. The result goes back through Callback when the finish button is tapped. A caller
 * stages starting text with setText before showing; onStart applies it once and clears it, so a
 * later show without setText starts empty. The color chosen in the selector is held separately and
 * sent with the text on finish.
 */
package ctrip.business.pic.edit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import ctrip.android.ctmediatools.R;
import ctrip.base.ui.mediatools.externalapi.CTMediaToolsExternalApiProvider;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageData;
import ctrip.base.ui.mediatools.language.MediaToolsLanguageManager;
import ctrip.business.pic.edit.widget.CTImageEditTextEditColorSelector;
import ctrip.foundation.util.StringUtil;

/**
 * description: 全屏编辑弹框
 */
public class CTImageEditTextEditDialog extends Dialog implements View.OnClickListener, CTImageEditTextEditColorSelector.OnColorSelectedListener {

    private static final String TAG = "BaseImageTextEditDialog";

    private EditText mEditText;

    private CTImageEditTextEditColorSelector mColorSelector;

    private CTImageEditText mDefaultText;

    private int mCurrentSelectedColor = Color.WHITE;

    private Callback mCallback;

    public CTImageEditTextEditDialog(Context context, Callback cb) {
        super(context, R.style.ImageEditTextDialog);
        setContentView(R.layout.edit_image_text_dialog);
        mCallback = cb;
        // Width fills the screen and height wraps the content, with the dialog pinned to the
        // bottom edge.
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEditText = findViewById(R.id.edit_img_text_dialog_edittext);
        mColorSelector = findViewById(R.id.edit_img_text_dialog_color_selector);
        CTMediaToolsExternalApiProvider.componentTextInputFilter(mEditText);
        mEditText.setHint("  "+ MediaToolsLanguageManager.getLanguageText(MediaToolsLanguageData.getEditInputTextData()));
        mEditText.setFocusable(true);
        // Focus goes to the input as soon as the dialog is created.
        mEditText.requestFocus();

        findViewById(R.id.edit_img_text_dialog_finish).setOnClickListener(this);
        mColorSelector.setOnColorSelectedListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mDefaultText != null) {
            mEditText.setText(mDefaultText.getText());
            // Puts the cursor after the staged text so typing continues at its end. Only the text
            // is applied; the staged color does not change mCurrentSelectedColor.
            if (!mDefaultText.isEmpty()) {
                mEditText.setSelection(mEditText.length());
            }
            // Cleared so the staged text is used for a single show only.
            mDefaultText = null;
        } else {
            mEditText.setText("");
        }
    }

    public void reset() {
        // Stages a null, white text for the next onStart; it changes neither the field shown now
        // nor the selected color.
        setText(new CTImageEditText(null, Color.WHITE));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit_img_text_dialog_finish) {
            onDone();
        }
    }

    private void onDone() {
        String text = mEditText.getText().toString();
        if (mCallback != null) {
            if(StringUtil.isNotEmpty(text)) {
                // Non-empty text is returned with the current color.
                mCallback.onText(new CTImageEditText(text, mCurrentSelectedColor));
            } else {
                // Empty input stages a reset, and the callback still fires with null text and the
                // current color.
                reset();
                mCallback.onText(new CTImageEditText(null, mCurrentSelectedColor));
            }
        }
        // The dialog closes even when no callback was given.
        dismiss();
    }

    @Override
    public void onColorSelected(CTImageEditTextEditColorSelector.ColorItemModel data) {
        if (data != null) {
            // A null selection keeps the previous color, which is white by default.
            mCurrentSelectedColor = data.colorInt;
        }
    }

    public void setText(CTImageEditText defaultText) {
        mDefaultText = defaultText;
    }

    public interface Callback {
        void onText(CTImageEditText text);
    }

}
