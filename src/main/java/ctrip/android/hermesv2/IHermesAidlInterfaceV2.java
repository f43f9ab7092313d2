/*
 * Declares the five remote calls of the compile service, from registering a done-callback to
 * starting, stopping and querying compile tasks. Stub binds a Binder to this interface under a
 * descriptor string, and asInterface turns a binder back into the interface by looking up that
 * descriptor.
 */
package ctrip.android.hermesv2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The compile service's interface, in the shape the AIDL tool gives it. HermesService runs in the
 * app's process, so the binder is always the local Stub.
 */
public interface IHermesAidlInterfaceV2 extends IInterface {
    void registerCompileDone(ICompileAidlInterfaceV2 callback) throws RemoteException;

    boolean runCompileTask(String productName, String path, String packageId, int priority, boolean enableIncrementCompile,
                           int concurrentTaskCount, double threadScalingFactorA, int threadScalingFactorB,
                           boolean async, boolean useV2) throws RemoteException;

    void setDebugAble(boolean debugAble) throws RemoteException;

    void stopCompileTaskAndProcess(String productName, String backupPath) throws RemoteException;

    boolean isBusinessCompiling(String productName, String backupPath, String packageId) throws RemoteException;

    abstract class Stub extends Binder implements IHermesAidlInterfaceV2 {
        private static final String DESCRIPTOR = "ctrip.android.hermesv2.IHermesAidlInterfaceV2";

        public Stub() {
            // Registers this object under DESCRIPTOR, so that queryLocalInterface on this binder
            // returns the object itself, which asInterface depends on.
            attachInterface(this, DESCRIPTOR);
        }

        public static IHermesAidlInterfaceV2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from another process has no local interface, so this lookup gives null
            // there.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // No proxy is built, so any binder without a local implementation of this descriptor
            // yields null rather than a remote wrapper.
            return local instanceof IHermesAidlInterfaceV2 ? (IHermesAidlInterfaceV2) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
