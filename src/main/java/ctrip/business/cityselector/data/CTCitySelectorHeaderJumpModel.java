package ctrip.business.cityselector.data;

import ctrip.foundation.ProguardKeep;

/**
 * A link in a section header: its text and the URL it opens.
 */
@ProguardKeep
public class CTCitySelectorHeaderJumpModel {
    private String text;
    private String url;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
