/*
 * Gates the signing manager behind the remote SpiderConfig flag: init requests the config and
 * starts the manager if the flag is on, and gen and notifyAppActiveStatus forward only once both
 * enable and init are true.
 */
package ctrip.android.sign.spider;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;

import java.util.Map;

import org.json.JSONObject;

public class CtripCatWrapper {
	private static String TAG = "CtripCatWrapper";
	private static boolean enable =true;
	private static boolean init = false;
	public static void init(){
		getSpiderConfig();
		if (enable){
			CtripCatManager.getInstance().init();
			init = true;
		}
	}

	private static void getSpiderConfig() {
		CtripMobileConfigManager.getMobileConfigModelByCategoryWhenReady("SpiderConfig", new CtripMobileConfigManager.AsyncCtripMobileConfigCallBack() {
			@Override
			public void getCtripMobileConfigModel(CtripMobileConfigManager.CtripMobileConfigModel model) {
				if (model != null) {
					JSONObject configJson = model.configJSON();
					if (configJson != null) {
						// A missing key reads as false; if this callback runs after init has
						// checked enable, init has already used the default true.
						enable = configJson.optBoolean("enable", false);
					}
				}
			}
		});
	}

	public static Map<String, String> gen(String host, Map<String, String> tLog) {
		Map<String, String> result = null;
		if (enable && init) {
			result = CtripCatManager.getInstance().Gen(host, tLog);
		}
		return result;
	}

	public static void notifyAppActiveStatus(){
		if (enable && init) {
			CtripCatManager.getInstance().refreshKeyOrNot();
		}
	}
}
