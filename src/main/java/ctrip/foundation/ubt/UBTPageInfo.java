package ctrip.foundation.ubt;

/** A page view's identity: page name and the id UBT gave the view. */
public class UBTPageInfo {
    public String pageName;
    public int pageviewIdentify;

    public UBTPageInfo(String pageName, int pageviewIdentify) {
        this.pageName = pageName;
        this.pageviewIdentify = pageviewIdentify;
    }
}
