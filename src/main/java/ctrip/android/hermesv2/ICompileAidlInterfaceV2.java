package ctrip.android.hermesv2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback interface of the compile service, in the shape the AIDL tool gives it. HermesService
 * runs in the app's process, so the binder is always the local Stub.
 */
public interface ICompileAidlInterfaceV2 extends IInterface {
    void onHermesCompileDone(String resId, String jsBundlePath, String backupPath, long startTime, long endTime,
                             int result, long jsBundleSize, int priority, boolean time2Big, boolean languagePack,
                             String version) throws RemoteException;

    void onLowMemory() throws RemoteException;

    abstract class Stub extends Binder implements ICompileAidlInterfaceV2 {
        private static final String DESCRIPTOR = "ctrip.android.hermesv2.ICompileAidlInterfaceV2";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICompileAidlInterfaceV2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ICompileAidlInterfaceV2 ? (ICompileAidlInterfaceV2) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
