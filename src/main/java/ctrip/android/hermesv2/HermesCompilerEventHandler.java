/*
 * Receives compile results, with priority already mapped to TaskPriority, and low-memory notices
 * relayed by HermesCompilerImpl.
 */
package ctrip.android.hermesv2;

public interface HermesCompilerEventHandler {
    void onCompileCompleted(String productName, String compilePath, long startTime, long endTime, int errorCode, long codeSize, TaskPriority priority, boolean fromNet, boolean success, String bundleVersion);

    void onLowMemory();
}
