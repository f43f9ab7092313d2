/*
 * Binds the Java side to the native hermes-compile library and holds the event handler that its
 * callback methods forward to. The static block loads the library once, when the class
 * initializes. A load failure is logged rather than thrown, so the class still loads, and native
 * calls then fail with UnsatisfiedLinkError.
 */
package ctrip.android.hermesv2;

import android.util.Log;

public class HermesCompilerImpl {
    private HermesCompilerEventHandler handler;

    static {
        try {
            System.loadLibrary("hermes-compile");
            Log.d("Compiler", "Load hermes-compile success");
        } catch (UnsatisfiedLinkError e) {
            Log.e("Compiler", "load hermes-compile 失败(UnsatisfiedLinkError) : ", e);
        } catch (Exception e) {
            Log.e("Compiler", "load hermes-compile 失败(Unexpected error) : ", e);
        }
    }

    /**
     * Returns the handle that every other native method takes as self.
     */
    public native long createCompiler();

    public native void destroyCompiler(long self);

    public void setEventHandler(HermesCompilerEventHandler handler) {
        this.handler = handler;
    }

    public native boolean init(long self, int concurrentTaskCount, double threadScalingFactorA, int threadScalingFactorB, int version, boolean enableIncrementCompile);

    public native boolean start(long self);

    public native void stop(long self);

    public native boolean compile(long self, String productName, String compilePath, int priority);

    public native boolean incrementalCompile(long self, String productName, String compilePath, int priority);

    public native void cancelTask(long self, String productName);

    public native boolean isTaskRunning(long self, String productName);

    /**
     * The int priority is converted back through TaskPriority.fromInt; if no handler is set, the
     * event is dropped.
     */
    public void onCompileCompleted(String productName, String compilePath, long startTime, long endTime, int errorCode, long codeSize, int priority, boolean fromNet, boolean success, String bundleVersion) {
        if (handler != null) {
            handler.onCompileCompleted(productName, compilePath, startTime, endTime, errorCode, codeSize,
                    TaskPriority.fromInt(priority), fromNet, success, bundleVersion);
        }
    }

    public void onLowMemory() {
        if (handler != null) {
            handler.onLowMemory();
        }
    }
}
