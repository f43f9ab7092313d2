/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.views.scroll;

import android.content.Context;
import android.widget.ScrollView;

public class ReactScrollView extends ScrollView {
  public ReactScrollView(Context context) {
    super(context);
  }
}
