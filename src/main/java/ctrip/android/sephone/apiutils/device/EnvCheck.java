/*
 * Gathers device-environment signals and returns each one as a string, an int bit mask or a
 * boolean. Battery readings arrive through a broadcast receiver that writes shared static fields
 * from a worker thread. getVoltage reads those fields as one '#'-joined record and then
 * unregisters, so registerBatteryInfoReceiver has to run first; its context is kept in mctx for
 * that unregister. The property checks read system property areas through PropArea and OR FOUND_*
 * flags into one int. ANDROID_ID is fetched three ways: through the hooked Settings call, through
 * a settings provider call, and through a hand-built binder transaction.
 */
package ctrip.android.sephone.apiutils.device;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.provider.Settings;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityManager;

import ctrip.android.sephone.apiutils.network.ReqInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

public class EnvCheck {

    /**
     * Last battery readings, written by the receiver's worker thread and read by getVoltage. A
     * value of -1 means no reading yet; voltage is in mV and currentNow in microamps.
     */
    static int voltage = -1;
    static int currentNow = -1; // uA
    /**
     * Charging power in watts (volts times amps); it keeps its previous value whenever an update
     * fails the plugged-in check.
     */
    static float chargingPower;
    static int plugged;
    static boolean isReceiverRegistered;
    static BroadcastReceiver batteryInfoReceiver;
    /**
     * Context the receiver was registered with, reused by getVoltage to unregister it.
     */
    static Context mctx;

    /**
     * 注册电池信息广播，记录以下信息：
     * 手机充电状态，当前正在充电or插入电源or不在充电。1为交流充电 2为USB 充电，4为无线充电。
     * 手机电池电压，以mV为单位
     * 手机电池电流，以uA为单位
     * 计算手机充电功率
     */
    public static  void registerBatteryInfoReceiver(Context ctx) {
        // Only the first call creates and registers the receiver. Unregistering does not clear
        // this field, so any later call does nothing.
        if (batteryInfoReceiver == null) {
            // 创建BroadcastReceiver
            batteryInfoReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The readings are taken off the thread that delivers broadcasts, and each
                    // battery update overwrites the shared fields.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                            voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
                            currentNow = ((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE))
                                    .getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);

                            // Power is recomputed only while plugged in (AC=1, USB=2, wireless=4)
                            // and with both readings valid. getIntProperty returns
                            // Integer.MIN_VALUE when the property is unsupported.
                            if ((plugged == BatteryManager.BATTERY_PLUGGED_AC
                                    || plugged == BatteryManager.BATTERY_PLUGGED_USB
                                    || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS)
                                    && voltage != -1 && currentNow != -1
                                    && currentNow != Integer.MIN_VALUE) {
                                // The sign of the current is dropped. For example, currentNow
                                // -1500000 uA is 1.5 A, and with voltage 4200 mV that gives 4.2 *
                                // 1.5 = 6.3 W.
                                float ampValue = Math.abs(currentNow) / (1000 * 1000.0f);
                                chargingPower = (Math.abs(voltage) / 1000.0f) * ampValue;
                            }
                        }
                    }).start();
                }
            };

            // Create intent filter for battery info updates
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
            // battery state right away.
            ctx.registerReceiver(batteryInfoReceiver, filter);
            mctx=ctx;
            isReceiverRegistered = true;
        }
    }

    public static void unregisterBatteryInfoReceiver(Context ctx) {
        if (isReceiverRegistered) {
            ctx.unregisterReceiver(batteryInfoReceiver);
            isReceiverRegistered=false;
        }
    }

    public static String getVoltage() {
        // The format is plugged#voltage#currentNow#power, for example "2#4200#-1500000#6.300000".
        // Because the receiver is unregistered afterward, later calls return the last stored
        // values.
        String ret = String.format("%d#%d#%d#%f", plugged, voltage, currentNow,
                chargingPower);
        unregisterBatteryInfoReceiver(mctx);
        return ret;
    }

    /**
     * The device counts as having an on-screen navigation bar only when it has neither a permanent
     * menu key nor a hardware back key.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasMenuKey = android.view.ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;

    }

    /**
     * Lists installed accessibility services, not only enabled ones, and returns "" when the
     * manager is missing, the list is empty, or anything throws.
     */
    public static String getAList(Context mContext) {
        try {
            StringBuilder ret = new StringBuilder();
            AccessibilityManager am = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (am == null) {
                return "";
            }

            List<AccessibilityServiceInfo> runningServices = am.getInstalledAccessibilityServiceList();
            if (runningServices == null || runningServices.size() == 0) {
                return "";
            }

            for (AccessibilityServiceInfo info : runningServices) {
                String pkgName = info.getResolveInfo().serviceInfo.packageName;
                // Identity hash of the ResolveInfo object in hex; it tells objects apart within
                // this process rather than identifying the service.
                String hashCode = Integer.toHexString(System.identityHashCode(info.getResolveInfo()));
                // The output reads pkg#hash#pkg#hash#, including a trailing '#'.
                ret.append(pkgName).append("#").append(hashCode).append("#");
            }
            return ret.toString();
        } catch (Exception e) {
        }
        return "";
    }


    /**
     * Combines both property checks into one FOUND_* mask. If the second check throws, the bits
     * from the first are kept.
     */
    public static int detectProperties() {
        int result = 0;
        try {
            result |= detectBootloaderProperties();
            result |= detectDalvikConfigProperties();
        } catch (Exception e) {
        }
        return result;
    }

    private static int detectDalvikConfigProperties() {
        int result = 0;
        PropArea propArea = PropArea.any(
                "dalvik_config_prop",
                "exported_dalvik_prop",
                "dalvik_prop"
        );
        // When PropArea.any returns null, this check adds no bits.
        if (propArea == null) return result;

        List<String> nativeProps = propArea.findPossibleValues("ro.dalvik.vm.native.bridge");
        // More than one candidate value for a single property counts as a rewritten property and
        // sets FOUND_RESETPROP.
        if (nativeProps.size() > 1) {
            result |= FOUND_RESETPROP;
        }
        for (String prop : nativeProps) {
            // Looks for this library name among the native-bridge values; the first match is
            // enough.
            if ("libriruloader.so".equals(prop)) { // Riru
                result |= FOUND_RIRU;
                break;
            }
        }

        return result;
    }

    private static int detectBootloaderProperties() {
        int result = 0;
        PropArea propArea = PropArea.any(
                "bootloader_prop",
                "exported2_default_prop",
                "default_prop"
        );
        if (propArea == null) return result;

        List<String> possibleValues = propArea.findPossibleValues("ro.boot.verifiedbootstate");
        if (possibleValues.size() > 1) {
            result |= FOUND_RESETPROP;
        }
        // "orange" sets the unlocked bit and clears self-signed, while "yellow" sets self-signed
        // only if unlocked is not already set, so unlocked wins in any order. For example,
        // [yellow, orange] gives 4, then 2, and then 2|16 = 18 with the resetprop bit.
        for (String prop : possibleValues) {
            if ("orange".equals(prop)) {
                //lock=false, verified=false
                result |= FOUND_BOOTLOADER_UNLOCKED;
                result &= ~FOUND_BOOTLOADER_SELF_SIGNED;
            } else if ("yellow".equals(prop)) {
                //lock=true, verified=false
                if ((result & FOUND_BOOTLOADER_UNLOCKED) == 0) {
                    result |= FOUND_BOOTLOADER_SELF_SIGNED;
                }
            }
        }

        possibleValues = propArea.findPossibleValues("ro.boot.vbmeta.device_state");
        if (possibleValues.size() > 1) {
            result |= FOUND_RESETPROP;
        }
        for (String prop : possibleValues) {
            // An unlocked vbmeta state also sets the unlocked bit and clears self-signed, whatever
            // the verified boot state showed.
            if ("unlocked".equals(prop)) {
                result |= FOUND_BOOTLOADER_UNLOCKED;
                result &= ~FOUND_BOOTLOADER_SELF_SIGNED;
                break;
            }
        }

        return result;
    }

    /**
     * Goes through the hook, so a denied privacy check yields an empty list and an empty string.
     */
    public static String sensorList(Context mContext) {
        StringBuilder ret = new StringBuilder();
        List<Sensor> sensors = EnvCheckHooks.sensorListHook((SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE), Sensor.TYPE_ALL);
        for (Sensor sensor : sensors) {
            ret.append(sensor.getVendor()).append("#").append(sensor.getName()).append("#");
        }
        return ret.toString();
    }

    public static String android_id(Context mContext) {
        String androidIdMemoryModel;
        try {
            androidIdMemoryModel = EnvCheckHooks.settingsStringHook(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // A failure returns the literal string "null", not a null reference.
            androidIdMemoryModel = "null";
        }
        return androidIdMemoryModel;
    }

    /**
     * Calls the settings provider's GET_secure method directly rather than
     * Settings.Secure.getString or the hook. A null result bundle throws inside the try and yields
     * "null".
     */
    public static String android_id3(Context mContext) {
        try {
            Uri uri = Uri.parse("content://settings/secure");

            Bundle result = mContext.getContentResolver().call(uri, "GET_secure", Settings.Secure.ANDROID_ID, new Bundle());
            return result.getString("value");
        } catch (Exception e) {
            return "null";
        }
    }

    /**
     * Gets the same value by sending a hand-built IContentProvider call transaction to the
     * settings provider's binder. The provider is obtained through hidden ActivityThread methods
     * via reflection, and any failure returns "null".
     */
    public static String android_id5(Context mContext) {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass.getMethod("currentActivityThread");
            Object activityThread = currentActivityThreadMethod.invoke(null);

            Method acquireProviderMethod = activityThreadClass.getMethod("acquireProvider", Context.class, String.class, int.class, boolean.class);
            Object contentProvider = acquireProviderMethod.invoke(activityThread, mContext, Settings.AUTHORITY, 0, true);

            Class<?> iContentProviderClass = Class.forName("android.content.IContentProvider");
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
            // mRemote is the binder held by the provider proxy; the transaction is sent on it
            // directly.
            Field mRemoteField = contentProvider.getClass().getDeclaredField("mRemote");
            mRemoteField.setAccessible(true);
            IBinder binder = (IBinder) mRemoteField.get(contentProvider);
            data.writeInterfaceToken("android.content.IContentProvider");
            // The call's argument layout depends on the API level. Level 31 and up starts with an
            // AttributionSource, 30 writes a null string after the package name, 29 adds the
            // authority, and older levels omit it. A layout that does not match the level leaves
            // the provider misreading the parcel.
            if (Build.VERSION.SDK_INT >= 31) {
                mContext.getAttributionSource().writeToParcel(data, 0);
                data.writeString(Settings.AUTHORITY);
                data.writeString("GET_secure");
                data.writeString(Settings.Secure.ANDROID_ID);
                data.writeBundle(Bundle.EMPTY);
            } else if (Build.VERSION.SDK_INT == 30) {
                data.writeString(mContext.getPackageName());
                data.writeString(null);
                data.writeString(Settings.AUTHORITY);
                data.writeString("GET_secure");
                data.writeString(Settings.Secure.ANDROID_ID);
                data.writeBundle(Bundle.EMPTY);
            } else if (Build.VERSION.SDK_INT == 29) {
                data.writeString(mContext.getPackageName());
                data.writeString(Settings.AUTHORITY);
                data.writeString("GET_secure");
                data.writeString(Settings.Secure.ANDROID_ID);
                data.writeBundle(Bundle.EMPTY);
            } else {
                data.writeString(mContext.getPackageName());
                data.writeString("GET_secure");
                data.writeString(Settings.Secure.ANDROID_ID);
                data.writeBundle(Bundle.EMPTY);
            }

            Field CALL_TRANSACTION = iContentProviderClass.getDeclaredField("CALL_TRANSACTION");
            // The transaction code is read from the hidden interface constant instead of being
            // written as a number here.
            int CALL_TRANSACTION_value = (int) CALL_TRANSACTION.get(null);
            binder.transact(CALL_TRANSACTION_value, data, reply, 0);
            // readException rethrows any remote exception before the reply bundle is read.
            reply.readException();
            Bundle bundle = reply.readBundle();
            return bundle.getString("value");
            } finally {
                // Runs after the return as well, so both parcels are recycled and the acquired
                // provider is released on every path once they exist.
                reply.recycle();
                data.recycle();
                try {
                    activityThreadClass.getMethod("releaseProvider", iContentProviderClass, boolean.class)
                            .invoke(activityThread, contentProvider, true);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            return "null";
        }
    }

    /**
     * Counts the entries 0 to 1023 under /dev/pts that exist; for example, entries 0, 1 and 5 give
     * 3.
     */
    public static int ptsCount() {
        int pts = 0;
        File devPts = new File("/dev/pts");
        for (int i = 0; i < 1024; ++i) {
            File file = new File(devPts, Integer.toString(i));
            if (file.exists()) ++pts;
        }
        return pts;
    }

    /**
     * Returns true only when the class loads and both properties equal the expected pair. A
     * missing class returns false before getprop runs.
     */
    public static boolean isTencentYYBRom() {
        try {
            Class.forName("android.tencent.TencentCommon");
            String tencentProdModel = getTencentProp("sys.tencent.init");
            String tencentDeviceId = getTencentProp("sys.tencent.model");
            return "1".equals(tencentProdModel) && "Androws".equals(tencentDeviceId);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static String getTencentProp(String prop) {
        BufferedReader reader = null;
        try {
            // Runs the getprop shell command and keeps only the first output line; no output or
            // any failure gives "".
            Process p = Runtime.getRuntime().exec("getprop " + prop);
            reader = new BufferedReader(new InputStreamReader(
                    p.getInputStream()));
            String line = reader.readLine();
            return line == null ? "" : line;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Calls a getOaid method on another class by reflection, statically if the method is static
     * and otherwise on a new instance. Failures map to e0 through e4 by exception type, and a null
     * result ends up as e4.
     */
    public static String getOaid() {
        try {
            String oaid = "";
            Class myCls = Class.forName("ctrip.business.market.MSAUtil");
            Method method = myCls.getDeclaredMethod("getOaid");
            Object oaid1 = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : myCls.newInstance());
            oaid += oaid1.toString();
            return oaid;
        } catch (ClassNotFoundException e) {
            return "e0";
        } catch (NoSuchMethodException e) {
            return "e1";
        } catch (IllegalAccessException e) {
            return "e2";
        } catch (InstantiationException e) {
            return "e3";
        } catch (Exception e) {
            return "e4";
        }
    }

    /**
     * Single-bit flags so that detectProperties can OR several into one int.
     */
    public static final int FOUND_TRACER = 1;
    public static final int FOUND_BOOTLOADER_UNLOCKED = 2;
    public static final int FOUND_BOOTLOADER_SELF_SIGNED = 4;
    public static final int FOUND_RIRU = 8;
    public static final int FOUND_RESETPROP = 16;
    public static final int FOUND_MAGISK_PTS = 32;

    public static String getReq(){
        String ret="";
        try {
            // reqInfo1 is added only when both are non-null. If reqInfo2 is null, the next line
            // throws and the result stays empty.
            if (ReqInfo.reqInfo1 != null && ReqInfo.reqInfo2 != null) {
                ret += ReqInfo.reqInfo1.toString();
            }
            ret += ReqInfo.reqInfo2.toString();
        }catch (Exception ignored){

        }
        return ret;
    }




}
