/* Stand-in for the Weibo share SDK (no registry here serves it): only the members the app calls. */
package com.sina.weibo.sdk.api;

public class SuperGroupObject implements java.io.Serializable {
    public String sgName;
    public String secName;
    public String sgExtParam;
}
