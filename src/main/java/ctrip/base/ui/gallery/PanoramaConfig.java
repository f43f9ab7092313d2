package ctrip.base.ui.gallery;

import java.io.Serializable;

/**
 * Panorama (VR) settings of an item; the gallery logs them when such an item shows.
 */
public class PanoramaConfig implements Serializable {
}
