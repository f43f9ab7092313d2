package ctrip.android.service.abtest;

import android.text.TextUtils;

import ctrip.android.service.clientinfo.ClientID;

/**
 * APP 客户端 AB test 辅助类：采用 clientId 的 hash 来进行分流
 * 
 */
public class ClientABTest {
	/**
	 * 按 clientId 的 hash 选取配置中的某个配置值
	 * 
	 * @param configs
	 *            e.g.new String[]{"client_a", "client_b", "client_c"}or new
	 *            String[]{"server_a", "server_b"}
	 * @param ratio
	 *            hash 先除以该值再取模，为0时不做除法
	 * @return 选中的配置值；无配置或 clientId 无效时返回 null
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Object> T getAbTestFromConfig(T[] configs, int ratio) {
		if (null == configs || configs.length == 0) {
			return null;
		}
		if (configs.length == 1) {
			return (T) configs[0];
		}
		int hash = abTestNumberByClientId();
		// A valid clientId whose hash comes out as 0 is treated like a missing one, so the caller
		// also gets null.
		if (hash == 0) {
			return null;
		}
		int size = configs.length;
		if (ratio != 0) {
			hash = hash / ratio;
		}
		// With ratio >= 0 the index stays in 0..size-1. For example, hash 1005 and ratio 10 give
		// 100, and 100 % 3 picks index 1.
		return (T) configs[hash % size];
	}

	/**
	 * 将 clientId 转换为 ClientTest IntegerID
	 * 
	 * @return clientId 为空或为全零默认值时返回0
	 */
	public static int abTestNumberByClientId() {
		String strID = ClientID.getClientID();
		if (TextUtils.isEmpty(strID)
				|| "00000000000000000000".equals(strID)) {
			return 0;
		}
		return BKDRHash(strID);
	}

	/**
	 * BKDR hash 算法
	 * 
	 * @param text
	 * @return 非负的 hash 值
	 */
	public static int BKDRHash(String text) {
		int seed = 131; // 31 131 1313 13131 131313 etc..
		int hash = 0;
		for (int i = 0; i < text.length(); i++) {
			// Int overflow wraps silently. For "ab", 97*131+98 gives 12805.
			hash = (hash * seed) + text.charAt(i);
		}
		// Clearing the sign bit keeps the result non-negative for the modulo in
		// getAbTestFromConfig.
		return (hash & 0x7FFFFFFF);
	}
}
