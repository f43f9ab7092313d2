/*
 * Uploads image files already saved on disk, one at a time, and merges requests for the same path
 * into a single task. addUploadTask records each path in a shared map and submits a new task only
 * when that path is not already pending. Later requests for the same path just replace the task's
 * callback. When the upload reports back, the task removes its path from the map, deletes the file
 * unless the status is FAIL, and forwards the result to the latest callback.
 */
package ctrip.android.service.upload;

import android.text.TextUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 上传文件的任务列表管理，用于过滤相同文件的上传
 */
class CTUploadFileListManager {
    private static CTUploadFileListManager mInstance;

    static CTUploadFileListManager getInstance() {
        if (mInstance == null) {
            synchronized (CTUploadFileListManager.class) {
                if (mInstance == null) {
                    mInstance = new CTUploadFileListManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Pending tasks keyed by file path; an entry exists from submission until the upload result
     * arrives.
     */
    private static Map<String, UploadTaskRunnable> mUploadTasks = new ConcurrentHashMap<>();
    private final static Object lockObject = new Object();
    /**
     * With no core threads, a maximum of one thread and an unbounded queue, tasks run strictly one
     * after another on a single thread, which exits after two idle seconds.
     */
    private final static ExecutorService mExecutorService = new ThreadPoolExecutor(0, 1,
            2, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "CTUploadFileListManager");
                }
            });

    void addUploadTask(String filePath, CTUploadFileImageModel uploadFileImageModel, CTUploadFileImageCallback callback) {
        synchronized (lockObject) {
            try {
                // An empty path is ignored, and its callback is never called.
                if (TextUtils.isEmpty(filePath)) {
                    return;
                }
                UploadTaskRunnable uploadTaskRunnable = mUploadTasks.get(filePath);
                if (uploadTaskRunnable == null) {
                    uploadTaskRunnable = new UploadTaskRunnable(filePath, uploadFileImageModel);
                    mUploadTasks.put(filePath, uploadTaskRunnable);
                    mExecutorService.submit(uploadTaskRunnable);
                }
                // The callback is set even on an existing task, so only the most recent callback
                // for a path is notified and earlier ones are dropped.
                uploadTaskRunnable.setOnUploadTaskCallback(callback);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    void removeTask(String filePath) {
        synchronized (lockObject) {
            // After removal, a new request for the same path starts a fresh task instead of
            // joining the finished one.
            mUploadTasks.remove(filePath);
        }
    }

    class UploadTaskRunnable implements Runnable {
        private String mFilePath;
        private CTUploadFileImageModel mUploadFileImageModel;
        private CTUploadFileImageCallback mOnUploadTaskCallback;

        public UploadTaskRunnable(String filePath, CTUploadFileImageModel uploadFileImageModel) {
            mFilePath = filePath;
            mUploadFileImageModel = uploadFileImageModel;
        }

        @Override
        public void run() {
            // The whole file is read into memory; an unreadable file gives null bytes, which are
            // still handed to uploadFile.
            byte[] fileBytes = CTCurrentWindowImageUtil.fileToByte(mFilePath);
            CTUploadFileManager.getInstance().uploadFile(fileBytes, "image/jpeg", mUploadFileImageModel
                    , new CTUploadFileImageCallback() {
                        @Override
                        public void onResult(ResultStatus status, JSONObject jsonObject) {
                            //任务结束，从任务管理池中移除
                            removeTask(mFilePath);
                            //非失败状态就删除本地文件
                            if (status != ResultStatus.FAIL) {
                                // FAIL_EXIT also counts as non-failure here, so only a plain FAIL
                                // leaves the file on disk.
                                try {
                                    new File(mFilePath).delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The callback field is read when the result arrives, so a callback
                            // set after submission still receives this result.
                            if (null != mOnUploadTaskCallback) {
                                mOnUploadTaskCallback.onResult(status, jsonObject);
                            }
                        }
                    });
        }

        public void setOnUploadTaskCallback(CTUploadFileImageCallback onUploadTaskCallback) {
            this.mOnUploadTaskCallback = onUploadTaskCallback;
        }
    }

}
