/*
 * Keeps the upload server addresses in a deque and hands out its head, trimmed, as the address to
 * send to. Failure reports rotate addresses to the tail, so the next getIP returns a different
 * one. getIP reads the ipManagerV2 flag and falls back to getIPOld, which reloads the list on
 * every call, when the flag is false. In a non-production environment on the IPv6 debug Wi-Fi,
 * both paths instead resolve a configured IPv6 hostname and return "[address]:80". Every method
 * that replaces or changes ipList holds the singleton's lock.
 */
package com.ctrip.ubt.mobilev2.upload;

import android.text.TextUtils;

import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.util.DebugUtil;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.StringUtil;
import com.ctrip.ubt.mobilev2.common.ConfigManager;
import com.ctrip.ubt.mobilev2.common.Error;
import com.ctrip.ubt.mobilev2.common.ErrorHandler;
import com.ctrip.ubt.mobilev2.common.HttpErrorHandler;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayDeque;

public class IPManager {
    private static final String LOG_TAG = "IPManager";
    private static final IPManager INSTANCE = new IPManager();
    private ArrayDeque<String> ipList;
    private int ipFailCount = 0;
    private Boolean ipv2 = null;

    private IPManager() {
    }

    public synchronized  String getIPOld() {
        if (Environment.PRD != UBTMobileAgent.getInstance().getCurrentEnv() && DebugUtil.isCtripIpV6Wifi()) {
            return getIpv6();
        }
        // ipList is replaced with whatever ConfigManager returns on every call in this mode.
        ipList = ConfigManager.getInstance().getIPList();
        String ip = ipList == null ? "" : ipList.peekFirst();
        return ip == null ? "" : ip.trim();
    }

    public synchronized String getIP() {
        // A null answer from ipManagerV2 leaves the field null, so the flag is asked for again on
        // the next call.
        if(ipv2 == null) {
            ipv2 = DispatcherContext.getInstance().ipManagerV2();
        }
        // Only an explicit false selects the old path; true and null both continue with the
        // rotating deque.
        if(ipv2 != null && ipv2 == false) {
            return getIPOld();
        }
        if(Environment.PRD != UBTMobileAgent.getInstance().getCurrentEnv() && DebugUtil.isCtripIpV6Wifi()) {
            return getIpv6();
        }
        // The current deque and its rotated order are kept and reloaded only when missing or
        // emptied, for example after updateIPList or resetServerIPToDefault clears it.
        if(ipList == null || ipList.isEmpty()) {
            ipList = ConfigManager.getInstance().getIPList();
        }
        String ip = ipList == null ? "" : ipList.peekFirst();
        return ip == null ? "" : ip.trim();
    }

    public synchronized void updateIPList() {
        try {
            ArrayDeque<String> tempIpList = ConfigManager.getInstance().getIPList();
            if (tempIpList != null && !tempIpList.isEmpty()) {
                // The comparison ignores order, so an unchanged config keeps the current rotation.
                if (!isSameList(ipList, tempIpList)) {
                    if (ipList != null) {
                        ipList.clear();
                    }
                    ipList = tempIpList;
                }
            } else {
                // A null or empty config empties the current list, which makes the next getIP
                // reload it.
                if (ipList != null) {
                    ipList.clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void addFirst(String ip) {
        ipList.addFirst(ip);
    }

    public synchronized void reportError(Error error) {
        if (ipList != null && !ipList.isEmpty()) {
            // Moves the head to the tail, for example [a,b,c] becomes [b,c,a], so the next getIP
            // returns b.
            ipList.addLast(ipList.pollFirst());
        }
        ErrorHandler.getInstance().logError(error);
    }

    public synchronized void reportError(String ip, Error error) {
        if(ipList == null || TextUtils.isEmpty(ip)) {
            return;
        }
        // The given address goes to the tail even if it wasn't the head, and an address not yet in
        // the list is simply appended.
        ipList.remove(ip);
        ipList.addLast(ip);

        // The count carries over between calls and is not cleared by successful sends; with three
        // addresses, the third failure logs one all-fail error with code -203 and starts counting
        // again.
        ipFailCount++;
        if(ipFailCount>=ipList.size()){
            String errorMessage = StringUtil.formatToUSString("All Ip send fail. Ip List:%s,fail count:%d", toString(), ipFailCount);
            Error httpError = new Error("sender.http","All Ip send fail",null, ip);
            httpError.setCode("-203");
            httpError.setCustomerMessage(errorMessage);
            HttpErrorHandler.getInstance().logAllConnectIpFail(httpError);
            ipFailCount=0;
        }
    }

    private String dns(final String hostName) {
        // An empty hostname, a failed lookup and a privacy-denied address all end in "".
        if (!TextUtils.isEmpty(hostName)) {
            try {
                return IPManager$_boostWeave.com_ctrip_infosec_firewall_v2_sdk_aop_java_net_InetAddressHook_getHostAddress(InetAddress.getByName(hostName));
            }catch (UnknownHostException e) {
                LogCatUtil.e(LOG_TAG, e.getMessage());
            } catch (Exception e) {
                LogCatUtil.e(LOG_TAG, "Can't resolved hostName: " + hostName + " to IP." + e.getMessage());
            }
        }
        return "";
    }

    public String getIpv6() {
        String hostName = ConfigManager.getInstance().getIPV6HostName();
        String ip = dns(hostName);
        // The address is wrapped in brackets because an IPv6 literal must be bracketed before a
        // port is appended.
        return !TextUtils.isEmpty(ip) ? StringUtil.formatToUSString("[%s]:80", ip) : "";
    }

    @Override
    public String toString() {
        if(ipList != null) {
            StringBuilder sb = new StringBuilder();
            for(String ip : ipList) {
                // Produces text such as "[a],[b]," with a trailing comma; it is used in the
                // all-fail error message.
                sb.append('[').append(ip).append("],");
            }
            return sb.toString();
        }
        return super.toString();
    }

    public void resetServerIPToDefault(){
       try{
           // The three stored config values are blanked before the local deque is cleared; only
           // the deque change needs the lock.
           DispatcherContext.getInstance().updateConfig("IP_LIST", "");
           DispatcherContext.getInstance().updateConfig("HTTP_SERVER", "");
           DispatcherContext.getInstance().updateConfig("TCP_HOST", "");
           synchronized (this) {
               if(ipList!=null){
                   ipList.clear();
               }
           }
       }catch (Exception e){
           LogCatUtil.e(LOG_TAG, "resetServerIPToDefault exception.", e);
       }
    }

    /**
     * Compares regardless of order: the sizes must match and every element of b must appear in a,
     * so [a,b] and [b,a] count as the same list.
     */
    private boolean isSameList(ArrayDeque<String> a, ArrayDeque<String> b){
        if(a==null && b==null){
            return true;
        }
        if((a==null && b!=null) || (a!=null && b==null)){
            return false;
        }

        boolean result = false;
        try{
            if(a.size()!=b.size()){
                return result;
            }
            for(String bValue:b){
                if(!a.contains(bValue)){
                    return result;
                }
            }
            result = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
    public static IPManager getInstance() {
        return INSTANCE;
    }
}
