package ctrip.android.basebusiness.pagedata;

/** View data shared by the pages of one business flow. */
public class PageCacheBean extends CacheBean {
}
