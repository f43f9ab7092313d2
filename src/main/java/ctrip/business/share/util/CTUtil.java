/*
 * Static helpers for the share feature: hashing strings to MD5 hex, encoding bitmaps as JPEG or
 * PNG bytes or files, showing a custom centered toast, checking connectivity, storage and
 * installed packages, and building paths under the app's external files directory where temporary
 * share images are kept. getShareRootPath and getWBShareRootPath create their directories on
 * demand. Images named with PREFIX_FILE_NAME can later be removed by trimShareFile. Several
 * methods fall back to FoundationContextHolder.context when given a null context. The only mutable
 * shared state is the cached ConnectivityManager, filled by the first checkNetworkState call that
 * can reach an Application.
 */
package ctrip.business.share.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.business.share.R;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;

public class CTUtil {
    /**
     * Set lazily by checkNetworkState and reused by every later call; it is static and
     * unsynchronized, so concurrent first calls may each look it up.
     */
    private static ConnectivityManager conManager;
    /**
     * Prefix for temporary share image names; trimShareFile deletes only files whose names start
     * with it, so other files in the same directory survive.
     */
    public static final String PREFIX_FILE_NAME = "shareFileTemp_";
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Each byte becomes two lowercase hex chars, high nibble first; e.g. 0x3C gives "3c" and -1
     * (0xFF) gives "ff", because the masks drop the sign bits before indexing. An empty array
     * returns "".
     */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * 通过MD5算法，根据字符串生成一个MD5值(返回一个hex字符串)
     *
     * @param string - 待加密原始字符串(utf-8编码)
     * @return MD5值
     */
    public static String md5(String string) {
        // The MD5 digest is 16 bytes, so the result is 32 hex chars; "" is returned only when no
        // MD5 provider exists. If UTF-8 encoding failed, the digest would run over no input. A
        // null string throws NullPointerException, which is not caught.
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            try {
                md5.update(string.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String md5Str = toHexString(md5.digest());
            return md5Str;
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            return "";
        }
    }

    /**
     * 判断字符串是否为空或null
     * @param str
     * @return
     */
    public static boolean emptyOrNull(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 图片进行jpeg压缩，转成二进制数组
     * @param bmp
     * @param needRecycle
     * @return
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        // A null bitmap yields null rather than an empty array.
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Quality 90 of 100; JPEG output has no alpha channel.
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, output);
        // Recycling comes after compress, so the bytes are already in output; when needRecycle is
        // true the caller must not use bmp again.
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void showToast(Context context, String message) {
        // Does nothing for a null context or a null or empty message.
        if (emptyOrNull(message) || context == null) {
            return;
        }

        Toast toast = new Toast(context);
        // Inflated with a null root, so layout_* attributes on the layout's root view are ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.common_share_sdk_toast, null);
        TextView textView = (TextView) view.findViewById(R.id.toast_message);
        textView.setText(message);

        toast.setView(view);
        // LENGTH_LONG only when the text would not fit on one line, as decided by
        // computeMsgLength.
        toast.setDuration(computeMsgLength(context, textView, message));
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Available width is screen width minus 50dp minus another 24 px; e.g. 1080 px wide at density
     * 3 gives 1080 - 150 - 24 = 906, so text measuring 1000 px gets LENGTH_LONG and 800 px gets
     * LENGTH_SHORT. A null paint falls back to short.
     */
    private static int computeMsgLength(Context context, TextView msgTextView, String errMsg) {
        Paint paint = msgTextView.getPaint();
        if (paint == null) {
            return Toast.LENGTH_SHORT;
        }
        int[] screenSize = CTUtil.getScreenSize(context.getResources().getDisplayMetrics());
        int paddingLeft = CTUtil.getPixelFromDip(context.getResources().getDisplayMetrics(), 50f);
        int width = screenSize[0] - paddingLeft - 24;
        float length = paint.measureText(errMsg);
        if (length > width) {
            return Toast.LENGTH_LONG;
        } else {
            return Toast.LENGTH_SHORT;
        }
    }

    /**
     * Index 0 is width and index 1 is height, in pixels of the given metrics.
     */
    public static int[] getScreenSize(DisplayMetrics dm) {
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        int[] size = new int[2];

        size[0] = width;
        size[1] = height;
        return size;
    }

    public static int getPixelFromDip(DisplayMetrics dm, float offset) {
        // Adding 0.5 before truncating rounds positive values to nearest; e.g. 50dp at density
        // 2.75 is 137.5, giving 138.
        int ret = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offset, dm) + 0.5f);
        return ret;
    }

    /**
     * 检查网络连接
     * @param context
     * @return
     */
    public static boolean checkNetworkState(Context context) {
        // With a null context nothing is cached and the method reports the network as available;
        // otherwise the application context is cast to Application and its service is kept for
        // later calls.
        if (conManager == null) {
            Application app = null;
            if (context != null) {
                app = (Application) context.getApplicationContext();
            }
            if (app == null) {
                return true;
            }
            conManager = (ConnectivityManager) app
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        boolean netWorkFlag = false;

        // getSystemService can return null, in which case the device is reported offline.
        if (conManager == null)
            return false;
        NetworkInfo activeNetInfo = conManager.getActiveNetworkInfo();

        // A connection still being set up counts as connected.
        if (null != activeNetInfo && activeNetInfo.isConnectedOrConnecting()) {
            netWorkFlag = true;
        }
        return netWorkFlag;
    }

    /**
     * 判断是否存在sd卡
     * @return 存在返回true，否则返回false
     */
    public static boolean isSdCardExist() {
        // True only for the exact MEDIA_MOUNTED state, so read-only media reports false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 文件复制
     * @param ins
     * @param out
     * @return
     */
    public static boolean copyFile(InputStream ins, FileOutputStream out) {
        // Copies in 10 KB chunks until read returns -1.
        byte[] buffer = new byte[10 * 1024];
        int readCount = 0;
        try {
            // The method takes ownership of both streams and always closes them. Any IOException
            // makes it return false.
            while ((readCount = ins.read(buffer)) != -1) {
                out.write(buffer, 0, readCount);
            }
            ins.close();
            out.flush();
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                ins.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 判断目标应用是否安装
     * @param context
     * @param pkgName
     * @return
     */
    public static boolean isPkgInstalled(Context context, String pkgName) {
        // Flag 0 requests no extra package details; a NameNotFoundException leaves packageInfo
        // null, so the method returns false.
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * 将应用图标写入分享目录，获得图标路径
     * @param context
     * @return
     */
    public static String getLocationIcon(Context context) {
        // Writes the bundled launcher drawable to icon.png in the share root on each call. The
        // path is returned even if decoding or writing failed, so the file may be empty.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.common_share_launcher);
        File path = new File(getShareRootPath(context));
        if (!path.exists()) {
            path.mkdirs();
        }

        // The name is fixed, so each call overwrites the same file.
        String iconName = "icon" + ".png";
        String iconPath = path.getAbsolutePath() + File.separator + iconName;
        File iconFile = new File(iconPath);
        if (!iconFile.exists()) {
            try {
                iconFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(iconFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            if (outputStream != null) {
                // Compression is skipped when decoding returned null; the bitmap is recycled after
                // writing because nothing else holds it.
                if (!(bm == null || bm.isRecycled())) {
                    bm.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    bm.recycle();
                }
            }
        } finally {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iconPath;
    }

    /**
     * A null context falls back to FoundationContextHolder.context. The result is the external
     * files dir plus "/share/images/", ending in a slash so callers can append a file name.
     */
    public static String getShareRootPath(Context context) {
        if (context == null) {
            context = FoundationContextHolder.context;
        }
        String sharePath = context.getExternalFilesDir(null) + "/share/images/";
        File file = new File(sharePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return sharePath;
    }

    /**
     * Same fallback as getShareRootPath, but returns the external files root itself with a
     * trailing slash.
     */
    public static String getWBShareRootPath(Context context) {
        if (context == null) {
            context = FoundationContextHolder.context;
        }
        String sharePath = context.getExternalFilesDir(null) + "/";
        File file = new File(sharePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return sharePath;
    }

    public static String getWBShareImagePath() {
        // When the config keeps one temp file, the fixed name is reused so each share replaces the
        // last; otherwise a millisecond timestamp gives a name like "<millis>_wb_share_image.jpg".
        String fileName = CTShareMCDConfig.keepOneTempFile() ? "wb_share_image.jpg" : (System.currentTimeMillis() + "_wb_share_image.jpg");
        // The prefix lets trimShareFile find and delete these images later.
        String iconPath = getWBShareRootPath(FoundationContextHolder.context) + PREFIX_FILE_NAME + fileName;
        File iconFile = new File(iconPath);
        // Any old file at the path is deleted so the caller writes fresh data; the method returns
        // only the path and creates no file.
        if (iconFile.exists()) {
            iconFile.delete();
        }
        return iconPath;
    }

    public static String getFileProviderAuthorities(Context context) {
        if (context == null) {
            context = FoundationContextHolder.context;
        }
        // The authority is the package name plus ".fileprovider"; FileProvider lookups succeed
        // only when it equals the authority declared for the provider.
        String authority = context.getPackageName() + ".fileprovider";
        return authority;
    }

    /**
     * 创建分享文件夹
     * @param context
     */
    public static void mkShareDir(Context context) {
        // getShareRootPath has already created the directory, so this check only covers its
        // removal in between.
        File file = new File(getShareRootPath(context));
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 删除缓存文件
     * @param file
     */
    public static void trimShareFile(File file) {
        // A null or non-directory argument does nothing. Only direct children are scanned, with no
        // recursion, and failed deletes are ignored.
        if (file != null && file.isDirectory()) {
            File[] files = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return filename.startsWith(PREFIX_FILE_NAME); // 筛选出所有以"shareFileTemp_"开头的文件，依此保证不会影响到其他业务的所使用到的图片
                }
            });
            if (files != null) {
                for (File delFile : files) {
                    delFile.delete();
                }
            }
        }
    }

    /**
     * 根据路径存储位图
     * @param path
     * @param bitmap
     */
    public static void saveMyBitmap(String path, Bitmap bitmap) {
        // The createNewFile result is ignored; an existing file is truncated and overwritten by
        // the FileOutputStream.
        File iconFile = new File(path);
        try {
            iconFile.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(iconFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (fOut != null) {
            // JPEG quality 90; the bitmap is not recycled, so the caller keeps ownership of it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            try {
                fOut.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * inSampleSize shrinks each dimension by that factor; e.g. 4 on a 4000x3000 image gives about
     * 1000x750. Returns null for an empty path or an undecodable file.
     */
    public static Bitmap getBitmap(String path, int inSampleSize) {

        if (CTUtil.emptyOrNull(path)) {
            return null;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = inSampleSize;
        Bitmap b = BitmapFactory.decodeFile(path, opts);
        return b;
    }

    public static boolean saveImageToSysAlbum(Activity activity, String title, String path) {
        if (activity == null || CTUtil.emptyOrNull(path)) {
            return false;
        }

        File file = new File(path);
        if (!file.exists()) {
            return false;
        }

        try {
            // Inserts a copy into MediaStore with the given title and an empty description; any
            // Throwable, such as a missing permission, makes the method return false.
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), path, title, "");

            // 最后通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The scan broadcast points at the original file so the media scanner indexes it as
            // well.
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            activity.sendBroadcast(intent);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isCtripURL(String url) {
        if (emptyOrNull(url)) {
            return false;
        }

        // The query is cut off before parsing, so parameters after "?" cannot change the host that
        // gets checked.
        if (url.contains("?")){
            url = url.substring(0, url.indexOf("?"));
        }
        //去除不合法的字符(包括中文等字符)
        url = url.replaceAll("[^.:\\-\\/(a-zA-Z0-9)]", "/");
        String host = Uri.parse(url.toLowerCase()).getHost();
        if (!TextUtils.isEmpty(host) && (
                host.endsWith(".ctrip.com") || host.endsWith(".ctrip.cn")
                        || host.endsWith(".ctripcorp.com") || host.endsWith(".xiecheng.com") || host.endsWith(".lvping.com")
                        || host.endsWith(".toursforfun.com") || host.endsWith(".eztravel.com.tw")
                        || host.endsWith(".csshotel.com.cn") || host.endsWith(".wingontravel.com") || host.endsWith(".tieyou.com")
                        || host.endsWith(".tujia.com") || host.endsWith(".hhtravel.com") || host.endsWith(".ctripqa.com")
                        || host.endsWith(".iwanoutdoor.com") || host.endsWith(".youctrip.com") || host.endsWith(".ctripqa.com")
                        || host.endsWith(".qunar.com") || host.endsWith(".qunarzz.com") || host.endsWith(".qua.com")
                        || host.endsWith(".c-ctrip.com") || host.endsWith(".ctripbuy.hk") || host.endsWith(".trip.com")
                        || host.endsWith(".ctrip.com.cn") || host.endsWith(".ctrip.net")
                )) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for null or size 0.
     */
    public static boolean isEmptyCollection(Collection coll) {
        return coll == null || coll.size() == 0;
    }

    public static String getOpenWXToastText() {
        // Prompt text that inserts the current app name from getCurrentAppName.
        return "即将离开\"" + getCurrentAppName() + "\"打开\"微信\"\n3s后自动跳转";
    }

    /**
     * 获取当前 app 的应用名
     * @return 应用名,为空时,返回携程旅行的默认值
     */
    private static String getCurrentAppName() {
        // Reads the label through FoundationContextHolder.context; any failure, including a null
        // context, is caught and falls back to a fixed default name.
        String appName = null;
        try {
            CharSequence name = FoundationContextHolder.context.getPackageManager().getApplicationInfo(FoundationContextHolder.context.getPackageName(), PackageManager.GET_META_DATA)
                    .loadLabel(FoundationContextHolder.context.getPackageManager());
            if (null != name) {
                appName = name.toString();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return TextUtils.isEmpty(appName) ? "携程旅行" : appName;
    }

    /**
     * 判断是否用户是否在隐私合规全界后的受限访问模式内
     */
    public static boolean isPrivacyRestrictedModeForShareSDK() {
        // False when no base info provider is registered.
        return FoundationLibConfig.getBaseInfoProvider() != null && FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode();
    }

    /**
     * Runtime API level, wrapped so callers can branch on it through this class.
     */
    public static int getSDKVersionInt(){
        return Build.VERSION.SDK_INT;
    }
}
