package ctrip.business.share;

import java.io.Serializable;

/** A caller's own channel in the share sheet: its type, title, icon and the link it opens. */
public class CTShareCustomItem implements Serializable {
    public String customType = "";
    public String customTitle = "";
    public String customIcon = "";
    public String customLink = "";
}
