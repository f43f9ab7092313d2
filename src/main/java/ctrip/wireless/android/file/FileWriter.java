/*
 * Forwards file operations to FileWriterImpl: create keeps the handle from its Result in fd, and
 * the instance write and close pass that handle back, so create must come first.
 */
package ctrip.wireless.android.file;

public class FileWriter {
    private long fd;

    public static Result write(String path, byte[] data) {
        return FileWriterImpl.write(path, data);
    }

    public Result create(String path) {
        Result result = FileWriterImpl.create(path);
        // The int result widens into the long fd; before any create, fd is 0.
        fd = result.result;
        return result;
    }

    public Result write(byte[] data, int offset) {
        return FileWriterImpl.write(fd, data, offset);
    }

    public Result close() {
        return FileWriterImpl.close(fd);
    }
}
