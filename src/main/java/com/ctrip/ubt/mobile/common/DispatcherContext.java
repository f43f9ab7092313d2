/*
 * Process-wide singleton that holds the Android context and a ConfigService, and turns stored
 * string settings into typed switches, limits, periods and sampling rates. Every getter reads
 * through the static ConfigService.getSettings with the held context and a default, so the context
 * should be set by initUBTContext or initContextAndConfigURL before settings are read. Percentage
 * switches compare a per-install random bucket from getAndUpdateRandomValue with a configured
 * share. A few flags and limits are cached in fields on first read and then stay fixed for this
 * instance's lifetime.
 */
package com.ctrip.ubt.mobile.common;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ctrip.ubt.mobile.service.ConfigService;
import com.ctrip.ubt.mobile.util.NetworkUtil;
import com.ctrip.ubt.mobile.util.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DispatcherContext {
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile DispatcherContext instance = null;
    private Context context = null;
    private ConfigService config;
	/**
	 * Static and set only by saveMainBootCount; it holds the boot count as read before that call
	 * incremented the stored value.
	 */
	private static long currentBootCount;
    /**
     * Lazily filled by openBill; null means not yet read.
     */
    private Boolean BillEnable = null;
	/**
	 * -1 and any nonpositive value mean not cached, so getUBTKeyMaxLength keeps re-reading until
	 * the setting is positive.
	 */
	private int cacheKeyMaxLength = -1;
	private Boolean openCacheLatestPageID = null;
	private Boolean hybridPreciseRelateEnable = null;
	private Boolean openUserDataLength = null;
	/**
	 * -1 means not read; once a value of zero or more is read, it is kept.
	 */
	private int configDefaultSamplingRate = -1;
	/**
	 * Built once by getGlobalCustomSamplingRate and reused; it is empty when the setting is absent
	 * or cannot be parsed.
	 */
	private Map<String, Integer> globalRateMap = null;

	private DispatcherContext() {}

    public static DispatcherContext getInstance() {
        if (null == instance) {
            synchronized (DispatcherContext.class) {
                if (null == instance) {
                    instance = new DispatcherContext();
                }
            }
        }

        return instance;
    }

    /**
     * Keeps the application context when there is one, so the held reference does not pin an
     * activity; the first non-null ctx wins and later calls do nothing.
     */
    public void initUBTContext(Context ctx) {
        if (this.context == null && ctx != null) {
            synchronized (DispatcherContext.class) {
                if (this.context == null) {
                    if (ctx.getApplicationContext() == null) {
                        this.context = ctx;
                    } else {
                        this.context = ctx.getApplicationContext();
                    }
                }
            }
        }
    }

	/**
	 * Replaces any existing ConfigService with one for the given URL and starts its loading,
	 * passing whatever context is already held.
	 */
	public void startLoadConfig(String configJSONUrl) {
		this.config = new ConfigService(this.context, configJSONUrl);
		this.config.startLoadConfig();
	}

	/**
	 * Sets the context and a not-yet-started ConfigService together, and only on the first call;
	 * ctx must be non-null because getApplicationContext is called on it directly.
	 */
	public void initContextAndConfigURL(Context ctx, String configJSONUrl) {
		if (this.context == null) {
			synchronized (DispatcherContext.class) {
				if (this.context == null) {
					this.context = ctx.getApplicationContext();
					this.config = new ConfigService(this.context,
							configJSONUrl);
				}
			}
		}
	}

	public boolean addEventDisabled() {
		String disabled = this.getConfigString("DISABLED", "0");
		return disabled.equals("1");
	}

	public boolean useTCPRefactoring() {
		String header = this.getConfigString("HEADER_TCP", "1");
		return header.equals("1");
	}

	public boolean useHttpSendError() {
		String ret = this.getConfigString("USE_HTTP", "1");
		return ret.equals("1");
	}

	public boolean useHttpPost() {
		String ret = this.getConfigString("USE_HTTP_POST", "1");
		return ret.equals("1");
	}

	public boolean useDirectSendData() {
		String ret = this.getConfigString("USE_DIRECT_SENDDATA", "1");
		return ret.equals("1");
	}

	public int getMaxPackageCount() {
		return this.getConfigInt("DISPATCH_MAX_PACKAGE", 10);
	}

	/**
	 * Example: a bucket of 37 with T_ACT_TRACK at 50 gives true; with the default 0 the result is
	 * false for every bucket, because buckets run from 1 to 100.
	 */
	public boolean switchActionTrack() {
		int value = getConfigInt("T_ACT_TRACK", 0);
		return getAndUpdateRandomValue() <= value;
	}

	public boolean switchTcpToHttp() {
		int value = getConfigInt("USE_TCP", 100);
		return getAndUpdateRandomValue() > value; // inverted: USE_TCP is the share that stays on TCP
	}

    public boolean useUbtEmbeddedSource() {
        String disabled = this.getConfigString("EmbeddedSource", "1");
        return disabled.equals("1");
    }

	public boolean usePVSpecify() {
		String disabled = this.getConfigString("USE_PVSpecify", "1");
		return disabled.equals("1");
	}

	public boolean openUseCacheSid() {
		String ret = this.getConfigString("CACHE_SID", "0");
		return ret.equals("1");
	}

	public boolean openHybridV2(){
		String ret = this.getConfigString("HYBRID_V2", "1");
		return ret.equals("1");
	}

	public boolean openDiscardKeys() {
		String ret = getConfigString("OPEN_DISCARD_KEYS", "1");
		return ret.equals("1");
	}

	public boolean openAllCarriers(){
		String ret = getConfigString("ALL_CARRIERS", "1");
		return ret.equals("1");
	}

	public boolean openReactExceptionV2(){
		String ret = getConfigString("REACT_EXCEPTION_V2", "1");
		return ret.equals("1");
	}

	public boolean openLogSendStatus() {
		return getConfigString("SEND_STATUS", "0").equals("1");
	}

	/**
	 * Same bucket test, but with a default of 100, so it is on for every bucket unless configured
	 * lower.
	 */
	public boolean openDBOptimize() {
		int value = getConfigInt("dbOptimize", 100);
		return getAndUpdateRandomValue() <= value;
	}

	public boolean openRetryIntervalResize() {
		int value = getConfigInt("retryInResize", 0);
		return getAndUpdateRandomValue() <= value;
	}

	public boolean openResponseParse() {
		int value = getConfigInt("parseResponse", 0);
		return getAndUpdateRandomValue() <= value;
	}

	public boolean validationKey() {
		return "1".equals(getConfigString("enableValidation", "1"));
	}

	public boolean openServerIP() {
		return true;
	}

	public boolean openTraceObjectParamsFix() {
		return false;
	}

	/**
	 * Read once; later changes to BILL_ENABLE are not seen by this instance.
	 */
	public boolean openBill() {
		if (BillEnable == null) {
			BillEnable = "1".equals(getConfigString("BILL_ENABLE", "1"));
		}
		return BillEnable;
	}

	public long billIntervalMin() {
		return getConfigLong("BILL_REPORT_INTERVAL_MIN", 1);
	}

	public boolean serverIPV6Enable() {
		return "1".equals(getConfigString("IPV6_ENABLE", "0"));
	}

	public boolean serverIPV6PreferEnable() {
		return "1".equals(getConfigString("IPV6_PREFER", "0"));
	}

	public boolean ipManagerV2() {
		return "1".equals(getConfigString("IPManagerV2", "1"));
	}

    /**
     * Splits the trimmed setting on commas and drops empty pieces; the pieces themselves are not
     * trimmed, so "a,,b" gives [a, b] and "a, b" gives "a" and " b". Returns an empty list for an
     * empty key or setting, or on any exception.
     */
    private List<String> getBlackList(String blackListKey) {
		List<String> blackList = new ArrayList<>();
		try {
			if (!TextUtils.isEmpty(blackListKey)) {
				String value = getConfigString(blackListKey, "").trim();
				if (!TextUtils.isEmpty(value)) {
					String values[] = value.split(",");
					if (values != null && values.length > 0) {
						for (int i = 0; i < values.length; i++) {
							if (!TextUtils.isEmpty(values[i])) {
								blackList.add(values[i]);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return blackList;
	}

	public List<String> getPrefixBlackList() {
		return getBlackList("PREFIXBLACKLIST");
	}

	public List<String> getSuffixBlackList() {
		return getBlackList("SUFFIXBLACKLIST");
	}

	public List<String> getExactMappingBlackList() {
		return getBlackList("EXACTBLACKLIST");
	}

    /**
     * Caches the limit only after a positive read; a nonpositive setting is returned as is and
     * read again on the next call.
     */
    public int getUBTKeyMaxLength(){
		if(cacheKeyMaxLength <= 0){
			cacheKeyMaxLength = getConfigInt("KEY_LENGTH_LIMIT",Constant.KEY_MAX_LENGTH);
		}
		return cacheKeyMaxLength;
    }

	public boolean getCacheLatestPageIDIsOpen(){
		if(openCacheLatestPageID == null){
			openCacheLatestPageID = getConfigString("CACHE_LATEST_PAGEID", "1").equals("1");
		}
		return openCacheLatestPageID;
	}

	/**
	 * Returns the stored bucket from 1 to 100; a missing or out-of-range value is replaced by a
	 * fresh one that genUBTRandom stores, so later calls get the same bucket.
	 */
	public int getAndUpdateRandomValue() {
		int value = getConfigInt("UBT_RANDOM", 0);
		if (value <= 0 || value > 100) {
			value = genUBTRandom();
		}
		return value;
	}

	public int genUBTRandom() {
		Random random = new Random();
		// nextInt(100) yields 0 to 99, so adding 1 gives 1 to 100, the range that
		// getAndUpdateRandomValue accepts.
		int value = random.nextInt(100) + 1;
		updateConfig("UBT_RANDOM", String.valueOf(value));

		return value;
	}

	public void updateConfig(String key, String value) {
		ConfigService.updateSettings(this.context, key, value);
	}

	/**
	 * Does nothing when no ConfigService has been created yet.
	 */
	public void updataPvid(String key,String value){
		if(this.config != null){
			this.config.apply(key, value);
		}
	}

	public String getConfigString(String key, String value) {
		return ConfigService.getSettings(this.context, key, value);
	}

	/**
	 * The default is passed as text and parsed back, so a stored non-numeric value makes
	 * Integer.parseInt throw NumberFormatException to the caller; getConfigLong and getConfigShort
	 * behave the same way.
	 */
	public int getConfigInt(String key, int value) {
		String result = ConfigService.getSettings(this.context, key,
				String.valueOf(value));
		return Integer.parseInt(result);
	}

	public long getConfigLong(String key, long value) {
		String result = ConfigService.getSettings(this.context, key,
				String.valueOf(value));
		return Long.parseLong(result);
	}

	public short getConfigShort(String key, short value) {
        String result = ConfigService.getSettings(this.context, key,
                String.valueOf(value));
        return Short.parseShort(result);
    }

	/**
	 * Picks the dispatch interval in milliseconds for the current network type; unknown and other
	 * types use the 2G key, and a nonpositive setting falls back to 30000.
	 */
	public int getDispathPeriod() {
		int nettype = NetworkUtil.getNetworkType(this.context);
		int time = 0;
		if (nettype == Constant.NET_TYPE_WIFI) {
			time = this.getConfigInt("DISPATCH_PERIOD_WIFI", 15000);
		} else if (nettype == Constant.NET_TYPE_4G || nettype == Constant.NET_TYPE_5G) {
			time = this.getConfigInt("DISPATCH_PERIOD_CELLULAR_4G", 20000);
		} else if (nettype == Constant.NET_TYPE_3G) {
			time = this.getConfigInt("DISPATCH_PERIOD_CELLULAR_3G", 30000);
		} else {
			time = this.getConfigInt("DISPATCH_PERIOD_CELLULAR_2G", 60000);
		}

		return (time > 0) ? time : 30000;
	}

	/**
	 * Uses the same network mapping for the config refresh interval; the defaults are one hour, or
	 * six hours on the 2G branch.
	 */
	public int getConfigPeriod() {
		int netType = NetworkUtil.getNetworkType(this.context);
		int time = 0;
		if (netType == Constant.NET_TYPE_WIFI) {
			time = this.getConfigInt("CONFIG_UPDATEPERIOD_WIFI", 1 * 60 * 60 * 1000);
		} else if (netType == Constant.NET_TYPE_4G || netType == Constant.NET_TYPE_5G) {
			time = this.getConfigInt("CONFIG_UPDATEPERIOD_CELLULAR_4G", 1 * 60 * 60 * 1000);
		} else if (netType == Constant.NET_TYPE_3G) {
			time = this.getConfigInt("CONFIG_UPDATEPERIOD_CELLULAR_3G", 1 * 60 * 60 * 1000);
		} else {
			time = this.getConfigInt("CONFIG_UPDATEPERIOD_CELLULAR_2G", 6 * 60 * 60 * 1000);
		}
		return (time > 0) ? time : 60 * 60 * 100;
	}

	/**
	 * Tries the per-type key first, then the generic MESSAGE_PRIORITY when that yields zero or
	 * less; e.g. MESSAGE_PRIORITY_X set to 0 and MESSAGE_PRIORITY set to 2 gives 2 for type X.
	 */
	public short getPriorByType(String type) {
        short p = this.getConfigShort("MESSAGE_PRIORITY_" + type, (short) 4);

        return p > 0 ? p : this.getConfigShort("MESSAGE_PRIORITY", (short) 4);
    }

    public short getPriorByType(String type, short value) {
        short p = this.getConfigShort("MESSAGE_PRIORITY_" + type, value);

        return p > 0 ? p : this.getConfigShort("MESSAGE_PRIORITY", (short)value);
    }

    /**
     * The default TTL is one week, 604800000 ms; a nonpositive per-type value falls back to
     * MESSAGE_TTL.
     */
    public long getTTLByType(String type) {
        long ttl = this.getConfigLong("MESSAGE_TTL_" + type, 1 * 7 * 24 * 60 * 60 * 1000L);

        return ttl > 0 ? ttl : this.getConfigLong("MESSAGE_TTL", 1 * 7 * 24 * 60 * 60 * 1000L);
    }

	public String getNetworkName() {
		return NetworkUtil.getNetworkName(this.context);
	}
	
	public Location getGPSLocation() {
		return SystemUtil.getGPSLocation(this.context);
	}
	
	public void updateConfig(Map<String, String> settings) {
		if (this.config != null)
			this.config.commit(settings);
	}

	/**
	 * Returns null until a ConfigService exists.
	 */
	public Map getAllConfig(){
		if (this.config != null){
			return this.config.getAllConfig();
		}else {
			return null;
		}

	}

	public boolean contextInitHasComplete()
	{
		if (this.context != null)
		{
			return true;
		}
		return false;
	}

	public Context getContext() {
		return this.context;
	}

    /**
     * Example: a stored count of 4 sets currentBootCount to 4 and stores 5, so getCurrentBootCount
     * reports the count from before this boot's increment.
     */
    public void saveMainBootCount() {
        currentBootCount = getConfigLong("UBT_BOOTCOUNT", 0);
        updateConfig("UBT_BOOTCOUNT", String.valueOf(currentBootCount + 1));
    }

	public long getCurrentBootCount() {
		return currentBootCount;
	}

	public boolean hybridPreciseRelateIsOpen(){
		if(hybridPreciseRelateEnable == null){
			hybridPreciseRelateEnable = "1".equals(getConfigString("HybridPreciseRelate", "1"));
		}
		return hybridPreciseRelateEnable;
	}

	public boolean getUserDataLengthIsOpen() {
		if (openUserDataLength == null) {
			openUserDataLength = getConfigString("USER_DATA_LENGTH_OPEN", "1").equals("1");
		}
		return openUserDataLength;
	}

	/**
	 * Caches any value of zero or more; a negative setting is read again on every call.
	 */
	public int getDefaultSamplingRate() {
		if (configDefaultSamplingRate < 0) {
			configDefaultSamplingRate = getConfigInt("DEFAULT_SAMPLING_RATE", 100);
		}
		return configDefaultSamplingRate;
	}

	/**
	 * A parse failure leaves the empty map in place, so a bad setting yields an empty map and is
	 * not parsed again.
	 */
	public Map<String, Integer> getGlobalCustomSamplingRate() {
		if (globalRateMap == null) {
			globalRateMap = new HashMap<>();
			String rateStr = getConfigString("CUSTOM_SAMPLING_RATE", "");
			if (!TextUtils.isEmpty(rateStr)) {
				try {
					globalRateMap = JSON.parseObject(rateStr, new TypeReference<Map<String, Integer>>(){});
				} catch (Exception e) {

				}
			}
		}
		return globalRateMap;
	}
}
