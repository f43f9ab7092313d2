/*
 * Emoticon panel that lays a delete button over the bottom-right corner of the emoji grid and
 * edits a bound EditText. Picks and deletes do nothing until bindEditText is called. A pick
 * replaces the input's selection with the emoticon's code, and a text watcher then puts emoji
 * spans on the codes. The delete button sends DEL down and up to the input, whose key listener
 * first asks the added listeners in order and then, on a DEL down, removes a whole known code
 * ending at the cursor.
 */
package ctrip.base.ui.emoticonkeyboard.emoticon.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardTraceManager;
import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils;
import ctrip.base.ui.emoticonkeyboard.emoticon.CTEmoticon;
import ctrip.base.ui.emoticonkeyboard.emoticon.EmoticonManager;
import ctrip.base.ui.emoticonkeyboard.emoticon.OnEmoticonClickListener;
import ctrip.base.ui.emoticonkeyboard.emoticon.bean.Emoticon;
import ctrip.base.ui.emoticonkeyboard.emoticon.emoji.ui.EmojiEmoticonWidget;

/**
 * The emoticon panel under the input: the emoji page and a delete button. Picked emoticons are
 * written into the bound input as codes and shown as emoji; a delete right after a code removes
 * the whole code.
 */
public class EmoticonPackageWidget extends FrameLayout implements OnEmoticonClickListener {

    private final EmojiEmoticonWidget mEmojiWidget;
    /**
     * Kept in the order added; the first listener that returns true stops the others and the
     * built-in code delete.
     */
    private final List<OnKeyListener> mOnKeyListeners = new ArrayList<>();
    private EditText mEditText;
    private EmoticonKeyboardTraceManager mTraceManager;
    /**
     * Chooses where picks are traced: false traces only grid clicks in the wrapper below, true
     * traces inside onEmoticonClick, so with an input bound each grid click is traced exactly once
     * either way.
     */
    private boolean mTraceOnEmoticonClick;
    /** Extra emoticon packages come from a server this build has none of; the emoji page always shows. */
    private boolean mLoadExtraEmoticon = true;

    public EmoticonPackageWidget(Context context) {
        this(context, null);
    }

    public EmoticonPackageWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEmojiWidget = new EmojiEmoticonWidget(context);
        mEmojiWidget.setOnEmoticonClickListener(new OnEmoticonClickListener() {
            @Override
            public void onEmoticonClick(Emoticon emoticon) {
                EmoticonPackageWidget.this.onEmoticonClick(emoticon);
                if (mTraceManager != null && !mTraceOnEmoticonClick) {
                    mTraceManager.traceEmoticonClick(emoticon.code);
                }
            }
        });
        addView(mEmojiWidget, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView delete = new TextView(context);
        delete.setText("删除");
        delete.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        delete.setTextColor(Color.parseColor("#333333"));
        delete.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setStroke(1, Color.parseColor("#DDDDDD"));
        background.setCornerRadius(EmoticonKeyboardUtils.dp2px(context, 4));
        delete.setBackground(background);
        // The button is 56 by 36 dp with 12 dp margins; it is added after the grid, which fills
        // the frame, so it draws on top of the grid.
        LayoutParams lp = new LayoutParams(EmoticonKeyboardUtils.dp2px(context, 56), EmoticonKeyboardUtils.dp2px(context, 36));
        lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        lp.rightMargin = lp.bottomMargin = EmoticonKeyboardUtils.dp2px(context, 12);
        addView(delete, lp);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditText != null) {
                    // A down and then an up are sent, as a hardware key would send them; the down
                    // reaches the bound key listener, which may remove a whole code.
                    mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    mEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }
            }
        });
    }

    public void bindEditText(EditText editText) {
        mEditText = editText;
        // Replaces any key listener the input already had; other listeners must be added through
        // addBindEditTextOnKeyListener.
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                for (OnKeyListener listener : mOnKeyListeners) {
                    if (listener.onKey(v, keyCode, event)) {
                        return true;
                    }
                }
                // Only the DEL down tries the whole-code delete; when that returns false, the
                // input falls back to its normal one-character delete.
                return keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && deleteEmoticonBeforeCursor();
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-scans the whole text after every change; setEmoticonSpans skips codes that
                // already have a span, so repeated scans do not stack spans.
                CTEmoticon.setEmoticonSpans(s, 0, s.length());
            }
        });
    }

    /**
     * Listeners asked first, in order, about each key of the bound input.
     */
    public void addBindEditTextOnKeyListener(OnKeyListener listener) {
        mOnKeyListeners.add(listener);
    }

    /**
     * Writes the emoticon's code over the input's selection.
     */
    @Override
    public void onEmoticonClick(Emoticon emoticon) {
        if (mEditText == null || emoticon == null) {
            return;
        }
        Editable text = mEditText.getText();
        // A negative selection start becomes 0, and an end before the start becomes the start, so
        // a reversed selection inserts the code at its start and replaces nothing.
        int start = Math.max(0, mEditText.getSelectionStart());
        int end = Math.max(start, mEditText.getSelectionEnd());
        text.replace(start, end, emoticon.code);
        if (mTraceManager != null && mTraceOnEmoticonClick) {
            mTraceManager.traceEmoticonClick(emoticon.code);
        }
    }

    /**
     * Removes the whole code when the cursor sits just after a known one: for "hi[Happy]" with the
     * cursor at 9, char 8 is ']', the last '[' at or before 8 is at 2, "[Happy]" is known, so 2 to
     * 9 is deleted and "hi" remains.
     */
    private boolean deleteEmoticonBeforeCursor() {
        int cursor = mEditText.getSelectionStart();
        // A selection range, or a cursor at the very start, is left to the normal delete.
        if (cursor <= 0 || cursor != mEditText.getSelectionEnd()) {
            return false;
        }
        Editable text = mEditText.getText();
        if (text.charAt(cursor - 1) != ']') {
            return false;
        }
        // The search runs back from the closing bracket, so the nearest '[' is used; an unknown
        // code such as "[x]" falls through to a one-character delete.
        int open = text.toString().lastIndexOf('[', cursor - 1);
        if (open < 0 || EmoticonManager.getInstance().getEmoticon(text.subSequence(open, cursor).toString()) == null) {
            return false;
        }
        text.delete(open, cursor);
        return true;
    }

    public void setLoadExtraEmoticon(boolean loadExtraEmoticon) {
        mLoadExtraEmoticon = loadExtraEmoticon;
    }

    /**
     * With traceOnEmoticonClick every onEmoticonClick is traced; without it only picks on the
     * panel itself are, as other callers trace their own.
     */
    public void setTraceManager(EmoticonKeyboardTraceManager traceManager, boolean traceOnEmoticonClick) {
        mTraceManager = traceManager;
        mTraceOnEmoticonClick = traceOnEmoticonClick;
    }
}
