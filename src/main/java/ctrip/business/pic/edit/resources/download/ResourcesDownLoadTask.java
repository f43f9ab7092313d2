/*
 * A Runnable, run on the manager's pool, that fetches one resource and reports its local path, or
 * null, to one listener. Pictures go through the image loader's disk cache and are copied to the
 * final path. Other types are downloaded as a zip into a per-URL temp folder and unpacked, and the
 * first unpacked file is copied to the final path. The task removes itself from the manager before
 * reporting, and a cancel flag set by the manager suppresses the report.
 */
package ctrip.business.pic.edit.resources.download;

import android.text.TextUtils;
import android.util.Log;

import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.pic.edit.resources.ResourceFileType;
import ctrip.business.pic.edit.resources.ResourceModel;
import ctrip.business.pic.edit.resources.ResourcesUtil;
import ctrip.foundation.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ResourcesDownLoadTask implements Runnable {

  private String downLoadUrl;
  private ResourceFileType fileType;

  /**
   * Set by the manager from other threads and read once at the end of run. It is set back to false
   * when a new caller joins.
   */
  private boolean isCancel = false;
  private DownLoadTaskListener mListener;

  public ResourcesDownLoadTask(ResourceModel resourceModel, DownLoadTaskListener listener) {
    this.downLoadUrl = resourceModel.downLoadUrl;
    this.fileType = resourceModel.fileType;
    this.mListener = listener;
  }

  @Override
  public void run() {
    String result = null;
    // A file left by an earlier task is returned as it is, without downloading.
    String filePath = ResourcesUtil.getFilePathIfExists(fileType, downLoadUrl);
    if (TextUtils.isEmpty(filePath)) {
      //同步下载
      if (ResourceFileType.PIC.equals(fileType)) {
        result = downLoadImageSync();
      } else {
        try {
          // Any exception here leaves result null, which the manager counts as a failure.
          result = downloadFile();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } else {
      result = filePath;
    }

    // Done before the callback, so a caller arriving afterwards starts a new task instead of
    // joining this finished one.
    ResourcesDownLoadManager.removeTask(downLoadUrl);
    if (mListener != null) {
      if (!isCancel) { //没有取消，才返回结果
        mListener.onResult(downLoadUrl, result);
      }
    }
  }

  public void setCancel(boolean cancel) {
    isCancel = cancel;
  }

  //使用第三方图形框架，同步下载
  private String downLoadImageSync() {
    // The bitmap is loaded only to fill the disk cache. Its return value is not used; the cached
    // file is then copied to the resource path.
    CtripImageLoader.getInstance().loadBitmapSync(downLoadUrl, null);
    File imgCacheFile = CtripImageLoader.getInstance().getFileFromDiskCache(downLoadUrl);
    if (imgCacheFile != null && imgCacheFile.exists()) {
      try {
        String filePath = ResourcesUtil.getFilePath(fileType, downLoadUrl);
        boolean isCopySuccess = FileUtil.copyFile(imgCacheFile.getAbsolutePath(), filePath);
        if (isCopySuccess && new File(filePath).exists()) {
          return filePath;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return null;
  }

  //下载文件并重命名,并在下载完后解压缩
  private String downloadFile() throws Exception {
    String path = downLoadUrl;
    long startTime = System.currentTimeMillis();
    Log.i("DOWNLOAD", "startTime=" + startTime);
    path.substring(path.lastIndexOf("/") + 1);
    URL url = new URL(path);
    URLConnection urlConnection = url.openConnection();
    urlConnection.connect();
    InputStream inputStream = urlConnection.getInputStream();
    //获取文件大小
    int len = urlConnection.getContentLength();

    // getContentLength returns -1 when the server sends no length, so such responses are rejected
    // before any file is written.
    if (len <= 0) {
      if (inputStream != null) {
        inputStream.close();
      }
      throw new RuntimeException("无法获知文件大小 ");
    }
    if (inputStream == null) {
      throw new RuntimeException("stream is null");
    }

    // This call also creates the temp/<md5> folder.
    String zipFilePath = ResourcesUtil.getZipFilePath(downLoadUrl);

    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(zipFilePath);

      //把数据存入路径+文件名
      byte buf[] = new byte[1024];
      int readNum = 0;

      while ((readNum = inputStream.read(buf)) != -1) {
        fos.write(buf, 0, readNum);
      }
    } catch (Exception e) {
      try {
        inputStream.close();
      } catch (Exception ignored) {
      }
      try {
        if (fos != null) {
          fos.close();
        }
      } catch (Exception ignored) {
      }
      try {
        // Removes the whole temp folder of the partly written archive before the exception is
        // rethrown.
        FileUtil.deleteFolderAndFile(new File(zipFilePath).getParentFile());
      } catch (Exception ignored) {
      }
      throw e;
    }

    Log.i("DOWNLOAD", "download success");
    long totalTime = System.currentTimeMillis() - startTime;
    Log.i("DOWNLOAD", "totalTime=" + totalTime);
    String endPath = null;
    try {
      inputStream.close();   //关闭流
    } catch (Exception e) {
    }
    try {
      fos.close();
    } catch (Exception e) {
    }

    File file = new File(zipFilePath);

    try {
    if (file.exists()) {
      //解压
      String unZipPath = file.getParent() + File.separator + "unZipTemp";
      ResourcesUtil.unZipFile(file.getAbsolutePath(), unZipPath);

      //获得解压文件
      File unZipFile = ResourcesUtil.getFileFromDir(unZipPath);
      if (unZipFile != null && unZipFile.exists()) {
        String filePath = ResourcesUtil.getFilePath(fileType, downLoadUrl);
        boolean isCopySuccess = FileUtil.copyFile(unZipFile.getAbsolutePath(), filePath);
        // endPath stays null when the archive held no file or the copy failed.
        endPath = isCopySuccess ? filePath : null;
      }

    }
    } finally {
    try {
      // Removes the whole temp/<md5> folder, zip and unpacked files alike, also when unpacking
      // threw.
      FileUtil.deleteFolderAndFile(new File(file.getParent()));
    } catch (Exception e) {
      e.printStackTrace();
    }
    }
    return endPath;
  }

  public interface DownLoadTaskListener {
    void onResult(String url, String filePath);
  }
}
