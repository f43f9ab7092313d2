package ctrip.business.share.channelmarker;

import java.io.Serializable;

/** A small label shown on one channel of the sheet (for example "reward"). */
public class CTShareChannelMarkerModel implements Serializable {
    public String text;
    public String textColor;
    public String backgroundColor;
}
