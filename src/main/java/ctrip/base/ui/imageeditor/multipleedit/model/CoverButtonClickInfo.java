package ctrip.base.ui.imageeditor.multipleedit.model;

/**
 * A tap on the editor's cover button: the image shown when it was tapped.
 */
public class CoverButtonClickInfo {
    public int index;
    public String imagePath;
}
