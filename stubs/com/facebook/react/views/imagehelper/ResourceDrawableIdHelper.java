/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.views.imagehelper;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ctrip.crn.image.CRNLocalSourceHandler;

/** Resolves image names to drawable ids; the fork asks the app's handler first. */
public class ResourceDrawableIdHelper {
  public static final Companion Companion = new Companion();
  private static final ResourceDrawableIdHelper sInstance = new ResourceDrawableIdHelper();
  private static CRNLocalSourceHandler sCRNLocalSourceHandler;
  private final Map<String, Integer> mResourceDrawableIdMap = new HashMap<>();

  public static final class Companion {
    public ResourceDrawableIdHelper getInstance() {
      return sInstance;
    }

    public void setCRNLocalSourceHandler(CRNLocalSourceHandler handler) {
      sCRNLocalSourceHandler = handler;
    }
  }

  public synchronized int getResourceDrawableId(Context context, String name) {
    if (name == null || name.isEmpty()) return 0;
    name = name.toLowerCase().replace("-", "_");
    Integer cached = mResourceDrawableIdMap.get(name);
    if (cached != null) return cached;
    int id = sCRNLocalSourceHandler != null ? sCRNLocalSourceHandler.resolveResourceId(context, name) : 0;
    if (id == 0) id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    mResourceDrawableIdMap.put(name, id);
    return id;
  }
}
