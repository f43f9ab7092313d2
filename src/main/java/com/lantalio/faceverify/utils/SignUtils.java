package com.lantalio.faceverify.utils;

import com.lantalio.faceverify.config.ServerConfig;
import com.lantalio.faceverify.data.req.ProtocolParam;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signatures: an MD5 over the sorted form parameters and the key, and an HMAC-SHA256 of
 * the token for the agreement calls.
 */
public class SignUtils {

    public static String buildSignature(Map<String, String> sortedParams, String signKey) {
        StringBuilder text = new StringBuilder();
        if (sortedParams != null) {
            for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
                if (entry.getValue() != null) {
                    text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
                }
            }
        }
        text.append("key=").append(signKey);
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    public static String signProtocolParam(ProtocolParam param) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(ServerConfig.getSignKey().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(String.valueOf(param.token).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
