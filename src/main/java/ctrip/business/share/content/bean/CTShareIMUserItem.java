package ctrip.business.share.content.bean;

import java.io.Serializable;

/** A recent IM contact offered in the share sheet. */
public class CTShareIMUserItem implements Serializable {
    public String imID = "";
    public String title = "";
    public String iconUrl = "";
}
