/*
 * Each constant fixes three colours, parsed once when the enum loads. Blue and transparent use
 * white icons and titles, while white and gray use a dark grey.
 */
package ctrip.android.basebusiness.ui;

import android.graphics.Color;

/** The title-bar themes a page may ask for by name, with their background, icon and title colours. */
public enum NativeTitleBarEnum {
    BLUE_TITLE_BAR("blue", Color.parseColor("#099FDE"), Color.WHITE, Color.WHITE),
    WHITE_TITLE_BAR("white", Color.WHITE, Color.parseColor("#333333"), Color.parseColor("#333333")),
    GRAY_TITLE_BAR("gray", Color.parseColor("#F5F5F5"), Color.parseColor("#333333"), Color.parseColor("#333333")),
    TRANSPARENT_TITLE_BAR("transparent", Color.TRANSPARENT, Color.WHITE, Color.WHITE);

    /**
     * A lowercase key such as blue, separate from the enum's own name(), which is BLUE_TITLE_BAR;
     * getName returns this field.
     */
    private final String name;
    private final int backgroundColor;
    private final int iconColor;
    private final int titleColor;

    NativeTitleBarEnum(String name, int backgroundColor, int iconColor, int titleColor) {
        this.name = name;
        this.backgroundColor = backgroundColor;
        this.iconColor = iconColor;
        this.titleColor = titleColor;
    }

    public String getName() {
        return name;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getIconColor() {
        return iconColor;
    }

    public int getTitleColor() {
        return titleColor;
    }
}
