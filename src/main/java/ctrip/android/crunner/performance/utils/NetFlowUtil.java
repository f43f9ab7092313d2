/*
 * Reports network traffic counters from TrafficStats and from the per-UID TCP byte files in
 * /proc/uid_stat, plus the growth since a baseline. initNetValue stores the current Wi-Fi, mobile
 * and process totals in static fields. The get_*_add methods later subtract those baselines from
 * fresh readings and convert bytes to KB. Wi-Fi figures are not read directly but derived as the
 * device total minus mobile. Until initNetValue runs the baselines are 0, so the increment methods
 * return full totals in KB.
 */
package ctrip.android.crunner.performance.utils;

import android.net.TrafficStats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class NetFlowUtil {
    private static long t_base_wifi;     //wifi 上传起始流量, Byte
    private static long t_base_mobile;   //移动网络 上传起始流量, Byte
    private static double r_base_wifi;     //wifi 下载起始流量, Byte
    private static double r_base_mobile;   //移动网络 下载起始流量, Byte
    private static long t_base_pro_net;  //进程 网络 上传起始流量, Byte
    private static long r_base_pro_net;  //进程 网络 下载起始流量, Byte

    private static final double KB = 1024.0d;

    /**
     * Call this before the get_*_add methods to start the measurement window; calling it again
     * resets the window.
     */
    public static void initNetValue() {
        t_base_wifi = getNetTxWifiBytes();
        t_base_mobile = getNetTxMobileBytes();
        r_base_wifi = getNetRxWifiBytes();
        r_base_mobile = getNetRxMobileBytes();
        t_base_pro_net = getTxProcessTcpFlow();
        r_base_pro_net = getRxProcessTcpFlow();
    }

    /**
     * 获取下载总流量
     * */
    public static long getNetRxTotalBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    /**
     * 获取总上传流量
     * */
    public static long getNetTxTotalBytes() {
        return TrafficStats.getTotalTxBytes();
    }

    /**
     * 获取手机数据下载流量
     * */
    public static long getNetRxMobileBytes() {
        return TrafficStats.getMobileRxBytes();
    }

    /**
     * 获取手机上传流量
     * */
    public static long getNetTxMobileBytes() {
        return TrafficStats.getMobileTxBytes();
    }

    /**
     * 获取手机wifi下载流量
     * */
    public static long getNetRxWifiBytes() {
        // Example: 10,000,000 total received bytes with 3,000,000 mobile bytes gives 7,000,000
        // attributed to Wi-Fi, which also takes in any other non-mobile interface.
        return getNetRxTotalBytes() - getNetRxMobileBytes();
    }

    /**
     * 获取手机wifi上传流量
     * */
    public static long getNetTxWifiBytes() {
        return getNetTxTotalBytes() - getNetTxMobileBytes();
    }


    /**
     * 获取网络总接收数据包
     * */
    public static long getNetRxTotalPackets() {
        return TrafficStats.getTotalRxPackets();
    }

    /**
     * 获取网络总发送数据包
     * */
    public static long getNetTxTotalPackets() {
        return TrafficStats.getTotalTxPackets();
    }

    /**
     * 获取app接收字节数
     * */
    public static long getUidRxBytes() {
        return TrafficStats.getUidRxBytes(android.os.Process.myUid());
    }

    /**
     * 获取app发送字节数
     * */
    public static long getUidTxBytes() {
        return TrafficStats.getUidTxBytes(android.os.Process.myUid());
    }


    /**
     * Example: a baseline of 2048 bytes and a current reading of 5120 bytes give (5120 - 2048) /
     * 1024 = 3.0 KB.
     */
    public static double get_r_add_wifi() {
        return ((getNetRxWifiBytes() - r_base_wifi) / KB);
    }

    public static double get_r_add_mobile() {
        return ((getNetRxMobileBytes() - r_base_mobile) / KB);
    }

    public static double get_t_add_wifi() {
        return ((getNetTxWifiBytes() - t_base_wifi) / KB);
    }

    public static double get_t_add_mobile() {
        return ((getNetTxMobileBytes() - t_base_mobile) / KB);
    }

    public static double get_r_add_pro_net() {
        return ((getRxProcessTcpFlow() - r_base_pro_net) / KB);
    }

    public static double get_t_add_pro_net() {
        return ((getTxProcessTcpFlow() - t_base_pro_net) / KB);
    }


    /**
     * 读取进程下载的流量
     *
     * @return bytes 大小
     */
    public static long getRxProcessTcpFlow() {
        // A missing per-UID file yields 0 rather than an exception. Where /proc/uid_stat is
        // absent, both the baseline and current readings are 0, so the process increments stay 0.
        String cmd = "/proc/uid_stat/" + android.os.Process.myUid() + "/tcp_rcv";
        {
            File file = new File(cmd);
            if (!file.exists()) {
                return 0;
            }
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(cmd));
            String load = reader.readLine();
            reader.close();
            // Only the first line is parsed; an empty or non-numeric file throws, and the
            // exception is caught and treated as 0 bytes.
            return Long.parseLong(load);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * 读取进程上传的流量
     *
     * @return bytes 大小
     */
    public static long getTxProcessTcpFlow() {
        // Same steps as getRxProcessTcpFlow, but reads the sent-bytes file.
        String cmd = "/proc/uid_stat/" + android.os.Process.myUid() + "/tcp_snd";
        {
            File file = new File(cmd);
            if (!file.exists()) {
                return 0;
            }
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(cmd));
            String load = reader.readLine();
            reader.close();
            return Long.parseLong(load);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
