/*
 * Process-wide wrapper around Android's WebView CookieManager that picks cookie domains by
 * environment and logs failures instead of throwing. Cookies are written with setCookie, persisted
 * with syncCookie through CookieManager.flush, and removed with clearCookie. Any Throwable from
 * the platform is caught and sent as a dev trace under httpclientv2_cookie_error, with a type tag
 * naming the operation. getCookie returns an empty string while privacy-restricted mode is on.
 */
package ctrip.business.util;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import ctrip.android.basebusiness.env.Env;
import ctrip.foundation.BaseInfoProvider;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.FoundationLibConfig;
import ctrip.common.util.AppInfoUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

public class CtripCookieManager {

	private final String PRO_COOKIE_DOMAIN = ".alpha.example";
	private final String FAT_COOKIE_DOMAIN = ".alphacorp.example";
	private final String CTRIP_TEST_ENV_COOKIE_DOMAIN = ".alphaqa.example";
	private static CtripCookieManager instance;
	private static String tag = "CtripCookieManager";
	private final String TRIP_PRO_COOKIE_DOMAIN = ".beta.example";
	private final String TRIP_FAT_COOKIE_DOMAIN = ".betatest.example";

	/**
	 * Creates the CookieSyncManager once, when the singleton is first built, using the context
	 * from FoundationContextHolder.
	 */
	private CtripCookieManager() {
		CookieSyncManager.createInstance(FoundationContextHolder.getContext());
	}

	/**
	 * Synchronized lazy creation, so concurrent first calls share one instance.
	 */
	public static synchronized CtripCookieManager instance() {
		if (instance == null) {
			instance = new CtripCookieManager();
		}
		return instance;
	}

	/**
	 * Builds a cookie string such as token=abc; and sets it on the current environment's domain;
	 * name and value are appended as they are, without encoding.
	 */
	public void setCtripCookie(String name, String value) {
		String domain = getCookieDomain();
		instance().setCookie(domain, new StringBuilder(name).append("=")
				.append(value).append(";").toString());
	}

	/**
	 * Production and Env.isBaolei() both use the production domain; every other environment gets
	 * the FAT domain.
	 */
	public String getCookieDomain() {
		if (Env.isProductEnv() || Env.isBaolei()) {
			return PRO_COOKIE_DOMAIN;
		}
		return FAT_COOKIE_DOMAIN;
	}
	/**
	 * IBU app下按环境返回对应的通用域名，否则返回默认cookie域名
	 */
	public String getTripCommonCookieDomain() {
		// Outside the app that AppInfoUtil.isInIBUApp() detects, this falls back to the same
		// domain as getCookieDomain.
		if (AppInfoUtil.isInIBUApp()) {
			if (Env.isProductEnv() || Env.isBaolei()) {
				return TRIP_PRO_COOKIE_DOMAIN;
			}
			return TRIP_FAT_COOKIE_DOMAIN;
		} else {
			return getCookieDomain();
		}
	}

	//外测环境域名
	public String getCtripTestEnvCookieDomain() {
		return CTRIP_TEST_ENV_COOKIE_DOMAIN;
	}

	/**
	 * 设置Cookie
	 * 
	 */
	public void setCookie(String domain, String cookie) {
		try {
			CookieManager.getInstance().setCookie(domain, cookie);
		} catch (Throwable e) {
			Map<String, String> tags = new HashMap<String, String>();
			tags.put("type", tag + "_setCookie");
			tags.put("url", domain);
			tags.put("error_info", e.getMessage());
			UBTLogUtil.logDevTrace("httpclientv2_cookie_error", tags);
		}
	}

	/**
	 * 同步Cookie
	 * 
	 */
	public void syncCookie() {
		try {
			CookieManager.getInstance().flush();
		} catch (Throwable e) {
			Map<String, String> tags = new HashMap<String, String>();
			tags.put("type", tag + "_syncCookie");
			tags.put("error_info", e.getMessage());
			UBTLogUtil.logDevTrace("httpclientv2_cookie_error", tags);
		}
	}

	/**
	 * 清空全部Cookie
	 * 
	 */
	public void clearCookie() {
		try {
			CookieManager.getInstance().removeAllCookie();
			// Flushes right after removal so the cleared state is persisted as well; if removal
			// throws, the flush is skipped.
			instance().syncCookie();
		} catch (Throwable e) {
			Map<String, String> tags = new HashMap<String, String>();
			tags.put("type", tag + "_clearCookie");
			tags.put("error_info", e.getMessage());
			UBTLogUtil.logDevTrace("httpclientv2_cookie_error", tags);
		}
	}

	/**
	 * Get all the cookies in a cookie header format.
	 * 
	 */
	public String getCookie(String url) {
		// 注意隐私模式
		BaseInfoProvider baseInfoProvider = FoundationLibConfig
				.getBaseInfoProvider();
		// Privacy mode returns before CookieManager is touched, so no cookie is read.
		if (baseInfoProvider != null
				&& FoundationLibConfig.getBaseInfoProvider()
						.getPrivacyRestrictedMode()) {
			return "";
		}

		String cookie = "";
		try {
			// CookieManager may return null when the URL has no cookies; if it throws, the empty
			// string is kept.
			cookie = CookieManager.getInstance().getCookie(url);
		} catch (Throwable e) {
			Map<String, String> tags = new HashMap<String, String>();
			tags.put("type", tag + "_getCookie");
			tags.put("url", url);
			tags.put("error_info", e.getMessage());
			UBTLogUtil.logDevTrace("httpclientv2_cookie_error", tags);
		}
		return cookie;
	}

}
