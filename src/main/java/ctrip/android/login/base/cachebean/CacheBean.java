package ctrip.android.login.base.cachebean;

/**
 * Base of the login module's in-memory caches.
 */
public class CacheBean {
}
