/*
 * Builds small key-value maps that describe SIM quick-login events and sends each one under a
 * fixed event name through UBTLogUtil. The SIM result events also read the token, masked phone and
 * carrier name from the SimLoginManager singleton. The other events log only their own arguments,
 * using logDevTrace rather than logTrace.
 */
package ctrip.android.login.util;

import ctrip.android.login.manager.SimLoginManager;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录UBT埋点类
 */
public class LoginUBTLogUtil {
    public static void requestSimUBTSuccess(String source, int resultCode, String resultMsg) {
        Map<String, Object> exts = new HashMap<>();
        exts.put("source", source);
        exts.put("resultCode", resultCode);
        exts.put("resultMsg", resultMsg);
        // Token and masked phone are added only when non-empty, so a success event may lack either
        // key; the carrier name is always put, even when it is null.
        if (!StringUtil.emptyOrNull(SimLoginManager.instance().getSimToken()))
            exts.put("token", SimLoginManager.instance().getSimToken());
        if (!StringUtil.emptyOrNull(SimLoginManager.instance().getSimPhone()))
            exts.put("maskMobile", SimLoginManager.instance().getSimPhone());
        exts.put("carrierName", SimLoginManager.instance().getCarrierName());
        UBTLogUtil.logTrace("o_bbz_bst_sim_success", exts);
    }

    /**
     * Failure events carry only the request outcome and the carrier name, never the token or the
     * masked phone.
     */
    public static void requestSimUBTFail(String source, int resultCode, String resultMsg) {
        Map<String, Object> exts = new HashMap<>();
        exts.put("source", source);
        exts.put("resultCode", resultCode);
        exts.put("resultMsg", resultMsg);
        exts.put("carrierName", SimLoginManager.instance().getCarrierName());
        UBTLogUtil.logTrace("o_bbz_bst_sim_fail", exts);
    }

    /**
     * Records the masked SIM number beside the last login's phone and type when the SIM option may
     * be shown; notAllowShowSimUBT sends the same three keys under its own event name.
     */
    public static void allowShowSimUBT(String maskMobile, String lastMobile, String lastLoginType) {
        Map<String, Object> exts = new HashMap<>();
        exts.put("maskMobile", maskMobile);
        exts.put("lastMobile", lastMobile);
        exts.put("lastLoginType", lastLoginType);
        UBTLogUtil.logDevTrace("o_bbz_allow_show_sim", exts);
    }

    public static void notAllowShowSimUBT(String maskMobile, String lastMobile, String lastLoginType) {
        Map<String, Object> exts = new HashMap<>();
        exts.put("maskMobile", maskMobile);
        exts.put("lastMobile", lastMobile);
        exts.put("lastLoginType", lastLoginType);
        UBTLogUtil.logDevTrace("o_bbz_not_allow_show_sim", exts);
    }

    // 校验提示框
    public static void showSimSecondConfirmUBT(String lastMobile, String currentMobile) {
        Map<String, Object> exts = new HashMap<>();
        exts.put("lastMobile", lastMobile);
        exts.put("currentMobile", currentMobile);
        UBTLogUtil.logDevTrace("c_login_sim_second_confirm", exts);
    }

    // 校验登录结果
    public static void traceCheckLoginResult(int checkResult) {
        Map<String, Object> exts = new HashMap<>();
        // The check result is logged under the key "returnCode".
        exts.put("returnCode", checkResult);
        UBTLogUtil.logDevTrace("bbz_check_login_result", exts);
    }
}
