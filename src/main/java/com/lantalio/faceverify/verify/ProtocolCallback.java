/*
 * Callback for a protocol step: onProtocolResult delivers the result data with the detect
 * activity, and onCancel reports cancellation.
 */
package com.lantalio.faceverify.verify;

import com.lantalio.faceverify.data.res.ProtocolResult;
import com.lantalio.faceverify.ui.DetectActivity;

public interface ProtocolCallback {
    void onProtocolResult(DetectActivity activity, ProtocolResult.ResultData resultData);

    void onCancel();
}
