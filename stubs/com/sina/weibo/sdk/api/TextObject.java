/* Stand-in for the Weibo share SDK (no registry here serves it): only the members the app calls. */
package com.sina.weibo.sdk.api;

public class TextObject implements java.io.Serializable {
    public String text;
}
