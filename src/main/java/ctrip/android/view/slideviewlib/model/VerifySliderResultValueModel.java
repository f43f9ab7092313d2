/*
 * Serializable holder for two image strings, big_image and small_image.
 */
package ctrip.android.view.slideviewlib.model;

import java.io.Serializable;

public class VerifySliderResultValueModel implements Serializable {

    public String big_image;
    public String small_image;

}
