package ctrip.business.share.promo;

import java.io.Serializable;

/** A caller's promotion image shown above the channels, with the page it opens. */
public class CTShareCustomPromoImageModel implements Serializable {
    public String imageUrl;
    public String linkUrl;
    public int width;
    public int height;
}
