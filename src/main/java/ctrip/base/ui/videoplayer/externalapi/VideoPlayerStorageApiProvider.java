package ctrip.base.ui.videoplayer.externalapi;

import java.io.File;

import ctrip.base.ui.mediatools.util.CTMediaToolsFileStorageManagerUtil;

/**
 * Folders of the video player: temporary media (downloads) and the video cache, each ending with
 * a separator.
 */
public class VideoPlayerStorageApiProvider {

    public static String getTempMediaPath() {
        return CTMediaToolsFileStorageManagerUtil.getTempMediaPath();
    }

    public static String getVideoCacheDirPath() {
        return getTempMediaPath() + "video_cache" + File.separator;
    }
}
