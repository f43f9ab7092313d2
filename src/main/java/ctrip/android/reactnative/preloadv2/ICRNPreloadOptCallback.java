/*
 * Callback invoked with a preload entity and the PreloadOperation step it reached.
 */
package ctrip.android.reactnative.preloadv2;

/**
 * 预加载过程中各操作节点的回调
 * @see ctrip.android.reactnative.preloadv2.PreloadOperation
 */
public interface ICRNPreloadOptCallback {
    void onCallback(CRNPreloadInstanceEntity crnPreloadInstanceEntity, PreloadOperation operation);
}
