package ctrip.common.bus;

import ctrip.android.bus.BusObject;

/**
 * Creates the BusObject of a host from a plugin bundle. The app ships no plugin bundles, so a host
 * whose class is not in the app gets none.
 */
public class VBKFactory {
    public static final VBKFactory INSTANCE = new VBKFactory();

    public BusObject createBusObject(String bundleName, String bundleClassName) {
        return null;
    }
}
