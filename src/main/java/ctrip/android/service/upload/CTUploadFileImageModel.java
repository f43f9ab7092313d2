package ctrip.android.service.upload;

import android.graphics.Bitmap;

/** What to upload as a window image: the channel (business line), the file name, and a bitmap
 * already captured (null = capture the current window). */
public class CTUploadFileImageModel {
    public String channel;
    public String filename;
    public Bitmap bitmap;
}
