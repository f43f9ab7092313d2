/*
 * Lowercases Build.MANUFACTURER and tests it against maker names in a fixed order. The first
 * channel whose maker matches and whose config flag is on wins, and its manager gets the config's
 * context.
 */
package ctrip.android.pushsdkv2.manager;

import android.os.Build;

import java.util.Locale;

import ctrip.android.pushsdk.PushSDKConfig;

/**
 * Picks the vendor channel by the device maker, if the config enables it; null means no vendor
 * channel serves this device.
 */
public class PushManagerFactory {
    public static BasePushManager createPushManager(PushSDKConfig config) {
        // The root locale keeps the lowercasing independent of the device language; a null
        // manufacturer becomes empty, matches nothing and so gives null.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        // These are substring checks, so "HONOR" lowercased to "honor" matches here. A Huawei
        // device with hwEnable off matches none of the later makers either and ends with null.
        if ((maker.contains("huawei") || maker.contains("honor")) && config.hwEnable) {
            return new HWPushManager(config.context);
        }
        if ((maker.contains("xiaomi") || maker.contains("redmi")) && config.xmEnable) {
            return new XiaoMiPushManager(config.context);
        }
        if ((maker.contains("oppo") || maker.contains("realme") || maker.contains("oneplus")) && config.oppoEnable) {
            return new OppoPushManager(config.context);
        }
        if (maker.contains("vivo") && config.vivoEnable) {
            return new ViVoPushManager(config.context);
        }
        if (maker.contains("meizu") && config.meizuEnable) {
            return new FlyMePushManager(config.context);
        }
        return null;
    }
}
