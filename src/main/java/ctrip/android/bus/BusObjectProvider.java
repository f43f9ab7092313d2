package ctrip.android.bus;

import android.content.Context;

/** Finds (and creates on first use) the BusObject of a host. */
public interface BusObjectProvider {
    boolean register(BusObject busObject);

    BusObject findBusObject(String host);

    void asyncFindBusObject(Context context, String host, BusManager.AsyncBusObjectCallback callback);

    void asyncFindBusObject(Context context, String host, boolean isDownloadMiniBundle, BusManager.AsyncBusObjectCallback callback);
}
