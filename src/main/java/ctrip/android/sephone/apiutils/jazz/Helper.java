/*
 * Creates objects by class name through the current application's class loader, returning null
 * instead of throwing when loading or construction fails.
 */
package ctrip.android.sephone.apiutils.jazz;

import ctrip.android.sephone.api.Instance;

/**
 * 拉起 jazz（va）helper类。
 */
public class Helper {

    /**
     * 用Application的ClassLoader加载类。
     */

    public static ClassLoader getClassLoader() {
        return Instance.getCurrentApplication().getClassLoader();
    }

    /**
     * 用Application的ClassLoader加载实例。
     *
     * @param className class name.
     * @return instance.
     */
    public static Object newInstance(String className) {
        try {
            ClassLoader classLoader = getClassLoader();
            // Uses the public no-argument constructor; any Exception yields null, but Errors such
            // as a failed static initializer still propagate.
            return classLoader.loadClass(className).newInstance();
        } catch (Exception e) {

        }
        //加载失败的时候
        return null;
    }

}
