package ctrip.business.pay.bus;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Turns the object a Bus call answered with into the interface the caller knows. An object that
 * implements it is returned as it is; another one is wrapped, each call going to its method of the
 * same name and parameter types.
 */
public final class ProxyUtil {

    private ProxyUtil() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T transObjectToT(final Object object, Class<T> clazz) {
        if (object == null || clazz == null) {
            return null;
        }
        if (clazz.isInstance(object)) {
            return (T) object;
        }
        if (!clazz.isInterface()) {
            return null;
        }
        return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[]{clazz}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(object, args);
                }
                Method target = object.getClass().getMethod(method.getName(), method.getParameterTypes());
                return target.invoke(object, args);
            }
        });
    }
}
