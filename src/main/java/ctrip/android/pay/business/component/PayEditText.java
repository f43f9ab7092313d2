/*
 * A pay-form input field built as a RelativeLayout: a PayNumberKeyboardEditText fills the space
 * left of a "×" text clear button. updateClearButton is the single place that decides whether the
 * button is visible. It runs on every text change and focus change, and after setEnabled and
 * showClearButton. Most setters pass straight through to the inner edit text. setOnFocusListen
 * replaces the default focus listener with one that still refreshes the button before calling the
 * caller's listener.
 */
package ctrip.android.pay.business.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.pay.business.component.keyboard.PayNumberKeyboardEditText;

/**
 * The text field of the pay forms: an edit text that can use the app's secure keyboard (the pay
 * number keyboard for the password and SMS fields), with a clear button on its right that shows
 * while the field has text and focus.
 */
public class PayEditText extends RelativeLayout {
    /**
     * Fixed ids let the edit text's LEFT_OF rule point at the button. setEditTextId can later
     * change the edit text's id, but the button keeps this one.
     */
    public static final int ID_CLEAR_BUTTON = 0x111;
    private static final int ID_EDIT_TEXT = 0x112;

    /** Told when the clear button emptied the field. */
    public interface OnCleanButtonClickListerner {
        void onClick();
    }

    public PayNumberKeyboardEditText mEditText;
    private TextView mClearButton;
    /**
     * Set by showClearButton; when false, the button stays hidden whatever the text or focus.
     */
    private boolean mCanShowClear = true;
    private OnCleanButtonClickListerner mOnCleanClickListener;

    public PayEditText(Context context) {
        this(context, null);
    }

    public PayEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEditText = new PayNumberKeyboardEditText(context);
        mEditText.setId(ID_EDIT_TEXT);
        mEditText.setBackground(null);
        mEditText.setSingleLine(true);
        mEditText.setGravity(Gravity.CENTER_VERTICAL);
        mClearButton = new TextView(context);
        mClearButton.setId(ID_CLEAR_BUTTON);
        mClearButton.setText("\u00d7");
        mClearButton.setGravity(Gravity.CENTER);
        mClearButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mClearButton.setVisibility(GONE);
        // setText("") fires the text watcher, so the button is already hidden (length 0) when the
        // listener is told.
        mClearButton.setOnClickListener(v -> {
            mEditText.setText("");
            if (mOnCleanClickListener != null) {
                mOnCleanClickListener.onClick();
            }
        });
        // The button is added first, with its text's width and full height, at the right edge. The
        // edit text then fills whatever width is left to its left.
        LayoutParams clearParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        clearParams.addRule(ALIGN_PARENT_RIGHT);
        addView(mClearButton, clearParams);
        LayoutParams editParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        editParams.addRule(LEFT_OF, ID_CLEAR_BUTTON);
        addView(mEditText, editParams);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
        // Default focus handling; setOnFocusListen replaces this listener and keeps the button
        // refresh in the new one.
        mEditText.setOnFocusChangeListener((v, hasFocus) -> updateClearButton());
    }

    private void updateClearButton() {
        // All four must hold. A disabled field, an unfocused field or an empty field never shows
        // the button, even if the other conditions are met.
        boolean show = mCanShowClear && mEditText.isEnabled() && mEditText.hasFocus() && mEditText.length() > 0;
        mClearButton.setVisibility(show ? VISIBLE : GONE);
    }

    public PayNumberKeyboardEditText getmEditText() {
        return mEditText;
    }

    public String getEditorText() {
        // A null text reads as "".
        return mEditText.getText() == null ? "" : mEditText.getText().toString();
    }

    public void setEditorText(CharSequence text) {
        // Null becomes ""; the caret goes to the end of the new text.
        mEditText.setText(text == null ? "" : text);
        mEditText.setSelection(mEditText.length());
    }

    public void setEditorHint(CharSequence hint) {
        mEditText.setHint(hint);
    }

    public void setEditorHint(int resId) {
        mEditText.setHint(resId);
    }

    public void setEditorHintColor(int color) {
        mEditText.setHintTextColor(color);
    }

    /** Shows the hint in the given text appearance. */
    public void setEditTextHintStyle(String hint, int style) {
        // An empty or null hint is set as it is, since a span over zero characters would style
        // nothing.
        if (TextUtils.isEmpty(hint)) {
            mEditText.setHint(hint);
            return;
        }
        SpannableString span = new SpannableString(hint);
        span.setSpan(new TextAppearanceSpan(getContext(), style), 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEditText.setHint(span);
    }

    public void setEditTextStyle(int style) {
        // Style 0 leaves the current text appearance unchanged.
        if (style != 0) {
            mEditText.setTextAppearance(getContext(), style);
        }
    }

    public void setInputType(int inputType) {
        mEditText.setInputType(inputType);
    }

    public void setInputMaxLength(int maxLength) {
        // A maxLength of 0 or less removes every filter, including any set through
        // setEditorFilters. A positive value replaces them all with one length filter.
        mEditText.setFilters(maxLength > 0 ? new InputFilter[]{new InputFilter.LengthFilter(maxLength)} : new InputFilter[0]);
    }

    public void setInputMaxLines(int lines) {
        mEditText.setMaxLines(lines);
    }

    private OnFocusChangeListener onFocusListen;

    /** Told when the edit text gains or loses focus. */
    public OnFocusChangeListener getOnFocusListen() {
        return onFocusListen;
    }

    public void setOnFocusListen(OnFocusChangeListener listener) {
        onFocusListen = listener;
        // The caller's listener runs after the button refresh. Passing null keeps only the
        // refresh, which matches the default behaviour.
        mEditText.setOnFocusChangeListener((v, hasFocus) -> {
            updateClearButton();
            if (listener != null) {
                listener.onFocusChange(v, hasFocus);
            }
        });
    }

    public void setEditorFilters(InputFilter[] filters) {
        mEditText.setFilters(filters);
    }

    public void setGravity(int gravity) {
        mEditText.setGravity(gravity);
    }

    public void setSelection(int index) {
        // The index is clamped to the text length; for example, index 10 on a 4-character text
        // puts the caret at 4.
        mEditText.setSelection(Math.min(index, mEditText.length()));
    }

    /** Gives the inner edit text the id its screen looks it up by. */
    public void setEditTextId(int id) {
        mEditText.setId(id);
    }

    public void setEditorWatchListener(TextWatcher watcher) {
        mEditText.addTextChangedListener(watcher);
    }

    public void removeEditorWatchListener(TextWatcher watcher) {
        mEditText.removeTextChangedListener(watcher);
    }

    /** The edit text takes the whole width (no room kept for the clear button). */
    public void setEditTextMatch() {
        // Relies on the RelativeLayout params set in the constructor. Without LEFT_OF, the edit
        // text spans the full width and the button overlaps its right end.
        LayoutParams params = (LayoutParams) mEditText.getLayoutParams();
        params.removeRule(LEFT_OF);
        mEditText.setLayoutParams(params);
    }

    public void showClearButton(boolean canShow) {
        mCanShowClear = canShow;
        updateClearButton();
    }

    public void setmOnCleanClickListener(OnCleanButtonClickListerner listener) {
        mOnCleanClickListener = listener;
    }

    public void setClearIconStyle(int width, int size, int color, int gravity) {
        styleClearButton(width, size, color);
        // Horizontal centring is always added to the gravity passed in, so the caller only
        // controls the vertical placement.
        mClearButton.setGravity(gravity | Gravity.CENTER_HORIZONTAL);
    }

    /** Clear button of the given touch width and icon size; doubleIcon keeps room for a help icon. */
    public void setClearIconStyleVersionB(int width, int size, int color, boolean doubleIcon, int hotspotSize) {
        // With doubleIcon, the width is at least hotspotSize; for example, width 40 and
        // hotspotSize 60 give a 60 px wide button.
        styleClearButton(doubleIcon ? Math.max(width, hotspotSize) : width, size, color);
    }

    private void styleClearButton(int width, int size, int color) {
        LayoutParams params = (LayoutParams) mClearButton.getLayoutParams();
        params.width = width;
        mClearButton.setLayoutParams(params);
        // size is in pixels, and the "×" glyph is drawn at 1.5 times that size; for example, 20
        // gives 30 px text.
        mClearButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * 1.5f);
        mClearButton.setTextColor(color);
    }

    /**
     * The keyboard overloads all pass straight through to the inner PayNumberKeyboardEditText.
     */
    public void setCtripKeyboard(boolean useCtripKeyboard) {
        mEditText.setCtripKeyboard(useCtripKeyboard);
    }

    public void setCtripKeyboard(boolean useCtripKeyboard, View anchorView) {
        mEditText.setCtripKeyboard(useCtripKeyboard, anchorView);
    }

    public void setCtripKeyboard(boolean useCtripKeyboard, int animStyle, View anchorView) {
        mEditText.setCtripKeyboard(useCtripKeyboard, animStyle, anchorView);
    }

    public void hideCtripKeyboard() {
        mEditText.hideCtripKeyboard();
    }

    public void showCtripKeyboard() {
        mEditText.showCtripKeyboard();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mEditText.setEnabled(enabled);
        // Refreshes the button after the enabled state changes, so disabling the field hides the
        // button at once.
        updateClearButton();
    }
}
