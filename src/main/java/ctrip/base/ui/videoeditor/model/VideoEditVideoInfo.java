package ctrip.base.ui.videoeditor.model;

import android.graphics.Bitmap;

/**
 * The first frame and the length in milliseconds of the video being edited.
 */
public class VideoEditVideoInfo {
    public Bitmap firstFrameBitmap;
    public long videoLength;
}
