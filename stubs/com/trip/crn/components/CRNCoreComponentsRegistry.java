/* Stand-in for the CRN native registries of the React Native vendor fork (no native code): core components and TurboModules. */
package com.trip.crn.components;

import com.facebook.react.fabric.ComponentFactory;

/**
 * Registers the core Fabric components of the CRN runtime. Their descriptors live in the fork's
 * native libraries, which do not run here, so none is added.
 */
public class CRNCoreComponentsRegistry {
  public static void register(ComponentFactory componentFactory) {}
}
