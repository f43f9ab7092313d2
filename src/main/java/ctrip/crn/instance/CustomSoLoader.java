/*
 * Points SoLoader's library lookup at a custom directory by rewriting its private static fields
 * through reflection, then loads a library by name. addCustomSoSource holds SoLoader's write lock
 * while it swaps the source array and bumps the version counter. The new array has three sources
 * in order: the custom directory, the application's libraries and /system/lib64. The previous
 * sources are dropped, not merged. loadSoFromCustomPath runs this swap before each
 * SoLoader.loadLibrary call and retries the load once if it fails.
 */
package ctrip.crn.instance;

import android.content.Context;
import android.util.Log;

import com.facebook.soloader.SoLoader;
import com.facebook.soloader.SoSource;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CustomSoLoader {
    private static final String TAG = "CustomSoLoader";

    /**
     * 添加自定义的SO加载路径
     * 用自定义路径、应用程序和系统库源替换 SoLoader 当前的 SoSource 列表
     * @param soPath 自定义so目录路径
     */
    public static void addCustomSoSource(Context context,  String soPath) {
        try {
            // 获取 SoLoader 的锁定对象
            Field lockField = SoLoader.class.getDeclaredField("sSoSourcesLock");
            lockField.setAccessible(true);
            ReentrantReadWriteLock lock = (ReentrantReadWriteLock) lockField.get(null);
            // The finally block releases this lock even when a reflective step inside throws.
            lock.writeLock().lock();
            try {
                // 获取当前的 SoSource 数组
                Field sourcesField = SoLoader.class.getDeclaredField("sSoSources");
                sourcesField.setAccessible(true);
                final SoSource[] current = (SoSource[]) sourcesField.get(null);

                // When SoLoader has no source array yet, nothing is replaced and the method
                // returns without logging.
                if (current != null) {
                    // 确认 DirectorySoSource 的构造器存在
                    Class<?> dirSoSourceClass = Class.forName("com.facebook.soloader.DirectorySoSource");
                    // Probes for the constructor so that a missing one throws before the array is
                    // touched.
                    dirSoSourceClass.getConstructor(File.class, int.class);

                    SoSource[] newArray = (SoSource[])createCleanSoSources(context, soPath);

                    // 设置新的数组
                    sourcesField.set(null, newArray);

                    // 更新版本号
                    Field versionField = SoLoader.class.getDeclaredField("sSoSourcesVersion");
                    versionField.setAccessible(true);
                    AtomicInteger version = (AtomicInteger) versionField.get(null);
                    // The counter is bumped only after the new array is set, so each increment
                    // here follows a replaced array.
                    version.incrementAndGet();

                    Log.d(TAG, "Custom SO source added successfully: " + soPath);
                }
            } finally {
                lock.writeLock().unlock();
            }
        } catch (Exception e) {
            // Reflective failures are only logged, so the caller goes on to load with SoLoader's
            // sources unchanged.
            Log.e(TAG, "Failed to add custom SO source", e);
        }
    }

    /**
     * 创建新的 SoSources 列表
     */
    private static Object[] createCleanSoSources(Context applicationContext, String path) throws Exception {
        List<Object> sources = new ArrayList<>();
        
        // 1. 添加自定义路径源（最高优先级，使用 flags = 0）
        Object customSource = createDirectorySoSource(path);
        sources.add(customSource);
        
        // 2. 添加应用程序源（使用 flags = 0）
        Object appSource = createApplicationSoSource(applicationContext);
        sources.add(appSource);
        
        // 3. 添加系统库源（使用 flags = 2）
        Object systemSource = createSystemLibSoSource();
        sources.add(systemSource);
        
        // Passing a SoSource[0] makes the result a real SoSource[] so the cast in
        // addCustomSoSource succeeds; a plain Object[] would fail that cast.
        return sources.toArray(new SoSource[0]);
    }

    private static Object createDirectorySoSource(String path) throws Exception {
        Class<?> dirSoSourceClass = Class.forName("com.facebook.soloader.DirectorySoSource");
        Constructor<?> constructor = dirSoSourceClass.getConstructor(File.class, int.class);
        // The path is used as given and is not checked for existence here.
        return constructor.newInstance(
            new File(path),
            0  // ← 加载 flags
        );
    }

    private static Object createApplicationSoSource(Context applicationContext) throws Exception {
        Class<?> appSoSourceClass = Class.forName("com.facebook.soloader.ApplicationSoSource");
        Constructor<?> constructor = appSoSourceClass.getConstructor(Context.class, int.class);
        return constructor.newInstance(
            applicationContext,
            0  // ← 加载 flags
        );
    }

    private static Object createSystemLibSoSource() throws Exception {
        Class<?> dirSoSourceClass = Class.forName("com.facebook.soloader.DirectorySoSource");
        Constructor<?> constructor = dirSoSourceClass.getConstructor(File.class, int.class);
        return constructor.newInstance(
            new File("/system/lib64"),
            2  // ← 加载 flags
        );
    }




    /**
     * 使用自定义路径加载库
     * @param libName 库名（不带lib前缀和.so后缀）
     */
    public static void loadSoFromCustomPath(Context context, String libName, String soPath) {
        try {
            // 加载前先设置自定义源
            addCustomSoSource(context, soPath);
            
            // 加载原生库
            SoLoader.loadLibrary(libName);
        } catch (Exception | UnsatisfiedLinkError e) {

            Log.e(TAG, "Failed to load via custom path", e);

            // 异常情况下回退到标准加载
            SoLoader.loadLibrary(libName);
        }
    }
}
