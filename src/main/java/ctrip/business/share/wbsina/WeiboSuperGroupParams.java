package ctrip.business.share.wbsina;

import java.io.Serializable;

/** The Weibo super group (topic community) a share is posted to. */
public class WeiboSuperGroupParams implements Serializable {
    public String superGroup;
    public String section;
    public String extData;
}
