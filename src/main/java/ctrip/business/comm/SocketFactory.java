/*
 * Opens TCP sockets to a given IP string and port. When the device is on Wi-Fi it can bind the
 * socket to a cellular network instead. It applies socket options and reports connection success
 * or failure to monitoring and to NqeManger. Static state is shared across all calls: the last
 * ipFrom, the cellular-binding switch and its failure counter, a one-time toast flag, and whether
 * the last attempt failed name resolution. createSocketWithFilterNetwork decides whether to bind,
 * and innerCreateSocket does the connect and the bookkeeping.
 */
package ctrip.business.comm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.telephony.TelephonyManager;

import ctrip.android.httpv2.nqe.NqeManger;
import ctrip.business.ipstrategyv2.AkamaiManager;
import ctrip.business.ipstrategyv2.IPListManager;
import ctrip.business.ipstrategyv2.IPWeightManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.common.util.AppInfoUtil;
import ctrip.foundation.util.CTLogUtil;
import ctrip.foundation.util.ExceptionUtil;
import ctrip.foundation.util.NetworkStateUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * SOTP 建联工厂类
 */
public class SocketFactory {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SocketFactory socketFactory = null;

    private SocketFactory() {
    }

    public static SocketFactory getInstance() {
        if (socketFactory == null) {
            synchronized (SocketFactory.class) {
                if (socketFactory == null) {
                    socketFactory = new SocketFactory();
                }
            }
        }
        return socketFactory;
    }

    /**
     * Resolves the address, connects, and sets the socket options. Timing values are recorded in
     * the monitor map: dnsTime covers getByName, connectTime covers only socket.connect, and the
     * total covers the whole call. On success it resets the DNS error flag and any cellular
     * failure counting; on failure it updates them, then closes the socket and rethrows.
     */
    private static Socket innerCreateSocket(String ipAddressList, int port,
                                            Task task, Network network) throws IOException {
        long t1 = System.currentTimeMillis();
        String netWorkType = NetworkStateUtil.getNetworkTypeInfo();
        HashMap<String, String> map = new HashMap<String, String>();
        // monitor detailed
        map.put("connect_scene", "request");
        // ipFrom is static and is only set by createSocketWithFilterNetwork. A plain createSocket
        // call reports whatever value was stored last.
        map.put("ip_from", ipFrom);
        // "1" means the socket is bound to the given network rather than the default route.
        map.put("forceCellular", network != null ? "1" : "0");
        map.put("networkInfo", netWorkType);
        map.put("serverIP", ipAddressList);
        map.put("serverIpIdc", IPListManager.getInstance().getIdcFromServerIPConfig(ipAddressList));
        map.put("recommendIdc", IPListManager.getInstance().getRecommendIdc());
        map.put("serverPort", String.valueOf(port));
        if (task != null) {
            map.put("taskTraceId", task.getSerialNumberString());
        }
        //akamai
        map.put("akamai", AkamaiManager.isAkamaiIP(ipAddressList) ? "1" : "0");
        map.put("connectionWeights", IPWeightManager.getInstance().getCurrentWeightLogParams());
        map.put("appOnForeground", FoundationContextHolder.isAppOnForeground() ? "1" : "0");
        // try to connect now
        Socket socket = null;
        try {
            socket = new Socket();

            if (network != null) {
                // The binding has to happen before connect so that the connection goes out over
                // that network.
                network.bindSocket(socket);
            }

            long startDNS = System.currentTimeMillis();

            // The resulting address feeds both the logged realIP and the connect target;
            // resolution failure throws UnknownHostException, which is logged as error code -214
            // below.
            InetAddress inetAddress = InetAddress.getByName(ipAddressList);
            if (inetAddress != null) {
                map.put("realIP", SocketFactory$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_java_net_InetAddressHook_getHostAddress(inetAddress));
            }
            InetSocketAddress socketAddr = new InetSocketAddress(inetAddress,
                    port);
            long endDns = System.currentTimeMillis();
            map.put("dnsTime", String.valueOf(endDns - startDNS));
            socket.connect(socketAddr, CommConfig.getConnectTimeOut());
            long endConnect = System.currentTimeMillis();

            // Passes through the privacy hook, so the IP recorded on the task may be "" when the
            // hook withholds it.
            if (socketAddr.getAddress() != null && task != null) {
                task.setRealIpForLog(SocketFactory$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_java_net_InetAddressHook_getHostAddress(
                        socketAddr.getAddress()));
            }
            // 设置读取超时。如果为０，代表永久等待直到读取到信息
            socket.setSoTimeout(CommConfig.getReadTimeoutInterval());
            // 不延迟等待
            socket.setTcpNoDelay(true);
            // 设置在关闭socket时，直接发送FIN，且在已发送的包ACK前也能关闭连接
            socket.setSoLinger(false, 0);
            // 设置发送心跳包
            socket.setKeepAlive(true);
            // 连接成功
            double time1 = (System.currentTimeMillis() - t1) / 1000f;
            map.put("connectionID",
                    new StringBuilder().append(socket.hashCode()).toString());
            map.put("exception", "");
            long connectTime = endConnect - endDns;
            map.put("connectTime", String.valueOf(connectTime));


            CommLogUtil.logMonitor("o_connection_success", time1, map);

            NqeManger.getInstance().reportSOTPConnect(true, connectTime);

            // Success on a bound network clears the failure count and shows the mobile-data toast,
            // which appears only once per process.
            if (network != null) {
                bindToCellularNetWorkFailCount = 0;
                showChangeToMobileDataToast();
            }
            // Cleared on every successful connect, so isLatestConnectionDNSError reflects only the
            // most recent attempt.
            latestConnectionDNSError = false;
            return socket;
        } catch (IOException e) {
            // Only failures on a bound network count toward the limit checked in
            // createSocketWithFilterNetwork.
            if (network != null) {
                bindToCellularNetWorkFailCount++;
            }
            double time2 = (System.currentTimeMillis() - t1) / 1000f;
            // 连接失败
            map.put("exception", ExceptionUtil.getExceptionDetailInfor(e));
            map.put("reason", e.getClass().toString());
            String errorCode = formatErrorCodeFromException(e);
            map.put("errorCode", errorCode);
            // Set only when the failure was an UnknownHostException, because
            // formatErrorCodeFromException maps only that type to "-214".
            latestConnectionDNSError = "-214".equals(errorCode);

            //没有网络时，不上报o_connection_fail
            if (!"None".equals(netWorkType)) {
                CommLogUtil.logMonitor("o_connection_fail", time2, map);
            }

            NqeManger.getInstance().reportSOTPConnect(false, 0.0);

            CommLogUtil.e(socket_factory_log_tag, "获取连接失败：" + e);
            // The half-open socket is closed before rethrowing, and the original IOException still
            // reaches the caller.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e2) {
                    CommLogUtil.e(socket_factory_log_tag, "关闭连接失败：" + e2);
                }
            }
            throw e;
        }
    }

    /**
     * Never binds to a specific network; the socket uses the default route.
     */
    public static Socket createSocket(String ipAddressList, int port,
                                      Task task) throws IOException {
        return innerCreateSocket(ipAddressList, port, task, null);
    }

    private static String ipFrom = "";

    /**
     * Stores ipFrom for the monitor data, then falls back to an unbound socket if any of these
     * holds: mobile data is disabled by config or by the user, binding is switched off, the app is
     * in the background, the network type is not "WIFI", there is no context, or mobile data is
     * off.
     */
    public static Socket createSocketWithFilterNetwork(String ipAddressList, int port,
                                                       Task task, String ipFrom) throws IOException {
        SocketFactory.ipFrom = ipFrom;
        if (CommConfig.isDisableUsingMobileData() || CommConfig.isUserSetDisableUsingMobileData() || !bindToCellularNetWork || !AppInfoUtil.isAppOnForeground() || !"WIFI".equals(NetworkStateUtil.getNetworkTypeInfo()) || FoundationContextHolder.getContext() == null || !isMobileDataEnable()) {
            return createSocket(ipAddressList, port, task);
        }
        Network filterNetWork = NetworkFilter.getFilteredNetwork();
        // The count is checked before this attempt. For example, after two failed bound attempts
        // the count is 2: this call turns binding off, which resets the count to 0, but it still
        // connects with filterNetWork, and only the next call falls back. If getFilteredNetwork
        // returns null, innerCreateSocket treats the socket as unbound.
        if (bindToCellularNetWorkFailCount >= 2) {
            SocketFactory.bindToCellularNetWork(false);
        }
        return innerCreateSocket(ipAddressList, port, task, filterNetWork);
    }

    /**
     * Reports true whenever the state cannot be read: no context, no TelephonyManager, or any
     * error. This way a failed check never blocks binding. API 26 and above use
     * TelephonyManager.isDataEnabled; older versions call ConnectivityManager.getMobileDataEnabled
     * through reflection.
     */
    private static boolean isMobileDataEnable() {
        if (FoundationContextHolder.getContext() == null) {
            return true;
        }
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                TelephonyManager telephonyManager = (TelephonyManager) FoundationContextHolder.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    return telephonyManager.isDataEnabled();
                }
                return true;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) FoundationContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            Method getMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);
            return (boolean) getMobileDataEnabledMethod.invoke(connectivityManager);
        } catch (Throwable e) {
            CommLogUtil.e(socket_factory_log_tag, "isMobileDataEnable exception.");
        }
        return true;
    }

    private static void logNetworkStatus(boolean reset) {
        String tag = reset ? "o_connection_forbid_wifi_reset" : "o_connection_forbid_wifi";
        String message = "SocketFactory bindToCellularNetWorkFailCount:" + bindToCellularNetWorkFailCount;
        CTLogUtil.logInfo(tag, message);
    }

    /**
     * The flag is set after the first attempt and never cleared, so the toast is offered at most
     * once per process, even when no UI provider is present.
     */
    private static void showChangeToMobileDataToast() {
        if (changeToMobileDataShowToast) {
            return;
        }
        if (CommConfig.getInstance().getSOTPUIProvider() != null) {
            CommConfig.getInstance().getSOTPUIProvider().showCommonToast("正在使用移动网络改善内容浏览体验，可在设置中关闭");
        }
        changeToMobileDataShowToast = true;
    }

    private static boolean changeToMobileDataShowToast = false;
    private static boolean bindToCellularNetWork = false;//判断是否需要回绑网络
    private static int bindToCellularNetWorkFailCount = 0;

    /**
     * Turning binding off also resets the failure counter and closes NetworkFilter's filter;
     * turning it on reopens the filter and logs the non-reset tag.
     */
    public static void bindToCellularNetWork(boolean bindToCellularNetWork) {
        SocketFactory.bindToCellularNetWork = bindToCellularNetWork;
        logNetworkStatus(!bindToCellularNetWork);
        if (bindToCellularNetWork == false) {
            bindToCellularNetWorkFailCount = 0;//重置
        }
        NetworkFilter.setCloseNetworkFilter(!bindToCellularNetWork);
    }

    /**
     * Returns "-214" for an UnknownHostException and "-200" for null or any other exception.
     */
    private static String formatErrorCodeFromException(Exception ex) {
        String errorCode = "-200";
        if (ex == null) {
            return errorCode;
        }
        try {
            if (ex != null && ex instanceof UnknownHostException) {
                errorCode = "-214";
            }
        } catch (Exception znx) {
            znx.printStackTrace();
        }
        return errorCode;
    }

    /**
     * Written after every attempt in innerCreateSocket: false on success, and true only for an
     * UnknownHostException failure.
     */
    private static boolean latestConnectionDNSError = false;

    public static boolean isLatestConnectionDNSError() {
        return latestConnectionDNSError;
    }

    private static final String socket_factory_log_tag = "AsyncConnection_SocketFactory";
}
