package ctrip.business.pic.album.core;

import java.io.Serializable;

/**
 * Asks for a preview page after taking a photo, with the text of its finish button.
 */
public class ImageTakePreConfig implements Serializable {

    private String finishText;

    public String getFinishText() {
        return finishText;
    }

    public void setFinishText(String finishText) {
        this.finishText = finishText;
    }
}
