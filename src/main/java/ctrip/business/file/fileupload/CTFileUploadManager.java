/*
 * Uploads a batch of local files and reports one combined result. uploadFiles wraps each FileModel
 * in a FileUploadTask and queues the tasks on a shared executor. Each task calls back when it
 * finishes, and the callback that finds every task completed builds the combined result, logs it
 * and posts it through ThreadUtils.runOnUiThread. The task list is shared by all callbacks of one
 * call.
 */
package ctrip.business.file.fileupload;

import android.text.TextUtils;

import ctrip.business.file.fileupload.model.CTFileUploadParams;
import ctrip.business.file.fileupload.model.CTFileUploadResultModel;
import ctrip.business.file.fileupload.model.FileModel;
import ctrip.business.file.fileupload.model.ResultFileModel;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CTFileUploadManager {


    /**
     * With a core size of 0 and an unbounded queue, ThreadPoolExecutor starts at most one worker,
     * so tasks run one after another on a thread named "FileUpload". That thread ends after 3
     * seconds without work.
     */
    private static final ExecutorService mExecutorService = new ThreadPoolExecutor(
            0,
            1,
            3L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue(),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "FileUpload");
                }
            });

    public static void uploadFiles(CTFileUploadParams uploadParams, OnFileUploadCallback callback) {
        // Logging comes first, so calls with a null callback or no files are still recorded.
        FileUploadLogUtil.logCall(uploadParams);

        // Without a callback nothing is uploaded, because no one could receive the result.
        if (callback == null) {
            return;
        }
        // Null params or an empty file list are answered at once, on the caller's thread, with an
        // empty result model.
        if (uploadParams == null || uploadParams.files == null || uploadParams.files.size() == 0) {
            callback.onResult(new CTFileUploadResultModel());
            return;
        }
        final List<FileUploadTask> fileUploadTasks = new ArrayList<>();
        for (FileModel fileModel : uploadParams.files) {
            FileUploadTask fileUploadTask = new FileUploadTask(fileModel, uploadParams.ext, new FileUploadTask.FileUploadSingleTaskResultCallback() {
                @Override
                public void onSingleTaskResult() {
                    // This runs on whichever thread finishes a task, and the result is built only
                    // when this check finds every task completed.
                    if (checkAllTaskCompleted(fileUploadTasks)) {
                        // 汇总所有结果
                        final CTFileUploadResultModel fileUploadResult = buildWhenAllResult(fileUploadTasks);
                        // 打完成日志
                        FileUploadLogUtil.logAllCompletedResult(fileUploadTasks);
                        // 回调给上层
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(fileUploadResult);
                            }
                        });
                    }
                }
            });
            fileUploadTasks.add(fileUploadTask);
        }
        // Submit only once every task is in the list, so completion is checked against all of them
        for (FileUploadTask fileUploadTask : fileUploadTasks) {
            mExecutorService.submit(fileUploadTask);
        }
    }

    /**
     * Returns true for an empty list as well, though uploadFiles never passes one here.
     */
    private static boolean checkAllTaskCompleted(List<FileUploadTask> fileUploadTasks) {
        for (FileUploadTask fileUploadTask : fileUploadTasks) {
            if (!fileUploadTask.isCompleted()) {
                return false;
            }
        }
        return true;
    }

    private static CTFileUploadResultModel buildWhenAllResult(List<FileUploadTask> fileUploadTasks) {
        CTFileUploadResultModel result = new CTFileUploadResultModel();
        List<ResultFileModel> list = new ArrayList<>();
        for (FileUploadTask fileUploadTask : fileUploadTasks) {
            ResultFileModel resultFileModel = new ResultFileModel();
            resultFileModel.filePath = fileUploadTask.getFileModel().filePath;
            resultFileModel.uploadedFileName = fileUploadTask.getUploadedFileName();
            resultFileModel.uploadedURL = fileUploadTask.getUploadedURL();
            // Success is 1 exactly when an upload URL came back; for example, a task whose file
            // could not be read has a null URL and gets 0.
            resultFileModel.success = !TextUtils.isEmpty(fileUploadTask.getUploadedURL()) ? 1 : 0;
            list.add(resultFileModel);
            // The model is stored on the task because logAllCompletedResult, which runs after this
            // method, reads it from there.
            fileUploadTask.bindResultFileModel = resultFileModel;
        }
        result.files = list;
        return result;
    }

}
