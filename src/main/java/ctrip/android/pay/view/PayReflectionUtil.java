package ctrip.android.pay.view;

/**
 * <p>反射工具类</p>
 */
public class PayReflectionUtil {
}
