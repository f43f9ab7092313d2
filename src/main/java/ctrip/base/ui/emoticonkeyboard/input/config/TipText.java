package ctrip.base.ui.emoticonkeyboard.input.config;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * One segment of the tip above the input: its text, colour ("#RRGGBB") and weight.
 */
public class TipText {
    public String text;
    public String textColor;
    public boolean isBold;

    public TipText() {
    }

    public TipText(String text, String textColor, boolean isBold) {
        this.text = text;
        this.textColor = textColor;
        this.isBold = isBold;
    }

    /**
     * The colour, or null when none is given or it cannot be read.
     */
    public Integer getTextColorInt() {
        if (TextUtils.isEmpty(textColor)) {
            return null;
        }
        try {
            return Color.parseColor(textColor);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
