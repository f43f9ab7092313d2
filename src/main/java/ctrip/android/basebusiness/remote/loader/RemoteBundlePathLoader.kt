package ctrip.android.basebusiness.remote.loader

import java.io.File
import java.io.IOException

/**
 * Would add a downloaded bundle's dex and native libraries to the app's class loader. Loading
 * downloaded code into the app is not done in this build: both calls refuse, so the install step
 * reports its failure to the listener.
 */
object RemoteBundlePathLoader {

    @JvmStatic
    fun installBundleDexs(loader: ClassLoader, optimizedDir: File, dexFile: File, verify: Boolean) {
        throw IOException("loading downloaded code is not supported: $dexFile")
    }

    @JvmStatic
    fun addNativeLibDir(loader: ClassLoader, libDir: String) {
        throw IOException("loading downloaded native libraries is not supported: $libDir")
    }
}
