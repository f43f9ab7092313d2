/*
 * Keeps a process-wide flag and timestamp that mark the app as reached back from WeChat.
 * setWeChatParam sets both, hasWeChatMark reads the flag within a time window that depends on the
 * business type, and clearWeChatParam drops the flag. Set and clear both call the bus key that
 * initialises the action-log environment.
 */
package ctrip.android.login.util;

import ctrip.android.bus.Bus;
import ctrip.foundation.FoundationContextHolder;

/**
 * 获取微信相关入口
 * 微信类
 */
public class WeChatUtil {

    /**
     * 是否从微信返回app
     */
    private static boolean fromWeChat = false;
    //设置从微信返回标识的时间(单位：毫秒)
    private static long markDate = System.currentTimeMillis();

    /**
     * 从微信返回app后，设置标识
     */
    public static void setWeChatParam() {
        fromWeChat = true;
        markDate = System.currentTimeMillis();
        try {
            if (FoundationContextHolder.getApplication() != null) {
                Bus.callData(FoundationContextHolder.getApplication(), "common/CtripActionLogUtil_initAppEnvironment");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * APP是否打开为微信返回APP 可能是登录/支付的返回
     */
    public static boolean hasWeChatMark(WeChatBussinessType bType) {
        if (fromWeChat) {
            if (bType == WeChatBussinessType.Login) {
                // Windows include their limit: a mark exactly 10 minutes old still counts for
                // Login. A mark 12 minutes old fails the Login check but passes the 30-minute Pay
                // check. A null or any other type returns false.
                if ((System.currentTimeMillis() - markDate) <= (1 * 10 * 60 * 1000L)) {// 10分钟
                    return true;
                }
            } else if (bType == WeChatBussinessType.Pay) {
                if ((System.currentTimeMillis() - markDate) <= (3 * 10 * 60 * 1000L)) {// 30分钟
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 清楚微信打开app标识
     */
    public static void clearWeChatParam() {
        // markDate is left as it is; it only matters once setWeChatParam sets the flag again and
        // refreshes it.
        fromWeChat = false;
        // 清除标识后重新初始化 UBT 环境
        try {
            if (FoundationContextHolder.getApplication() != null) {
                Bus.callData(FoundationContextHolder.getApplication(), "common/CtripActionLogUtil_initAppEnvironment");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public enum WeChatBussinessType {
        Login,
        Pay,
    }

}
