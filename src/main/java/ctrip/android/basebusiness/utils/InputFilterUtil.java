/*
 * Keeps surrogate characters and other-symbol characters out of a TextView through one shared
 * InputFilter, appended after the field's existing filters. While the inserted text is clean, the
 * filter copies nothing and returns null. From the first rejected character onward, it builds a
 * copy that holds only the characters that are kept.
 */
package ctrip.android.basebusiness.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

/** Keeps emoji (characters outside the basic plane) out of text fields. */
public class InputFilterUtil {

    public static final InputFilter EMOJI_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                // isSurrogate catches both halves of any pair, so every character above the basic
                // plane goes; OTHER_SYMBOL also removes basic-plane symbols such as U+263A.
                boolean emoji = Character.isSurrogate(c) || Character.getType(c) == Character.OTHER_SYMBOL;
                if (emoji && kept == null) {
                    // Starts the copy with the clean prefix. For "ab☺c" it starts with "ab" and
                    // ends as "abc".
                    kept = new StringBuilder(source.subSequence(start, i));
                } else if (!emoji && kept != null) {
                    kept.append(c);
                }
            }
            // Null tells Android to accept source as it is; a non-null string replaces the range
            // start..end.
            return kept == null ? null : kept.toString();
        }
    };

    public static void addInputFilter(TextView textView) {
        addInputFilterWithFilters(textView, null);
    }

    /** Adds the emoji filter to the given filters and the field's own. */
    public static void addInputFilterWithFilters(TextView textView, InputFilter[] filters) {
        if (textView == null) {
            return;
        }
        InputFilter[] own = textView.getFilters();
        int extra = filters == null ? 0 : filters.length;
        InputFilter[] all = new InputFilter[own.length + extra + 1];
        System.arraycopy(own, 0, all, 0, own.length);
        if (filters != null) {
            System.arraycopy(filters, 0, all, own.length, extra);
        }
        // The last slot keeps the emoji filter after the field's filters and the given ones, so it
        // filters their output.
        all[all.length - 1] = EMOJI_FILTER;
        textView.setFilters(all);
    }
}
