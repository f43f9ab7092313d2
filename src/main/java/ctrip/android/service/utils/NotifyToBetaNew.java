/*
 * Broadcasts the outcome of a device-info request as a system Intent named
 * "DEVICE_INFO_REQ_NOTIFY". It only does so when the mobile config category "CommonBetaNewConfig"
 * has isOpen set to "1". Any exception, including from the config lookup, is printed and the
 * broadcast is skipped.
 */
package ctrip.android.service.utils;

import android.content.Intent;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.FoundationContextHolder;

import org.json.JSONObject;

public class NotifyToBetaNew {
  public static void sendBroadCase(int info, boolean isSuc, int code, int requestCount) {
    try {
      if (!isOpen())
        return;
      Intent intent = new Intent("DEVICE_INFO_REQ_NOTIFY");
      intent.putExtra("bbd1", info);
      // Success is encoded as 1 and failure as 2.
      intent.putExtra("bbde", isSuc ? 1 : 2);
      intent.putExtra("bbdt", String.valueOf(System.currentTimeMillis()));
      intent.putExtra("bbdf", code);
      // Optional 失败的时候需要
      if (!isSuc) {
        // The request count is attached only on failure.
        intent.putExtra("bbdc", requestCount);
      }
      FoundationContextHolder.getContext().sendBroadcast(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static boolean isOpen() {
    boolean isOpen = false;
    try {
      CtripMobileConfigManager.CtripMobileConfigModel configModel =
          CtripMobileConfigManager
              .getMobileConfigModelByCategory("CommonBetaNewConfig");
      if (configModel != null) {
        JSONObject object = configModel.configJSON();
        if (object != null) {
          // Only the exact string "1" enables it, so a missing key, "true" or " 1" all leave it
          // off.
          isOpen = "1".equals(object.optString("isOpen", ""));
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isOpen;
  }
}
