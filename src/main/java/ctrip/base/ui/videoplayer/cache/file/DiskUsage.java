package ctrip.base.ui.videoplayer.cache.file;

import java.io.File;

/**
 * Decides which cached videos to drop after one is used or written.
 */
public interface DiskUsage {
    void touch(File file);
}
