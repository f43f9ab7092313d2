package ctrip.base.ui.gallery;

/**
 * What a drag past the last page does: QUIT closes the gallery, COMPLETE stays on the last page.
 */
public enum ScrollRightTipsType {
    QUIT, COMPLETE
}
