package ctrip.business.pic.edit;

import android.text.TextUtils;

/**
 * A text the user puts on the image, with its colour.
 */
public class CTImageEditText {
    private final String text;
    private final int color;

    public CTImageEditText(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(text);
    }
}
