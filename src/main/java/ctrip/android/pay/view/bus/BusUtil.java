/*
 * Maps bus uri strings to static methods of a given class and calls them by reflection, through
 * one shared instance. Each class is scanned once with getDeclaredMethods for methods carrying
 * BusMethod, and the resulting uri-to-Method map is stored in methodCacheMap. initMethodCacheMap
 * can fill that entry ahead of time, and findMethod fills it on its first miss. callBusObject then
 * looks up the uri and calls the method with the context and the caller's params array, reporting
 * any failure as BusMethodNotFoundException.
 */
package ctrip.android.pay.view.bus;

import android.content.Context;

import ctrip.android.pay.foundation.annotation.BusMethod;

import java.lang.reflect.Method;
import java.util.HashMap;

public class BusUtil {
    /**
     * Keyed by the scanned class. Each value maps a BusMethod uri to its method and holds only
     * methods declared directly on that class, not inherited ones.
     */
    private HashMap<Class,HashMap<String,Method>> methodCacheMap = new HashMap<>();

    /**
     * Returns null when the class has no BusMethod with this uri. A class with no annotated
     * methods still gets an empty map cached, so it is not scanned again.
     */
    private Method findMethod(Class paramsClass, String tagetMethodName) {
        HashMap<String, Method> targetMethodMap;
        synchronized (methodCacheMap){
            targetMethodMap = methodCacheMap.get(paramsClass);
        }
        if (targetMethodMap == null) {
            synchronized (methodCacheMap){
                targetMethodMap = new HashMap<>();
                Method[] methods = paramsClass.getDeclaredMethods();
                for (Method method: methods) {
                    BusMethod busMethod = method.getAnnotation(BusMethod.class);
                    if (busMethod != null ) {
                        String uri = busMethod.uri();
                        if (uri != null ) {
                            // If two methods share a uri, the later put replaces the earlier one.
                            // getDeclaredMethods gives no fixed order, so which method is kept is
                            // not defined.
                            targetMethodMap.put(uri,method);
                        }
                    }
                }
                methodCacheMap.put(paramsClass,targetMethodMap);
            }
        }
        return targetMethodMap != null ? targetMethodMap.get(tagetMethodName) : null;
    }

    public void initMethodCacheMap(Class paramsClass) {
        HashMap<String, Method> targetMethodMap;
        // Does nothing when this class already has a cached map.
        if (methodCacheMap == null || methodCacheMap.get(paramsClass) != null) {
            return;
        }
        else{
            synchronized (methodCacheMap){
                // Checked again under the lock because another thread may have stored the map
                // between the first check and taking the lock.
                if (methodCacheMap.get(paramsClass) == null) {
                    targetMethodMap = new HashMap<>();
                    Method[] methods = paramsClass.getDeclaredMethods();
                    for (Method method: methods) {
                        BusMethod busMethod = method.getAnnotation(BusMethod.class);
                        if (busMethod != null ) {
                            String uri = busMethod.uri();
                            if (uri != null ) {
                                targetMethodMap.put(uri,method);
                            }
                        }
                    }
                    methodCacheMap.put(paramsClass,targetMethodMap);
                }
            }
        }

    }

    public Object callBusObject(Class paramsClass, Context context, String uri, Object... params) throws BusMethodNotFoundException {
        if (uri == null) {
            throw new BusMethodNotFoundException();
        }
        Method objectMethod = findMethod(paramsClass, uri);
        //拿到方法
        if (objectMethod != null) {
            try {
                // The first argument is ignored for a static method. params goes in as one array
                // that fills the target's Object... parameter, so the target receives (context,
                // params) as sent.
                return objectMethod.invoke(paramsClass, context, params);
            } catch (Exception e) {
                // An exception thrown by the target, or an argument mismatch, is only printed and
                // then falls through to the throw below. Callers therefore see it the same way as
                // an unknown uri.
                e.printStackTrace();
            }
        }
        throw new BusMethodNotFoundException();
    }


    private volatile static BusUtil singleton = null;
    private BusUtil(){

    }
      /**
       * Double-checked lazy creation: because the field is volatile, a thread that reads a
       * non-null singleton also sees it fully built.
       */
      public static BusUtil getInstance() {

        if (singleton == null) {
            synchronized (BusUtil.class) {
                if (singleton == null) {
                    singleton = new BusUtil();
                }
            }
        }
        return singleton;

    }

}
