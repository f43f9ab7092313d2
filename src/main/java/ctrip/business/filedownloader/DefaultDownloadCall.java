/*
 * Runs one file download end to end on a worker thread: it skips work when the target already
 * matches the configured MD5, rebuilds byte-range tasks from a saved snapshot or splits the remote
 * size into fresh ranges, and submits those tasks to the downloader's executor along with a shared
 * bounded message queue. The calling thread then drains that queue, writes each data chunk at its
 * absolute offset in a preallocated ".temp" file, saves snapshots and reports progress at a
 * throttled rate, and finally checks the MD5 and renames the temp file to the target. The volatile
 * status is the shared switch: cancel() flips it and the receive loop sees the change within one
 * poll timeout. execute() must run off the main thread and only once per instance; clone() gives a
 * fresh READY call.
 */
package ctrip.business.filedownloader;

import ctrip.business.filedownloader.http.HttpRequest;
import ctrip.business.filedownloader.utils.FileUtils;
import ctrip.business.filedownloader.utils.Precondition;
import ctrip.business.filedownloader.utils.Utils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.UBTMonitorUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

final class DefaultDownloadCall implements Comparable<DefaultDownloadCall>, Cloneable {
    interface Status {
        int READY = 0;
        int DOWNLOADING = 1;
        int PAUSE = 2;
        int PAUSED = 3;
        int DELIVERED = 4;
        int CANCELED = 5;
    }

    static final int ONE_M = 1 * 1024 * 1024;

    private static final String TAG = "DefaultDownloadCall";
    /**
     * A snapshot is saved once 1 MiB more has arrived since the last save, or once 1000 ms have
     * passed since it, whichever comes first.
     */
    private static final int RECORD_SIZE = 1 * 1024 * 1024;
    private static final int RECORD_TIME_INTERVAL = 1000;
    /**
     * Capacity of the bounded message queue, so at most 100 messages can be pending between the
     * tasks and the writer loop.
     */
    private static final int MAX_DATA_MESSAGE_IN_QUEUE = 100;
    /**
     * Seven minutes, measured from mStartTime for the whole receive phase rather than for idle
     * time, so a slow but steady transfer still fails when it crosses this limit.
     */
    private static final int DOWNLOAD_TIME_OUT = 7 * 60 * 1000;
    private final DefaultDownloadConfig mConfig;
    private final BlockingQueue<Message> mMessageQueue;
    private final HttpRequest mHttpRequest;
    private final Map<String, DownloadTask> mTasks;
    private long mStartTime;

    private FileDownloader mFileDownloader;
    private Deliver mDeliver;
    /**
     * Volatile because the receive loop re-reads it on every iteration and must see a value
     * written by cancel() or by the delivery methods.
     */
    private volatile int mStatus;
    /**
     * -1 means unknown; it is filled from the config, then from a resume record, then from the
     * size-lookup tasks.
     */
    private long mRemoteSize;

    /**
     * Both start at 0, so the first data message always passes the time test and triggers a
     * snapshot save.
     */
    private long mLastRecordTime;
    private long mLastRecordSize;

    DefaultDownloadCall(FileDownloader fileDownloader, DefaultDownloadConfig config) {
        mConfig = config;
        mRemoteSize = mConfig.getRemoteSize();
        mDeliver = new AndroidMainDeliver(config.getCallback());
        mFileDownloader = fileDownloader;

        mHttpRequest = new HttpRequest.Builder()
                .setUrl(config.getUrl())
                .build();
        mMessageQueue = new LinkedBlockingQueue<>(MAX_DATA_MESSAGE_IN_QUEUE);
        mTasks = new HashMap<>();
        mStatus = Status.READY;
    }

    String getType() {
        return mConfig.getType();
    }

    String getTag() {
        return mConfig.getTag();
    }

    void execute() throws DownloadException {
        // A second caller finds the status no longer READY inside the lock and gets
        // IllegalStateException, so only one thread moves the call to DOWNLOADING.
        Precondition.assertNotMainThread();

        if (isCancel()) {
            finish("canceled before execute");
            return;
        }
        synchronized (this) {
            if (mStatus != Status.READY) throw new IllegalStateException("Already Executed");
            mStatus = Status.DOWNLOADING;
        }
        try {
            // Clears any messages or tasks left in the queue and map before this run rebuilds
            // them.
            mMessageQueue.clear();
            mTasks.clear();

            final File targetFile = new File(mConfig.getFilePath());
            final String tempFilePath = mConfig.getFilePath() + ".temp";
            final File tempFile = new File(tempFilePath);

            // Other saved calls of the same type go to the file type policy; only the last one
            // matching this URL or key is taken out of the list first.
            List<CallSnapshot> calls = mFileDownloader.getRecordProvider().getCallByType(mConfig.getType());
            if (!Utils.isEmpty(calls)) {
                CallSnapshot removeCall = null;
                for (CallSnapshot call : calls) {
                    if (mConfig.getUrl().equals(call.getUrl()) || mConfig.getKey().equals(call.getKey())) {
                        removeCall = call;
                    }
                }
                calls.remove(removeCall);

                mConfig.getFileTypePolicy().dealPreDownload(calls, mFileDownloader);
            }

            // When the target exists with a matching MD5 (compared case-insensitively), execute
            // returns without calling finish or delivering anything.
            if (!Utils.isEmpty(mConfig.getMD5()) && targetFile.exists()) {
                String md5 = Utils.getFileMD5String(targetFile);
                LogUtil.d(TAG, "config md5:" + mConfig.getMD5());
                LogUtil.d(TAG, "calculate md5:" + md5);
                if (mConfig.getMD5().equalsIgnoreCase(md5)) {
                    LogUtil.d(TAG, "local file already exists");
                    return;
                }
            }

            // A valid record sets mRemoteSize, which makes the size lookup below skip GetSizeTask
            // because the size is no longer -1.
            tryResumeFromRecord();

            LogUtil.d(TAG, "start get remote size");
            if (mRemoteSize == -1) {
                GetSizeTask task = new GetSizeTask(this);
                task.execute();
                mRemoteSize = task.getLength();
            }
            // Second chance when retry is enabled: if the size is still 0 or negative,
            // GetSizeByGetTask is tried; any size still not above 0 fails with code 9.
            if (mConfig.isEnableGetSizeRetry() && mRemoteSize <= 0) {
                GetSizeByGetTask getSizeByGetTask = new GetSizeByGetTask(this);
                getSizeByGetTask.execute();
                mRemoteSize = getSizeByGetTask.getLength();
            }
            LogUtil.d(TAG, "get remote size success");
            if (mRemoteSize <= 0) {
                throw new HttpException(9, "remote file size <= 0");
            }

            if (isCancel()) {
                finish("canceled before download");
                return;
            }

            if (mRemoteSize > 0) {
                createTempFile(tempFile);
                UBTMonitorUtils.monitorFileDownload(mConfig.getUrl(), mRemoteSize);
            } else {
                if (tempFile.exists() && !tempFile.delete()) {
                    throw new LocalFileException(3, tempFilePath + " delete failed");
                }
            }

            createDownloadTask();

            LogUtil.d(TAG, "start receive data");
            // Sums the bytes that resumed tasks already hold, so the success metric can report
            // only the bytes fetched in this run, e.g. 10 MiB remote with 4 MiB resumed logs 6
            // MiB.
            long downloadSize = 0;
            for (Map.Entry<String, DownloadTask> entry : mTasks.entrySet()) {
                downloadSize += entry.getValue().getDownloadSize();
            }

            // Set just before receiving because the loop's timeout check measures from this field.
            mStartTime = System.currentTimeMillis();
            boolean success = receiveDataMessages(tempFile);
            if (success) {
                // The MD5 is computed whenever the receive loop succeeds, but it is compared only
                // when the config supplies one; a mismatch clears this call's record by key and
                // throws code 0 with both hashes and the size attached.
                String fileMD5 = Utils.getFileMD5String(tempFile);
                String configMD5 = mConfig.getMD5();
                LogUtil.d(TAG, "md5:" + fileMD5);
                if (!Utils.isEmpty(configMD5) && !fileMD5.equalsIgnoreCase(configMD5)) {
                    mFileDownloader.clearCall(getKey());
                    DownloadException exception = new DownloadException(0, "md5 check failed");
                    Map<String, String> extraLog = new HashMap<>();
                    extraLog.put("fileMd5", fileMD5);
                    extraLog.put("configMd5", configMD5);
                    extraLog.put("fileSize", String.valueOf(mRemoteSize));
                    exception.setExtraLog(extraLog);
                    throw exception;
                }
                // If the first rename fails, the existing target is deleted and the rename is
                // retried once; the two failures map to codes 3 and 4.
                if (!tempFile.renameTo(targetFile)) {
                    if (!targetFile.delete()) {
                        throw new LocalFileException(3, targetFile.getName() + " delete failed");
                    }
                    if (!tempFile.renameTo(targetFile)) {
                        throw new LocalFileException(4, "rename file failed");
                    }
                }

                long totalTime = System.currentTimeMillis() - mStartTime;
                String url = mConfig.getUrl();
                Map<String, Object> logExtraMap = Utils.getActionLogExtraMap(mConfig.isWifiOnly(), url);
                logExtraMap.put("downloadSize", String.valueOf(mRemoteSize - downloadSize));
                UBTLogUtil.logMetric("c_new_download_download_success", totalTime / 1000.0, logExtraMap);
                LogUtil.d(TAG, "download file complete");
            } else {
                LogUtil.d(TAG, "receive data interrupt");
                finish("interrupted during receive download data");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void createTempFile(File tempFile) throws LocalFileException {
        LogUtil.d(TAG, "start create temp file");
        // The file is rebuilt only when it is missing or has the wrong length, so a resumed temp
        // file of the right size keeps its bytes; the timing goes to a dev trace in seconds.
        if (!tempFile.exists() || tempFile.length() != mRemoteSize) {
            LogUtil.d(TAG, String.format("temp file length:%s, remote size:%s", tempFile.length(), mRemoteSize));
            long startTime = System.currentTimeMillis();
            FileUtils.createFixedLengthFile(tempFile, mRemoteSize);
            long totalTime = System.currentTimeMillis() - startTime;
            boolean wifiOnly = mConfig.isWifiOnly();
            String url = mConfig.getUrl();
            Map<String, Object> logExtraMap = Utils.getActionLogExtraMap(wifiOnly, url);
            logExtraMap.put("createFileTime", totalTime / 1000.0 + "");
            UBTLogUtil.logDevTrace("c_new_download_create_temp_file_success", logExtraMap);
        }
        LogUtil.d(TAG, "create temp file success");
    }

    private void tryResumeFromRecord() {
        // The remote size is adopted before the thread-count check, so a record made with a
        // different thread count still sets the size but leaves mTasks empty and lets
        // createDownloadTask split fresh ranges.
        CallSnapshot record = mFileDownloader.getRecordProvider().getCallByKey(mConfig.getKey());
        if (!mConfig.isResumeEnable()) return;
        if (record == null) return;
        if (record.getRemoteSize() < 0) return;

        mRemoteSize = record.getRemoteSize();
        long[] locals = record.getRangeLocals();
        int threadCount = locals.length;
        if (threadCount != mConfig.getConcurrentThread()) {
            return;
        }

        long[] starts = record.getRangeStarts();
        long[] ends = record.getRangeEnds();
        if (threadCount != starts.length || threadCount != ends.length || threadCount == 0) {
            LogUtil.d(TAG, "call snapshot decode from record error");
            return;
        }
        File tempFile = new File(mConfig.getFilePath() + ".temp");
        boolean isTempFileExists = tempFile.exists();
        for (int i = 0; i < threadCount; i++) {
            String id = String.valueOf(i);
            // Without the temp file, saved local offsets are meaningless, so every task restarts
            // from 0 inside its saved range.
            long startLocal = isTempFileExists ? locals[i] : 0;
            long start = starts[i];
            long end = ends[i];
            long length = end - start + 1;
            // A saved offset past the range length cannot be valid, e.g. range 0-999 has length
            // 1000, so an offset of 1200 resets to 0 and that range downloads again.
            if (startLocal > length) startLocal = 0;//恢复异常，重新下载
            DownloadTask task = new DownloadTask(DefaultDownloadCall.this, startLocal, id, mMessageQueue);
            task.setRange(start, end);
            mTasks.put(id, task);
            LogUtil.d(TAG, task.toString());
        }
    }

    private void createDownloadTask() {
        LogUtil.d(TAG, "start create download task");
        // Fresh ranges are built only when resume produced no tasks.
        if (mTasks.isEmpty()) {
            int concurrentThreadNumber = getConcurrentThreadNumber(this);
            LogUtil.d(TAG, "concurrent thread number: %d" + concurrentThreadNumber);
            // Integer division leaves the remainder to the last block, e.g. size 10 with 3 threads
            // gives block 3 and ranges 0-2, 3-5 and 6-9.
            long block = mRemoteSize / concurrentThreadNumber;
            for (int i = 0; i < concurrentThreadNumber; i++) {
                String id = String.valueOf(i);
                DownloadTask task = new DownloadTask(DefaultDownloadCall.this, 0, id, mMessageQueue);
                long start = i * block;
                long end = (i == concurrentThreadNumber - 1) ? mRemoteSize : start + block;//最后一块特殊处理
                end--;
                LogUtil.d(TAG, "task[" + task.getId() + "] range: " + start + "-" + end);
                if (mRemoteSize != -1) {//是否支持Range
                    task.setRange(start, end);//设置start和end
                }
                mTasks.put(id, task);
            }
        }

        // Every task, resumed or new, goes to the shared executor; HashMap iteration gives no
        // fixed submission order.
        for (Map.Entry<String, DownloadTask> entry : mTasks.entrySet()) {
            mFileDownloader.getExecutor().execute(entry.getValue());
        }
        LogUtil.d(TAG, "create download task success");
    }

    /**
     * A single task is used when the size is -1, because ranges cannot be split without a known
     * length.
     */
    private int getConcurrentThreadNumber(DefaultDownloadCall download) {
        if (download.getRemoteSize() == -1/* 不支持range或文件大小未知 */) return 1;
        return mConfig.getConcurrentThread();
    }

    /**
     * 循环接受消息 直到接收到错误信息或下载完成
     *
     * @return true 下载完成、false 下载被中断
     */
    private boolean receiveDataMessages(File tempFile) throws DownloadException, InterruptedException {
        // The local start time is used only for the completion log, while the timeout uses
        // mStartTime.
        long startTime = System.currentTimeMillis();
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(tempFile, "rw");
            long totalReceiveSize = 0;
            while (mStatus == Status.DOWNLOADING) {
                // The one-second poll lets the loop recheck the status and the timeout even when
                // no task sends anything.
                Message msg = mMessageQueue.poll(1, TimeUnit.SECONDS);
                if (System.currentTimeMillis() - mStartTime > DOWNLOAD_TIME_OUT) {
                    throw new DownloadException(1, "download time out");
                }
                if (msg == null) continue;//轮询本地状态，便于响应cancel
                // The status can change while poll is blocked, so it is checked again before a
                // message is handled.
                if (mStatus != Status.DOWNLOADING) break;//有可能在poll阻塞期间下载状态发生改变
                switch (msg.getType()) {
                    case 0:
                        DownloadDataMessage dataMessage = (DownloadDataMessage) msg;
                        // Each data message carries its absolute file offset, so chunks from
                        // different tasks can arrive in any order.
                        randomAccessFile.seek(dataMessage.getStart());
                        randomAccessFile.write(dataMessage.getBytes(), 0, dataMessage.getLength());
                        mTasks.get(dataMessage.getTaskId()).appendStorageWriteSize(dataMessage.getLength());
                        LogUtil.d(TAG, dataMessage.toString());

                        // The total is recomputed from every task's download size on each data
                        // message, rather than added up from chunk lengths.
                        totalReceiveSize = 0;
                        for (Map.Entry<String, DownloadTask> entry : mTasks.entrySet()) {
                            totalReceiveSize += entry.getValue().getDownloadSize();
                        }
                        long currentTime = System.currentTimeMillis();
                        // Example: with the last save at 5 MiB, a message 300 ms later that brings
                        // the total to 6.2 MiB passes the size test, so a snapshot is saved and
                        // progress reported; progress is otherwise reported only when the total
                        // reaches the remote size.
                        if ((currentTime - mLastRecordTime >= RECORD_TIME_INTERVAL) || (totalReceiveSize - mLastRecordSize >= RECORD_SIZE)) {
                            if (totalReceiveSize != mLastRecordSize) {
                                LogUtil.d(TAG, String.format("prepare record call, downloadSize: %s, total: %s", totalReceiveSize, mRemoteSize));
                                //开始存储
                                mFileDownloader.getRecordProvider().saveCall(createSnapshot());
                                //更新进度记录，避免频繁记录
                                mLastRecordSize = totalReceiveSize;
                                mLastRecordTime = currentTime;
                                //更新下载进度
                                onProgress(totalReceiveSize, mRemoteSize);
                            }
                        }
                        if (totalReceiveSize == mRemoteSize) {
                            onProgress(totalReceiveSize, mRemoteSize);
                        }

                        // The message goes back to the pool only after its bytes have been
                        // written, so it must not be used after this line.
                        MessagePool.returnFileWriteRequest(dataMessage);
                        break;
                    case 1:
                        String id = msg.getTaskId();
                        // The snapshot is saved before the task is marked complete; the loop
                        // returns true only when isComplete finds every task done.
                        mFileDownloader.getRecordProvider().saveCall(createSnapshot());
                        mTasks.get(id).setComplete();
                        LogUtil.d(TAG, mTasks.get(id).name() + "%s download success, download size: " + mTasks.get(id).getDownloadSize());
                        if (isComplete()) {
                            long downloadSuccessTime = System.currentTimeMillis() - startTime;
                            LogUtil.d(TAG, "download file complete, during time: " + downloadSuccessTime);
                            return true;
                        }
                        break;
                    case 3:
                        String url = mConfig.getUrl();
                        Map<String, Object> logExtraMap = Utils.getActionLogExtraMap(mConfig.isWifiOnly(), url);
                        UBTLogUtil.logDevTrace("c_new_download_downloading_exception", logExtraMap);
                        // A task error ends the loop at once; the exception carried by the message
                        // is thrown to execute's caller.
                        throw ((ErrorMessage) msg).getHttpException();
                    default:
                        throw new IllegalStateException("unknown message type");
                }
            }
            // Reached only when the status leaves DOWNLOADING; the logged total is from the last
            // data message, or 0 if none arrived.
            LogUtil.d(TAG, String.format("prepare record call, downloadSize: %s, total: %s", totalReceiveSize, mRemoteSize));
            mFileDownloader.getRecordProvider().saveCall(createSnapshot());
            LogUtil.d(TAG, mFileDownloader.getRecordProvider().getCallByKey(mConfig.getKey()).toString());
            //暂停下载task
            for (Map.Entry<String, DownloadTask> entry : mTasks.entrySet()) {
                entry.getValue().cancel();
            }
            return false;
        } catch (IOException e) {
            // Any file I/O failure, including opening the temp file, becomes local error code 5.
            throw new LocalFileException(5, String.format("write data to file error: %s", e.getMessage()));
        } catch (InterruptedException e) {
            finish("canceled during receive download data");
            throw e;
        } finally {
            // Runs on every exit path, including the return inside the completion case.
            FileUtils.close(randomAccessFile);
        }
    }

    String getKey() {
        return mConfig.getKey();
    }

    /**
     * 判断是否全部任务都下载完成
     */
    private boolean isComplete() {
        // Stops at the first unfinished task and logs its id; an empty task map counts as
        // complete.
        for (Map.Entry<String, DownloadTask> entry : mTasks.entrySet()) {
            if (!entry.getValue().isComplete()) {
                LogUtil.d(TAG, entry.getKey() + " not complete.");
                return false;
            }
        }
        return true;
    }

    private void finish(String reason) {
        LogUtil.d(TAG, "call has finished: " + reason);
        Map<String, Object> logExtraMap = Utils.getActionLogExtraMap(mConfig.isWifiOnly(), mConfig.getUrl());
        logExtraMap.put("reason", reason);
        UBTLogUtil.logDevTrace("o_file_download_finish_dev", logExtraMap);
        // Hands this call back to the downloader with the reason already logged as a dev trace.
        mFileDownloader.finishCall(this);
    }

    /**
     * 下载异常
     */
    void onError(DownloadException exception) {
        // Cancellation wins over delivery, and DELIVERED makes a second error or success report a
        // no-op.
        if (isCancel()) {
            finish("cancel at deliver error");
            return;
        }
        if (mStatus == Status.DELIVERED) return;

        // Set before delivering, so any later onProgress sees a non-DOWNLOADING status and is
        // dropped.
        mStatus = Status.DELIVERED;
        if (mDeliver != null) mDeliver.deliverError(exception);
        finish("deliver-error");
    }

    /**
     * 下载成功
     */
    void onSuccess() {
        if (isCancel()) {
            finish("cancel at deliver success");
            return;
        }
        if (mStatus == Status.DELIVERED) return;

        mStatus = Status.DELIVERED;
        if (mDeliver != null) mDeliver.deliverSuccess(mConfig.getFilePath());
        finish("deliver-success");
    }

    /**
     * 下载进度
     */
    private void onProgress(long downloadSize, long totalSize) {
        // Progress is dropped once the call is paused, cancelled or delivered.
        if (mStatus != Status.DOWNLOADING) return;

        if (mDeliver != null) mDeliver.deliverProgress(downloadSize, totalSize);
    }

    void addCallback(DownloadCallback callback) {
        mDeliver.addCallback(callback);
    }

    HttpRequest getRequest() {
        // Builds a new request from the stored one on every call instead of handing out
        // mHttpRequest itself.
        return new HttpRequest.Builder(mHttpRequest)
                .build();
    }

    private CallSnapshot createSnapshot() {
        return new CallSnapshot(this, mConfig.getFilePath());
    }

    /**
     * 按优先级排队
     */
    @Override
    public int compareTo(DefaultDownloadCall download) {
        // A smaller priority value sorts first under natural ordering.
        return getDownloadConfig().getPriority() - download.getDownloadConfig().getPriority();
    }

    @Override
    protected DefaultDownloadCall clone() {
        // The clone gets a config rebuilt from this one and starts READY with an empty queue and
        // task map, but shares the downloader and deliver, so registered callbacks carry over.
        DefaultDownloadConfig newConfig = new DefaultDownloadConfig.Builder(mConfig)
                .build();
        DefaultDownloadCall call = new DefaultDownloadCall(mFileDownloader, newConfig);
        call.mDeliver = this.mDeliver;
        return call;
    }

    void cancel() {
        // Only sets the flag; execute checks it at several points and the receive loop reacts
        // within about one poll second.
        mStatus = Status.CANCELED;
    }

    DefaultDownloadConfig getDownloadConfig() {
        return mConfig;
    }

    Map<String, DownloadTask> getDownloadTasks() {
        // Returns the live map, not a copy, so changes made through it affect this call.
        return mTasks;
    }

    long getRemoteSize() {
        return mRemoteSize;
    }

    int getStatus() {
        return mStatus;
    }

    boolean isCancel() {
        return mStatus == Status.CANCELED;
    }
}
