/*
 * Wraps a native compiler whose handle, created by initialize, is passed into each native call on
 * the HermesCompilerImpl object, with enum arguments converted to ints. initialize must run before
 * the other handle-based calls, and cleanup destroys the handle and drops impl, so any later call
 * throws NullPointerException.
 */
package ctrip.android.hermesv2;

public class HermesCompiler {
    private HermesCompilerImpl impl;
    private long self;

    public HermesCompiler() {
        impl = new HermesCompilerImpl();
    }

    public void initialize() {
        self = impl.createCompiler();
    }

    public void cleanup() {
        // The handle is zeroed before it is destroyed, so the field never holds a handle that has
        // already been freed.
        long old = self;
        self = 0;
        impl.destroyCompiler(old);
        impl = null;
    }

    public void setEventHandler(HermesCompilerEventHandler handler) {
        impl.setEventHandler(handler);
    }

    /**
     * The version travels as its int value, so V1 is sent as 0 and V3 as 1.
     */
    public boolean init(int concurrentTaskCount, double threadScalingFactorA, int threadScalingFactorB, CompilerVersion compilerVersion, boolean enableIncrementCompile) {
        return impl.init(self, concurrentTaskCount, threadScalingFactorA, threadScalingFactorB, compilerVersion.getValue(), enableIncrementCompile);
    }

    public boolean start() {
        return impl.start(self);
    }

    public void stop() {
        impl.stop(self);
    }

    public boolean compile(String productName, String compilePath, TaskPriority priority) {
        return impl.compile(self, productName, compilePath, priority.getValue());
    }

    public boolean incrementalCompile(String productName, String compilePath, TaskPriority priority) {
        return impl.incrementalCompile(self, productName, compilePath, priority.getValue());
    }

    public void cancelTask(String productName) {
        impl.cancelTask(self, productName);
    }

    public boolean isTaskRunning(String productName) {
        return impl.isTaskRunning(self, productName);
    }

    /**
     * Unlike the other calls this passes no handle; it notifies the Java event handler directly.
     */
    public void onLowMemory() {
        impl.onLowMemory();
    }

    public enum CompilerVersion {
        V1(0), V3(1);

        private final int value;

        CompilerVersion(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
