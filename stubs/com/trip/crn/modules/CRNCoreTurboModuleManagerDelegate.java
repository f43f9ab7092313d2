/* Stand-in for the CRN native registries of the React Native vendor fork (no native code): core components and TurboModules. */
package com.trip.crn.modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/** The TurboModule manager of a CRN host: the modules of the packages the host was given. */
public class CRNCoreTurboModuleManagerDelegate extends ReactPackageTurboModuleManagerDelegate {
  protected CRNCoreTurboModuleManagerDelegate(ReactApplicationContext context, List<ReactPackage> packages) {
    super(context, packages);
  }

  public static class Builder extends ReactPackageTurboModuleManagerDelegate.Builder {
    @Override
    protected CRNCoreTurboModuleManagerDelegate build(ReactApplicationContext context, List<ReactPackage> packages) {
      return new CRNCoreTurboModuleManagerDelegate(context, packages);
    }
  }
}
