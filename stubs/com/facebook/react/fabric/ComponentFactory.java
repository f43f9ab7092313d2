/* Stand-in for React Native (react-android, vendor fork on the 0.76 line): no JS engine; maps and arrays are plain Java collections. */
package com.facebook.react.fabric;

import java.util.ArrayList;
import java.util.List;

/** Holds the Fabric component names the registries add. */
public class ComponentFactory {
  private final List<String> mComponentNames = new ArrayList<>();

  public void registerComponent(String componentName) {
    if (!mComponentNames.contains(componentName)) mComponentNames.add(componentName);
  }

  public List<String> getComponentNames() {
    return new ArrayList<>(mComponentNames);
  }
}
