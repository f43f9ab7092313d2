/*
 * Registers a Flutter plugin under the name PayFlutter.
 */
package ctrip.android.pay.foundation.flutter

import com.ctrip.test.CTBaseFlutterPlugin

class PayFlutterPlugin : CTBaseFlutterPlugin() {
  override fun getPluginName(): String {
      return "PayFlutter"
  }
}
