package ctrip.business.share.promo;

import java.io.Serializable;

/** A caller's promotion banner (title, note, page) shown above the channels. */
public class CTShareCustomPromoActivityModel implements Serializable {
    public String title;
    public String subTitle;
    public String linkUrl;
}
