/*
 * Reports an upload outcome as SUCCESS, FAIL or FAIL_EXIT with a JSON payload; onCaptureResult
 * optionally receives the captured bitmap and does nothing by default.
 */
package ctrip.android.service.upload;

import android.graphics.Bitmap;

import org.json.JSONObject;

public interface CTUploadFileImageCallback {
    enum ResultStatus {
        SUCCESS,
        FAIL,
        FAIL_EXIT
    }

    void onResult(ResultStatus status, JSONObject jsonObject);

    default void onCaptureResult(Bitmap bitmap) {

    }
}
