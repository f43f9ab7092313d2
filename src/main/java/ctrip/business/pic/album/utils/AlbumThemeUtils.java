package ctrip.business.pic.album.utils;

import android.graphics.Color;

/**
 * The album's theme colour (the blue of the picker's buttons and selection marks).
 */
public class AlbumThemeUtils {
    public static final int DEFAULT_THEME_COLOR = Color.parseColor("#0086F6");
}
