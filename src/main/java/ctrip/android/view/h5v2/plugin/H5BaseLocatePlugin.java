package ctrip.android.view.h5v2.plugin;

import ctrip.android.view.h5v2.plugin.interfaces.event.H5LocateEventListener;

/**
 * The "Locate_a" bridge: what a page may ask of the device location. The app's plugin does the
 * locating.
 */
public abstract class H5BaseLocatePlugin extends H5Plugin implements H5LocateEventListener {

    public abstract void locate(String command);

    public abstract void getCachedLocationData(String command);

    public abstract void getCachedCtripCity(String command);

    public abstract void stopLocate(String command);
}
