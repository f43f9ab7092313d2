/* Stand-in for the Weibo share SDK (no registry here serves it): only the members the app calls. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public MultiImageObject multiImageObject;
    public SuperGroupObject superGroupObject;
}
