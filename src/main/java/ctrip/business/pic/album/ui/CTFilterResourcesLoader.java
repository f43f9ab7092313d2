package ctrip.business.pic.album.ui;

import android.content.Context;

import ctrip.base.ui.imageeditor.filter.FilterModelUtils;
import ctrip.base.ui.imageeditor.filter.STLicenseUtils;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * Warms the camera's filter list in the background when the picker opens, so the filter camera
 * shows it at once; nothing is loaded while the filter engine's licence is refused.
 */
class CTFilterResourcesLoader {

    static void preload() {
        final Context context = FoundationContextHolder.getContext();
        if (context == null || !STLicenseUtils.checkLicense(context)) {
            return;
        }
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                FilterModelUtils.getFilterData(context, null);
            }
        });
    }
}
