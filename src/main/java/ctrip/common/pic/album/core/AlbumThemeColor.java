package ctrip.common.pic.album.core;

import android.graphics.Color;

/**
 * The legacy album's theme colour, taken from the configured theme (blue unless green).
 */
public class AlbumThemeColor {
    public static final int BLUE = Color.parseColor("#0086F6");
    public static final int GREEN = Color.parseColor("#00B87A");

    private static int themeColor = BLUE;

    public static void setTheme() {
        themeColor = AlbumConfig.getAlbumTheme() == AlbumConfig.AlbumTheme.GREEN ? GREEN : BLUE;
    }

    public static int getThemeColor() {
        return themeColor;
    }
}
