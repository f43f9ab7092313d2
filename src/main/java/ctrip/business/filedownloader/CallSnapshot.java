/*
 * Holds a download call's state: URL, key, type, target file path, tag, remote size, and one
 * start/end/downloaded triple per download task. One constructor captures a live
 * DefaultDownloadCall. The other rebuilds a snapshot from stored values after null-checking every
 * reference except the tag. equals and hashCode cover every field except the tag and compare
 * arrays by content. The range arrays are handed out as is, so callers share them with the
 * snapshot.
 */
package ctrip.business.filedownloader;

import ctrip.business.filedownloader.utils.Precondition;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public final class CallSnapshot {

    private final String mUrl;

    private final String mKey;

    private final String mType;

    private final String mFilePath;

    private final String mTag;

    /**
     * mRangeStarts, mRangeEnds and mRangeLocals are parallel arrays: index i describes the same
     * task in all three.
     */
    private final long[] mRangeStarts;

    private final long[] mRangeEnds;

    /**
     * Bytes already downloaded by each task, as taken from its getDownloadSize.
     */
    private final long[] mRangeLocals;

    private final long mRemoteSize;

    CallSnapshot(DefaultDownloadCall call, String filePath) {
        mUrl = call.getRequest().getUrl();
        mKey = call.getKey();
        mType = call.getType();
        mFilePath = filePath;
        mTag = call.getTag();
        mRemoteSize = call.getRemoteSize();

        Map<String, DownloadTask> tasks = call.getDownloadTasks();
        // One slot per task; an empty task map gives zero-length arrays.
        int threadCount = tasks.size();
        mRangeStarts = new long[threadCount];
        mRangeEnds = new long[threadCount];
        mRangeLocals = new long[threadCount];
        int index = 0;
        Set<Map.Entry<String, DownloadTask>> taskSet = tasks.entrySet();
        // Slots are filled in the map's iteration order, not sorted by range start. For example,
        // tasks covering 0-499 and 500-999 with 120 and 0 bytes done, iterated in that order, give
        // starts [0,500], ends [499,999] and locals [120,0].
        for (Map.Entry<String, DownloadTask> task : taskSet) {
            DownloadTask downloadTask = task.getValue();
            mRangeStarts[index] = downloadTask.getStart();
            mRangeEnds[index] = downloadTask.getEnd();
            mRangeLocals[index] = downloadTask.getDownloadSize();
            index++;
        }
    }

    CallSnapshot(String key, String type, String url, long[] rangeStarts, long[] rangeEnds,
                 long[] rangeLocals, String filePath, long remoteSize, String tag) {
        // The tag is the only reference left unchecked, so it may be null.
        Precondition.checkNotNull(key);
        Precondition.checkNotNull(type);
        Precondition.checkNotNull(url);
        Precondition.checkNotNull(rangeStarts);
        Precondition.checkNotNull(rangeEnds);
        Precondition.checkNotNull(rangeLocals);
        Precondition.checkNotNull(filePath);
        mKey = key;
        mType = type;
        mUrl = url;
        mTag = tag;
        // The arrays are stored without copying, so later writes by the caller show through this
        // snapshot.
        mRangeStarts = rangeStarts;
        mRangeEnds = rangeEnds;
        mRangeLocals = rangeLocals;
        mFilePath = filePath;
        mRemoteSize = remoteSize;
    }

    @Override
    public String toString() {
        return "CallSnapshot{" +
                "mKey='" + mKey + '\'' +
                ", mType='" + mType + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mTag='" + mTag + '\'' +
                ", mFilePath='" + mFilePath + '\'' +
                ", mRangeStarts=" + Arrays.toString(mRangeStarts) +
                ", mRangeEnds=" + Arrays.toString(mRangeEnds) +
                ", mRangeLocals=" + Arrays.toString(mRangeLocals) +
                ", mRemoteSize=" + mRemoteSize +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CallSnapshot that = (CallSnapshot) o;
        if (mRemoteSize != that.mRemoteSize) return false;
        // mTag is compared neither here nor in hashCode, so snapshots that differ only in tag
        // count as equal and hash alike.
        if (mKey != null ? !mKey.equals(that.mKey) : that.mKey != null) return false;
        if (mType != null ? !mType.equals(that.mType) : that.mType != null) return false;
        if (mUrl != null ? !mUrl.equals(that.mUrl) : that.mUrl != null) return false;
        if (!Arrays.equals(mRangeStarts, that.mRangeStarts)) return false;
        if (!Arrays.equals(mRangeEnds, that.mRangeEnds)) return false;
        if (!Arrays.equals(mRangeLocals, that.mRangeLocals)) return false;
        return mFilePath != null ? mFilePath.equals(that.mFilePath) : that.mFilePath == null;
    }

    @Override
    public int hashCode() {
        int result = mKey != null ? mKey.hashCode() : 0;
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        result = 31 * result + (mUrl != null ? mUrl.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(mRangeStarts);
        result = 31 * result + Arrays.hashCode(mRangeEnds);
        result = 31 * result + Arrays.hashCode(mRangeLocals);
        result = 31 * result + (mFilePath != null ? mFilePath.hashCode() : 0);
        // Folds the 64-bit size into 32 bits by XOR-ing its high and low halves, matching
        // Long.hashCode.
        result = 31 * result + (int) (mRemoteSize ^ (mRemoteSize >>> 32));
        return result;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getKey() {
        return mKey;
    }

    /**
     * Returns the internal array itself, not a copy; the same holds for the other range getters.
     */
    long[] getRangeEnds() {
        return mRangeEnds;
    }

    long[] getRangeLocals() {
        return mRangeLocals;
    }

    long[] getRangeStarts() {
        return mRangeStarts;
    }

    long getRemoteSize() {
        return mRemoteSize;
    }

    public String getTag() {
        return mTag;
    }

    public String getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }
}
