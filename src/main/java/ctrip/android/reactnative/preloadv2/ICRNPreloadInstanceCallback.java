/*
 * Callback receiving a preload entity when its instance is reported ready.
 */
package ctrip.android.reactnative.preloadv2;

public interface ICRNPreloadInstanceCallback {
    void onCRNInstanceReady(CRNPreloadInstanceEntity preloadInstanceEntity);
}
