/*
 * Keeps one shared client that sends compile requests to a bound compile service over a binder
 * interface. Creating the instance binds the service. Until onServiceConnected stores the
 * interface, runCompileTask puts requests in a synchronized delay queue, keeping one per compile
 * path, and binds again. On connection the client registers a relay that passes completion and
 * low-memory events to the registered callback, then replays the queued requests. Disconnect, a
 * dead binding or a null binding clears the interface, so later requests queue again, and most
 * other calls simply do nothing or return false while it is null.
 */
package ctrip.android.hermesv2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class HermesCompileV2 {
    /**
     * Replayed queued units read this field, not a value stored per unit, so they get whatever the
     * latest runCompileTask call set.
     */
    private boolean mEnableIncrementCompile = false;
    private static volatile HermesCompileV2 sInstance;
    private Context mApplicationCtx;
    private IHermesAidlInterfaceV2 mHermesAidlInterface;
    private OnHermesCompileDoneCallback mHermesCompileDone;
    /**
     * Sent as the pool_enable extra on every bind request made by startCompileService.
     */
    private static boolean sEnableCompilePool = false;
    //编译队列
    private List<CompileUnit> mDelayCompileQueue = Collections.synchronizedList(new LinkedList<CompileUnit>());

    /**
     * Double-checked locking on the volatile instance, so the service is bound at most once; only
     * the context from the first call is kept, and later arguments are ignored.
     */
    public static HermesCompileV2 getInstance(Context ctx) {
        if (sInstance == null) {
            synchronized (HermesCompileV2.class) {
                if (sInstance == null) {

                    sInstance = new HermesCompileV2(ctx);
                }
            }
        }

        return sInstance;
    }

    /**
     * The same connection object is passed to every bindService call, so each rebind reports back
     * through these callbacks.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mHermesAidlInterface = IHermesAidlInterfaceV2.Stub.asInterface(service);
            try {
                // The relay reads mHermesCompileDone when each event arrives, so a callback set
                // after connecting still receives events; Throwables from it are printed instead
                // of passing back into the binder call.
                mHermesAidlInterface.registerCompileDone(new ICompileAidlInterfaceV2.Stub() {

                    @Override
                    public void onHermesCompileDone(String resId, String jsBundlePath, String backupPath,
                                                    long startTime, long endTime, int result,
                                                    long jsBundleSize, int priority, boolean time2Big,
                                                    boolean languagePack, String version)
                            throws RemoteException {
                        try {
                            if (mHermesCompileDone != null) {
                                mHermesCompileDone.onHermesCompileDone(resId, jsBundlePath, backupPath, startTime, endTime, result, jsBundleSize, priority, time2Big, languagePack, version);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }

                    @Override
                    public void onLowMemory() throws RemoteException {
                        try {
                            if (mHermesCompileDone != null) {
                                mHermesCompileDone.onLowMemory();
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }

                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // If registering the relay failed, the queued units are still replayed.
            if (mDelayCompileQueue != null && !mDelayCompileQueue.isEmpty()) {
                // The queued units are taken out under the lock before they are handed to the
                // service, so units queued meanwhile are kept.
                List<CompileUnit> pendingUnits;
                synchronized (mDelayCompileQueue) {
                    pendingUnits = new LinkedList<CompileUnit>(mDelayCompileQueue);
                    mDelayCompileQueue.clear();
                }
                Iterator<CompileUnit> iterator = pendingUnits.iterator();
                while (iterator.hasNext()) {
                    CompileUnit while_Unit = iterator.next();
                    // The interface is non-null here, so each replayed unit goes straight to the
                    // service, and its boolean result is dropped.
                    runCompileTask(while_Unit.mProductName, while_Unit.mCompilePath, while_Unit.mPackageId, while_Unit.priority,
                            mEnableIncrementCompile, while_Unit.concurrentTaskCount,
                            while_Unit.threadScalingFactorA, while_Unit.threadScalingFactorB, while_Unit.async, while_Unit.useV2);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the interface routes later runCompileTask calls back into the queue with a
            // new bind.
            mHermesAidlInterface = null;
        }

        @Override
        public void onBindingDied(ComponentName name) {
            mHermesAidlInterface = null;
        }

        @Override
        public void onNullBinding(ComponentName name) {
            mHermesAidlInterface = null;
        }
    };

    private HermesCompileV2(Context context) {
        mApplicationCtx = context;
        startCompileService();
    }

    private void startCompileService() {
        if (mApplicationCtx != null) {
            Intent intent = new Intent(mApplicationCtx, HermesService.class);
            intent.putExtra("pool_enable", sEnableCompilePool);
            // BIND_AUTO_CREATE starts the service if it is not already running.
            mApplicationCtx.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 服务未连接时将任务加入延迟队列并重新绑定服务，否则交给编译服务执行
     */
    public boolean runCompileTask(String productName, String path, String packageId, int priority,
                                  boolean enableIncrementCompile, int concurrentTaskCount,
                                  double threadScalingFactorA, int threadScalingFactorB, boolean async, boolean useV2) {
        // A null or empty path returns false with nothing queued or sent.
        if (TextUtils.isEmpty(path))
            return false;

        // The flag is stored even when the request is only queued, and it changes what every later
        // replay uses.
        setEnableIncrementCompile(enableIncrementCompile);

        boolean cost5sbigger = false;
        // Queued units are deduplicated by path alone: calls for "/a" with priority 1 and then
        // priority 5 keep only the first unit.
        if (mHermesAidlInterface == null) {
            boolean queued = false;
            synchronized (mDelayCompileQueue) {
                for (CompileUnit queuedUnit : mDelayCompileQueue) {
                    if (path.equals(queuedUnit.mCompilePath)) {
                        queued = true;
                        break;
                    }
                }
            }
            if (!queued) {
                CompileUnit unit = new CompileUnit();
                unit.mCompilePath = path;
                unit.mPackageId = packageId;
                unit.mProductName = productName;
                unit.priority = priority;
                unit.concurrentTaskCount = concurrentTaskCount;
                unit.threadScalingFactorA = threadScalingFactorA;
                unit.threadScalingFactorB = threadScalingFactorB;
                unit.async = async;
                unit.useV2 = useV2;
                mDelayCompileQueue.add(unit);
            }

            // The bind is requested on every call made while disconnected, including calls whose
            // path was already queued.
            startCompileService();

        } else {
            try {
                // A null package id is replaced by an empty string before the call crosses the
                // binder.
                if (packageId == null) {
                    packageId = "";
                }
                cost5sbigger = mHermesAidlInterface.runCompileTask(productName, path, packageId, priority,
                        enableIncrementCompile, concurrentTaskCount, threadScalingFactorA,
                        threadScalingFactorB, async, useV2);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The result is false whenever the request was only queued or the remote call threw.
        return cost5sbigger;
    }

    public void removeCompileTask(String packageName, String compilePath) {

    }

    public void setEnableIncrementCompile(boolean enableIncrementCompile) {
        this.mEnableIncrementCompile = enableIncrementCompile;
    }

    public void setDebugAble(boolean result) {
        if (mHermesAidlInterface != null) {
            try {
                mHermesAidlInterface.setDebugAble(result);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * While connected the stop goes to the service. Otherwise only queued units whose compile path
     * equals backupPath are removed, and buzName is not used.
     */
    public void stopCompileTaskAndProcess(String buzName, String backupPath) {

        if (mHermesAidlInterface != null) {
            try {
                mHermesAidlInterface.stopCompileTaskAndProcess(buzName, backupPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mDelayCompileQueue.removeIf(unit -> TextUtils.equals(unit.mCompilePath, backupPath));
        }
    }

    /**
     * Holds a copy of the request arguments so the request can be replayed once the service
     * connects.
     */
    private class CompileUnit {
        private String mProductName;
        private String mCompilePath;
        private String mPackageId;
        private int priority;
        private int concurrentTaskCount;
        private double threadScalingFactorA;
        private int threadScalingFactorB;
        private boolean async;
        private boolean useV2;
    }

    public void setHermesCompileDoneCallback(OnHermesCompileDoneCallback callback) {
        this.mHermesCompileDone = callback;
    }

    /**
     * Children are deleted before their directory because File.delete does not remove a non-empty
     * directory. Delete results are ignored, so one entry that cannot be removed leaves its
     * parents in place.
     */
    private void deleteFolderAndFile(File file) {
        // 判断是否为文件，如果为文件则删除
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) { // 为目录时
            File[] files = file.listFiles(); // 获取此目录下所有文件
            if (files == null || files.length == 0) {
                file.delete();
            } else {
                for (File child : files) { // 遍历目录下所有文件
                    deleteFolderAndFile(child); // 把每个文件利用递归进行判断
                }
                file.delete();
            }
        }
    }

    /**
     * Removes six fixed entries under the work path: single files with one delete call, and the
     * two module directories recursively.
     */
    public void resetBusinessWorkSpace(String businessWorkPath){
        if(TextUtils.isEmpty(businessWorkPath)){
            return;
        }
        File file = new File(businessWorkPath + "/_crn_config_v4");
        if(file.exists()){
            file.delete();
        }
        file = new File(businessWorkPath + "/_crn_config_v6");
        if(file.exists()){
            file.delete();
        }
        file = new File(businessWorkPath + "/hbc-modules");
        if(file.exists()){
            deleteFolderAndFile(file);
        }
        file = new File(businessWorkPath + "/hbc-modules-bak");
        if(file.exists()){
            deleteFolderAndFile(file);
        }
        file = new File(businessWorkPath + "/rn_business.hbcbundle");
        if(file.exists()){
            file.delete();
        }
        file = new File(businessWorkPath + "/rn_business.hbcbundle-bak");
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * False is also returned when disconnected or when the remote call fails, so false does not
     * prove the business is idle.
     */
    public boolean isBusinessCompiling(String productName, String backupPath, String packageId) {
        if (mHermesAidlInterface != null) {
            try {
                return mHermesAidlInterface.isBusinessCompiling(productName, backupPath, packageId);
            }  catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
