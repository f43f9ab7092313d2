/*
 * Turns a local file path into a Uri for share intents, preferring a FileProvider content Uri
 * under the authority <package name>.sysharefileprovider and falling back to FileUtil's plain file
 * Uri whenever getUriForFile throws.
 */
package ctrip.business.systemshare;

import android.net.Uri;

import androidx.core.content.FileProvider;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.FileUtil;

import java.io.File;

class ShareFileUri {
    /**
     * 获取系统分享使用的文件Uri，FileProvider失败时退回普通文件Uri
     */
    static Uri getUriByFilePath(String localPath) {
        try {
            return getSyUriByFilePath(localPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getCommonUriByFilePath(localPath);
    }

    private static Uri getSyUriByFilePath(String filePath) {
        File mFile = new File(filePath);
        return FileProvider.getUriForFile(FoundationContextHolder.getContext(),
                FoundationContextHolder.getContext().getPackageName() + ".sysharefileprovider", mFile);
    }

    private static Uri getCommonUriByFilePath(String localPath) {
        return FileUtil.getFileUri(new File(localPath));
    }
}
