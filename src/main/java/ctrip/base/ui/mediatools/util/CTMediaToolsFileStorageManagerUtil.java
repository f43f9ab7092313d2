/*
 * Builds the temporary media directory path: the platform media path plus a component folder,
 * ending in a separator so a file name can be appended directly.
 */
package ctrip.base.ui.mediatools.util;

import ctrip.foundation.filestorage.inner.CTFileStorageUtil;

import java.io.File;

public class CTMediaToolsFileStorageManagerUtil {
    public static String getTempMediaPath() {
        String path = CTFileStorageUtil.INSTANCE.getMediaPath()
                + File.separator
                + "component"
                + File.separator;
        return path;
    }
}
