package ctrip.base.ui.videoeditor.model;

import android.graphics.Bitmap;

/**
 * One frame offered as a cover.
 */
public class FrameImageModel {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
