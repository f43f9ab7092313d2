/*
 * Carries one chunk of downloaded bytes from a download task to the writer: a fixed 4 KB buffer,
 * the count of valid bytes in it, and the absolute file offset where those bytes belong. Instances
 * come from MessagePool and the buffer is not cleared between uses, so only the first getLength()
 * bytes are meaningful.
 */
package ctrip.business.filedownloader;

final class DownloadDataMessage extends Message {
    private long mStart;
    private int mLength;
    private final byte[] mBytes = new byte[DEFAULT_BUF_SIZE];

    @Override
    String getTaskId() {
        return mTaskId;
    }

    @Override
    void setTaskId(String taskId) {
        this.mTaskId = taskId;
    }

    byte[] getBytes() {
        return mBytes;
    }

    int getLength() {
        return mLength;
    }

    long getStart() {
        return mStart;
    }

    @Override
    int getType() {
        // Type code 0 identifies data messages.
        return 0;
    }

    void setLength(int length) {
        this.mLength = length;
    }

    void setStart(long start) {
        this.mStart = start;
    }

    @Override
    public String toString() {
        return "DownloadDataMessage{" +
                "mLength=" + mLength +
                ", mStart=" + mStart +
                "} " + super.toString();
    }

    private static final int DEFAULT_BUF_SIZE = 1024 * 4;
}
