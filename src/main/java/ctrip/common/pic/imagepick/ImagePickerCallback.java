/*
 * Receives the outcome of one picking session: chosen images or cancellation.
 */
package ctrip.common.pic.imagepick;

import java.util.ArrayList;

public interface ImagePickerCallback {
    void onPickSuccess(ArrayList<ImagePicker.ImageInfo> images);

    void onPickCancel();
}
