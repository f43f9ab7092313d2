/*
 * Contract the host app implements and hands to CTMapConfig.init; CTMapConfig forwards Google
 * keys, login state, user id, map version, service switch and the TextureMapView choice to it,
 * using its own defaults when no provider is registered.
 */
package ctrip.android.map;

import java.util.ArrayList;
import java.util.Map;

public interface CTMapInfoProvider {
	public String getMultiLanguageDesByKey(String key);
	public String getAppId();
	public String getLocaleCode();
	public String getCountryCode();
	public String googleMapVersion();
	public boolean isGoogleMapServiceEnable();
	public boolean isMemberLogin();
	public String getUserId();
	public boolean isGoogle2Baidu();
	public boolean isOverseaDefaultGoogle2Baidu();
	public boolean isOpenNoWindowFocusDismiss(String key);
	public Map<String, String> getMultiLanguageDesMap();
	public ArrayList<String> getGoogleKeys();
	/**
	 * 判断CRN是否使用TextureMapView。true为使用TextureMapView，false为使用MapView。
	 */
	boolean isCRNUseTextureMapView();
}
