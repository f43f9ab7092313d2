package ctrip.common.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ctrip.android.bus.Bus;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.android.view.h5.url.H5URL;
import ctrip.android.view.h5.util.URLDispatcherH5ToCRN;
import ctrip.common.R;
import ctrip.common.schema.IntentHandlerUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.sp.SharedPreferenceUtil;
import ctrip.foundation.util.CtripURLUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 管理H5页面容器
 *
 */
public class CtripH5Manager {

	public static final int H5HOTELTYPE = 0x01; // H5酒店h5

	public static final int H5TRAVELTYPE = 0x06; // 旅游H5

	public static final int H5TRAINTYPE = 0x03; // 火车票预订H5

	public static final int H5PAYTYPE = 0x07; // 火车票支付H5

	public static final int H5MYCTRIPTYPE = 0x05; // 我的携程H5

	public static final int H5CALLCENTERTYPE = 0x09; // 携程服务

	/**
	 * Maps a url's container parameter value to an activity class name. When this map is null, the
	 * container parameter is ignored.
	 */
	private static HashMap<String, String> containerMap;

	/**
	 * 发送通知html5广播 告知html5更新用户信息
	 * 
	 * @param activity
	 * 
	 */
	public static void notifyHTML5(Activity activity, JSONObject userInfo) {
		if (activity == null) {
			return;
		}
		Intent pIntent = new Intent();
		// The broadcast is limited to this app's package. userInfo travels as its JSON text under
		// "userInfo" and is left out when null.
		pIntent.setAction("update web view");
		pIntent.setPackage(activity.getPackageName());
		if (userInfo != null) {
			pIntent.putExtra("userInfo", userInfo.toString());
		}
		activity.sendBroadcast(pIntent);
	}

	public static void notifyHTML5(Activity activity) {
		notifyHTML5(activity, null);
	}

	public static boolean goToH5PageContainer(Context context, String address) {
		return goToH5PageContainer(context, address, false);
	}

	/**
	 * Builds a hybrid module address from the url's path and page parameters. Example: path=hotel,
	 * page=index.html, title=T, a=1 gives H5URL.getHybridModuleURL("hotel") +
	 * "index.html?title=T&a=1", with the remaining parameters in HashMap iteration order. Returns
	 * false when path or page is missing.
	 */
	public static boolean goToH5PageContainer(Context context, String address,
			boolean hasPerformAnim) {
		if (StringUtil.emptyOrNull(address) || context == null) {
			return false;
		}

		address = urlHandler(address);

		Uri uri = Uri.parse(address);
		HashMap<String, String> uriMap = CtripURLUtil.getValueMap(uri);
		String path = uriMap.get("path");
		String page = uriMap.get("page");
		if (StringUtil.emptyOrNull(page) || StringUtil.emptyOrNull(path)) {
			return false;
		}
		String title = uriMap.get("title");

		String finalAddress = H5URL.getHybridModuleURL(path) + page;

		String params = "";
		Iterator<Map.Entry<String, String>> iterator = uriMap.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> next = iterator.next();
			String key = next.getKey();
			String value = next.getValue();
			if (!key.equalsIgnoreCase("page") && !key.equalsIgnoreCase("path")) {
				// Every parameter except page and path, title included, is re-appended in the form
				// getValueMap returned it.
				params = params + "&" + key + "=" + value;
			}
		}
		// The loop puts "&" before every pair, so the leading one is dropped before the query is
		// attached.
		if (params.startsWith("&")) {
			params = params.substring(1, params.length());
		}
		if (!StringUtil.emptyOrNull(params)) {
			finalAddress = finalAddress + "?" + params;
		}
		// CRN url统一适配
		String url = URLDispatcherH5ToCRN.getH5ToCRNByBase64Url(finalAddress);
		// An empty result means there is no CRN mapping. A CRN url is handed to the Bus and counts
		// as success; any other non-empty result replaces the address.
		if (!StringUtil.isEmpty(url)) {
			if (CtripURLUtil.isCRNURL(url)) {
				Bus.callData(context, "reactnative/START_CRN_CONTAINER", url);
				return true;
			} else {
				finalAddress = url;
			}
		}
		if (!StringUtil.emptyOrNull(finalAddress)) {
			Intent intent = new Intent(FoundationContextHolder.getContext(),
					H5PreRender.class);
			intent.putExtra("load url", finalAddress);
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
			if (!StringUtil.emptyOrNull(title)) {
				intent.putExtra("url title", title);
			}
			context.startActivity(intent);

			// 新的跳转接口增加了是否播放动画的控制
			if (hasPerformAnim && context instanceof Activity) {
				showAnimFromActivity((Activity) context);
			}
			return true;
		}
		return false;
	}

	/**
	 * 跳转H5广告容器界面
	 * 
	 * @param context
	 */
	public static void goToH5AdvContainer(Context context, String address,
			String title, String basicInfo, boolean hideNavBar) {
		goToH5AdvContainer(context, address, title, basicInfo, hideNavBar,
				true, false);
	}

	public static void goToH5AdvContainer(Context context, String address,
			String title, String basicInfo, boolean hideNavBar,
			boolean isShowLoading) {
		goToH5AdvContainer(context, address, title, basicInfo, hideNavBar,
				isShowLoading, false);
	}

	/**
	 * Opens the address in H5PreRender without the CRN conversion that goToH5Container applies. A
	 * title given by the caller takes precedence over the url's title parameter.
	 */
	public static void goToH5AdvContainer(Context context, String address,
			String title, String basicInfo, boolean hideNavBar,
			boolean isShowLoading, boolean hasPerformAnim) {
		if (context == null || StringUtil.emptyOrNull(address)) {
			return;
		}

		address = urlHandler(address);

		Intent intent = new Intent(FoundationContextHolder.getContext(),
				H5PreRender.class);
		intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("load url", address);
		intent.putExtra("page name", basicInfo); // 为pageId使用
		intent.putExtra("show_loading", isShowLoading);
		intent.putExtra("hide nav bar flag", hideNavBar);

		Uri uri = Uri.parse(address);
		HashMap<String, String> uriMap = CtripURLUtil.getValueMap(uri);

		// Intent内部提供title字段：
		// 若没有传title参数过来 从address获取。
		if (StringUtil.emptyOrNull(title)) {
			title = uriMap.get("title");
		}
		if (!StringUtil.emptyOrNull(title)) {
			intent.putExtra("url title", title);
		}

		String disable_sotp_over_http = uriMap
				.get("disable_sotp_over_http");
		// A non-empty disable_sotp_over_http query value is stored in shared preferences under the
		// same key, so it persists beyond this page.
		if (!StringUtil.emptyOrNull(disable_sotp_over_http)) {
			LogUtil.d("disable_sotp_over_http", "disable_sotp_over_http="
					+ disable_sotp_over_http);
			SharedPreferenceUtil.putString("disable_sotp_over_http",
					disable_sotp_over_http);
		}

		context.startActivity(intent);

		// 新的跳转接口增加了是否播放动画的控制
		if (hasPerformAnim && context instanceof Activity) {
			showAnimFromActivity((Activity) context);
		}
	}

	public static void goToH5Container(Context context, String address,
			String title, String pageName, boolean hideNavBar) {
		goToH5Container(context, address, title, pageName, hideNavBar, true);
	}

	public static void goToH5Container(Context context, String address,
			String title, String pageName, boolean hideNavBar,
			boolean isShowLoading) {
		goToH5Container(context, address, title, pageName, hideNavBar,
				isShowLoading, "");
	}

	public static void goToH5Container(Context context, String address,
			String title, String pageName, boolean hideNavBar,
			boolean isShowLoading, String tips) {
		goToH5Container(context, address, title, pageName, hideNavBar,
				isShowLoading, false, tips);
	}

	/**
	 * CRN conversion runs before urlHandler, so the navBarStyle parameter is only added to
	 * addresses that stay in the web container.
	 */
	public static void goToH5Container(Context context, String address,
			String title, String pageName, boolean hideNavBar,
			boolean isShowLoading, boolean hasPerformAnim, String tips) {
		if (context == null || StringUtil.emptyOrNull(address)) {
			return;
		}

		// CRN url统一适配
		String url = URLDispatcherH5ToCRN.getH5ToCRNByBase64Url(address);
		if (!StringUtil.isEmpty(url)) {
			if (CtripURLUtil.isCRNURL(url)) {
				Bus.callData(context, "reactnative/START_CRN_CONTAINER", url);
				return;
			} else {
				address = url;
			}
		}

		address = urlHandler(address);

		Intent intent = new Intent(FoundationContextHolder.getContext(),
				H5PreRender.class);
		intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("load url", address);
		intent.putExtra("show_loading", isShowLoading);
		intent.putExtra("page name", pageName); // 为pageId使用
		intent.putExtra("hide nav bar flag", hideNavBar);
		intent.putExtra("LOADING_TIPS", tips);

		Uri uri = Uri.parse(address);
		HashMap<String, String> uriMap = CtripURLUtil.getValueMap(uri);

		// Intent内部提供title字段：
		// 若没有传title参数过来 从address获取。
		if (StringUtil.emptyOrNull(title)) {
			title = uriMap.get("title");
		}

		String contianerName = uriMap.get("container");
		// 若有自定义contianer跳转自定义，传递相关参数
		if (!StringUtil.isEmpty(contianerName) && containerMap!=null) {
			// When a container name is present and containerMap exists, the mapped class is opened
			// instead and the Intent built above is discarded. A name with no entry gives a null
			// class name, so goToBuNewContainer starts nothing and this method returns without
			// opening the default container either.
			String newContainerClassName = containerMap.get(contianerName);
			goToBuNewContainer(context, newContainerClassName, address, title,
					isShowLoading, hideNavBar, tips);
			return;
		}
		if (!StringUtil.emptyOrNull(title)) {
			intent.putExtra("url title", title);
		}
		context.startActivity(intent);

		// disableanimation=yes in the url takes priority over hasPerformAnim and removes the
		// transition entirely.
		if (disableAnimation(address) && context instanceof Activity) {
			Activity act = (Activity) context;
			act.overridePendingTransition(0, 0);
		} else if (hasPerformAnim && context instanceof Activity) {
			showAnimFromActivity((Activity) context);
		}
	}

	/**
	 * Like the adv container, but it always keeps the native navigation bar and sets no
	 * show_loading or page name extras.
	 */
	public static void goToH5AdvContainerWithWebviewHistoryBack(
			Context context, String address, String title) {
		if (context == null || StringUtil.emptyOrNull(address)) {
			return;
		}

		address = urlHandler(address);

		Intent intent = new Intent(FoundationContextHolder.getContext(),
				H5PreRender.class);
		intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("load url", address);
		// 是否使用native导航条
		intent.putExtra("hide nav bar flag", false);

		Uri uri = Uri.parse(address);
		HashMap<String, String> uriMap = CtripURLUtil.getValueMap(uri);

		// Intent内部提供title字段：
		// 若没有传title参数过来 从address获取。
		if (StringUtil.emptyOrNull(title)) {
			title = uriMap.get("title");
		}
		if (!StringUtil.emptyOrNull(title)) {
			intent.putExtra("url title", title);
		}
		context.startActivity(intent);

		if (disableAnimation(address) && context instanceof Activity) {
			Activity act = (Activity) context;
			act.overridePendingTransition(0, 0);
		}
	}

	/**
	 * 跳转H5广告容器界面
	 * 
	 * @param context
	 */
	public static void goToH5AdvContainer(Context context, String address) {
		goToH5AdvContainer(context, address, "", "", false);
	}

	/**
	 * Unlike the longer overload, this one puts title and pageName as given, null included,
	 * without falling back to the url's title parameter.
	 */
	public static void goToH5Container(Context context, String address,
			String title, String pageName) {
		if (StringUtil.emptyOrNull(address)) {
			return;
		}

		// CRN url统一适配
		String url = URLDispatcherH5ToCRN.getH5ToCRNByBase64Url(address);
		if (!StringUtil.isEmpty(url)) {
			if (CtripURLUtil.isCRNURL(url)) {
				Bus.callData(context, "reactnative/START_CRN_CONTAINER", url);
				return;
			} else {
				address = url;
			}
		}

		address = urlHandler(address);

		Intent intent = new Intent(FoundationContextHolder.getContext(),
				H5PreRender.class);
		intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("load url", address);
		intent.putExtra("url title", title);
		intent.putExtra("page name", pageName);
		context.startActivity(intent);

		if (disableAnimation(address) && context instanceof Activity) {
			Activity act = (Activity) context;
			act.overridePendingTransition(0, 0);
		}
	}

	public static void goToH5Container(Context context, String address,
			String title) {
		goToH5Container(context, address, title, null);
	}

	public static void goToLocalHybridPage(Context context, String address,
			String title) {
		goToLocalHybridPage(context, address, title, false);
	}

	public static void goToLocalHybridPage(Context context, String address,
			String title, boolean hideNavBar) {
		goToLocalHybridPage(context, address, title, hideNavBar, true);
	}

	public static void goToLocalHybridPage(Context context, String address,
			String title, boolean hideNavBar, boolean showLoading) {
		goToLocalHybridPage(context, address, title, hideNavBar, showLoading,
				false);
	}

	/**
	 * Turns a local path into a full address by prefixing H5URL.getHybridModuleURL(null), then
	 * reuses goToH5Container, so CRN conversion and container mapping apply as well.
	 */
	public static void goToLocalHybridPage(Context context, String address,
			String title, boolean hideNavBar, boolean showLoading,
			boolean hasPerformAnim) {
		if (context == null || StringUtil.emptyOrNull(address)) {
			return;
		}

		goToH5Container(context,
				H5URL.getHybridModuleURL(null) + address, title,
				"", hideNavBar, showLoading, hasPerformAnim, "");
	}

	/**
	 * 
	 * @param context
	 * @param url
	 * @param title
	 * @param isShowLoading
	 *            上面是否显示loading
	 * @param hideNav
	 *            是否隐藏原生部分导航条
	 * 
	 * @return
	 */
	public static boolean openUrl(Context context, String url, String title,
			boolean isShowLoading, boolean hideNav) {

		return openUrl(context, url, title, isShowLoading, hideNav, null);
	}

	/**
	 * 
	 * @param context
	 * @param url
	 * @param title
	 * @param isShowLoading
	 *            上面是否显示loading
	 * @param hideNav
	 *            是否隐藏原生部分导航条
	 * @param extraInfo
	 *            额外扩展参数
	 * @return
	 */
	public static boolean openUrl(Context context, String url, String title,
			boolean isShowLoading, boolean hideNav, String extraInfo) {

		return openUrl(context, url, title, isShowLoading, hideNav, false,
				extraInfo);
	}

	/**
	 * 增加hasPerformAnim属性的重载接口
	 * 
	 * @param context
	 * @param url
	 * @param title
	 * @param isShowLoading
	 *            上面是否显示loading
	 * @param hideNav
	 *            是否隐藏原生部分导航条
	 * @param extraInfo
	 *            额外扩展参数
	 * @return
	 */
	public static boolean openUrl(Context context, String url, String title,
			boolean isShowLoading, boolean hideNav, boolean hasPerformAnim,
			String extraInfo) {

		if (StringUtil.emptyOrNull(url))
			return false;

		// CRN url统一适配
		String realUrl = URLDispatcherH5ToCRN.getH5ToCRNByBase64Url(url);
		// An empty conversion result keeps the original url.
		if (StringUtil.isEmpty(realUrl))
			realUrl = url;

		realUrl = urlHandler(realUrl);
		Uri uri = Uri.parse(realUrl);

		boolean isAnimValid = false;
		final String realUrlLowerCase = realUrl.toLowerCase();

		// 判断in和out的动画是否有效
		if ((uri != null && realUrlLowerCase
				.contains("jumpanimation=fade"))
				|| hasPerformAnim) {
			// The fade animation applies when the url contains "jumpanimation=fade" in any letter
			// case, or when the caller asks for it.
			isAnimValid = true;
		}
		// 支持不同H5协议地址打开不同的Container
		if (null != uri) {
			// This case-sensitive substring test is only a quick filter; the actual container
			// query parameter is read on the next line.
			if (realUrl.contains("container")) {
				HashMap<String, String> uriMap = CtripURLUtil.getValueMap(uri);
				String contianerName = uriMap.get("container");
				if (!StringUtil.isEmpty(contianerName)
						&& containerMap != null) {
					String newContainerClassName = containerMap
							.get(contianerName);
					goToBuNewContainer(context, newContainerClassName, realUrl,
							title, isShowLoading, hideNav, "");
					return true;
				}
			}
		}
		// CRN独立URL
		if (CtripURLUtil.isCRNURL(realUrl)) {
			// extraInfo is passed through to the CRN container. The animation runs whatever the
			// result is, and a null or non-Boolean result counts as failure.
			Object result = Bus.callData(context, "reactnative/START_CRN_CONTAINER", realUrl, extraInfo);
			if (context instanceof Activity && isAnimValid) {
				showAnimFromActivity((Activity) context);
			}
			if (result == null || !(result instanceof Boolean)) {
				return false;
			}
			return (Boolean) result;
		} else if (realUrlLowerCase.startsWith("ctrip://")) { // 我方预留的启动协议
			return IntentHandlerUtil.isJumpByUrl(realUrl);
		} else if (null != uri && realUrlLowerCase.startsWith("http")
				&& !StringUtil.emptyOrNull(uri.getPath())
				&& uri.getPath().endsWith(".pdf")) {
			if (context == null) {
				return false;
			}
			// Http links whose path ends in ".pdf" open in whichever app handles ACTION_VIEW for
			// that uri, not in the web container. The ".pdf" check is case-sensitive, while the
			// scheme check is not.
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
			return true;
		} else if (realUrlLowerCase.startsWith("http")) {
			if (context == null) {
				return false;
			}
			// isAnimValid is passed as hasPerformAnim, so a fade requested by either the url or
			// the caller reaches the container.
			goToH5AdvContainer(context, realUrl, title, "", hideNav,
					isShowLoading, isAnimValid);
			return true;
		} else if (realUrlLowerCase.startsWith("/")) {
			if (context == null) {
				return false;
			}
			// Paths starting with "/" become local hybrid pages.
			goToLocalHybridPage(context, realUrl, title, hideNav,
					isShowLoading, isAnimValid);
			return true;
		}
		return false;
	}

	public static boolean openUrl(Context context, String url, String title) {
		return openUrl(context, url, title, true, false);
	}

	public static boolean openUrl(Context context, String url, String title,
			boolean hideNav) {
		return openUrl(context, url, title, true, hideNav);
	}

	/**
	 * url must be non-null. An address containing webapp/cchat/location gets navBarStyle=white:
	 * ".../webapp/cchat/location?id=1" becomes ".../webapp/cchat/location?id=1&navBarStyle=white",
	 * and without a "?" the parameter starts the query. Other urls are returned unchanged.
	 */
	public static String urlHandler(String url) {
		if (url.trim().contains("webapp/cchat/location")) {
			// 定位网页导航条颜色变白
			if (url.contains("?")) {
				url = url + "&navBarStyle=white";
			} else {
				url = url + "?navBarStyle=white";
			}
		}
		return url;
	}

	/**
	 * 展示字符串的容器
	 * 
	 * @param context
	 * @param title
	 * @param content
	 */
	public static void showTextInH5Container(Context context, String title,
			String content) {
		if (context == null || StringUtil.emptyOrNull(content)) {
			return;
		}

		Intent intent = new Intent(FoundationContextHolder.getContext(),
				H5PreRender.class);
		intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);

		// 发起一个没用的地址
		String url = "http://dev-text2show.unused.me";
		intent.putExtra("load url", url);
		// The text to show travels in the STRING_DATA_TO_LOAD extra alongside a fixed load url,
		// and the loading indicator is turned off.
		intent.putExtra("STRING_DATA_TO_LOAD", content);
		intent.putExtra("show_loading", false);
		if (!StringUtil.emptyOrNull(title)) {
			intent.putExtra("url title", title);
		}

		context.startActivity(intent);
	}

	/**
	 * 处理disableanimation=yes 的 url 如果有
	 * 
	 * @param url
	 * @return
	 */
	public static boolean disableAnimation(String url) {
		// The match is a case-insensitive substring test, so "DisableAnimation=YES" counts too; a
		// null or empty url gives false.
		boolean animale = false;
		if (!StringUtil.isEmpty(url)
				&& url.toLowerCase().contains("disableanimation=yes")) {
			animale = true;
		}
		return animale;
	}

	/**
	 * Replaces the default Activity transition with the common fade-in and fade-out animations.
	 */
	private static void showAnimFromActivity(Activity context) {
		context.overridePendingTransition(R.anim.common_anim_home_alpha_in,
				R.anim.common_anim_home_alpha_out);
	}

	/**
	 * 跳转到指定的容器
	 * 
	 * @param context
	 * @param newContainerClassName
	 * @param realUrl
	 * @param title
	 * @param showLoading
	 * @param hideNav
	 * @param tips
	 */
	private static void goToBuNewContainer(Context context,
			String newContainerClassName, String realUrl,
			String title, boolean showLoading, boolean hideNav, String tips) {
		// Requires a non-empty class name. The target is set by name, and a start failure, such as
		// a class not declared as an activity, is logged rather than thrown.
		if (StringUtil.isEmpty(newContainerClassName) || context == null) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("load url", realUrl);
		intent.putExtra("url title", title);
		intent.putExtra("show_loading", showLoading);
		intent.putExtra("hide nav bar flag", hideNav);
		intent.putExtra("LOADING_TIPS", tips);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName(context, newContainerClassName);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			LogUtil.d("CtripH5Manager","goToBuNewContainer error:"+e.getMessage());
		}
	}

	/**
	 * 返回Hybrid3.0 ABTest的结果
	 * 
	 * @return
	 */
	public static boolean isHybrid3Enable() {
		boolean useHybrid3 = false;
		CtripABTestingManager.CtripABTestResultModel abTestResult = CtripABTestingManager.getInstance()
				.getABTestResultModelByExpCode(
						"180417_oth_hy3ad", null);
		if (abTestResult != null) {
			// Only experiment version "B" enables Hybrid 3. A missing result model or any other
			// version gives false.
			useHybrid3 = StringUtil.equals(abTestResult.expVersion, "B");
			LogUtil.d("CtripHybrid3", "useHybrid3==" + useHybrid3);
		} else {
			LogUtil.d("CtripHybrid3", "model is null");
		}
		return useHybrid3;
	}
}
