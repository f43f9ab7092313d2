package ctrip.foundation.util;

import java.nio.charset.StandardCharsets;

/** MD5 digests as lower-case hex text. */
public class MD5 {

    public static String hex(String text) {
        return text == null ? "" : StringUtil.getMD5(text.getBytes(StandardCharsets.UTF_8));
    }
}
