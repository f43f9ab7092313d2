/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.modules.i18nmanager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class I18nUtil {
  private static I18nUtil sharedI18nUtilInstance;

  public static synchronized I18nUtil getInstance() {
    if (sharedI18nUtilInstance == null) sharedI18nUtilInstance = new I18nUtil();
    return sharedI18nUtilInstance;
  }

  /** Right-to-left when the device locale is. */
  public boolean isRTL(Context context) {
    return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
  }
}
