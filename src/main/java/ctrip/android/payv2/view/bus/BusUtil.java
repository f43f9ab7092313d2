/*
 * Finds static methods that carry a BusMethod annotation by their uri value and calls them through
 * reflection. A single shared instance keeps one table per class, mapping uri to Method. The table
 * is built by scanning the class's declared methods once: either ahead of time in
 * initMethodCacheMap or on the first lookup in findMethod, and both scans hold the lock on the
 * cache map. callBusObject returns the called method's result, while asyncCallBusObject passes a
 * listener in and returns nothing.
 */
package ctrip.android.payv2.view.bus;

import android.content.Context;

import ctrip.android.bus.BusObject;
import ctrip.android.pay.foundation.annotation.BusMethod;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;

public class BusUtil {
    /**
     * Keyed by scanned class; an empty inner map means the class was scanned and had no annotated
     * methods.
     */
    private HashMap<Class, HashMap<String, Method>> methodCacheMap;
    private static volatile BusUtil singleton;

    private BusUtil() {
        methodCacheMap = new HashMap<>();
    }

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

    /**
     * On a miss, builds and caches the class's table, then returns the method whose uri equals
     * bizName, or null when none matches.
     */
    private Method findMethod(Class clazz, String bizName) {
        HashMap<String, Method> bizMethodMap;
        synchronized (methodCacheMap) {
            bizMethodMap = methodCacheMap.get(clazz);
            if (bizMethodMap == null) {
                bizMethodMap = new HashMap<>();
                Method[] methods = clazz.getDeclaredMethods();
                for (Method method : methods) {
                    Annotation annotation = method.getAnnotation(BusMethod.class);
                    if (annotation != null) {
                        String uri = ((BusMethod) annotation).uri();
                        if (uri != null) {
                            // If two methods share a uri, whichever is scanned later replaces the
                            // earlier one.
                            bizMethodMap.put(uri, method);
                        }
                    }
                }
                methodCacheMap.put(clazz, bizMethodMap);
            }
        }
        return bizMethodMap != null ? bizMethodMap.get(bizName) : null;
    }

    /**
     * 预先扫描方法
     */
    public void initMethodCacheMap(Class clazz) {
        if (methodCacheMap == null || methodCacheMap.get(clazz) != null) {
            return;
        }
        synchronized (this.methodCacheMap) {
            // Checked again under the lock so two callers racing past the first check don't both
            // scan the class.
            if (methodCacheMap.get(clazz) == null) {
                HashMap<String, Method> bizMethodMap = new HashMap<>();
                Method[] methods = clazz.getDeclaredMethods();
                for (Method method : methods) {
                    Annotation annotation = method.getAnnotation(BusMethod.class);
                    if (annotation != null) {
                        String uri = ((BusMethod) annotation).uri();
                        if (uri != null) {
                            bizMethodMap.put(uri, method);
                        }
                    }
                }
                methodCacheMap.put(clazz, bizMethodMap);
            }
        }
    }

    /**
     * 通过反射调用指定类中带 BusMethod 注解的方法
     */
    public Object callBusObject(Class clazz, Context context, String bizName, Object... args) throws BusMethodNotFoundException {
        if (bizName == null) {
            throw new BusMethodNotFoundException();
        }
        Method method = findMethod(clazz, bizName);
        if (method != null) {
            try {
                // The target must be static, since clazz is passed as the receiver that invoke
                // ignores for static methods, and take (Context, Object...): context and the whole
                // args array arrive as its two parameters.
                return method.invoke(clazz, context, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached both when no method matches and when the called method throws, so callers get
        // the same exception in either case.
        throw new BusMethodNotFoundException();
    }

    /**
     * 通过反射调用指定类中带 BusMethod 注解的异步方法
     */
    public void asyncCallBusObject(Class clazz, Context context, String bizName, BusObject.AsyncCallResultListener listener, Object... args) throws BusMethodNotFoundException {
        if (bizName == null) {
            throw new BusMethodNotFoundException("The bizName can't be null");
        }
        Method method = findMethod(clazz, bizName);
        if (method == null) {
            throw new BusMethodNotFoundException("Unable to find bus method '" + bizName + "' in the class " + clazz.getSimpleName());
        }
        try {
            // The target takes (Context, listener, Object...); failures inside it are printed, not
            // passed to the caller.
            method.invoke(clazz, context, listener, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
