package ctrip.foundation.filestorage.lrucache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A size-bounded cache of files on disk, keyed by folder and file name. Each entry is the file
 * folder/name under the cache directory; reading an entry marks it recently used, and when the
 * total size passes maxSize the least recently used entries are deleted. Writes go to a temporary
 * file that commit moves into place, so a reader never sees half an entry.
 */
public class DiskLruCache {
    private static final String TMP_SUFFIX = ".tmp";
    private final File directory;
    private final long maxSize;
    private boolean closed;

    private DiskLruCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    /** Opens (creating) the cache in directory; appVersion and valueCount are kept for API form (one value per entry). */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        return new DiskLruCache(directory, maxSize);
    }

    private File entryFile(String folder, String name) {
        File dir = folder == null || folder.isEmpty() ? directory : new File(directory, folder);
        return new File(dir, name);
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
    }

    /** A writer for the entry, or null when the cache is closed. */
    public synchronized Editor edit(String folder, String name) throws IOException {
        if (closed) {
            return null;
        }
        File file = entryFile(folder, name);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        return new Editor(file);
    }

    /** The entry, or null when there is none. */
    public synchronized Snapshot get(String folder, String name) throws IOException {
        checkNotClosed();
        File file = entryFile(folder, name);
        if (!file.isFile()) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return new Snapshot(file);
    }

    public synchronized boolean remove(String folder, String name) throws IOException {
        checkNotClosed();
        File file = entryFile(folder, name);
        return file.isFile() && file.delete();
    }

    /** Bytes held by all entries. */
    public synchronized long size() {
        return sizeOf(directory);
    }

    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
    }

    public synchronized void close() throws IOException {
        closed = true;
    }

    /** Closes the cache and deletes everything in it. */
    public synchronized void delete() throws IOException {
        close();
        deleteContents(directory);
    }

    private void trimToSize() {
        long size = sizeOf(directory);
        while (size > maxSize) {
            File oldest = oldest(directory, null);
            if (oldest == null) {
                return;
            }
            size -= oldest.length();
            oldest.delete();
        }
    }

    private static File oldest(File dir, File best) {
        File[] files = dir.listFiles();
        if (files == null) {
            return best;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                best = oldest(f, best);
            } else if (!f.getName().endsWith(TMP_SUFFIX) && (best == null || f.lastModified() < best.lastModified())) {
                best = f;
            }
        }
        return best;
    }

    private static long sizeOf(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? sizeOf(f) : f.length();
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteContents(f);
                }
                f.delete();
            }
        }
    }

    /** Writes one entry; nothing is visible until commit. */
    public final class Editor {
        private final File file;
        private final File tmp;

        private Editor(File file) {
            this.file = file;
            this.tmp = new File(file.getPath() + TMP_SUFFIX);
        }

        public OutputStream newOutputStream(int index) throws IOException {
            try {
                return new FileOutputStream(tmp);
            } catch (FileNotFoundException e) {
                throw new IOException(e);
            }
        }

        public void commit() throws IOException {
            synchronized (DiskLruCache.this) {
                if (file.exists() && !file.delete()) {
                    throw new IOException("cannot replace " + file);
                }
                if (!tmp.renameTo(file)) {
                    throw new IOException("cannot commit " + file);
                }
                trimToSize();
            }
        }

        public void abort() throws IOException {
            tmp.delete();
        }
    }

    /** A read of one entry. */
    public static final class Snapshot {
        private final File file;

        private Snapshot(File file) {
            this.file = file;
        }

        public InputStream getInputStream(int index) throws IOException {
            return new FileInputStream(file);
        }

        public long getLength(int index) {
            return file.length();
        }
    }
}
