/*
 * Maps a CtripFontEnum to a Typeface loaded from the app's assets at the enum's path, falling back
 * to Typeface.DEFAULT for a null enum, an empty path or any Throwable raised while loading.
 */
package ctrip.android.basebusiness.font;

import android.graphics.Typeface;
import android.text.TextUtils;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;

/**
 * 描述：字体文件
 */
public class CtripFontUtils {
    private static final String TAG = "CtripFontUtils";

    public CtripFontUtils() {
    }

    public static Typeface getCtripFont(CtripFontEnum fontEnum) {
        Typeface typeface = Typeface.DEFAULT;
        if (fontEnum == null) {
            return typeface;
        } else {
            try {
                if (!TextUtils.isEmpty(fontEnum.getPath())) {
                    // Each call builds a new Typeface from assets; nothing is cached here.
                    typeface = Typeface.createFromAsset(FoundationContextHolder.getContext().getAssets(), fontEnum.getPath());
                }
            } catch (Throwable e) {
                LogUtil.e(TAG, "getCtripFont exception", e);
            }
            return typeface;

        }
    }
}
