/*
 * Reads any Bundle entry as a string through toString, returning the default when the bundle or
 * the entry is null.
 */
package ctrip.business.pic.album.utils;

import android.os.Bundle;

public class ArgumentsUtil {

  public static final String getString(Bundle bundle, String name, String defaultValue) {

    if (bundle == null) {
      return defaultValue;
    }

    Object value = bundle.get(name);
    if (value == null) {
      return defaultValue;
    }

    return value.toString();
  }
}
