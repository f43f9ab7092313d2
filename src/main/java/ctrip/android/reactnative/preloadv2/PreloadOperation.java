package ctrip.android.reactnative.preloadv2;

/** The steps of a preload, in the order they run, as reported to preload step callbacks. */
public enum PreloadOperation {
    StartCRNApplicationOperation,
    PrepareCommonPackageOperation,
    PrepareBusinessPackageOperation,
    PrepareBusinessCommonPackageOperation,
    PrepareReactInstanceOperation,
    CreateReactInstanceOperation,
    OnlineReactInstanceOperation,
    LoadBusinessBundleOperation,
    EmitRenderMessageOperation,
    PreRenderReactOperation,
    SuccessCallbackOperation,
    ErrorCallbackOperation
}
