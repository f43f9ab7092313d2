/*
 * Builds one SpannableStringBuilder for an optional TextView. append adds a piece and records
 * where it starts, each style call spans from that start to the current end, and build puts the
 * text in the view.
 */
package ctrip.business.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

/** Builds styled text piece by piece: each style applies to the piece appended last. */
public class SpanUtils {
    private final TextView textView;
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Start of the piece appended last. A style set before any append starts at 0 on empty text.
     */
    private int start;

    private SpanUtils(TextView textView) {
        this.textView = textView;
    }

    public static SpanUtils with(TextView textView) {
        return new SpanUtils(textView);
    }

    public SpanUtils append(CharSequence text) {
        // Recorded before the append, so a style covers only this piece. For example, after "ab"
        // then "cd" a style spans 2 to 4.
        start = builder.length();
        // A null text appends nothing, so a style that follows it spans zero length.
        builder.append(text == null ? "" : text);
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        // Exclusive at both ends, so text appended later does not take on this color.
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanUtils setBold() {
        builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /** Shows the text in the view and returns it. */
    public SpannableStringBuilder build() {
        // Without a view the text is only returned.
        if (textView != null) {
            textView.setText(builder);
        }
        return builder;
    }
}
