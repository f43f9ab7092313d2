package ctrip.android.basebusiness.remote.loader

import dalvik.system.BaseDexClassLoader
import java.io.File
import java.io.IOException

/**
 * Adds a downloaded bundle's dex and native libraries to the app's class loader, through the
 * loader's DexPathList (BaseDexClassLoader.pathList). Each call throws when the loader is no dex
 * class loader or the path list refuses, which the install step reports as its failure.
 */
object RemoteBundlePathLoader {

    /** the bundle's dex joins the loader's dex path list (DexPathList.addDexPath) */
    @JvmStatic
    fun installBundleDexs(loader: ClassLoader, optimizedDir: File, dexFile: File, verify: Boolean) {
        val pathList = pathListOf(loader)
        pathList.javaClass.getDeclaredMethod("addDexPath", String::class.java, File::class.java)
            .apply { isAccessible = true }.invoke(pathList, dexFile.absolutePath, optimizedDir)
    }

    /** the folder joins the loader's native library path (DexPathList.addNativePath) */
    @JvmStatic
    fun addNativeLibDir(loader: ClassLoader, libDir: String) {
        val pathList = pathListOf(loader)
        pathList.javaClass.getDeclaredMethod("addNativePath", Collection::class.java)
            .apply { isAccessible = true }.invoke(pathList, listOf(libDir))
    }

    private fun pathListOf(loader: ClassLoader): Any {
        if (loader !is BaseDexClassLoader) {
            throw IOException("not a dex class loader: $loader")
        }
        return BaseDexClassLoader::class.java.getDeclaredField("pathList").apply { isAccessible = true }.get(loader)
            ?: throw IOException("no dex path list: $loader")
    }
}
