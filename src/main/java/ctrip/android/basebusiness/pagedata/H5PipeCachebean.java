package ctrip.android.basebusiness.pagedata;

/** Carries the result of a request an H5 page sends through the native pipe. */
public class H5PipeCachebean extends CacheBean {
    /** 0 for success, -1 when the request failed. */
    public int result;
    public String resultMessage = "";
    public String resultHead = "";
    public String resultBody = "";
}
