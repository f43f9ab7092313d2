/*
 * Reads any Bundle value as text via toString (5 gives "5"), returning the default for a null
 * bundle or value.
 */
package ctrip.common.pic.support;

import android.os.Bundle;

public class ArgumentsUtil {

	public static final String getString(Bundle bundle, String key, String defaultValue) {
		if(bundle == null) {
			return defaultValue;
		}
		Object result = bundle.get(key);
		return result == null ? defaultValue : result.toString();
	}
}
