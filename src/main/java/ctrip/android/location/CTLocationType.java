package ctrip.android.location;

/**
 * How a request may use the cache: Default answers from the cache, Force locates anew (within the
 * rate limit), Manual locates only for allow-listed biz types; Unsetted is decided by canUseCache.
 */
public enum CTLocationType {
    Unsetted,
    Default,
    Force,
    Manual
}
