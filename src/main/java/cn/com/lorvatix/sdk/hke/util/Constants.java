/*
 * Maps the error codes raised by the SDK's own argument checks to fixed message text.
 * getErrorMessage is the only read path, and a code with no entry gets a generated message.
 */
package cn.com.lorvatix.sdk.hke.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stock messages for the error codes the SDK raises itself.
 */
public final class Constants {

    /**
     * This map is filled only in the static block and only read afterwards. Two codes may share
     * the same text.
     */
    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put(269156353, "姓名不能为空");
        MESSAGES.put(269156354, "证件号码不能为空");
        MESSAGES.put(269156355, "密文密钥需指定用户标识");
        MESSAGES.put(269156376, "企业主操作人与个人渠道参数不可同时设置");
        MESSAGES.put(269156377, "机构签名不能为空");
        MESSAGES.put(269156386, "参数版本不匹配");
        MESSAGES.put(269189123, "会话令牌不能为空");
        MESSAGES.put(269189124, "用户信息不能为空");
        MESSAGES.put(269189125, "机构签名不能为空");
        MESSAGES.put(269189126, "用户身份标识不能为空");
        MESSAGES.put(269189129, "会话令牌不能为空");
        MESSAGES.put(269189130, "交易内容不能为空");
    }

    private Constants() {
    }

    /**
     * Never returns null. For example, 269156353 returns its stored text, and an unlisted code
     * such as 8000 returns "HKE error 8000".
     */
    public static String getErrorMessage(int code) {
        String message = MESSAGES.get(code);
        return message != null ? message : "HKE error " + code;
    }
}
