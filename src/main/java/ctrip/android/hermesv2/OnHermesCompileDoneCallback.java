package ctrip.android.hermesv2;

/**
 * Told by HermesCompileV2 when the compile service finished a bundle, or ran low on memory.
 */
public interface OnHermesCompileDoneCallback {
    void onHermesCompileDone(String productName, String compilePath, String packageId, long startTime, long endTime,
                             int result, long bundleSize, int priority, boolean incremental, boolean success, String version);

    void onLowMemory();
}
