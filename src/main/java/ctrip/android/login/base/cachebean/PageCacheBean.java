/*
 * A page cache bean whose saveViewData ignores its arguments and stores nothing.
 */
package ctrip.android.login.base.cachebean;

public class PageCacheBean extends CacheBean {
	public void saveViewData(String pageName, PageCacheBean pageCacheData) {
	}
}
