/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.runtime.hermes;

import com.facebook.react.runtime.JSRuntimeFactory;

public class HermesInstance extends JSRuntimeFactory {
  public HermesInstance() {}
}
