package ctrip.android.reactnative.manager;

import ctrip.android.reactnative.bus.CRNBusObject;

/** What CRN sets up once per process before its first host: the core native plugins. */
public class CRNInitializer {
    private static volatile boolean sInitialized;

    public static synchronized void doInitializeOnce() {
        if (sInitialized) {
            return;
        }
        CRNBusObject.initPlugins();
        sInitialized = true;
    }
}
