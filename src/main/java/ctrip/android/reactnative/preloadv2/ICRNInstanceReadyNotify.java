package ctrip.android.reactnative.preloadv2;

/** Told once a preload has finished, with its entity (host, surface and error code). */
public interface ICRNInstanceReadyNotify {
    void onCRNInstanceReadyNotify(CRNPreloadInstanceEntity entity);
}
