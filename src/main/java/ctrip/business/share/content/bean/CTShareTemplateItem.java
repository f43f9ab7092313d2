package ctrip.business.share.content.bean;

import java.io.Serializable;

/** A share template shown under the channels: a cover, a title and the page it opens. */
public class CTShareTemplateItem implements Serializable {
    public String templateType = "";
    public String templateTitle = "";
    public String templateCoverUrl = "";
    public String templateLinkUrl = "";
}
