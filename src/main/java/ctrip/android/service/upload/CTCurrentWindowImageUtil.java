/*
 * Takes screenshots of an activity's window and prepares them for upload. It has a capture routine
 * that reads either the Flutter renderer or the decor view's drawing cache, and a JPEG encoder
 * that lowers quality until the data fits a size cap. Helpers write bytes to a file and read a
 * file back. Capture and compression each emit a dev trace with timing, sizes and error text, so
 * every call, whether it succeeds or fails, leaves a log entry. All methods are static, and the
 * size cap is the only shared value.
 */
package ctrip.android.service.upload;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.idlefish.flutterboost.FlutterBoost;

import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class CTCurrentWindowImageUtil {
    /**
     * Target size for compressed JPEG data: 100 * 1024 = 102400 bytes.
     */
    private final static int MAX_IMAGE_SIZE = 100 * 1024;

    //获取当前Window的截屏
    public static Bitmap getCurrentWindowBitmap(final Activity activity, String filename) {
        // Returns null rather than throwing. Every failure, including any Throwable, ends up in
        // errorMsg and is logged together with the elapsed time.
        long startTime = System.currentTimeMillis();
        Bitmap bitmap = null;
        String errorMsg = "";
        String shotFrom = "";
        String activityName = "";
        try {
            if (activity != null) {
                activityName = activity.getClass().toString();
            }
            // A null or destroyed activity skips capture entirely and is logged as not alive.
            if (null != activity && !activity.isDestroyed()) {
                //Flutter截屏走新的方式
                if (isFlutterPage(activity)&& CTCurrentWindowImageMCDConfig.isOpenFlutterShot()) {
                    shotFrom = "Flutter";
                    // The Flutter image is read from the renderer of the top FlutterBoost
                    // container, which isFlutterPage has just matched to this activity. Any
                    // exception along this chain falls through to the outer catch.
                    bitmap = FlutterBoost.instance().getTopContainer().getFlutterView().getAttachedFlutterEngine().getRenderer().getBitmap();
                }
                //非Flutter
                else {
                    shotFrom = "Normal";
                    final View view = activity.getWindow().getDecorView();
                    //主线程先清理下之前的缓存
                    if (ThreadUtils.isMainThread()) {
                        // Dropping any stale cache first makes getDrawingCache below render the
                        // current frame; this is done only on the main thread.
                        view.destroyDrawingCache();
                    }
                    view.setDrawingCacheEnabled(true);
                    //绘制缓存质量设置为低
                    view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
                    Bitmap drawingCache = view.getDrawingCache();
                    if (null != drawingCache && !drawingCache.isRecycled()) {
                        // The drawing cache belongs to the view and is destroyed below, so an
                        // independent copy is made and returned.
                        bitmap = Bitmap.createBitmap(drawingCache);
                    } else {
                        errorMsg = " drawingCache is null; ";
                    }
                    view.setDrawingCacheEnabled(false);
                    //释放缓存
                    if (ThreadUtils.isMainThread()) {
                        view.destroyDrawingCache();
                    } else {
                        // Off the main thread, the cache is released later on the UI thread. That
                        // step is skipped if the activity is destroyed by then, and any error it
                        // raises is swallowed.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!activity.isDestroyed())
                                        view.destroyDrawingCache();
                                } catch (Throwable e) {
                                }
                            }
                        });
                    }
                }
            } else {
                errorMsg = " activity is not alive; ";
            }
        } catch (Throwable e) {
            e.printStackTrace();
            errorMsg = " throwable=" + e.toString() + "; ";
        }
        // Elapsed time is logged in seconds; for example, 250 ms becomes 0.25.
        logWindowBitmap((System.currentTimeMillis() - startTime) * 1.0f / 1000, null == bitmap, errorMsg, filename,shotFrom,activityName);
        return bitmap;
    }

    /**
     * 判断当前页是否Flutter页面
     */
    public static boolean isFlutterPage(Activity activity) {
        try {
            // Any error while looking up the top container is swallowed, and the page is then
            // treated as not Flutter.
            Activity currentActivity = FlutterBoost.instance().getTopContainer().getContextActivity();
            // This is a reference comparison: it is true only when the top container's activity is
            // this exact instance.
            if (currentActivity != null && currentActivity == activity) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * 获取Flutter的渲染View
     */
    public static View getFlutterRenderView(){
        // Returns the first child view of the top container's FlutterView.
        return FlutterBoost.instance().getTopContainer().getFlutterView().getChildAt(0);
    }

    /**
     * Emits one dev trace per capture; the file name given to capture is recorded under logExt.
     */
    private static void logWindowBitmap(float speedTime, boolean bitmapIsNull, String errorMsg, String logExt,String shotFrom,String activityName) {
        Map<String, Object> map = new HashMap<>();
        map.put("speedTime", speedTime);
        map.put("bitmapIsNull", bitmapIsNull);
        map.put("isMainThread", ThreadUtils.isMainThread());
        map.put("errorMsg", errorMsg);
        map.put("logExt", logExt);
        map.put("shotFrom",shotFrom);
        map.put("activityName",activityName);
        UBTLogUtil.logDevTrace("o_bbz_current_window_image", map);
        LogUtil.d("logWindowBitmap:" + map.toString());
    }


    /**
     * 压缩bitmap并且转换成bytes数据
     */
    static byte[] compressedBitmapAndToBytes(Bitmap bitmap) {
        // A null bitmap is logged with zero sizes and zero quality, and the method returns null.
        if (bitmap == null) {
            logCompressedMsg(0, 0, 0, "bitmap is null");
            return null;
        }
        byte[] byteArray = null;
        ByteArrayOutputStream baos = null;
        int quality = 100;
        long originSize = 0;
        long size = -1;
        String msg = null;
        try {
            baos = new ByteArrayOutputStream();
            //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            byteArray = baos.toByteArray();
            originSize = byteArray.length;
            // Quality drops by 10 on each pass and stops at 10, so there are at most nine
            // re-encodes. For example, 300 KB at quality 100, 180 KB at 90 and 95 KB at 80 ends at
            // quality 80. If even quality 10 exceeds 102400 bytes, that data is returned as it is.
            while (quality > 10 && byteArray.length > MAX_IMAGE_SIZE) {
                // The reset clears the previous encoding, so toByteArray holds only the new one.
                baos.reset();
                quality -= 10;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                byteArray = baos.toByteArray();
            }
            if (byteArray != null) {
                size = byteArray.length;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            msg = e.toString();
        } finally {
            try {
                baos.flush();
                baos.close();
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
            // This is logged in every case. After an exception, the sizes and quality are whatever
            // had been reached, and size stays -1 if no final length was recorded.
            logCompressedMsg(originSize, size, quality, msg);
        }
        return byteArray;
    }

    private static void logCompressedMsg(long originSize, long size, int quality, String msg) {
        Map<String, Object> map = new HashMap<>();
        // Byte counts are logged in kilobytes; for example, 102400 becomes 100.0.
        map.put("originSize", originSize / 1024.0f);
        map.put("size", size / 1024.0f);
        map.put("quality", quality);
        map.put("msg", msg);
        UBTLogUtil.logDevTrace("o_bbz_file_upload_image_compress", map);
    }

    /**
     * 保存图片数据到磁盘
     *
     * @param fileData 文件数据
     * @param filePath 文件路径
     * @return 文件绝对路径，失败返回null
     */
    static String saveBytesToDisk(byte[] fileData, String filePath) {
        // Null data or a null path returns null without touching the disk.
        if (fileData == null || filePath == null) {
            return null;
        }
        File file = null;
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bos = null;
        try {
            file = new File(filePath);
            File parentFile = file.getParentFile();
            // Missing parent directories are created, and any existing file at the path is
            // replaced.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file);
            bos = new BufferedOutputStream(fileOutputStream);
            bos.write(fileData);
            bos.flush();
            // The buffer is flushed before the absolute path is returned, and the finally block
            // still closes both streams.
            return file.getAbsolutePath();
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                // On failure, the partly written file is removed and null is returned.
                file.delete();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /***
     * 通过路径把图片转换成byte[]
     */
    static byte[] fileToByte(String filePath) {
        // A null or empty path returns null, and so does any error while opening or reading the
        // file.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        byte[] buffer = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            // The buffer is sized from available() and filled by a single read call.
            buffer = new byte[fis.available()];
            fis.read(buffer);
        } catch (Exception e) {
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }
}
