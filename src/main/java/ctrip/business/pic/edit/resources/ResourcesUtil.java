/*
 * Maps a resource URL to a fixed local path under the app files folder, naming each file by the
 * MD5 hex of its URL, and unpacks downloaded zip archives. getFilePath and getFilePathIfExists
 * give the final per-type path. getZipFilePath gives a per-URL temp folder for an archive, which
 * unZipFile expands and getFileFromDir reads the first file back from. Every path getter creates
 * the needed folders as a side effect.
 */
package ctrip.business.pic.edit.resources;

import android.text.TextUtils;

import ctrip.base.commoncomponent.util.CCFileStorageManagerUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ResourcesUtil {

  //资源下载目录
  private final static String DOWNLOAD_DIR_PATH =
          CCFileStorageManagerUtil.getFilesPath() + "imageedit" + File.separator + "resources"+File.separator;

  private static final String ZIP_SUFFIX = ".zip";
  private static final String TEMP_SUFFIX = ".download";

  //获得文件路径,如果文件存在
  public static String getFilePathIfExists(ResourceFileType type, String url) {
    String filePath = getFilePath(type, url);

    // filePath is null only when hashing failed, for example for a null URL.
    if (!TextUtils.isEmpty(filePath)) {
      File file = new File(filePath);
      if (file.exists()) {
        return file.getAbsolutePath();
      }
    }

    return null;
  }

  //获得文件路径，如果文件不存在，路径也已创建
  public static String getFilePath(ResourceFileType type, String url) {
    // The same URL always gives the same name: MD5's 16-byte digest becomes 32 lowercase hex
    // characters.
    String fileName = computeMD5(url);
    if (fileName == null) {
      return null;
    }

    String dirPath = DOWNLOAD_DIR_PATH + type.getDirName();
    checkDirExists(dirPath);

    // Only TTF files get an extension; other types are stored under the bare hex name.
    if (type == ResourceFileType.TTF) {
      fileName = fileName + ".ttf";
    }
    String filePath = dirPath + File.separator + fileName;

    return filePath;
  }

  //获得文件路径，用于存储压缩文件，如果文件不存在，路径也已创建
  public static String getZipFilePath(String downLoadUrl) {
    String fileDirPath = getZipDirPath(downLoadUrl);
    String fileName = computeMD5(downLoadUrl);
    // fileDirPath already ends with a separator, so the result is temp/<md5>/<md5> under the
    // download folder.
    String filePath = fileDirPath + fileName;

    checkDirExists(fileDirPath);

    return filePath;
  }

  //获得压缩文件路径，如果文件夹不存在，就创建
  private static String getZipDirPath(String downLoadUrl) {
    String fileName = computeMD5(downLoadUrl);
    String filePath = DOWNLOAD_DIR_PATH + "temp" + File.separator + fileName + File.separator;

    checkDirExists(filePath);

    return filePath;
  }

  //检测文件夹，不存在就创建
  private static void checkDirExists(String dirPath) {
    if (dirPath == null) {
      return;
    }

    File dir = new File(dirPath);
    if (!dir.exists()) {
      dir.mkdirs();
    }
  }

  //计算md5字符串
  private static String computeMD5(String url) {
    try {
      // 得到一个信息摘要器
      MessageDigest digest = MessageDigest.getInstance("MD5");
      // Uses the platform default charset to turn the URL into bytes; any exception, including one
      // from a null url, yields null.
      byte[] result = digest.digest(url.getBytes());

      return bytesToHexString(result);
    } catch (Exception e) {

    }
    return null;
  }

  private static String bytesToHexString(byte[] bytes) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      // %02x prints a byte as two hex digits of its unsigned value, so -1 gives "ff" and 10 gives
      // "0a".
      String hex = String.format("%02x", bytes[i]);
      sb.append(hex);
    }
    return sb.toString();
  }

  /**
   * 解压文件
   *
   * @param zipFileString 待解压缩的文件路径
   * @param outPathString 指定解压后文件存放路径
   */
  public static void unZipFile(String zipFileString, String outPathString) throws IOException {

    ZipFile zipFile = new ZipFile(zipFileString);
    try {
    String baseCanonicalPath = new File(outPathString).getCanonicalPath();
    Enumeration<? extends ZipEntry> entryEnum = zipFile.entries();
    ZipEntry zipEntry = null;
    while (entryEnum.hasMoreElements()) {
      zipEntry = entryEnum.nextElement();
      String zipEntryName = zipEntry.getName();
      String outPath = (outPathString + "/" + zipEntryName);
      // An entry whose canonical path lands outside the output folder, such as a name containing
      // "../", is skipped rather than written.
      if (!isInsideDir(baseCanonicalPath, new File(outPath))) {
        continue;
      }
      //判断路径是否存在,不存在则创建文件路径
      if (zipEntry.isDirectory()) {
        System.out.println("正在创建解压目录 - " + zipEntryName);
        File dir = new File(outPath);
        if (!dir.exists()) {
          dir.mkdirs();
        }
        continue;
      } else {
        //如果是文件，就先创建一个文件，然后用io流把内容copy过去
        System.out.println("正在创建解压文件 - " + zipEntryName);
        File outFile = new File(outPath);
        //创建文件路径
        File parentFile = outFile.getParentFile();
        if (!parentFile.exists()) {
          parentFile.mkdirs();
        }
        // A file already at outPath is overwritten.
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outPath));
        try {
        BufferedInputStream bufferedInputStream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
        byte[] buffer = new byte[1024];
        for (int readLen = bufferedInputStream.read(buffer); readLen != -1; readLen = bufferedInputStream.read(buffer)) {
          bufferedOutputStream.write(buffer, 0, readLen);
        }
        } finally {
        //关闭流
          bufferedOutputStream.close();
        }
      }

    }
    } finally {
    try {
      // Close errors are ignored so they cannot replace an exception thrown while extracting.
      zipFile.close();
    } catch (Exception e) {

    }
    }
  }

  //判断文件是否位于指定目录内
  private static boolean isInsideDir(String baseCanonicalPath, File file) throws IOException {
    // Canonical paths resolve ".", ".." and symlinks, so the prefix test sees the real location.
    // The separator is appended so that a sibling such as /out2 does not match the base /out.
    String targetPath = file.getCanonicalPath();
    String prefix = baseCanonicalPath.endsWith(File.separator) ? baseCanonicalPath : baseCanonicalPath + File.separator;
    return targetPath.equals(baseCanonicalPath) || targetPath.startsWith(prefix);
  }

  //从文件夹获得第一个文件
  public static File getFileFromDir(String dirPath) {

    File toBeUnzipDir = new File(dirPath);
    if (toBeUnzipDir.exists() && toBeUnzipDir.isDirectory()) {
      // listFiles gives no defined order, so with several files the one returned is arbitrary;
      // downloadFile copies only this one file.
      File[] files = toBeUnzipDir.listFiles();
      for (File file : files) {
        if (file.isFile() && file.exists()) {
          return file;
        }
      }
    }

    return null;
  }

}
