/*
 * Receives the old and target quality values, the metrics and a type.
 */
package ctrip.wireless.android.nqelib;

public interface INQEUpdateHandler {
    void onNQEUpdate(int old, int target, NQEMetrics metrics, int type);
}
