/*
 * Downloads one byte range of a file on its own thread and hands the data to a writer through a
 * shared message queue. run() first compares bytes already stored with the range size: equal sends
 * a FinishMessage, larger sends an error, and smaller resumes through execute(). generateRequest
 * adds a Range header that starts after the stored bytes, and decodeResponse streams 4 KB
 * DownloadDataMessages tagged with the task id and absolute offset. It then sends a finish or
 * raises HttpException, which run() turns into an ErrorMessage. appendStorageWriteSize is
 * synchronized so another thread can add stored bytes.
 */
package ctrip.business.filedownloader;

import ctrip.business.filedownloader.http.HttpRequest;
import ctrip.business.filedownloader.http.HttpResponse;
import ctrip.business.filedownloader.utils.FileUtils;
import ctrip.business.filedownloader.utils.HttpHeader;
import ctrip.business.filedownloader.utils.Precondition;
import ctrip.business.filedownloader.utils.Utils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

final class DownloadTask extends BaseHttpTask implements Runnable {
    private volatile boolean mIsCancel;
    /**
     * -1 in both bounds means no range was set; generateRequest then reuses the call's own request
     * unchanged.
     */
    private long mStart = -1;
    private long mEnd = -1;
    /**
     * mStorageWriteSize counts bytes written to storage and mReceivedSize counts bytes read from
     * the network; both start at the previously downloaded size.
     */
    private long mStorageWriteSize;
    private long mReceivedSize;
    private final BlockingQueue<Message> mMessageQueue;
    private boolean mIsComplete = false;
    private final String mId;
    private InputStream mInputStream = null;
    private final String mName;

    DownloadTask(DefaultDownloadCall call, long downloadedSize, String id, BlockingQueue<Message> messageQueue) {
        super(call);
        this.mStorageWriteSize = downloadedSize;
        this.mReceivedSize = downloadedSize;
        this.mMessageQueue = messageQueue;
        this.mId = id;
        this.mName = String.format(Locale.getDefault(), "DownloadTask[%s]", id);
    }

    synchronized void appendStorageWriteSize(int addSize) {
        mStorageWriteSize += addSize;
    }

    /**
     * Bounds are inclusive: s=0, e=999 is a 1000-byte range, matching rangeSize = end - start + 1.
     */
    void setRange(long s, long e) {
        Precondition.checkArgument(s >= 0);
        Precondition.checkArgument(s < e);
        mStart = s;
        mEnd = e;
    }

    @Override
    void decodeResponse(HttpResponse response) throws HttpException {
        mInputStream = response.getResponseBody().getInputStream();
        // A task with no range writes from offset 0.
        long rangeStart = this.mStart == -1 ? 0 : this.mStart;

        long rangeSize = this.mEnd - this.mStart + 1;
        int code = response.getCode();
        if (code < 200 || code >= 300) {
            String msg = "response code: " + code;
            throw new HttpException(DownloadException.HTTP_ERROR, msg);
        }

        try {
            // Each message is handed to the consumer once it is put on the queue, so a fresh one
            // is taken from the pool for the next read instead of overwriting the one just sent.
            DownloadDataMessage message = MessagePool.getFileWriteRequest();
            int length;
            while ((length = mInputStream.read(message.getBytes())) != -1) {
                // Cancelling drops the chunk just read and sends neither a finish nor an error
                // message.
                if (mIsCancel) {
                    break;
                }

                message.setLength(length);
                message.setTaskId(mId);
                // Absolute offset = bytes received so far plus range start; for range 1000-1999
                // resumed after 300 stored bytes, the first chunk lands at 1300.
                message.setStart(mReceivedSize + rangeStart);
                mMessageQueue.put(message);
                mReceivedSize += length;
                message = MessagePool.getFileWriteRequest();
            }
            if (mIsCancel) {
                //取消了
                return;
            }

            // Finishing needs every byte of the range. A ranged stream that ends early is an HTTP error.
            if (this.mStart == -1 || rangeSize == mReceivedSize) {
                sendFinishMessage();
            } else {
                String msg = "EOF before receive all data";
                throw new HttpException(DownloadException.HTTP_ERROR, msg);
            }

            // 下载成功
            Map<String, Object> extraMap = Utils.getActionLogExtraMap(mIsWifiOnly, mUrl);
            UBTLogUtil.logMetric(ACTION_DOWNLOAD_SUCCESS, 1D, extraMap);
        } catch (IOException e) {
            // I/O failures surface as HttpException, so run() reports them as an ErrorMessage.
            throw new HttpException(e);
        } catch (InterruptedException e) {
            // An interrupt while waiting on the queue ends the read, and this path sends no finish
            // or error message.
            e.printStackTrace();
        } finally {
            // The stream is closed on every exit path, including cancel and errors.
            FileUtils.close(mInputStream);
        }
    }

    @Override
    HttpRequest generateRequest() {
        if (mStart == -1) {
            return mDownloadCall.getRequest();
        } else {
            // The resume point skips bytes already stored: range 1000-1999 with 300 stored asks
            // for bytes 1300-1999.
            long start = mStart + mStorageWriteSize;
            String range = HttpHeader.createRange(start, mEnd);
            // Builds on the call's base request, so its settings carry over, with the Range header
            // added.
            return new HttpRequest.Builder(mDownloadCall.getRequest())
                    .setMethod(0)
                    .addHeader("Range", range)
                    .build();
        }
    }

    void setComplete() {
        this.mIsComplete = true;
        LogUtil.e(mName, String.format("%s download size: %s, receive size: %s, start: %s, end: %s",
                mName, mStorageWriteSize, mReceivedSize, mStart, mEnd));
    }

    @Override
    public void run() {
        LogUtil.d(mName, String.format(" start download range:%s-%s, downloaded size: %s",
                mStart, mEnd, mStorageWriteSize));
        this.mIsCancel = false;
        final long rangeSize = mEnd - mStart + 1;
        // The range is already complete from earlier progress, so finish is reported without any
        // request.
        if (mStorageWriteSize == rangeSize) {
            try {
                sendFinishMessage();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return;
        } else if (mStorageWriteSize > rangeSize) {
            Map<String, Object> extraMap = Utils.getActionLogExtraMap(mIsWifiOnly, mUrl);
            extraMap.put("start", String.valueOf(mStart));
            extraMap.put("end", String.valueOf(mEnd));
            extraMap.put("StorageWriteSize", String.valueOf(mStorageWriteSize));
            if (mDownloadCall != null) {
                extraMap.put("totalSize", String.valueOf(mDownloadCall.getRemoteSize()));
                extraMap.put("downloadThreads", String.valueOf(mDownloadCall.getDownloadTasks().size()));
            }
            UBTLogUtil.logMetric(ACTION_DOWNLOAD_FAILED, 1D, extraMap);
            String msg = "download size lager than request size:" + mStorageWriteSize + " " + rangeSize;
            HttpException httpException = new HttpException(DownloadException.UNKNOWN, msg);
            try {
                sendErrorMessage(httpException);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return;
        } else if (mReceivedSize != mStorageWriteSize) {
            // Realigns the network counter to the stored bytes so offsets in new chunks continue
            // where storage ended, matching the start of the Range request.
            mReceivedSize = mStorageWriteSize;
        }

        try {
            execute();
        } catch (HttpException e) {
            // 下载失败
            Map<String, Object> extraMap = Utils.getActionLogExtraMap(mIsWifiOnly, mUrl);
            UBTLogUtil.logMetric(ACTION_DOWNLOAD_FAILED, 1D, extraMap);

            try {
                sendErrorMessage(e);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    private void sendFinishMessage() throws InterruptedException {
        // Finish and error messages carry only the task id, which is how the consumer matches them
        // to this task.
        FinishMessage message = new FinishMessage(mId);
        mMessageQueue.put(message);
    }

    private void sendErrorMessage(HttpException e) throws InterruptedException {
        ErrorMessage message = new ErrorMessage(mId, e);
        mMessageQueue.put(message);
    }

    @Override
    public String toString() {
        return "DownloadTask{" +
                "mStart=" + mStart +
                ", mEnd=" + mEnd +
                ", mStorageWriteSize=" + mStorageWriteSize +
                ", mReceivedSize=" + mReceivedSize +
                ", mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                "} ";
    }

    void cancel() {
        this.mIsCancel = true;
    }

    long getDownloadSize() {
        return mStorageWriteSize;
    }

    long getEnd() {
        return mEnd;
    }

    String getId() {
        return mId;
    }

    long getStart() {
        return mStart;
    }

    boolean isComplete() {
        return mIsComplete;
    }

    @Override
    String name() {
        return mName;
    }

    private static final String TAG = "DownloadTask";

    private final static String ACTION_DOWNLOAD_SUCCESS = "c_thread_new_download_success";

    private final static String ACTION_DOWNLOAD_FAILED = "c_thread_new_download_failed";
}
