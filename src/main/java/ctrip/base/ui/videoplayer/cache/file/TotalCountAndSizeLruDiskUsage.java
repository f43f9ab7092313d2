/*
 * Trims the folder of a touched file down to maxCount files and, when maxSize is positive, maxSize
 * bytes. It walks the files from newest to oldest modified time and deletes each one that pushes
 * past either limit. The touched file and names in keepSet are never deleted. A clear listener, if
 * set, runs once at the end of the next touch.
 */
package ctrip.base.ui.videoplayer.cache.file;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;

import ctrip.base.ui.videoplayer.player.CTVideoCacheManager;

/**
 * Keeps at most a number of cached videos and a total size, dropping the least recently used
 * first; files whose names are in the keep set (videos on screen) stay.
 */
public class TotalCountAndSizeLruDiskUsage implements DiskUsage {
    private final int maxCount;
    /**
     * Volatile, so a limit set from another thread applies at the next touch; 0 or less turns the
     * size limit off.
     */
    private volatile long maxSize;
    private final Set<String> keepSet;
    private CTVideoCacheManager.OneVideoCacheClearListener clearListener;

    public TotalCountAndSizeLruDiskUsage(int maxCount, long maxSize, Set<String> keepSet) {
        this.maxCount = maxCount;
        this.maxSize = maxSize;
        this.keepSet = keepSet;
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    public void setOneVideoCacheClearListener(CTVideoCacheManager.OneVideoCacheClearListener listener) {
        this.clearListener = listener;
    }

    @Override
    public synchronized void touch(File file) {
        if (file != null && file.exists()) {
            // Refreshing the time first sorts the touched file first.
            file.setLastModified(System.currentTimeMillis());
        }
        File dir = file == null ? null : file.getParentFile();
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            long total = 0;
            int count = 0;
            for (File f : files) {
                total += f.length();
                count++;
                // Totals count the files kept so far. With maxSize 100 and sizes 60, 50, 30: 60
                // stays, 50 makes 110 and is deleted, and 30 makes 90 and stays.
                boolean over = count > maxCount || (maxSize > 0 && total > maxSize);
                // A protected file that is over the limits still counts, pushing older files out.
                if (over && !f.equals(file) && !keepSet.contains(f.getName())) {
                    total -= f.length();
                    count--;
                    f.delete();
                }
            }
        }
        // Read and cleared before the call, so the listener fires once.
        CTVideoCacheManager.OneVideoCacheClearListener listener = clearListener;
        clearListener = null;
        if (listener != null) {
            listener.onClearComplete();
        }
    }
}
