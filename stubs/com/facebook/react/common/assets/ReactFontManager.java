/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.common.assets;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/** Custom fonts registered by family name. */
public class ReactFontManager {
  private static ReactFontManager sReactFontManagerInstance;
  private final Map<String, Typeface> mCustomTypefaceCache = new HashMap<>();

  public static synchronized ReactFontManager getInstance() {
    if (sReactFontManagerInstance == null) sReactFontManagerInstance = new ReactFontManager();
    return sReactFontManagerInstance;
  }

  public synchronized void addCustomFont(String fontFamily, Typeface font) {
    if (font != null) mCustomTypefaceCache.put(fontFamily, font);
  }

  public synchronized Typeface getTypeface(String fontFamilyName) {
    return mCustomTypefaceCache.get(fontFamilyName);
  }

  /** Fork member: forgets a registered font. */
  public synchronized void removeCache(String fontFamily) {
    mCustomTypefaceCache.remove(fontFamily);
  }
}
