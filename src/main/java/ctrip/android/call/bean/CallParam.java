package ctrip.android.call.bean;

/** What every call request carries: the page it was made from. */
public abstract class CallParam implements java.io.Serializable {
    public String pageId;

    public abstract String getPageId();
}
