/*
 * Gathers device facts such as build properties, hardware, memory, storage, battery, audio,
 * display, input methods, SIM state and identifiers, exposed as static calls on the DeviceUtils
 * companion. Memory figures come from ActivityManager when it reports a positive total, and
 * otherwise from /proc/meminfo through getMemorySize, which converts kB into bytes. The disk
 * figures all go through getSystemStatFs and come out empty or unset when it returns null.
 * getDeviceInfo calls most of the other helpers in turn and copies their results into one Device
 * object, and the phone count goes through DeviceUtilsBoostWeave.
 */
package ctrip.android.sephone.apiutils.device

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.SystemClock
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager

import androidx.core.app.ActivityCompat

import java.io.BufferedReader
import java.io.File
import java.io.FileFilter
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

import okio.zz

class DeviceUtils {
    companion object {
        /**
         * Accepts only entries whose name is "cpu" followed by decimal digits, so cpu0 and cpu12
         * pass while cpufreq and cpuidle fail; getCPUCores counts the entries it accepts.
         */
        private val CPU_FILTER: FileFilter = FileFilter { pathname ->
            val path: String = pathname.name
            if (path.startsWith("cpu")) {
                // Starts at index 3, just past the "cpu" prefix, and rejects the name at the first
                // character outside '0'..'9'.
                for (i in 3 until path.length) {
                    if (path[i] < '0' || path[i] > '9') {
                        return@FileFilter false
                    }
                }
                return@FileFilter true
            }
            false
        }

        fun getDeviceModel(): String {
            return Build.MODEL
        }

        fun getBrand(): String {
            return Build.BRAND
        }

        fun getBoard(): String {
            return Build.BOARD
        }

        fun getFingerPrint(): String {
            return Build.FINGERPRINT
        }

        fun getType(): String {
            return Build.TYPE
        }

        fun geSerialNumber(): String {
            try {
                // Reads the static SERIAL field by reflection, so get takes null as its receiver;
                // if the lookup fails, the trace is printed and the empty string below is
                // returned.
                return Build::class.java.getField("SERIAL").get(null).toString()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            }
            return ""
        }

        fun getProduct(): String {
            return Build.PRODUCT
        }

        fun getDisplay(): String {
            return Build.DISPLAY
        }

        fun getROMHost(): String {
            return Build.HOST
        }

        fun getROMTag(): String {
            return Build.TAGS
        }

        fun getManufacture(): String {
            return Build.MANUFACTURER
        }

        @TargetApi(Build.VERSION_CODES.M)
        fun getSimpleDeviceName(): String {
            return Build.DEVICE
        }

        fun getNetNodeName(context: Context) : String {
            // The adapter name is read only when the BLUETOOTH permission is granted; without the
            // permission, or when the device has no adapter, the result is the empty string.
            val name = if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) {
                val bluetoothAdapter = BluetoothAdapter
                        .getDefaultAdapter()
                bluetoothAdapter?.name ?: ""
            } else {
                ""
            }
            return name
        }

        fun getHardware(): String {
            return Build.HARDWARE
        }

        /**
         * to get current battery value
         */
        fun getBatteryInfo(context: Context): Int {
            // Returns BATTERY_PROPERTY_CAPACITY, the charge as a percentage, and returns -1 if the
            // service lookup or the property read throws.
            return try {
                val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
                batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                -1
            }
        }

        fun getCPUConstructor(): Array<String> {
            return Build.SUPPORTED_ABIS
        }

        /**
         * to get the memoryInfo , sth like total memory 、 available memory andsoon
         */
        fun getMemoryInfo(context: Context): ActivityManager.MemoryInfo {
            // getMemoryInfo fills the object passed to it, so a fresh MemoryInfo is created on
            // every call and returned after the fill.
            val memoryInfo = ActivityManager.MemoryInfo()
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            manager.getMemoryInfo(memoryInfo)
            return memoryInfo
        }

        /**
         * to get the StatFs of zz.filedir when external storage is mounted
         */
        fun getSystemStatFs(): StatFs? {
            val status = Environment.getExternalStorageState()
            // Returns null unless the external storage state is exactly MEDIA_MOUNTED and
            // zz.filedir is non-null; freeDiskSpace, useDiskSpace, totalDiskSpace and
            // getDeviceInfo all depend on this.
            return if (Environment.MEDIA_MOUNTED.equals(status) && zz.filedir != null) {
                StatFs(zz.filedir.path)
            } else null
        }

        /**
         * MAC address without colons; it is not read, so this is always empty
         */
        @SuppressLint("HardwareIds")
        fun getMacAddress(context: Context): String {
            var macAddress = ""
            return if (!TextUtils.isEmpty(macAddress)) macAddress.replace(":",
                    "") else macAddress
        }

        /**
         * to get the device name given self defined
         */
        fun getDeviceName(): String {
            var name: String
            val manufacturer: String = getManufacture()
            val model: String = getDeviceModel()
            // The prefix test ignores case. For example, manufacturer "samsung" with model
            // "SM-G991" gives "SAMSUNG SM-G991", while manufacturer "Google" with model "Google
            // Pixel" gives just "GOOGLE PIXEL".
            name = if (model.lowercase(Locale.getDefault()).startsWith(manufacturer.lowercase(Locale.getDefault()))) {
                model.uppercase(Locale.getDefault())
            } else {
                manufacturer.uppercase(Locale.getDefault()) + " " + model
            }
            return name
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        fun getVolume(context: Context): Float {
            val am = context.getSystemService(Context.AUDIO_SERVICE)
                    as AudioManager

            // for the other volumes ,just to invoke
            var tempVolume: Int
            tempVolume = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
            tempVolume = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)

            // current system volume
            val currentVolume = am.getStreamVolume(AudioManager.STREAM_SYSTEM)
            val currentMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM)
            // Only the system stream decides the result. For example, level 5 of a maximum of 7
            // gives about 0.714, and a maximum of 0 makes the float division NaN.
            val volumn = currentVolume.toFloat() / currentMaxVolume

            tempVolume = am.getStreamVolume(AudioManager.STREAM_RING)
            tempVolume = am.getStreamMaxVolume(AudioManager.STREAM_RING)
            tempVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC)
            tempVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            tempVolume = am.getStreamVolume(AudioManager.STREAM_ALARM)
            tempVolume = am.getStreamMaxVolume(AudioManager.STREAM_ALARM)
            tempVolume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
            tempVolume = am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)
            return volumn
        }

        /**
         * to get the num of cores of cpu
         */
        fun getCPUCores(): Int {
            var cores: Int
            cores = try {
                // listFiles gives null when the directory cannot be listed, so reading size then
                // throws NullPointerException, which the handler below turns into a count of 1.
                val files = File("/sys/devices/system/cpu/").listFiles(CPU_FILTER)
                files.size
            } catch (e: SecurityException) {
                1
            } catch (e: NullPointerException) {
                1
            }
            return cores
        }

        fun getScreenBrightness(context: Context): Float {
            var brightness = 0f
            try {
                val resolver: ContentResolver = context.contentResolver
                try {
                    // The setting is divided by 255 to scale it toward 0..1, so 128 gives about
                    // 0.502; a missing setting or any other failure leaves the result at 0.
                    brightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS) / 255f
                } catch (e: Settings.SettingNotFoundException) {
                }
            } catch (e: Exception) {
            }
            return brightness
        }

        /** 获取 [memoTypeString] 的内存大小 单位byte */
        @SuppressLint("NewApi")
        @Throws(IOException::class)
        fun getMemorySize(memoTypeString: String): Long {
            // An empty key returns 0 at once, before /proc/meminfo is opened.
            if (TextUtils.isEmpty(memoTypeString)) {
                return 0
            }
            var memSize: Long = 0 // bytes
            var memInfoPath = "/proc/meminfo" // filepath

            var localBufferedReader: BufferedReader? = null
            var localFileReader: FileReader? = null
            try {
                localFileReader = FileReader(memInfoPath)
                localBufferedReader = BufferedReader(localFileReader, 2048)
                var line = ""
                // At end of file line becomes "", so a key with no matching line ends up as 0. The
                // first line starting with the key wins, so the key is a prefix match.
                while (localBufferedReader.readLine().also { line = it ?: "" } != null) {
                    if (line.startsWith(memoTypeString)) {
                        break
                    }
                }
                if (!TextUtils.isEmpty(line)) {
                    // For example, with key "MemTotal" and the line "MemTotal:  3823456 kB", the
                    // text from "MemTotal:" on has every non-digit run removed, leaving 3823456,
                    // which times 1024 gives 3915218944 bytes.
                    val indexTotal = line.indexOf("$memoTypeString:")
                    val memString = line.substring(indexTotal)
                    val pattern = Pattern.compile("\\D+")
                    val matcher = pattern.matcher(memString)
                    val digits = matcher.replaceAll("")
                    memSize = digits.toInt() * 1024.toLong()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                // Both readers are closed in finally, so the file is released whether the read
                // succeeds, fails with IOException or ends without a match.
                localFileReader?.close()
                localBufferedReader?.close()
            }
            return memSize
        }


        @TargetApi(Build.VERSION_CODES.KITKAT)
        fun getAppPid(context: Context, packageName: String): Int {
            var pid = 0
            // The result is always this process's own pid; context and packageName do not affect
            // it.
            pid = android.os.Process.myPid()
            return pid
        }

        @Throws(IOException::class)
        fun getCPUUsageForApp(context: Context): String {
            var cpuPercent = ""
            var `is`: InputStreamReader? = null
            var br: BufferedReader? = null
            var proc: Process? = null
            try {
                val pid = android.os.Process.myPid()
                // Runs top once, limited to this process, and then parses its text output.
                val cmd = "top -n 1 -p $pid"
                proc = Runtime.getRuntime().exec(cmd)
                `is` = InputStreamReader(proc.inputStream)
                br = BufferedReader(`is`)
                var outputLine: String?
                while (br.readLine().also { outputLine = it } != null) {
                    // The header column labelled S[%CPU] gives the token index pos; the next
                    // output line is taken as this process's row and is split the same way.
                    if (outputLine!!.contains("S[%CPU]")) {
                        outputLine = outputLine!!.replace("\\s+".toRegex(), " ")
                        val arrayText = outputLine!!.split(" ")
                        val pos = arrayText.indexOf("S[%CPU]")
                        var line: String = br.readLine()
                        line = line.replace("\\s+".toRegex(), " ")
                        val pidInfo = line.split(" ")
                        if (pos > 0 && pos + 1 < pidInfo.size) {
                            // The row tokens at pos and pos+1 are joined with no separator. For
                            // example, if S[%CPU] is token 7 and the row has "S" and "0.0" at 7
                            // and 8, the result is "S0.0". The result stays empty if no header
                            // matches or pos is not above 0.
                            cpuPercent = pidInfo[pos] + pidInfo[pos + 1]
                        }
                        break
                    }
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                `is`?.close()
                br?.close()
                // Readers are closed and the top process is destroyed in finally, so the child
                // process does not outlive the call even when parsing fails.
                proc?.destroy()
            }
            return cpuPercent
        }

        val systemVersion: String
            get() {
                return Build.VERSION.INCREMENTAL
            }

        fun getkernelVersion(): String {
            var osVersion: String? = ""
            osVersion = System.getProperty("os.version")
            // System.getProperty returns null when the property is absent, and that case is mapped
            // to the empty string.
            return if (osVersion == null) "" else osVersion
        }

        val osName: String
            get() {
                var osName: String? = ""
                osName = System.getProperty("os.name")
                return if (osName == null) "" else osName
            }

        val cpuStyle: String
            get() {
                return Build.CPU_ABI
            }

        @Throws(IOException::class)
        fun getRamSize(context: Context): String {
            val mi = getMemoryInfo(context).totalMem
            // Falls back to MemTotal from /proc/meminfo only when ActivityManager reports a total
            // of 0 or less; either value is in bytes.
            return if (0 >= mi) {
                getMemorySize("MemTotal").toString()
            } else mi.toString()
        }

        val activeCpuCount: Int
            get() {
                return Runtime.getRuntime().availableProcessors()
            }

        fun getScreen(context: Context): String {
            val applicationContext = context.applicationContext
            val displayMetrics = applicationContext.resources.displayMetrics
            // Formatted as width*height in pixels, for example "1080*2400".
            return displayMetrics.widthPixels.toString() + "*" + displayMetrics.heightPixels
        }

        val freeDiskSpace: String
            get() {
                // Returns the empty string, not "0", when getSystemStatFs gives null, so callers
                // can tell unknown apart from a full disk.
                val fs: StatFs = getSystemStatFs() ?: return ""
                val retSize = fs.freeBytes
                return retSize.toString()
            }

        val useDiskSpace: String
            get() {
                val fs: StatFs = getSystemStatFs() ?: return ""
                val freeDiskSize = fs.freeBytes.toLong()
                val totalDiskSize = fs.totalBytes.toLong()
                // Used space is total bytes minus free bytes. For example, 64000000000 total with
                // 20000000000 free gives "44000000000".
                return (totalDiskSize - freeDiskSize).toString()
            }

        @get:Throws(IOException::class)
        val activeMemory: String
            get() = getMemorySize("Active").toString()

        @get:Throws(IOException::class)
        val inActiveMemory: String
            get() = getMemorySize("Inactive").toString()

        @get:Throws(IOException::class)
        val freeMemory: String
            get() = getMemorySize("MemFree").toString()

        @Throws(IOException::class)
        fun getUsedMemory(context: Context): String {
            val memoryInfo2 = getMemoryInfo(context).totalMem
            val freeMem = getMemorySize("MemFree")
            // Subtracts MemFree from the total, taking the total from ActivityManager or from
            // MemTotal when that is 0 or less. For example, 4000000000 total minus 1000000 kB free
            // (1024000000 bytes) gives "2976000000".
            return ((if (0 >= memoryInfo2) getMemorySize("MemTotal") else memoryInfo2) - freeMem).toString()
        }

        @Throws(IOException::class)
        fun getWiredMemory(context: Context): String {
            // Reports the Dirty entry of /proc/meminfo, in bytes.
            return getMemorySize("Dirty").toString()
        }

        fun getBattery(context: Context): String {
            return getBatteryInfo(context).toString()
        }

        fun getBootTime(context: Context): String {
            // elapsedRealtime counts milliseconds since boot including deep sleep, whereas
            // getUpTime's uptimeMillis stops during deep sleep.
            return SystemClock.elapsedRealtime().toString()
        }

        fun getUpTime(context: Context): String {
            return SystemClock.uptimeMillis().toString()
        }

        val totalDiskSpace: String
            get() {
                val fs: StatFs = getSystemStatFs() ?: return ""
                val retSize = fs.totalBytes
                return retSize.toString()
            }

        fun getTotalMemory(context: Context): String {
            return getMemoryInfo(context).totalMem.toString()
        }

        val localeIdentifier: String
            get() {
                // Gives a BCP 47 tag such as "en-US".
                return Locale.getDefault().toLanguageTag()
            }

        fun getAndroidId1(context: Context): String {
            return EnvCheck.android_id(context)
        }

        fun getAndroidId2(context: Context): String {
            return EnvCheck.android_id5(context)
        }

        fun getAndroidId3(context: Context): String {
            return EnvCheck.android_id3(context)
        }

        val timeZone: String
            get() {
                val tz = TimeZone.getDefault()
                return tz.id
            }

        fun getSOC_MANUFACTURER(): String {
            // SOC_MANUFACTURER and SOC_MODEL exist only from API 31 (S), so older devices get the
            // empty string.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Build.SOC_MANUFACTURER
            } else ""
        }

        fun getSOC_MODEL(): String {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Build.SOC_MODEL
            } else ""
        }

        fun getInputMethodList(context: Context): List<InputMethodInfo> {
            val imManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            return imManager.enabledInputMethodList
        }

        fun printInputMethodList(context: Context): String {
            return try {
                val inputMethodInfoList = getInputMethodList(context)
                val stringBuilder = StringBuilder()
                for (inputMethodInfo in inputMethodInfoList) {
                    // Each enabled input method adds "package,id,label;", for example
                    // "com.example.ime,com.example.ime/.Service,Keyboard;"; any exception discards
                    // the partial text and returns the empty string.
                    stringBuilder.append(inputMethodInfo.packageName).append(",")
                    stringBuilder.append(inputMethodInfo.id).append(",")
                    stringBuilder.append(inputMethodInfo.loadLabel(context.packageManager))
                            .append(";")
                }
                stringBuilder.toString()
            } catch (exception: Exception) {
                ""
            }
        }

        fun hasSimCard(context: Context): String {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            var phoneCount = 0
            var haveSim = false
            // The phone count comes through the privacy hook, which may return the real count, a
            // cached count, or 0.
            phoneCount = DeviceUtilsBoostWeave.getPhoneCountHook(telephonyManager)
            // Only ABSENT and UNKNOWN count as no SIM; every other state, including locked states,
            // counts as present. The result looks like "true#2".
            when (telephonyManager.simState) {
                TelephonyManager.SIM_STATE_ABSENT,
                TelephonyManager.SIM_STATE_UNKNOWN -> haveSim = false
                else -> haveSim = true
            }
            return haveSim.toString() + "#" + phoneCount
        }

        @Throws(IOException::class)
        fun getDeviceInfo(context: Context): Device {
            val deviceInfo = Device()
            deviceInfo.mac = getMacAddress(context)
            // OS Info
            val osVersion = System.getProperty("os.version")
            // The same os.version value, or the empty string when it is absent, fills
            // kernelVersion and the three kern fields below it.
            if (osVersion == null) deviceInfo.kernelVersion = "" else deviceInfo.kernelVersion = osVersion
            deviceInfo.kernOsversion = deviceInfo.kernelVersion
            deviceInfo.kernVersion = deviceInfo.kernelVersion
            deviceInfo.kernOsrelease = deviceInfo.kernelVersion
            val osName = System.getProperty("os.name")
            if (osName == null) deviceInfo.osName = "" else deviceInfo.osName = osName
            deviceInfo.netNodeName = getNetNodeName(context)
            deviceInfo.battery = getBattery(context)
            val applicationContext = context.applicationContext
            val displayMetrics = applicationContext.resources.displayMetrics
            deviceInfo.screen = "" + displayMetrics.widthPixels + "*" + displayMetrics.heightPixels
            val memoryInfo = getMemoryInfo(context)
            // The total is taken from ActivityManager first and replaced by MemTotal from
            // /proc/meminfo only when it is 0 or less; ramSize and usedMemory are both derived
            // from the total that results.
            deviceInfo.totalMemory = memoryInfo.totalMem
            deviceInfo.freeMemory = getMemorySize("MemFree")
            var memoryInfo2 = memoryInfo.availMem
            if (0 >= deviceInfo.totalMemory) {
                val memtotal = getMemorySize("MemTotal")
                deviceInfo.totalMemory = memtotal
            }
            if (0 >= memoryInfo2) {
                val memoryAval = getMemorySize("MemAvailable")
            }
            deviceInfo.ramSize = deviceInfo.totalMemory
            deviceInfo.activeMemory = getMemorySize("Active")
            deviceInfo.inActiveMemory = getMemorySize("Inactive")
            deviceInfo.wiredMemory = getMemorySize("Dirty")
            // Used memory is the chosen total minus MemFree, both in bytes.
            deviceInfo.usedMemory = deviceInfo.totalMemory - deviceInfo.freeMemory

            val fs: StatFs? = getSystemStatFs()
            // The disk fields are assigned only when StatFs is available; otherwise they keep
            // whatever values Device starts with.
            if (fs != null) {
                deviceInfo.totalDiskSpace = fs.totalBytes.toLong()
                deviceInfo.freeDiskSpace = fs.freeBytes.toLong()
                deviceInfo.usedDiskSpace = deviceInfo.totalDiskSpace - deviceInfo.freeDiskSpace
            }
            deviceInfo.volume = getVolume(context)
            deviceInfo.machine = getDeviceName()
            deviceInfo.localeIdentifier = localeIdentifier
            deviceInfo.hostName = getROMHost()
            deviceInfo.model = getDeviceModel()
            deviceInfo.systemVersion = systemVersion
            deviceInfo.uptime = SystemClock.uptimeMillis()
            // The name from getDeviceName fills machine, phoneType and phoneName.
            deviceInfo.phoneType = deviceInfo.machine
            deviceInfo.cpuStyle = cpuStyle
            deviceInfo.cpuCount = getCPUCores()
            deviceInfo.activeCpuCount = activeCpuCount
            val tz = TimeZone.getDefault()
            deviceInfo.timezone = tz.id
            deviceInfo.phoneName = deviceInfo.machine
            deviceInfo.bootTime = SystemClock.elapsedRealtime()
            deviceInfo.brightness = getScreenBrightness(context)
            // Runs a top process synchronously, which makes this the slowest step of the
            // collection.
            deviceInfo.CPUUsageForApp = getCPUUsageForApp(context)
            deviceInfo.androidId1 = EnvCheck.android_id(context)
            deviceInfo.androidId2 = EnvCheck.android_id3(context)
            deviceInfo.androidId3 = EnvCheck.android_id5(context)
            return deviceInfo
        }
    }
}
