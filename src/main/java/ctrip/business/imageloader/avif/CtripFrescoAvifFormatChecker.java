/*
 * Recognizes AVIF data for Fresco from the first header bytes. The native AvifDecoder.isAvif check
 * runs first, and a fixed byte prefix is tried when it returns false or throws an Exception. A
 * match returns the AVIF format; any other outcome logs a metric with the header length (-1 for a
 * null header) and the caught error text, then returns UNKNOWN.
 */
package ctrip.business.imageloader.avif;

import com.facebook.imageformat.ImageFormat;
import com.facebook.imageformat.ImageFormatCheckerUtils;
import com.tencent.libavif.AvifDecoder;

import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 类用途: 自定义Fresco的avif判断器
 */

public class CtripFrescoAvifFormatChecker implements ImageFormat.FormatChecker {

    public static final ImageFormat AVIF = new ImageFormat("AVIF", "avif");

    private static final byte[] AVIF_HEADER = new byte[]{0, 0, 0, 28, 102, 116, 121, 112, 97, 118, 105, 102};

    @Override
    public ImageFormat determineFormat(byte[] headerBytes, int headerSize) {
        boolean check = false;
        String errorMsg = null;
        try {
            if (headerBytes != null) {
                check = AvifDecoder.isAvif(headerBytes);
            }
        } catch (Throwable e) {
            errorMsg = e.toString();
            // An Error returns UNKNOWN at once, skipping both the prefix fallback and the metric;
            // other exceptions fall through to the prefix check.
            if (e instanceof Error) {
                return ImageFormat.UNKNOWN;
            }
        }
        if (!check) {
            check = isAvifCheckeBytes(headerBytes);
        }

        if (check) {
            return AVIF;
        } else {
            Map<String, Object> extroMap = new HashMap<>();
            extroMap.put("ImageFormatMsg", "Check avif error");
            int headerBytesLength = -1;
            if (headerBytes != null) {
                headerBytesLength = headerBytes.length;
            }
            extroMap.put("headerBytesLength", headerBytesLength);
            extroMap.put("errorMsg", errorMsg);
            UBTLogUtil.logMetric("o_platform_avif_check_no_pass", 0f, extroMap);
            return ImageFormat.UNKNOWN;
        }
    }

    private static boolean isAvifCheckeBytes(byte[] headerBytes) {
        if (headerBytes != null && headerBytes.length >= AVIF_HEADER.length) {
            return ImageFormatCheckerUtils.startsWithPattern(headerBytes, AVIF_HEADER);
        } else {
            return false;
        }
    }

    @Override
    public int getHeaderSize() {
        // Fresco reads header bytes up to the largest size its checkers request, so this must
        // cover the full prefix used by isAvifCheckeBytes.
        return AVIF_HEADER.length;
    }
}
