package ctrip.android.reactnative.preloadv2;

/** Told the key of each preloaded instance a page takes into use. */
public interface ICRNPreloadUsageCallback {
    void onCallback(String markInstanceKey);
}
