/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.soloader;

import com.facebook.soloader.ExternalSoMapping;

/** Maps the merged React Native libraries to the one library that holds them: here, none. */
public class OpenSourceMergedSoMapping implements ExternalSoMapping {
  public static final OpenSourceMergedSoMapping INSTANCE = new OpenSourceMergedSoMapping();

  @Override
  public String mapLibName(String input) {
    return input;
  }

  @Override
  public void invokeJniOnload(String libraryName) {}
}
