/*
 * Downloads one URL into the directory the param supplies, and skips the network when a non-empty
 * complete file is already there. run streams the response into a temp path, then renames it to
 * the complete path. On any failure it deletes what it wrote and reports a null path. Before
 * notifying the listener with the param's instance model and the path, it removes itself from the
 * manager's task table.
 */
package ctrip.base.ui.videoeditorv2.filedownload;

import ctrip.android.http.CtripHTTPClientV2;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CTVideoEditorDownLoadTask implements Runnable{

    /**
     * Fixed at construction. It is the manager's map key and also determines both the temp and the
     * complete file paths.
     */
    private String downLoadUrl;

    private ICTVideoEditorFileDownLoadParam mParam;
    /**
     * The manager replaces this listener when the same URL is requested again, so only the latest
     * listener hears the result.
     */
    private CTVideoEditorFileDownLoadManager.OnFileDownLoadListener mListener;

    public CTVideoEditorDownLoadTask(ICTVideoEditorFileDownLoadParam param) {
        mParam = param;
        this.downLoadUrl = param.fetchDownLoadUrl();
    }

    @Override
    public void run() {
        // Complete target path; when it already holds a non-empty file, that path is reported
        // without downloading.
        String fileName = CTVideoEditorFileDownLoadUtil.getCompleteFilePath(mParam.fetchDownLoadDirPath(),downLoadUrl);
        if (!CTVideoEditorFileDownLoadUtil.isFileNotEmpty(fileName)) {
            String downloadedFileName = null;
            try {
                downloadedFileName = downloadFile();
            } catch (Exception e) {
                e.printStackTrace();
                CTVideoEditorFileDownLoadUtil.delFile(CTVideoEditorFileDownLoadUtil.getTempFilePath(mParam.fetchDownLoadDirPath(),downLoadUrl));
            }
            if (CTVideoEditorFileDownLoadUtil.isFileNotEmpty(downloadedFileName)) {
                // If the target path is null or the rename fails, the downloaded temp file is
                // deleted and null is reported.
                if (fileName == null || !new File(downloadedFileName).renameTo(new File(fileName))) {
                    fileName = null;
                    CTVideoEditorFileDownLoadUtil.delFile(downloadedFileName);
                }
            } else {
                fileName = null;
            }

        }
        // Removal happens before notifying, so a listener that requests the same URL again gets a
        // new task instead of attaching to this finished one.
        CTVideoEditorFileDownLoadManager.getInstance().removeTask(downLoadUrl);
        if (mListener != null) {
            mListener.onResult(mParam.fetchInstanceModel(), fileName);
        }
    }

    /**
     * Returns the temp path after writing the body in 4096-byte chunks. It returns null without
     * throwing when the response is not successful, and run treats that as a failure.
     */
    private String downloadFile() throws Exception {
        InputStream inputStream = null;
        String tempFileName = null;
        FileOutputStream out = null;
        long start = System.currentTimeMillis();
        LogUtil.d("myDownLoadTask", "startTime=" + start);
        OkHttpClient client = CtripHTTPClientV2.getInstance().getOkHttpClient();
        Request request = new Request.Builder().url(downLoadUrl).build();
        // A synchronous call that blocks the pool thread until the response headers arrive.
        Response response = client.newCall(request).execute();
        try {
            if (response.isSuccessful()) {
                inputStream = response.body().byteStream();
                if (inputStream != null) {
                    tempFileName = CTVideoEditorFileDownLoadUtil.getTempFilePath(mParam.fetchDownLoadDirPath(),downLoadUrl);
                    out = new FileOutputStream(tempFileName);
                    byte[] bs = new byte[4096];
                    int byteCount = 0;
                    while ((byteCount = inputStream.read(bs)) != -1) {
                        out.write(bs, 0, byteCount);
                    }
                } else {
                    throw new RuntimeException("stream is null");
                }
            }
            LogUtil.d("myDownLoadTask", "totalTime=" + (System.currentTimeMillis() - start));
        } finally {
            // Close errors are only printed, so a fully written file still returns its temp path.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (out != null) {
                    out.close();
                }
                response.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tempFileName;
    }

    /**
     * Despite the name, this sets the listener for any file download.
     */
    public void setOnMusicDownLoadListener(CTVideoEditorFileDownLoadManager.OnFileDownLoadListener listener) {
        mListener = listener;
    }

}
