/*
 * Tracks the device's connectivity and reports it as type strings, telephony codes, an IP address,
 * a carrier label, a quality grade and a reachability flag. updateNetworkInfo caches the active
 * NetworkInfo in mNetworkInfo. A single CONNECTIVITY_ACTION receiver is registered on the first
 * listener add or getNetworkType call. It refreshes that cache and passes the new type string to
 * every registered listener. Platform reads go through NetworkStateHooks so privacy decisions
 * apply. The block flag makes the receiver, getNetworkType and getNetworkTypeInfo return early,
 * and the ping callbacks started by startNetworkQualityDetect write the quality grade and isgfWed.
 */
package ctrip.foundation.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.foundation.ping.HostPinger;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkStateUtil {
    /**
     * Shared cache of the last active NetworkInfo, written by updateNetworkInfo and read by the
     * receiver and getters. It is null before the first refresh or when the platform reports no
     * active network.
     */
    public static NetworkInfo mNetworkInfo;
    /**
     * Set only after registerReceiver succeeds, so a failed registration is tried again on the
     * next call.
     */
    public static volatile AtomicBoolean registerNetworkFlag = new AtomicBoolean();

    public static final String NETWORK_TYPE_None = "None";
    public static final String NETWORK_TYPE_2G = "2G";
    public static final String NETWORK_TYPE_3G = "3G";
    public static final String NETWORK_TYPE_4G = "4G";
    public static final String NETWORK_TYPE_5G = "5G";
    public static final String NETWORK_TYPE_WIFI = "WIFI";
    public static final String NETWORK_TYPE_Unknown = "Unknown";

    /**
     * 网络质量 invalid
     */
    public static final int NETWORK_QUALITY_INVALID = 0;

    /**
     * 网络质量 poor
     */
    public static final int NETWORK_QUALITY_POOR = 1;

    /**
     * 网络质量 moderate
     */
    public static final int NETWORK_QUALITY_MODERATE = 2;

    /**
     * 网络质量 good
     */
    public static final int NETWORK_QUALITY_GOOD = 3;

    /**
     * 网络质量 excellent
     */
    public static final int NETWORK_QUALITY_EXCELLENT = 4;

    /**
     * Receives the string from getNetworkTypeInfo and whether the cached network is both connected
     * and available.
     */
    public interface CTNetworkChangeListener{
        void onChange(String networkInfo, boolean isAvailable);
    }

    /**
     * Copy-on-write lets the receiver iterate while other threads add or remove listeners.
     */
    private static final List<CTNetworkChangeListener> ctNetworkChangeListeners = new CopyOnWriteArrayList<>();

    public static void addNetworkChangeListener(CTNetworkChangeListener listener){
        // Registering first means a listener added before any other call still gets change events.
        // A null listener still triggers registration.
        registerNetWorkChangeBroadcast();
        if(listener != null){
            ctNetworkChangeListeners.add(listener);
        }
    }

    public static void removeNetworkChangeListener(CTNetworkChangeListener listener){
        if(listener != null){
            ctNetworkChangeListeners.remove(listener);
        }
    }

    /**
     * The flag check inside a synchronized method keeps two threads from registering two
     * receivers.
     */
    public static synchronized void registerNetWorkChangeBroadcast() {
        if (registerNetworkFlag.get()) {
            return;
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            FoundationContextHolder.getContext().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // While blocked, broadcasts are ignored entirely: mNetworkInfo is not
                    // refreshed and no listener is told.
                    if (block) {
                        return;
                    }
                    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                        // The cache is refreshed before getNetworkTypeInfo reads it, so listeners
                        // see the state from this broadcast.
                        updateNetworkInfo();
                        String networkInfo = getNetworkTypeInfo();
                        boolean isAvailable = NetworkStateUtil.mNetworkInfo != null && NetworkStateUtil.mNetworkInfo.isConnected() && NetworkStateUtil.mNetworkInfo.isAvailable();
                        // A single try wraps the loop, so a listener that throws stops delivery to
                        // the listeners after it.
                        try{
                            for (CTNetworkChangeListener listener : ctNetworkChangeListeners){
                                listener.onChange(networkInfo, isAvailable);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }
            }, filter);
            registerNetworkFlag.set(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * judge network is connected
     *
     * @return if false,no net work.
     */
    public static boolean checkNetworkState() {
        // With no context the method reports connected rather than offline.
        Context context = FoundationContextHolder.context;
        if (context == null) {
            return true;
        }
        // This always queries the platform, unlike getNetworkTypeInfo, which reuses the cache once
        // it is set.
        NetworkInfo networkInfo = updateNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        boolean isConnected = networkInfo.isConnected();
        boolean isAvailable = networkInfo.isAvailable();
        if (isConnected && isAvailable) {
            return true;
        }
        return false;
    }


    /**
     * get当前IP地址
     * @param useIPv4
     * @return
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // In privacy restricted mode no interface is read and "" is returned.
            if(FoundationLibConfig.getBaseInfoProvider() != null && FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode()){
                return "";
            }

            // Interfaces are scanned in platform order, and the first non-loopback address of the
            // requested family wins.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Addresses come through the hook, so a denied interface contributes none and the
                // result can be "".
                List<InetAddress> addrs = Collections.list(NetworkStateHooks.getNetworkInterfaceAddresses(intf));
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = NetworkStateHooks.getInetAddressHostAddress(addr).toUpperCase();
                        boolean isIPv4 = addr instanceof Inet4Address;
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                // For "FE80::1%WLAN0", delim is 7 and the result is "FE80::1".
                                int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
                                return delim < 0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        } // for now eat exceptions
        // Reached when no address matches or any step throws.
        return "";
    }

    /**
     * Last grade set by startNetworkQualityDetect, one of the NETWORK_QUALITY constants. It stays
     * 0 until a ping finishes.
     */
    private static int netWorkQuality = 0;

    /**
     * Starting at 0 means the first startNetworkQualityDetect call always passes the interval
     * check.
     */
    private static long lastRefreshTimestamp = 0;

    /**
     * Milliseconds between detection runs, compared against lastRefreshTimestamp.
     */
    private static final int MIN_REFRESH_INTERVERL = 30000;


    /**
     * A throw, including one from a null context, is swallowed and the previous cache is kept. A
     * null result from getActiveNetworkInfo clears it.
     */
    private static NetworkInfo updateNetworkInfo() {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) FoundationContextHolder.context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                mNetworkInfo = connectivityManager.getActiveNetworkInfo();
            }
        } catch (Throwable error) {
        }
        return mNetworkInfo;
    }

    public static int getNetworkType() {
        if (block) {
            return -1;
        }

        int networkType = -1;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) FoundationContextHolder.context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Only -1 from the hook falls back to the cached NetworkInfo subtype.
            networkType = NetworkStateHooks.getTelephonyNetworkType(telephonyManager);
            if (networkType == -1) {
                // The cache is filled only if empty. If it is still null, getSubtype throws, the
                // catch logs the error and -1 is returned.
                if (mNetworkInfo == null) {
                    updateNetworkInfo();
                }
                networkType = mNetworkInfo.getSubtype();
            }
            // This also registers the change receiver, so later cache reads follow connectivity
            // broadcasts.
            registerNetWorkChangeBroadcast();
        } catch (Exception e) {
            LogUtil.e("getNetworkType exception", e.getMessage());
        }
        return networkType;

    }

    /**
     * The cache is refreshed only when it is null; after that it depends on the receiver. Results:
     * Unknown when blocked, when the state query throws or when the mobile subtype is unknown, None
     * when there is no network or it is not usable, otherwise WIFI or 2G to 5G.
     */
    public static String getNetworkTypeInfo() {
        String typeInfo = NETWORK_TYPE_Unknown;
        if (block) {
            typeInfo = NETWORK_TYPE_Unknown;
            return typeInfo;
        }
        if (NetworkStateUtil.mNetworkInfo == null) {
            updateNetworkInfo();
        }
        if (NetworkStateUtil.mNetworkInfo == null) {
            typeInfo = NETWORK_TYPE_None;
            return typeInfo;
        }
        boolean isConnected = false;
        boolean isAvailable = false;
        try {
            isConnected = NetworkStateUtil.mNetworkInfo.isConnected();
            isAvailable = NetworkStateUtil.mNetworkInfo.isAvailable();
        } catch (Exception e) {
            typeInfo = NETWORK_TYPE_Unknown;
            // The trace records which branch produced Unknown. networkInfoNull is false because
            // the null case returned earlier.
            Map<String,Object> map = new HashMap<>();
            map.put("typeInfo",NETWORK_TYPE_Unknown);
            map.put("blocked",block);
            map.put("networkInfoNull",false);
            map.put("exception",Log.getStackTraceString(e));
            map.put("connect",isConnected);
            map.put("avaiable",false);

            UBTLogUtil.logDevTrace("o_network_type_info",map);
            return typeInfo;
        }
        // From here the default is None: a network that is not both connected and available, or
        // whose type is neither mobile nor wifi, reports None.
        typeInfo = NETWORK_TYPE_None;
        if (isConnected && isAvailable) {
            int type = -1;
            int netSubType = -1;
            try {
                // getSwitchedType folds the mobile variants into TYPE_MOBILE so they share one
                // subtype switch. If the hook or getSubtype throws, the value not yet read stays
                // -1.
                type = getSwitchedType(NetworkStateHooks.getNetworkInfoType(NetworkStateUtil.mNetworkInfo));
                netSubType = NetworkStateUtil.mNetworkInfo.getSubtype();
            } catch (Exception ignore) {
            }
            if (type == ConnectivityManager.TYPE_MOBILE) {
                switch (netSubType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_GSM:
                    case TelephonyManager.NETWORK_TYPE_IDEN: {
                        typeInfo = NETWORK_TYPE_2G;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_UMTS: //3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: //3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_A: //3G
                    case TelephonyManager.NETWORK_TYPE_HSDPA: //3G
                    case TelephonyManager.NETWORK_TYPE_HSUPA: //3G
                    case TelephonyManager.NETWORK_TYPE_HSPA: //3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP: {
                        typeInfo = NETWORK_TYPE_3G;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_LTE: { //4G
                        // correctLTENetWorkType returns its argument, so LTE reports 4G.
                        typeInfo = correctLTENetWorkType(NETWORK_TYPE_4G);
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_IWLAN:
                    // Subtypes 19 and 20 are matched as literal numbers rather than named
                    // constants.
                    case 19: {
                        typeInfo = NETWORK_TYPE_4G;
                        break;
                    }
                    case 20: {
                        typeInfo = NETWORK_TYPE_5G;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    // -1 is the value left when getSubtype threw.
                    case -1: {
                        typeInfo = NETWORK_TYPE_Unknown;
                        break;
                    }
                    default:
                        // Any unlisted subtype reports 5G and sends a dev trace with the raw
                        // values.
                        typeInfo = NETWORK_TYPE_5G;
                        Map<String,Object> map = new HashMap<>();
                        map.put("typeInfo","other but not defined");
                        map.put("blocked",block);
                        map.put("networkInfoNull",false);
                        map.put("connect",isConnected);
                        map.put("avaiable",isAvailable);
                        map.put("netType",type);
                        map.put("netSubType",netSubType);

                        UBTLogUtil.logDevTrace("o_network_type_info",map);
                }
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                typeInfo = NETWORK_TYPE_WIFI;
            }
        }
        return typeInfo;
    }

    public static String correctLTENetWorkType(String typeInfo) {
        return typeInfo;
    }

    public static String getCarrierName() {
        String carrierName = "";
        // A null context or privacy restricted mode returns "" before the telephony service is
        // touched.
        if (FoundationContextHolder.context == null) {
            return "";
        }
        if(FoundationLibConfig.getBaseInfoProvider() != null && FoundationLibConfig.getBaseInfoProvider().getPrivacyRestrictedMode()){
            return "";
        }

        String providerName = getNetworkProvider();
        if (providerName != null) {
            carrierName = providerName;
        }
        return carrierName;
    }

/*
 * -1 未知
 * 1 移动
 * 2 联通
 * 3 电信
 * 4 广电
 * 5 铁通
 */
    public static int getNetworkProviderIndex() {
        // Exceptions from the service lookup or getNetworkOperator are not caught here and reach
        // the caller.
        TelephonyManager tm = (TelephonyManager) FoundationContextHolder.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tm.getNetworkOperator();
        if (null != networkOperator) {
            // The code must be longer than three characters and start with "460". Everything after
            // the first three characters must match a listed code exactly, ignoring case. For
            // example, "46011" gives "11" and index 3, while "4601" gives "1", matches nothing and
            // returns -1.
            if (networkOperator.length() > 3 && networkOperator.startsWith("460")) {
                String operatorProvide = networkOperator.substring(3);
                if (operatorProvide.equalsIgnoreCase("00") ||
                        operatorProvide.equalsIgnoreCase("02") ||
                        operatorProvide.equalsIgnoreCase("08") ||
                        operatorProvide.equalsIgnoreCase("07")) {
                    return 1;
                } else if (operatorProvide.equalsIgnoreCase("01") ||
                        operatorProvide.equalsIgnoreCase("06") ||
                        operatorProvide.equalsIgnoreCase("09")) {
                    return 2;
                } else if (operatorProvide.equalsIgnoreCase("03") ||
                        operatorProvide.equalsIgnoreCase("05") ||
                        operatorProvide.equalsIgnoreCase("11")) {
                    return 3;
                } else if (operatorProvide.equalsIgnoreCase("15")) {
                    return 4;
                } else if (operatorProvide.equalsIgnoreCase("20")) {
                    return 5;
                }
            }
        }
        return -1;
    }

    private static String getNetworkProvider() {
        // Maps the index to the label listed above getNetworkProviderIndex. -1 and any other value
        // give "".
        int index = getNetworkProviderIndex();
        String provider = "";
        if (index == 1) {
            provider = "移动";
        } else if (index == 2) {
            provider = "联通";
        } else if (index == 3) {
            provider = "电信";
        } else if (index == 4) {
            provider = "广电";
        } else if (index == 5) {
            provider = "铁通";
        }
        return provider;
    }

    public static void startNetworkQualityDetect() {
        // The timestamp is set before the background work starts, so calls within 30000 ms of a
        // start are ignored even if the pings have not finished.
        if ((System.currentTimeMillis() - lastRefreshTimestamp) >= MIN_REFRESH_INTERVERL) {
            lastRefreshTimestamp = System.currentTimeMillis();
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    HostPinger pinger = new HostPinger(
                            new HostPinger.HostPingFinishedListener() {
                                @Override
                                public void onHostPingFinished(String host, float resolveDelay) {
                                    // The resolve delay is graded in ranges: 250 gives GOOD, 600
                                    // gives POOR, and 0 or a negative value gives INVALID. The
                                    // upper bounds are inclusive, so 100 is EXCELLENT and 500 is
                                    // MODERATE.
                                    if (resolveDelay > 0 && resolveDelay <= 100) {
                                        netWorkQuality = NETWORK_QUALITY_EXCELLENT;
                                    } else if (resolveDelay > 100 && resolveDelay <= 300) {
                                        netWorkQuality = NETWORK_QUALITY_GOOD;
                                    } else if (resolveDelay > 300 && resolveDelay <= 500) {
                                        netWorkQuality = NETWORK_QUALITY_MODERATE;
                                    } else if (resolveDelay > 500) {
                                        netWorkQuality = NETWORK_QUALITY_POOR;
                                    } else {
                                        netWorkQuality = NETWORK_QUALITY_INVALID;
                                    }
                                    CTLogUtil.logInfo("o_network_quality", "startNetworkQualityDetect quality:" + netWorkQuality);
                                    LogUtil.d("o_network_quality","o_network_quality:"+netWorkQuality);
                                }
                            });
                    pinger.pingHost("mobileap.host.example");

                    // reachable blocked hosts mean the network is not behind the firewall
                    isgfWed=true;
                    String[] hosts = new String[]{"www.google.com","www.facebook.com"};
                    for (int i=0;i<hosts.length;i++){
                        final String host = hosts[i];
                        HostPinger pinger2 = new HostPinger(
                                new HostPinger.HostPingFinishedListener() {
                                    @Override
                                    public void onHostPingFinished(String hostAddress, float resolveDelay) {
                                        if(resolveDelay>0){
                                            isgfWed = false;
                                            Map<String,Object> map = new HashMap<>();
                                            // isgfWed was just set false, so this logs 0. A round
                                            // where no host answers sends no trace.
                                            map.put("gfw",isgfWed?1:0);
                                            UBTLogUtil.logTrace("o_network_gfw",map);

                                            LogUtil.d("o_network_gfw","o_network_gfw:"+(isgfWed?1:0));
                                        }
                                    }
                                }
                        );
                        pinger2.pingHost(host);
                    }
                }
            });
        }
    }

    /**
     * Defaults to false, so nothing is blocked until setBlock(true) is called.
     */
    private static boolean block = false;

    /**
     * Starts true, so isNetworkGFWed reports true before any detection has run.
     */
    private static boolean isgfWed = true;

    public static int getNetWorkQuality() {
        return netWorkQuality;
    }

    public static boolean isBlock() {
        return block;
    }

    public static boolean isNetworkGFWed(){
        return isgfWed;
    }

    public static void setBlock(boolean isBlock) {
        block = isBlock;
    }

    /**
     * For example, TYPE_MOBILE_HIPRI becomes TYPE_MOBILE, while TYPE_WIFI and -1 pass through
     * unchanged.
     */
    static private int getSwitchedType(int type){
        switch (type){
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return ConnectivityManager.TYPE_MOBILE;
            default:
                return type;
        }
    }
}
