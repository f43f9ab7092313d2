/*
 * Helpers that turn okio byte sources and raw byte arrays into strings, plus a random hex
 * identifier.
 */
package ctrip.flipper;

import ctrip.foundation.util.MD5;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

import okio.Buffer;
import okio.BufferedSource;

/**
 * 日志测试工具
 */
public class FlipperCommonUtil {

    /**
     * 获取值
     */
    public static String getValue(BufferedSource source) throws IOException {
        // request(Long.MAX_VALUE) keeps buffering until the source is exhausted, so the whole body
        // is in the buffer; reading from a clone leaves the source's own buffer unread.
        source.request(Long.MAX_VALUE);
        return source.buffer().clone().readString(Charset.forName("UTF-8"));
    }

    public static String generateIdentifier() {
        String timeStr = String.valueOf(System.nanoTime());
        String uuid = UUID.randomUUID().toString();
        // The nanosecond clock plus a random UUID is hashed with MD5.hex, giving a hex string per
        // call.
        return MD5.hex(timeStr + uuid);
    }

    public static String readBodyString(byte[] body, Charset charset) {
        if (body == null) {
            return null;
        }
        Buffer buffer = new Buffer();
        buffer.write(body);
        // A null charset falls back to UTF-8.
        if (charset == null) {
            charset = Charset.forName("UTF-8");
        }
        return buffer.readString(charset);
    }
}
