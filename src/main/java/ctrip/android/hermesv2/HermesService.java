/*
 * Runs bundle compiles inside a bound service: a client registers one callback, then requests
 * tasks through the binder, which forwards to startTask. The HermesCompiler is created, wired to
 * an event handler and started lazily on the first task, using that task's thread and version
 * settings. Each task's path is kept in running with its package id until finish removes it,
 * whether the compile completes or is rejected; a stop removes it directly. finish looks up the
 * package id and sends the result to the callback.
 */
package ctrip.android.hermesv2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Compile service bound by HermesCompileV2: runs bundles through the native Hermes compiler and
 * reports each result to the registered callback. A task the compiler does not accept, or any
 * task when the native library is missing, is reported at once as failed.
 */
public class HermesService extends Service {
    private static final String TAG = "HermesService";
    /**
     * Used as the code both for tasks the compiler refuses and for failed completions that report
     * error code 0.
     */
    static final int RESULT_REJECTED = -1;

    private HermesCompiler compiler;
    /**
     * Registering again replaces the previous callback. While it is null, finish drops results but
     * still clears running.
     */
    private ICompileAidlInterfaceV2 callback;
    /**
     * Running tasks: compile path -> package id.
     */
    private final Map<String, String> running = new HashMap<>();

    /**
     * Binder calls can arrive on several binder threads, so running is guarded by its own lock and
     * compiler creation by the synchronized compiler method.
     */
    private final IHermesAidlInterfaceV2.Stub binder = new IHermesAidlInterfaceV2.Stub() {
        @Override
        public void registerCompileDone(ICompileAidlInterfaceV2 cb) {
            callback = cb;
        }

        @Override
        public boolean runCompileTask(String productName, String path, String packageId, int priority,
                                      boolean enableIncrementCompile, int concurrentTaskCount,
                                      double threadScalingFactorA, int threadScalingFactorB, boolean async, boolean useV2) {
            return startTask(productName, path, packageId, priority, enableIncrementCompile, concurrentTaskCount,
                    threadScalingFactorA, threadScalingFactorB, useV2);
        }

        @Override
        public void setDebugAble(boolean able) {
            // the native compiler has no debug switch
        }

        @Override
        public void stopCompileTaskAndProcess(String productName, String backupPath) {
            // The entry is removed before cancelling, so isBusinessCompiling answers false at
            // once. If the compiler still reports completion, finish finds no package id and sends
            // "".
            synchronized (running) {
                running.remove(backupPath);
            }
            if (compiler != null) {
                compiler.cancelTask(productName);
            }
        }

        @Override
        public boolean isBusinessCompiling(String productName, String backupPath, String packageId) {
            synchronized (running) {
                return running.containsKey(backupPath);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Only the first successful call's thread and version settings take effect; later calls return
     * the existing compiler and ignore their arguments.
     */
    private synchronized HermesCompiler compiler(int concurrentTaskCount, double threadScalingFactorA, int threadScalingFactorB, boolean useV2, boolean increment) {
        if (compiler == null) {
            compiler = new HermesCompiler();
            compiler.initialize();
            compiler.setEventHandler(new HermesCompilerEventHandler() {
                @Override
                public void onCompileCompleted(String productName, String compilePath, long startTime, long endTime,
                                               int errorCode, long codeSize, TaskPriority priority, boolean fromNet,
                                               boolean success, String bundleVersion) {
                    finish(productName, compilePath, startTime, endTime, errorCode, codeSize, priority.getValue(), success, bundleVersion);
                }

                @Override
                public void onLowMemory() {
                    ICompileAidlInterfaceV2 cb = callback;
                    if (cb != null) {
                        try {
                            cb.onLowMemory();
                        } catch (RemoteException e) {
                            Log.e(TAG, "low memory callback failed", e);
                        }
                    }
                }
            });
            // A concurrent task count of 0 or less is raised to 1. useV2 picks compiler version
            // V3, otherwise V1.
            compiler.init(Math.max(1, concurrentTaskCount), threadScalingFactorA, threadScalingFactorB,
                    useV2 ? HermesCompiler.CompilerVersion.V3 : HermesCompiler.CompilerVersion.V1, increment);
            compiler.start();
        }
        return compiler;
    }

    boolean startTask(String productName, String path, String packageId, int priority, boolean increment,
                      int concurrentTaskCount, double threadScalingFactorA, int threadScalingFactorB, boolean useV2) {
        long start = System.currentTimeMillis();
        // Recorded before compiling, so isBusinessCompiling is true for the whole task and finish
        // finds the id even if completion arrives quickly. Resubmitting the same path overwrites
        // its package id.
        synchronized (running) {
            running.put(path, packageId);
        }
        boolean accepted;
        try {
            HermesCompiler c = compiler(concurrentTaskCount, threadScalingFactorA, threadScalingFactorB, useV2, increment);
            TaskPriority taskPriority = TaskPriority.fromInt(priority);
            accepted = increment ? c.incrementalCompile(productName, path, taskPriority) : c.compile(productName, path, taskPriority);
        } catch (UnsatisfiedLinkError e) {
            // libhermes-compile is not on this device
            Log.e(TAG, "native compiler missing", e);
            // The field may already hold a compiler whose initialize failed; clearing it makes the
            // next task build a fresh one.
            compiler = null;
            accepted = false;
        }
        // A rejected task is reported at once with RESULT_REJECTED, size 0 and an empty version,
        // which also clears its running entry.
        if (!accepted) {
            finish(productName, path, start, System.currentTimeMillis(), RESULT_REJECTED, 0, priority, false, "");
        }
        return accepted;
    }

    void finish(String productName, String path, long startTime, long endTime, int result, long size, int priority,
                boolean success, String version) {
        String packageId;
        synchronized (running) {
            packageId = running.remove(path);
        }
        // The callback is read once, so a concurrent re-registration cannot change it between the
        // null check and the call.
        ICompileAidlInterfaceV2 cb = callback;
        if (cb == null) {
            return;
        }
        try {
            // Success always reports 0. A failure with error code 0 reports -1, while a failure
            // with code 5 reports 5.
            cb.onHermesCompileDone(productName, path, packageId == null ? "" : packageId, startTime, endTime,
                    success ? 0 : (result == 0 ? RESULT_REJECTED : result), size, priority, false, success, version);
        } catch (RemoteException e) {
            Log.e(TAG, "compile done callback failed", e);
        }
    }
}
