/*
 * Reports the device's network state as labels, checks for proxies and VPNs, and reads carrier and
 * local IP details from the platform connectivity and telephony services. Two broadcast receivers
 * are each registered at most once per process, and the atomic flags record that. The connectivity
 * receiver refreshes the shared networkInfo and networkType cache and then calls the registered
 * listeners. The request receiver copies intent extras into ReqInfo. getNetworkType registers the
 * connectivity receiver the first time it reads the telephony type, so the cached values follow
 * later connectivity changes.
 */
package ctrip.android.sephone.apiutils.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import android.text.TextUtils
import ctrip.android.sephone.apiutils.permission.PermissionManager
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

object NetworkHelper {
    const val NETWORK_TYPE_WIFI = "WIFI"
    const val NETWORK_TYPE_2G = "2G"
    const val NETWORK_TYPE_3G = "3G"
    const val NETWORK_TYPE_4G = "4G"
    const val NETWORK_TYPE_5G = "5G"
    const val NETWORK_TYPE_Unknown = "Unknown"
    const val NETWORK_TYPE_None = "None"
    /**
     * Each flag is set only after registerReceiver returns without throwing, so a failed
     * registration lets a later call try again.
     */
    var registerNetworkFlag: AtomicBoolean = AtomicBoolean(false)
    var registerReqFlag: AtomicBoolean = AtomicBoolean(false)
    /**
     * A copy-on-write list lets listeners be added or removed while the receiver is looping over
     * them. The same listener can be added twice and is then called twice.
     */
    private val ctNetworkChangeListeners: MutableList<CTNetworkChangeListener> =
        CopyOnWriteArrayList()
    /**
     * This is a shared cache written by the connectivity receiver and by
     * getNetworkTypeInfo(context) and getNetworkType. The value -1 in networkType means the
     * telephony type has not been read yet.
     */
    var networkInfo: NetworkInfo? = null
    var networkType = -1
    private var block = false

    // 将各类移动网络连接类型归为 TYPE_MOBILE
    private fun getSwitchedType(type: Int): Int {
        // Folds every mobile variant into 0, which is ConnectivityManager.TYPE_MOBILE, and passes
        // other values through unchanged. For example, TYPE_MOBILE_HIPRI becomes 0 and TYPE_WIFI
        // (1) stays 1.
        return when (type) {
            ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_MOBILE_MMS, ConnectivityManager.TYPE_MOBILE_SUPL, ConnectivityManager.TYPE_MOBILE_DUN, ConnectivityManager.TYPE_MOBILE_HIPRI -> 0
            else -> type
        }
    }

    /**
     * getPhoneCellInfo fills only mcc and mnc, so lac and cid stay 0.
     */
    class CellInfo {
        var mcc: String? = null
        var mnc: String? = null
        var lac = 0
        var cid = 0
    }

    /**
     * Returns null when location permission is missing or the telephony lookup throws. Otherwise
     * it always returns a CellInfo, even when the operator string is too short to split.
     */
    fun getPhoneCellInfo(context: Context): CellInfo? {
        if (PermissionManager.isLocationPermissionGranted(context)) {
            //获取基站信息
            try {
                val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val operator = manager.networkOperator
                val cellInfo = CellInfo()
                // The operator string is split after three characters. For example, "31026" gives
                // mcc "310" and mnc "26". A string of three characters or fewer leaves both fields
                // null.
                if (operator != null && operator.length > 3) {
                    cellInfo.mcc = operator.substring(0, 3)
                    cellInfo.mnc = operator.substring(3)
                }
                return cellInfo
            } catch (e: Exception) {
            }
        }
        return null
    }

    /**
     * Wifi代理检查
     *
     * @param context
     * @return true为wifi使用代理
     */
    fun isWifiProxy(context: Context): Boolean {
        var isWifiProxy = false
        val host = System.getProperty("http.proxyHost")
        val port = System.getProperty("http.proxyPort")
        val portNumber = if (port == null) -1 else port.toInt()
        if (!TextUtils.isEmpty(host) && portNumber != -1) {
            isWifiProxy = true
        }
        return isWifiProxy
    }

    /**
     * Counts as online only when an active NetworkInfo exists and reports both connected and
     * available. If reading it throws, the error is printed and the result is false.
     */
    fun checkNetworkState(context: Context): Boolean {
        val flag: Boolean
        // 得到连接管理器对象
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                as ConnectivityManager

        if (connectivityManager != null) {
            var networkInfo: NetworkInfo? = null
            try {
                networkInfo = connectivityManager.activeNetworkInfo
            } catch (e: Exception) {
                e.printStackTrace()
            }
            flag = networkInfo != null && networkInfo.isConnected && networkInfo.isAvailable
        } else {
            flag = false
        }
        return flag
    }

    /**
     * 用于检测当前设备是否正在使用VPN
     *
     * @return
     */
    fun isVpnUsed(): Boolean {
        // Only interfaces that are up and have at least one address are checked, and only the
        // names tun0 and ppp0 count as a VPN. Any throwable during enumeration gives false.
        try {
            val niList = NetworkInterface.getNetworkInterfaces()
            if (niList != null) {
                for (intf in Collections.list(niList)) {
                    if (intf == null)
                        continue
                    if (!intf.isUp || intf.interfaceAddresses.size == 0)
                        continue
                    if ("tun0" == intf.name || "ppp0" == intf.name) {
                        return true// The VPN is up
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Returns the string form of the active network's capabilities, or null when the lookup
     * throws.
     */
    fun networkCheck(context: Context): String? {
        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                    as ConnectivityManager
            val connectivityInfo =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)

            return connectivityInfo.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Ensures the connectivity receiver is registered before storing the listener, so even a null
     * listener triggers registration.
     */
    fun addNetworkChangeListener(context: Context, ctNetworkChangeListener: CTNetworkChangeListener?) {
        registerNetWorkChangeBroadcast(context)
        ctNetworkChangeListener?.let {
            ctNetworkChangeListeners.add(it)
        }
    }

    fun removeNetworkChangeListener(
        ctNetworkChangeListener: CTNetworkChangeListener?
    ) {
        ctNetworkChangeListener?.let {
            // The copy-on-write list removes only the first matching entry, so a listener added
            // twice must be removed twice.
            ctNetworkChangeListeners.remove(it)
        }
    }

    /**
     * 注册广播，监听网络变化
     *
     * @param applicationContext
     */
    fun registerNetWorkChangeBroadcast(applicationContext: Context) {
        try {
            if (registerNetworkFlag.get()) {
                return
            }
            val intentFilter = IntentFilter()
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            // The anonymous receiver is registered on the context that is passed in, so callers
            // should pass the application context to keep it alive for the whole process.
            applicationContext.registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (block) return

                    if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
                        try {
                            val connectivityManager =
                                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                            val telephonyManager =
                                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                            // Each connectivity broadcast overwrites the shared cache, and later
                            // getNetworkTypeInfo(context) and getNetworkType calls reuse these
                            // values.
                            networkInfo = connectivityManager.activeNetworkInfo
                            // If the telephony read is refused with SecurityException, the
                            // previous cached value is kept, which may still be -1.
                            networkType = try {
                                telephonyManager.networkType
                            } catch (e: SecurityException) {
                                networkType
                            }
                            val networkTypeInfo: String = getNetworkTypeInfo(
                                networkInfo,
                                networkType
                            )
                            // Availability uses the same connected-and-available rule as
                            // checkNetworkState.
                            val isNetworkAvailable: Boolean = (networkInfo != null
                                && networkInfo!!.isConnected
                                && networkInfo!!.isAvailable)
                            // The receiver runs on the main thread, so listeners must not block.
                            // An exception thrown by one listener is caught outside the loop, so
                            // the remaining listeners are skipped for that broadcast.
                            for (listener in ctNetworkChangeListeners) {
                                listener.onChange(networkTypeInfo, isNetworkAvailable)
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }, intentFilter)
            registerNetworkFlag.set(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 注册广播，接收请求信息
     *
     * @param applicationContext
     */
    fun registerReqBroadcast(applicationContext: Context) {
        try {
            if (registerReqFlag.get()) {
                return
            }
            val intentFilter = IntentFilter()
            val DEVICE_INFO_REQ_NOTIFY = "DEVICE_INFO_REQ_NOTIFY"
            intentFilter.addAction(DEVICE_INFO_REQ_NOTIFY)
            // Registered at most once, guarded by registerReqFlag, and reacts only to the custom
            // DEVICE_INFO_REQ_NOTIFY action.
            applicationContext.registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (DEVICE_INFO_REQ_NOTIFY == intent.action) {
                        try {
                            // bbd1 chooses the target: 1 or a missing extra selects reqInfo1, and
                            // any other value selects reqInfo2. bbde chooses the step: 1 or
                            // missing stores the text and bbdf, and anything else stores the text
                            // and bbdc and increments count. The "$bbdt" template turns a missing
                            // text extra into the string "null".
                            val bbd1 = intent.getIntExtra("bbd1", 1)
                            val bbde = intent.getIntExtra("bbde", 1)
                            val bbdt = intent.getStringExtra("bbdt")
                            if (bbd1 == 1) {
                                if (bbde == 1) {
                                    ReqInfo.reqInfo1.t1="$bbdt"
                                    ReqInfo.reqInfo1.type=intent.getIntExtra("bbdf", 0)
                                } else {
                                    ReqInfo.reqInfo1.t2="$bbdt"
                                    ReqInfo.reqInfo1.code=intent.getIntExtra("bbdc", 0)
                                    ReqInfo.reqInfo1.count++
                                }
                            } else {
                                if (bbde == 1) {
                                    ReqInfo.reqInfo2.t1="$bbdt"
                                    ReqInfo.reqInfo2.type=intent.getIntExtra("bbdf", 0)
                                } else {
                                    ReqInfo.reqInfo2.t2= "$bbdt"
                                    ReqInfo.reqInfo2.code=intent.getIntExtra("bbdc", 0)
                                    ReqInfo.reqInfo2.count++
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }, intentFilter)
            registerReqFlag.set(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getIpAddress(context: Context): String {
        var returnMap = ""
        try {
            val ipsMap: MutableMap<String, String> = HashMap(64)
            val networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                val networkInterface: NetworkInterface = networkInterfaces.nextElement()
                val inetAddresses = networkInterface.inetAddresses
                while (inetAddresses.hasMoreElements()) {
                    val inetAddress = inetAddresses.nextElement()
                    if (!inetAddress.isLoopbackAddress
                        && inetAddress is Inet4Address
                        && (!TextUtils.isEmpty(
                            networkInterface.displayName
                        ) && !networkInterface.displayName.startsWith(
                            "usb"
                        ))
                    )
                        ipsMap[networkInterface.displayName] = inetAddress.hostAddress.toString()
                }
            }
            when (ipsMap.size) {
                0 -> return "0.0.0.0"
                1 -> {
                    for (entry in ipsMap.entries) {
                        return entry.value

                    }
                }
                else -> {
                    val setIp = getSettingIP(context)
                    if (!TextUtils.isEmpty(setIp)) {
                        return setIp
                    }
                    //针对某些渠道，ip需求规则
                    val keyArray = ipsMap.keys.toTypedArray()
                    Arrays.sort(keyArray)
                    return ipsMap[keyArray.get(0)].toString()

                }
            }

            return returnMap
        } catch (e: Exception) {
            return returnMap
        }
    }

    /**
     * Uses reflection to call the non-public getActiveLinkProperties and
     * LinkProperties.getAddresses. It returns the first non-loopback IPv4 address, or "" on any
     * failure, and that "" makes getIpAddress fall back to sorting names.
     */
    private fun getSettingIP(context: Context): String {
        var setIpAddress = ""
        val mConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        try {
            val mConnectivityManagerClass = Class.forName("android.net.ConnectivityManager")
            val mPropertiesClass = Class.forName("android.net.LinkProperties")

            val getActiveLinkPropertiesMethod = mConnectivityManagerClass.getMethod("getActiveLinkProperties")
            val mLinkProperties = getActiveLinkPropertiesMethod.invoke(mConnectivityManager)
            val getAddressesMethod = mPropertiesClass.getMethod("getAddresses")
            val mLinkAddresses = getAddressesMethod.invoke(mLinkProperties) as? Collection<InetAddress>

            val mLinkAddressesIt = mLinkAddresses?.iterator()
            while (mLinkAddressesIt?.hasNext() == true) {
                val mInet4Address = mLinkAddressesIt.next()
                if (!mInet4Address.isLoopbackAddress && mInet4Address is Inet4Address) {
                    setIpAddress = mInet4Address.getHostAddress()
                    break
                }
            }
        } catch (e: Exception) {
        }
        return setIpAddress
    }

    /**
     * A null NetworkInfo gives Unknown, and one that is not both connected and available gives
     * None. Wi-Fi gives WIFI, and mobile is graded by the telephony type. Any other transport,
     * such as Ethernet, stays Unknown.
     */
    fun getNetworkTypeInfo(networkInfo: NetworkInfo?, telephonyNetworkType: Int): String {
        networkInfo ?: return NETWORK_TYPE_Unknown
        var networkType = NETWORK_TYPE_Unknown
        try {
            if (networkInfo.isConnected && networkInfo.isAvailable) {
                val switchedType = getSwitchedType(networkInfo.type)
                if (switchedType == ConnectivityManager.TYPE_WIFI) {
                    networkType = NETWORK_TYPE_WIFI
                } else if (switchedType == ConnectivityManager.TYPE_MOBILE) {
                    // Telephony types not listed here keep Unknown. For example, NETWORK_TYPE_LTE
                    // (13) gives 4G, and 0 gives Unknown.
                    networkType = when (telephonyNetworkType) {
                        TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GPRS -> NETWORK_TYPE_2G

                        TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_EHRPD, 15 -> NETWORK_TYPE_3G

                        TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN, 19 -> NETWORK_TYPE_4G

                        20 -> NETWORK_TYPE_5G
                        else -> networkType
                    }
                    // Any telephony type above 20 is forced to 5G after the when. For example, 25
                    // first falls to Unknown and is then changed to 5G.
                    if (telephonyNetworkType > 20) {
                        networkType = NETWORK_TYPE_5G
                    }
                }
            } else {
                networkType = NETWORK_TYPE_None
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return networkType
    }

    /**
     * Without READ_PHONE_STATE permission this returns "" rather than Unknown. The cached
     * NetworkInfo is fetched only when it is null, so afterwards only the receiver refreshes it.
     */
    fun getNetworkTypeInfo(context: Context): String {
        return if (PermissionManager.isReadPhoneSTATEPermissionGranted(context)) {
            if (networkInfo == null) {
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        ?: return NETWORK_TYPE_Unknown

                networkInfo = connectivityManager.activeNetworkInfo
            }
            getNetworkTypeInfo(networkInfo, getNetworkType(context))
        } else ""
    }

    /**
     * Reads the telephony type only while the cache is -1, and then registers the receiver so the
     * cache follows later changes. A SecurityException from this read is not caught here and
     * reaches the caller.
     */
    fun getNetworkType(context: Context): Int {
        if (networkType == -1) {
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            networkType = telephonyManager.networkType

            //广播只有在用到该方法的情况下才进行注册
            registerNetWorkChangeBroadcast(context)
        }
        return networkType
    }

    fun getCarrierName(context: Context): String {
        return getNetworkProvider(context) ?: ""
    }

    /**
     * Only the characters after the first three are compared, so the country part plays no role.
     * Each two-digit group maps to index 1, 2 or 3. Any other code, including a three-digit one,
     * or an operator string of three characters or fewer, gives -1.
     */
    fun getNetworkProviderIndex(context: Context): Int {
        val telephonyManager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val ProvidersName = telephonyManager.networkOperator
        if (ProvidersName != null && ProvidersName.length > 3) {
            val subName = ProvidersName.substring(3)
            if (subName.equals("00", ignoreCase = true)
                || subName.equals("02", ignoreCase = true)
                || subName.equals("08", ignoreCase = true)
                || subName.equals("07", ignoreCase = true)
            ) {
                // 中国移动
                return 1
            } else if (subName.equals("01", ignoreCase = true)
                || subName.equals("06", ignoreCase = true)
                || subName.equals("09", ignoreCase = true)
            ) {
                // 中国联通
                return 2
            } else if (subName.equals("03", ignoreCase = true)
                || subName.equals("05", ignoreCase = true)
                || subName.equals("11", ignoreCase = true)
            ) {
                // 中国电信
                return 3
            }
        }
        return -1
    }

    private fun getNetworkProvider(context: Context): String? {
        // Maps provider index 1, 2 or 3 to its label and -1 to "".
        val provider: String = when (getNetworkProviderIndex(context)) {
            1 -> {
                "移动"
            }
            2 -> {
                "联通"
            }
            3 -> {
                "电信"
            }
            else -> {
                ""
            }
        }

        return provider
    }

    /**
     * Lists each transport of the active network in a fixed order. For example, Wi-Fi behind a VPN
     * gives ["VPN", "WIFI"]. Null capabilities or an exception give an empty list, not null.
     */
    fun networkCheckList(context: Context): List<String>? {
        val list = mutableListOf<String>()
        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                    as ConnectivityManager
            val connectivityInfo =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            connectivityInfo?.let {
                if (it.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    list.add("BLUETOOTH")
                }
                if (it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    list.add("CELLULAR")
                }
                if (it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    list.add("ETHERNET")
                }
                if (it.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)) {
                    list.add("LoWPAN")
                }
                if (it.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    list.add("VPN")
                }
                if (it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    list.add("WIFI")
                }
                if (it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
                    list.add("WIFI_AWARE")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * onChange receives the label from getNetworkTypeInfo together with the same availability rule
     * that checkNetworkState uses.
     */
    interface CTNetworkChangeListener {
        fun onChange(networkType: String, isAvailable: Boolean)
    }
}
