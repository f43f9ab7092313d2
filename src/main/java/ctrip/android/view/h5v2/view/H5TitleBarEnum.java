package ctrip.android.view.h5v2.view;

/**
 * The title bar styles a page can ask for by name, with their colours (ARGB).
 */
public enum H5TitleBarEnum {
    WHITE_TITLE_BAR("white", 0xFFFFFFFF, 0xFF333333, 0xFF333333, 0xFFE5E5E5),
    BLUE_TITLE_BAR("blue", 0xFF0086F6, 0xFFFFFFFF, 0xFFFFFFFF, 0xFF0086F6),
    GRAY_TITLE_BAR("gray", 0xFFF5F5F5, 0xFF333333, 0xFF333333, 0xFFE5E5E5),
    TRANSPARENT_TITLE_BAR("transparent", 0x00000000, 0xFFFFFFFF, 0xFFFFFFFF, 0x00000000),
    TRANSPARENT_STATUS_BAR("transparent_status_bar", 0x00000000, 0xFF333333, 0xFF333333, 0x00000000);

    private final String name;
    private final int backgroundColor;
    private final int titleColor;
    private final int iconColor;
    private final int lineColor;

    H5TitleBarEnum(String name, int backgroundColor, int titleColor, int iconColor, int lineColor) {
        this.name = name;
        this.backgroundColor = backgroundColor;
        this.titleColor = titleColor;
        this.iconColor = iconColor;
        this.lineColor = lineColor;
    }

    public String getName() {
        return name;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getIconColor() {
        return iconColor;
    }

    public int getLineColor() {
        return lineColor;
    }

    /** text buttons of the bar share the icon colour */
    public int getTextButtonColor() {
        return iconColor;
    }

    /** a subtitle: the title colour at 70 % opacity */
    public int getSubTitleColor() {
        return (titleColor & 0x00FFFFFF) | 0xB3000000;
    }
}
