package com.ctrip.ubt.mobile;

import android.graphics.Bitmap;
import android.view.View;

import com.ctrip.ubt.mobile.util.DebugUtil;

/** Debug mode turned on from a scanned code or the desktop tool; screenshots come from the host. */
public class UBTQRDebug {
    private static final UBTQRDebug instance = new UBTQRDebug();
    private ICustomerScreenShortHandle screenShortHandle;

    /** takes a screenshot of the current screen for a debug report */
    public interface ICustomerScreenShortHandle {
        Bitmap screenShort(View view);
    }

    public static UBTQRDebug getInstance() {
        return instance;
    }

    public void setCustomerScreenShortHandle(ICustomerScreenShortHandle handle) {
        this.screenShortHandle = handle;
    }

    public ICustomerScreenShortHandle getCustomerScreenShortHandle() {
        return screenShortHandle;
    }

    /** the desktop tool's debug session starts or ends */
    public void processUBTFlipperDebug(boolean start) {
        DebugUtil.setUBTDebugStatus(start);
    }
}
