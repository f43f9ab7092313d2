/*
 * Loads a fixed set of native debug libraries from a "react_native_debug_libs" subdirectory under
 * a given root. It returns 0 on success or a negative code that tells which step failed: -101 for
 * the root, -102 for the subdirectory, -103 for the shared C++ runtime, -105 for the library loop.
 * Success is recorded in a static flag, and a separate static IP address string can be stored and
 * read back.
 */
package ctrip.crn.instance;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * 返回 0 表示加载成功，负数为加载失败的错误码
 */
public class CRNLoadLibrariesEntry {
    /**
     * Joined under the root path to form the directory the libraries are actually loaded from.
     */
    public static final String MODULE_NAME = "react_native_debug_libs";
    /**
     * Set to true only after all five libraries load, and nothing in this class resets it to
     * false.
     */
    public static boolean sLoadDebugLibsSuccess = false;
    private static String sCurrentLoadIPAddress;


    /**
     * 先读取指定目录下react_native_debug_libs目录下的so，加载调试用的底包so，
     * 如果失败，返回对应错误码
     * @param debugSoDirPath    底包so根路径
     * @param context   上下文
     * @return 0 表示成功，否则为负数错误码
     */
    public static int gotoLoadDebugLibraries(String debugSoDirPath, Context context) {

        Log.i("CRNDebugLibraries", "gotoLoadLibraries load library path:" + debugSoDirPath);
        File rawSoDir = new File(debugSoDirPath);
        if (!rawSoDir.exists() || !rawSoDir.isDirectory()) {
            //底包so文件夹不存在
            Log.i("CRNDebugLibraries", "gotoLoadLibraries error -101.");
            return -101;
        }

        // For example, a root of "/data/x" gives "/data/x/react_native_debug_libs".
        final File debugSoPath = new File(rawSoDir.getAbsolutePath() + File.separator + MODULE_NAME);
        if (!debugSoPath.exists() || !debugSoPath.isDirectory()) {
            Log.i("CRNDebugLibraries", "gotoLoadLibraries error -102.");
            return -102;
        }

        //先加载依赖库
        try {
            // This runtime is loaded through the standard system lookup rather than the custom
            // directory; if it fails, none of the debug libraries are tried.
            System.loadLibrary("c++_shared");
        } catch (Throwable t) {
            t.printStackTrace();
            Log.i("CRNDebugLibraries", "gotoLoadLibraries error -103.", t);
            return -103;
        }

        // The libraries load in this array order, and a throw from any entry skips the rest of the
        // loop.
        String[] libraries = {"reactnative", "jsi", "hermes", "fbjni", "hermestooling"};

        try {
            String debugSoDirStr = debugSoPath.getAbsolutePath();
            for (int i = 0; i < libraries.length; i++) {
                // Each call rebuilds SoLoader's source list with this directory first and then
                // loads one library by name.
                CustomSoLoader.loadSoFromCustomPath(context, libraries[i], debugSoDirStr);
            }
            Log.i("CRNDebugLibraries", "gotoLoadLibraries success count:" + libraries.length);
            sLoadDebugLibsSuccess = true;
            return 0;
        } catch (Throwable throwable) {
            Log.e("CRNDebugLibraries", "gotoLoadLibraries error(-105):", throwable);
        }
        // Reached only when a load throws, so the success flag is left unchanged.
        return -105;
    }

    /**
     * 仅判断调试库是否已经加载成功
     * @return 调试库是否已加载
     */
    public static boolean isDebugLibsLoaded() {
        return sLoadDebugLibsSuccess;
    }

    public static String getCurrentLoadIPAddress() {
        return sCurrentLoadIPAddress;
    }

    public static void setCurrentLoadIPAddress(String newIPAddress) {
        sCurrentLoadIPAddress = newIPAddress;
    }

    public static String getLibrariesModuleName() {
        return MODULE_NAME;
    }
}
