/*
 * Reads facts about the running app from PackageManager, ApplicationInfo and the platform, such as
 * install and update times, version, paths, label and signing certificates, and builds hashed
 * identifiers from them. Most getters follow one pattern. They return the value cached in
 * Instance.getInstance().appinfoModel when it is non-empty. Otherwise they look the value up
 * through ApplicationHolder.currentApplication, store it back in that model and return it. A
 * lookup that throws stores ConstantDefine.exception, which is non-empty, so a failure is cached
 * and not retried. ApplicationHolder.currentApplication must be set before the first call, or the
 * cached getters return without filling the cache.
 */
package ctrip.android.sephone.apiutils.jazz

import android.annotation.SuppressLint
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.os.Process
import android.provider.Settings
import ctrip.android.sephone.api.Instance

/**
 * Holds only companion functions, so callers use AppInfoUtils.getX() without creating an instance.
 */
class AppInfoUtils {

    companion object {

        /**
         * 客户端首次安装时间
         */
        fun getFirstInstallTime(): String {
            // The value is PackageInfo.firstInstallTime, in milliseconds since the epoch, turned
            // into decimal text so that the cache holds a String like the other fields.
            var firstInstallTime: String = Instance.getInstance().appinfoModel.firstInstallTime
            if (firstInstallTime.isNullOrEmpty()) {
                val packageManager = ApplicationHolder.currentApplication?.packageManager
                val packageName = ApplicationHolder.currentApplication?.packageName
                // An empty package name returns the empty cached value without storing anything,
                // so the next call tries the lookup again.
                if (packageName.isNullOrEmpty()) {
                    return firstInstallTime
                }
                try {
                    val packageInfo: PackageInfo? = packageManager?.getPackageInfo(packageName, 0)
                    firstInstallTime =  packageInfo?.firstInstallTime.toString()
                } catch (e: Exception) {
                    // Any exception, such as NameNotFoundException from getPackageInfo, is stored
                    // as the marker, and later calls return it without a new lookup.
                    firstInstallTime = ConstantDefine.exception
                }
                Instance.getInstance().appinfoModel.firstInstallTime = firstInstallTime
                return firstInstallTime
            }
            return firstInstallTime
        }


        /**
         * 客户端最后更新时间
         */
        fun getLastUpdateTime(): String {
            // Same cache-then-lookup flow as getFirstInstallTime, reading
            // PackageInfo.lastUpdateTime. This value also feeds getUUIDForInstallation.
            var lastUpdateTime: String = Instance.getInstance().appinfoModel.lastUpdateTime
            if (lastUpdateTime.isNullOrEmpty()) {
                val packageManager = ApplicationHolder.currentApplication?.packageManager
                val packageName = ApplicationHolder.currentApplication?.packageName
                if (packageName.isNullOrEmpty()) {
                    return lastUpdateTime
                }
                try {
                    val packageInfo: PackageInfo? = packageManager?.getPackageInfo(packageName, 0)
                    lastUpdateTime =  packageInfo?.lastUpdateTime.toString()
                } catch (e: Exception) {
                    lastUpdateTime = ConstantDefine.exception
                }
                Instance.getInstance().appinfoModel.lastUpdateTime = lastUpdateTime
                return lastUpdateTime
            }
            return lastUpdateTime
        }


        /**
         * 客户端Android应用程序版本名称
         */
        fun getAppVersion(): String {
            // Same flow, caching PackageInfo.versionName as text.
            var versionName: String = Instance.getInstance().appinfoModel.versionName
            if (versionName.isNullOrEmpty()) {
                val packageManager = ApplicationHolder.currentApplication?.packageManager
                val packageName = ApplicationHolder.currentApplication?.packageName
                if (packageName.isNullOrEmpty()) {
                    return versionName
                }
                try {
                    val packageInfo: PackageInfo? =
                        packageManager?.getPackageInfo(packageName, 0)
                    versionName = packageInfo?.versionName.toString()
                } catch (e: Exception) {
                    versionName = ConstantDefine.exception
                }
                Instance.getInstance().appinfoModel.versionName = versionName
                return versionName
            }
            return versionName
        }


        /**
         * 获取Android应用程序版本号
         */
        fun getAppVersionCode(): String {
            var versionCode: String = Instance.getInstance().appinfoModel.versionCode
            if (versionCode.isNullOrEmpty()) {
                val packageManager = ApplicationHolder.currentApplication?.packageManager
                val packageName = ApplicationHolder.currentApplication?.packageName
                if (packageName.isNullOrEmpty()) {
                    return versionCode
                }
                try {
                    val packageInfo: PackageInfo? = packageManager?.getPackageInfo(packageName, 0)
                    // versionCode is the Int field of PackageInfo, read as decimal text, so 42
                    // becomes "42".
                    versionCode = packageInfo?.versionCode.toString()
                } catch (e: Exception) {
                    versionCode = ConstantDefine.exception
                }
                Instance.getInstance().appinfoModel.versionCode = versionCode
                return versionCode
            }
            return versionCode
        }

        /**
         * 获取Android应用程序安装目录
         */
        fun getAppInstallPath(): String {
            // Unlike the getters above, this reads ApplicationInfo rather than PackageInfo;
            // sourceDir is the path of the installed base package file.
            var sourceDir: String = Instance.getInstance().appinfoModel.sourceDir
            if (sourceDir.isNullOrEmpty()) {
                val packageManager: PackageManager? = ApplicationHolder.currentApplication?.packageManager
                val packageName: String? = ApplicationHolder.currentApplication?.packageName
                if (packageName.isNullOrEmpty()) {
                    return sourceDir
                }
                try {
                    val applicationInfo: ApplicationInfo? =
                        packageManager?.getApplicationInfo(packageName, 0)
                    sourceDir = applicationInfo?.sourceDir.toString()
                } catch (e: Exception) {
                    sourceDir = ConstantDefine.exception
                }
                Instance.getInstance().appinfoModel.sourceDir = sourceDir
                return sourceDir
            }
            return sourceDir
        }

        /**
         * 获取当前进程名称
         */
        fun getCurrentProcessName(): String {
            // ApplicationInfo.processName is the process name declared for the application. It is
            // not read from the process that is actually running the call.
            var processName: String = Instance.getInstance().appinfoModel.processName
            if (processName.isNullOrEmpty()) {
                val packageManager: PackageManager? = ApplicationHolder.currentApplication?.packageManager
                val packageName: String? = ApplicationHolder.currentApplication?.packageName
                if (packageName.isNullOrEmpty()) {
                    return processName
                }
                try {
                    val applicationInfo: ApplicationInfo? =
                        packageManager?.getApplicationInfo(packageName, 0)
                    processName = applicationInfo?.processName.toString()
                } catch (e: Exception) {
                    processName = ConstantDefine.exception
                }
                Instance.getInstance().appinfoModel.processName = processName
                return processName
            }
            return processName
        }

        /**
         * 应用数据目录
         */
        fun getAppDataDir(): String {
            // Same flow, caching ApplicationInfo.dataDir, the private data directory of the app.
            var dataDir: String = Instance.getInstance().appinfoModel.dataDir
            if (dataDir.isNullOrEmpty()) {
                val packageManager: PackageManager? =
                    ApplicationHolder.currentApplication?.packageManager
                val packageName: String? = ApplicationHolder.currentApplication?.packageName
                if (packageName.isNullOrEmpty()) {
                    return dataDir
                }
                try {
                    val applicationInfo: ApplicationInfo? =
                        packageManager?.getApplicationInfo(packageName, 0)
                    dataDir = applicationInfo?.dataDir.toString()
                } catch (e: Exception) {
                    dataDir = ConstantDefine.exception
                }
                Instance.getInstance().appinfoModel.dataDir = dataDir
                return dataDir
            }
            return dataDir
        }


        /**
         * 获取设备AID（AndroidID）
         */
        @SuppressLint("HardwareIds")
        fun getAID(): String {
            // The value is read afresh on every call and is not cached, unlike the getters above.
            val androidId = Settings.System.getString(
                ApplicationHolder.currentApplication?.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            return androidId
        }


        /**
         * 获取设备指纹信息（设备名与序列号的MD5）
         */
        fun getUUIDForDevice(): String {
            // Build.DEVICE and Build.SERIAL are joined with no separator and then hashed, so the
            // result depends only on those two build values.
            val deviceAndSerial = Build.DEVICE + Build.SERIAL
            return MD5Utils.md5(deviceAndSerial)
        }


        /**
         * 由版本名称、版本号与最后更新时间生成的安装标识
         */
        fun getUUIDForInstallation(): String {
            // Hashes the concatenation of three cached getters. For example, version "1.0", code
            // "5" and update time "1000" hash the text "1.051000". A change in any of them gives a
            // different result once the cache holds the new value.
            return MD5Utils.md5(getAppVersion() + getAppVersionCode() + getLastUpdateTime())
        }


        /**
         * 应用名称（label）
         */
        @SuppressLint("DiscouragedApi")
        fun getBundleName(): String {
            // Caches the application label, resolved from its string resource.
            var bundleName = Instance.getInstance().appinfoModel.bundleName
            if (bundleName.isNullOrEmpty()) {
                // The marker is preset so that any path that never reaches getString, including a
                // caught exception, caches the marker.
                bundleName = ConstantDefine.exception
                val packageManager: PackageManager? = ApplicationHolder.currentApplication?.packageManager
                val packageName: String? = ApplicationHolder.currentApplication?.packageName
                if (packageName.isNullOrEmpty()) {
                    // Returns the marker without caching it, whereas the other getters return the
                    // empty cached value on this path.
                    return ConstantDefine.exception
                }
                try {
                    val applicationInfo: ApplicationInfo? =
                        packageManager?.getApplicationInfo(packageName, 0)
                    val labelRes: Int? = applicationInfo?.labelRes
                    // labelRes is null only when applicationInfo is null. A labelRes of 0 makes
                    // getString throw Resources.NotFoundException, which leaves the marker in
                    // place.
                    if (labelRes != null) {
                        bundleName = ApplicationHolder.currentApplication?.resources?.getString(labelRes)
                            ?: ConstantDefine.exception
                    }
                } catch (e: Exception) {
                    // 获取失败时保留默认值
                }
                Instance.getInstance().appinfoModel.bundleName = bundleName
            }
            return bundleName
        }


        /**
         * 应用session信息
         */
        fun getUUIDForSession(): String {
            // Joins the current time in milliseconds and the process id as decimal text, so 5000
            // and 42 give "500042", then hashes the result. Nothing is cached, so calls made in
            // different milliseconds give different values.
            val identified: String =
                java.lang.String.valueOf(System.currentTimeMillis()) + java.lang.String
                    .valueOf(
                        Process.myPid()
                    )
            return MD5Utils.md5(identified)
        }


        /**
         * 应用签名信息的MD5
         */
        fun getUUIDForVendor(): String {
            // Hashes whatever getSignature returns, including the empty string or the marker.
            val signature = getSignature()
            return MD5Utils.md5(signature)
        }


        /**
         * 获取签名
         */
        fun getSignature(): String {
            var signature: String = Instance.getInstance().appinfoModel.appSignature

            if (signature.isNullOrEmpty()) {
                // A missing Application, or a missing PackageManager on the next line, returns the
                // empty string without caching it.
                if (ApplicationHolder.currentApplication == null) {
                    return ""
                }

                val packageManager = ApplicationHolder.currentApplication?.packageManager ?: return ""
                val packageName = ApplicationHolder.currentApplication?.packageName
                if (packageName.isNullOrEmpty()) {
                    // An empty package name returns the marker without caching it.
                    return ConstantDefine.exception
                }
                try {
                    // From API 28 the signers come from signingInfo.apkContentsSigners, and
                    // earlier releases use the signatures field. Either may be null, which leaves
                    // the result empty.
                    val signatures: Array<Signature>? = if (Build.VERSION.SDK_INT >= 28) {
                        packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES)?.signingInfo?.apkContentsSigners
                    } else {
                        packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)?.signatures
                    }
                    val stringBuilder = java.lang.StringBuilder("")
                    signatures?.forEach {
                        // toCharsString gives the certificate encoding as hex text. Each non-empty
                        // hash is appended in array order with "|" between entries, so two signers
                        // give "hash1|hash2".
                        val curCert: String? = it?.toCharsString()
                        if (curCert != null) {
                            val md5Signature: String? = MD5Utils.md5(curCert)
                            if(!md5Signature.isNullOrEmpty()) {
                                if (stringBuilder.isNotEmpty()) {
                                    stringBuilder.append("|")
                                }
                                stringBuilder.append(md5Signature)
                            }
                        }

                    }
                    // If no signer yields a hash, the empty string is stored, which counts as
                    // unset, so the next call looks the value up again.
                    signature = stringBuilder.toString()
                } catch (e: Exception) {
                    signature = ConstantDefine.exception
                }
                Instance.getInstance().appinfoModel.appSignature = signature
            }

            return signature
        }


        /**
         * 应用nativeLibraryDir
         */
        fun getAppNativeDir(): String {
            // Same flow, caching ApplicationInfo.nativeLibraryDir, the directory that holds the
            // app's native libraries.
            var nativeLibraryDir: String = Instance.getInstance().appinfoModel.nativeLibraryDir
            if (nativeLibraryDir.isNullOrEmpty()) {
                val packageManager: PackageManager? = ApplicationHolder.currentApplication?.packageManager
                val packageName: String? = ApplicationHolder.currentApplication?.packageName
                if (packageName.isNullOrEmpty()) {
                    return nativeLibraryDir
                }
                try {
                    val applicationInfo: ApplicationInfo? =
                        packageManager?.getApplicationInfo(packageName, 0)
                    nativeLibraryDir = applicationInfo?.nativeLibraryDir.toString()
                } catch (e: Exception) {
                    nativeLibraryDir = ConstantDefine.exception
                }
                Instance.getInstance().appinfoModel.nativeLibraryDir = nativeLibraryDir
                return nativeLibraryDir
            }
            return nativeLibraryDir
        }


        fun getFirstUseTime(): String {
            return ""
        }
    }
}
