/*
 * Downloads a URL synchronously over HTTP or HTTPS through the shared OkHttp client from
 * CtripHTTPClientV2. The bytes go either to a file whose path is built from a directory, a file
 * name and the URL's hash, or to a stream that a FileUtil.SaveResult opens. A shared singleton
 * keeps a synchronized list of URLs being downloaded, so isDownloading can be asked from any
 * thread while a download runs. Each attempt reports through DownloadFileCallback: beginDownload
 * first, then any onProgress calls, then downloadSucceed or downloadFail. A failed argument check
 * calls only downloadFail. Every outcome is also written as a dev trace by ubtLog.
 */
package ctrip.android.basebusiness.utils;

import ctrip.android.http.CtripHTTPClientV2;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.client.ClientProtocolException;

public class DownloadFileManager {

    private static final String TAG = "DownloadFileManager";

    /**
     * A header name and value that downloadFile and downloadFileToUri pass to
     * Request.Builder.addHeader. Because addHeader appends, two beans with the same key send the
     * header twice.
     */
    public static class HeaderBean {
        public String key;
        public String value;

        public HeaderBean(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * The constructor is public, so other instances can exist beside the singleton. Each instance
     * has its own list, so isDownloading only sees downloads started through the same instance.
     */
    public DownloadFileManager() {
        downloadingFileList = Collections.synchronizedList(new ArrayList<String>());
    }

    /**
     * The holder class is initialized on the first getInstance call, so INSTANCE is created
     * lazily, and JVM class-initialization rules make that creation happen only once.
     */
    private static class DownloadFileManagerHolder {
        private static final DownloadFileManager INSTANCE = new DownloadFileManager();
    }

    public static DownloadFileManager getInstance() {
        return DownloadFileManagerHolder.INSTANCE;
    }

    /**
     * 正在下载中的url列表
     */
    private List<String> downloadingFileList;

    /**
     * 本地文件下载是否中
     *
     * @param url
     * @return true，下载中；否则，false
     */
    public boolean isDownloading(String url) {
        // Matching uses equals on the URL string. Two concurrent downloads of one URL add it twice
        // and each removes one copy, so the URL stays reported as downloading until both finish.
        return downloadingFileList.contains(url);
    }

    /**
     * 获取下载文件保存路径
     *
     * @param url
     * @param saveDir
     * @param fileName
     * @return
     */
    public String getSavePath(String url, String saveDir, String fileName) {
        // The name is built around the decimal String.hashCode of the URL, which can be negative.
        // With hash 42: "a.tar.gz" becomes "a.tar_42.gz", because only the last extension is split
        // off. "readme" becomes "readme_42". ".hidden" has its dot at index 0 and becomes
        // ".hidden_42". An empty or null fileName gives just "42". The same inputs always give the
        // same path, which lets downloadFileIsExist find what downloadFile wrote.
        String localSaveFileName = String.valueOf(url.hashCode());
        if (!StringUtil.emptyOrNull(fileName)) {
            if (fileName.indexOf(".") > 0) {
                String oldFileName = fileName.substring(0, fileName.lastIndexOf("."));
                localSaveFileName = oldFileName + "_" + localSaveFileName + fileName.substring(oldFileName.length());
            } else {
                localSaveFileName = fileName + "_" + localSaveFileName;
            }
        }
        // saveDir must be non-null here. Both callers check it first. The separator is added only
        // when missing, so "dir" and "dir/" give the same path.
        if (!saveDir.endsWith(File.separator)) {
            saveDir += File.separator;
        }
        return saveDir + localSaveFileName;
    }

    /**
     * 根据url、本地保存目录、文件名检测文件是否存在
     *
     * @param url
     * @param saveDir
     * @param fileName
     * @return true,存在；否则不存在
     */
    public boolean downloadFileIsExist(String url, String saveDir, String fileName) {
        boolean result = false;
        // An empty url or saveDir gives false without building a path or touching the filesystem.
        if (!StringUtil.emptyOrNull(url) && !StringUtil.emptyOrNull(saveDir)) {
            String savePath = getSavePath(url, saveDir, fileName);
            File file = new File(savePath);
            if (file.isFile() && file.exists()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 下载普通文件。该方法同步等待执行完成
     *
     * @param url      URL
     * @param saveDir  保存目录
     * @param fileName 文件名
     * @param callback 回调
     * @param headers  Header
     * @return true 下载成功；false 下载失败
     */
    public boolean downloadFile(String url, String saveDir, String fileName, DownloadFileCallback callback, HeaderBean... headers) {
        boolean result = false;
        String errorInfo = "";
        // savePath starts as saveDir, so a failure reported before getSavePath runs still carries
        // the directory.
        String savePath = saveDir;
        try {
            // This early return happens before the URL is added to the list. downloadFail gets the
            // url here instead of a path, and beginDownload is never called.
            if (StringUtil.emptyOrNull(url) || StringUtil.emptyOrNull(saveDir)) {
                result = false;
                errorInfo = "url or savePath is null. url:" + url + ";savePath:" + saveDir;
                if (callback != null) {
                    callback.downloadFail(url, errorInfo);
                }
                ubtLog(url, saveDir, fileName, "", false, errorInfo);
                LogUtil.d(TAG, errorInfo);
                return false;
            }

            savePath = getSavePath(url, saveDir, fileName);
            String lowerCaseUrl = url.toLowerCase();

            File file = new File(savePath);
            if (file.isFile() && file.exists()) {
                file.delete();
            } else if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            //添加至正在下载列表
            downloadingFileList.add(url);
            // The URL is already in the downloading list at this point, so isDownloading is true
            // from before the first callback until after the last one.
            if (callback != null) {
                callback.beginDownload(savePath);
            }
            if (lowerCaseUrl.startsWith("http://") || lowerCaseUrl.startsWith("https://")) {
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    Request.Builder builder = new Request.Builder().url(url);
                    if (headers != null && headers.length > 0) {
                        for (HeaderBean bean : headers) {
                            builder.addHeader(bean.key, bean.value);
                        }
                    }
                    // execute blocks the calling thread until the response headers arrive, and the
                    // read loop below blocks until the body ends.
                    Response response = CtripHTTPClientV2.getInstance().getOkHttpClient().newCall(builder.build()).execute();
                    // Only status 200 counts as success. Any other code closes the response and
                    // fails with an empty errorInfo.
                    if (response.code() == 200) {
                        long totalLength = response.body().contentLength();
                        inputStream = new BufferedInputStream(response.body().byteStream());
                        outputStream = new FileOutputStream(file);

                        byte buffer[] = new byte[1024];
                        int readed = -1;
                        long currRead = 0;
                        long tmpPercent = -1;
                        long newPercent = 0;
                        while ((readed = inputStream.read(buffer)) != -1) {
                            currRead += readed;
                            outputStream.write(buffer, 0, readed);
                            if (callback != null) {
                                if (totalLength > 0) {
                                    // tmpPercent holds the last percent sent, so each value is
                                    // reported once even though many 1024-byte reads can round to
                                    // the same number. With totalLength 2048, the two reads give
                                    // 50 and then 100.
                                    newPercent = 100 * currRead / totalLength;
                                    if (newPercent != tmpPercent) {
                                        tmpPercent = newPercent;
                                        callback.onProgress((int) tmpPercent);
                                    }
                                }
                            }
                        }
                        // Fewer or more bytes than the announced length mark the download as
                        // failed. The finally block then deletes the incomplete file.
                        if (totalLength > 0 && currRead != totalLength) {
                            // 网络异常，文件数据不完整，直接报错
                            result = false;
                        } else {
                            result = true;
                        }
                    } else {
                        result = false;
                        response.close();
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    result = false;
                    errorInfo = e.getMessage();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                    errorInfo = e.getMessage();
                } finally {
                    try {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (Exception e) {
                                errorInfo = e.getMessage();
                            }
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e) {
                                errorInfo = e.getMessage();
                            }
                        }
                        // The file is deleted here only on failure, after both streams are closed,
                        // so a failed download leaves no partial file behind.
                        if (!result && file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorInfo = e.getMessage();
                    }
                }
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
            errorInfo = e.getMessage();
        }
        downloadingFileList.remove(url);

        // 处理结果通知
        if (result) {
            ubtLog(url, saveDir, fileName, savePath, true, "");
            if (callback != null) {
                callback.downloadSucceed(savePath);
            }
        } else {
            ubtLog(url, saveDir, fileName, savePath, false, errorInfo);
            if (callback != null) {
                // The path reported is savePath, which is still saveDir if the exception happened
                // before getSavePath returned.
                callback.downloadFail(savePath, errorInfo);
            }
            LogUtil.e(TAG, "downloadFile fail. url:" + url + ";savePath:" + saveDir + ";fileName:" + fileName);
        }
        return result;
    }

    /**
     * 下载普通文件。该方法同步等待执行完成
     *
     * @param url      URL
     * @param fileName 文件名
     * @param callback 回调
     * @param headers  Header
     * @return true 下载成功；false 下载失败
     */
    public boolean downloadFileToUri(String url, String fileName, FileUtil.SaveResult saveResult, DownloadFileCallback callback, HeaderBean... headers) {
        boolean result = false;
        String errorInfo = "";
        String saveUri = "";
        try {
            // saveUri is used only for logging and stays empty if saveResult or its URI is null.
            saveUri = saveResult != null && saveResult.getFileUri() != null ? saveResult.getFileUri().toString() : "";
            if (StringUtil.emptyOrNull(url) || saveResult == null || saveResult.openFile() == null) {
                result = false;
                errorInfo = "downloadFileToUri, url or savePath is null. url:" + url + ";saveUri:" + saveUri + ";savePath is null:" + (saveResult == null ? "true" : "false");
                if (callback != null) {
                    callback.downloadFail(url, errorInfo);
                }
                ubtLog(url, fileName, fileName, saveUri, false, errorInfo);
                LogUtil.d(TAG, errorInfo);
                return false;
            }

            String lowerCaseUrl = url.toLowerCase();
            // This stream comes from a second call to openFile. If it is not a FileOutputStream,
            // the ClassCastException reaches the outer catch and the download is reported as
            // failed.
            FileOutputStream outputStream = (FileOutputStream) saveResult.openFile();
            if (callback != null) {
                // Unlike downloadFile, the callbacks here receive fileName, not a filesystem path.
                callback.beginDownload(fileName);
            }
            //添加至正在下载列表
            downloadingFileList.add(url);
            // result is set early, but the non-http branch and each failing step set it back to
            // false.
            result = true;
            if (lowerCaseUrl.startsWith("http://") || lowerCaseUrl.startsWith("https://")) {
                InputStream inputStream = null;
                try {
                    Request.Builder builder = new Request.Builder().url(url);
                    if (headers != null && headers.length > 0) {
                        for (HeaderBean bean : headers) {
                            builder.addHeader(bean.key, bean.value);
                        }
                    }
                    Response response = CtripHTTPClientV2.getInstance().getOkHttpClient().newCall(builder.build()).execute();
                    if (response.code() == 200) {
                        long totalLength = response.body().contentLength();
                        inputStream = new BufferedInputStream(response.body().byteStream());

                        byte buffer[] = new byte[1024];
                        int readed = -1;
                        long currRead = 0;
                        result = true;
                        while ((readed = inputStream.read(buffer)) != -1) {
                            currRead += readed;
                            outputStream.write(buffer, 0, readed);
                            if (callback != null) {
                                if (totalLength > 0) {
                                    // Progress is sent after every read, without the repeat check
                                    // used in downloadFile, so listeners can get the same percent
                                    // many times.
                                    callback.onProgress((int) (100 * currRead / totalLength));
                                }
                            }
                        }
                        // No file is deleted on failure here, because the target is a stream
                        // supplied by saveResult and not a file this method created.
                        if (totalLength > 0 && currRead != totalLength) {
                            // 网络异常，文件数据不完整，直接报错
                            result = false;
                        }
                    } else {
                        result = false;
                        response.close();
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    result = false;
                    errorInfo = e.getMessage();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                    errorInfo = e.getMessage();
                } finally {
                    try {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (Exception e) {
                                errorInfo = e.getMessage();
                            }
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (Exception e) {
                                errorInfo = e.getMessage();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorInfo = e.getMessage();
                    }
                }
            } else {
                result = false;
                outputStream.close();
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
            errorInfo = e.getMessage();
        }
        downloadingFileList.remove(url);

        // 处理结果通知
        if (result) {
            // saveUri is logged as both saveDir and savePath, because this path has no separate
            // directory.
            ubtLog(url, saveUri, fileName, saveUri, true, "");
            if (callback != null) {
                callback.downloadSucceed(fileName);
            }
        } else {
            ubtLog(url, saveUri, fileName, saveUri, false, errorInfo);
            if (callback != null) {
                callback.downloadFail(fileName, errorInfo);
            }
            // saveResult is logged through its toString.
            LogUtil.e(TAG, "downloadFile fail. url:" + url + ";savePath:" + saveResult + ";fileName:" + fileName);
        }
        return result;
    }

    /**
     * UBT
     */
    private void ubtLog(String url, String saveDir, String fileName, String filePath, boolean result, String resultMsg) {
        // The result flag picks one of two event names, so success and failure counts can be told
        // apart. errorInfo is empty on success and can also be empty on failures such as a non-200
        // status.
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        params.put("saveDir", saveDir);
        params.put("fileName", fileName);
        params.put("savePath", filePath);
        params.put("errorInfo", resultMsg);
        UBTLogUtil.logDevTrace(result ? "o_download_file_mng_success" : "o_download_file_mng_fail", params);
    }

    /**
     * When totalLength is known, onProgress gets a percentage, normally from 0 to 100. It has a
     * no-op default, so implementations only need the three outcome methods.
     */
    public interface DownloadFileCallback {
        void beginDownload(String filePath);

        default void onProgress(int progress) {

        }

        void downloadSucceed(String filePath);

        void downloadFail(String filePath, String resultMsg);
    }

}
