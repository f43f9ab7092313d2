/*
 * Points the class loader of an Intent's extras and of a Bundle at the loader that defined a given
 * class, so Parcelable values of that class can be read back.
 */
package ctrip.android.pay.business.utils

import android.content.Intent
import android.os.Bundle

object ClassLoaderUtil {
    /**
     * 为了防止拔不出的坑，要在getExtras后设置一下 Intent和Bundle的ClassLoader
     * 否则在序列化的时候会报错
     * @param clazz 所要转换的Class
     */
    fun <T : Any> initIntentClassLoader(intent: Intent?, bundle: Bundle?, clazz: Class<T>) {
        bundle?.classLoader = clazz.classLoader
        intent?.setExtrasClassLoader(clazz.classLoader)
    }

    /**
     * Same as initIntentClassLoader, but only for a Bundle with no Intent.
     */
    fun <T : Any> initBundleClassLoader(bundle: Bundle?, clazz: Class<T>) {
        bundle?.classLoader = clazz.classLoader
    }
}
