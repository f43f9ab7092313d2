/*
 * Keeps the app's client id behind a replaceable ClientIDStore, and reads and writes it through
 * that store. getClientID returns a non-empty auto-test override first and otherwise asks the
 * store. saveClientID accepts only ids of the 20-char format and writes them only when they differ
 * from the stored id. The default store keeps the id in a field and also writes it to CTKVStorage.
 * resetCidIfNeed reads a remote list of ids and, once for each id and device model, clears the
 * stored id if it is on that list.
 */
package ctrip.android.service.clientinfo;

import android.content.Context;
import android.text.TextUtils;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.storage.CTKVStorage;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户端标识
 */
public class ClientID {

	public final static String DEFAULT_CLIENTID = "00000000000000000000";

	private static ClientID g_clientID = null;
	private static Context g_context = null;
	private final static String KeyOfClientIDForSharedPreference = "ClientID";
	private final static String NameOfClientIDForSharedPreference = "CtripConfiguration";

	private final static int DEFAULT_CLIENTID_LENGTH = 20;

	/**
	 * Every read and write in this class goes through this store, so an implementation passed to
	 * setClientIDStore replaces both caching and persistence.
	 */
	private static ClientIDStore clientIDStore = new DefaultClientIDStore();

	/**
	 * An empty value means no override is set.
	 */
	private static String clientIDForAutoTest = "";

	private ClientID() {
	}

	/**
	 * Only the first call creates the instance and records its Context. Later calls return that
	 * same instance and ignore the Context they pass.
	 */
	public static ClientID getInstance(Context context) {
		if (g_clientID == null) {
			g_clientID = new ClientID();
			g_context = context;
		}
		return g_clientID;
	}

	/**
	 * 得到ClientID，设置了自动化测试的ClientID时优先返回该值
	 * 
	 * @return ClientID
	 */
	public static String getClientID() {
		if (! TextUtils.isEmpty(clientIDForAutoTest)) {
			return clientIDForAutoTest;
		}
		return getClientIDStore().getClientId();
	}

	public static boolean isClientID20Format(String clientID) {
		if (StringUtil.emptyOrNull(clientID) || clientID.length() < 10) {
			return false;
		}
		// The tenth character decides the format. For "1234567890…" it is '0', so the id is
		// old-format and false is returned; for "123456789A…" it returns true.
		String is10Flag = clientID.substring(9, 10);
		//第10位为0的是旧格式
		return (!is10Flag.equals("0"));
	}

	public static void saveClientID(String clientId) {
		// Ids shorter than 20 characters are dropped without notice, and so are ids whose tenth
		// character is '0'.
		if (StringUtil.emptyOrNull(clientId) || (clientId.length() < 20 || !isClientID20Format(clientId))) {
			return;
		}
	
		checkGlobalContex();
	
		synchronized (ClientID.class) {
			// The lock plus the case-insensitive compare mean an equal id is never rewritten, and
			// two threads cannot interleave between the read and the write.
			if (!clientId.equalsIgnoreCase(getClientIDStore().getClientId())) {
				clientIDStore.saveClientId(clientId);
			}
		}
	}

	/**
	 * Falls back to the foundation's global Context when getInstance was never called, and logs an
	 * error when it does so.
	 */
	private static void checkGlobalContex() {
		if (null == g_context) {
			g_context = FoundationContextHolder.getContext();
			LogUtil.e("g_context", "g_context is empty!!!!!!");
		}
	}

	public static boolean isClientIDValid() {
		return isClientIDValid(getClientID());
	}

	/**
	 * Requires exactly 20 characters and any value other than DEFAULT_CLIENTID. The
	 * tenth-character format is not checked here; checkClientIDValid adds that check.
	 */
	public static boolean isClientIDValid(String clientId) {
		return ! StringUtil.isEmpty(clientId)
				&& clientId.length() == 20 // 确保是新的clientid
				&& ! StringUtil.equalsIgnoreCase(clientId, DEFAULT_CLIENTID);
	}

	public static boolean checkClientIDValid(String clientId) {
		if(!isClientID20Format(clientId)){
			return false;
		}
		return isClientIDValid(clientId);
	}

	final static private String ResetCidDomain = "ResetClientId";

	final static private String ResetCidKey = "o_cid_had_clear";

	/**
	 * Any exception is caught and logged, so a bad config never reaches the caller.
	 */
	public static void resetCidIfNeed() {
		try {
			CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory("CTClientIDConfig");
			if (configModel == null || StringUtil.isEmpty(configModel.configContent)) {
				LogUtil.d("ClientID", "resetCidIfNeed: No CTClientIDConfig found");
				return;
			}

			//配置格式: 含有 resetList 的列表；如果当前cid在里面，则清除
			JSONObject content = configModel.configJSON();
			List<String> resetList = getArrayFrom(content);
			if (resetList == null || resetList.isEmpty()) {
				LogUtil.d("ClientID", "resetCidIfNeed: resetList is empty");
				return;
			}

			// This reads the store directly, so an auto-test override is not compared with the
			// list.
			String currentCid = getClientIDStore().getClientId();
			if (StringUtil.isEmpty(currentCid)) {
				LogUtil.d("ClientID", "resetCidIfNeed: currentCid is empty");
				return;
			}
			if (!resetList.contains(currentCid)) {
				LogUtil.d("ClientID", "resetCidIfNeed: currentCid not in resetList");
				return;
			}

			//至此，当前cid在配置的resetList里面，需要清除cid

			//加上机型特征，避免不同机型共用 cid 时无法清除
			String preCidTag = currentCid + "_" + android.os.Build.MODEL;

			//只清除全局范围内第一次，避免一直频繁清除
			String PreCid = CTKVStorage.getInstance().getString(ResetCidDomain, ResetCidKey, "");
			// The tag joins the id and the model, for example "ABC_Pixel". The same id on another
			// model produces a different tag, so it is cleared again there. A stored tag that
			// matches means this id was already cleared on this model.
			if (!TextUtils.isEmpty(PreCid) && PreCid.equals(preCidTag)) {
				return;
			}
			// The tag is recorded before the removal, so a failure after this point does not cause
			// repeated clearing.
			CTKVStorage.getInstance().setString(ResetCidDomain, ResetCidKey, preCidTag);

			//清除
			CTKVStorage.getInstance().remove(NameOfClientIDForSharedPreference, KeyOfClientIDForSharedPreference);
			// Nulling the cache forces the next getClientId to read the storage again, and
			// now-empty storage gives DEFAULT_CLIENTID. A custom store only loses the persisted
			// entry.
			ClientIDStore store = getClientIDStore();
			if (store instanceof DefaultClientIDStore) {
				((DefaultClientIDStore) store).clientID = null;
			}

			//ubt log
			Map<String, String> param = new HashMap<>();
			param.put("cid", currentCid);
			param.put("preCidTag", PreCid);
			UBTLogUtil.logDevTrace("o_cid_reset", param);
		} catch (Exception e) {
			LogUtil.e("ClientID", "resetCidIfNeed error", e);
		}
	}

	/**
	 * Returns null when the content or "resetList" is missing. optString turns non-string elements
	 * into text, and empty entries are skipped.
	 */
	private static List<String> getArrayFrom(JSONObject content) {
		if (content == null) {
			return null;
		}
		try {
			JSONArray jsonArrayContent = content.optJSONArray("resetList");
			if (jsonArrayContent == null) {
				return null;
			}
			List<String> list = new ArrayList<String>();
			Object object = null;
			for (int i = 0; i < jsonArrayContent.length(); i++) {
				object = jsonArrayContent.optString(i);
				if (StringUtil.isEmpty((String) object)) continue;
				list.add((String) object);
			}
			return list;
		} catch (Exception ex) {
			LogUtil.e("ClientID", "getArrayFrom error for key:resetList.", ex);
			return null;
		}
	}

	public static ClientIDStore getClientIDStore() {
		return clientIDStore;
	}

	public static void setClientIDStore(ClientIDStore clientIDStore) {
		ClientID.clientIDStore = clientIDStore;
	}

	/**
	 * 自动化测试时，可用该方法来模拟clientid
	 */
	public static void setClientIdForAutoTest(String clientIDForAutoTest) {
		ClientID.clientIDForAutoTest = clientIDForAutoTest;
	}

	public static class DefaultClientIDStore implements ClientIDStore {
		public String clientID;

		/**
		 * The cache is set before the write, so readers on this instance see the new id at once.
		 */
		private synchronized void saveClientIDToSharedPreference(String clientId){
			clientID=clientId;
			checkGlobalContex();
			CTKVStorage.getInstance().setString(NameOfClientIDForSharedPreference, KeyOfClientIDForSharedPreference, clientID);
		}

		private String readClientIDFromSharedPreference(){
			checkGlobalContex();

			return CTKVStorage.getInstance().getString(NameOfClientIDForSharedPreference, KeyOfClientIDForSharedPreference, DEFAULT_CLIENTID);
		}

		@Override public String getClientId() {
			// The cache is loaded lazily. It is read from storage again while it is null or still
			// the default, so an id saved elsewhere is picked up later.
			if (clientID == null || TextUtils.equals(DEFAULT_CLIENTID, clientID)) {
				clientID = readClientIDFromSharedPreference();
			}
			// A value shorter than 20 characters falls back to DEFAULT_CLIENTID. The three fixed
			// ids listed below also map to DEFAULT_CLIENTID.
			if (clientID == null || clientID.length() < DEFAULT_CLIENTID_LENGTH) {
				clientID = DEFAULT_CLIENTID;
			}else if (clientID.equalsIgnoreCase("32001091610005461113") || clientID.equalsIgnoreCase("32001072310243516948") || clientID.equalsIgnoreCase("32001136510013672997")) {
				clientID = DEFAULT_CLIENTID;
			}
			return clientID;
		}

		@Override public void saveClientId(String clientId) {
			saveClientIDToSharedPreference(clientId);
		}
	}



    /**
     * This is the contract for getting and saving the id; ClientID calls it for every read and
     * write.
     */
    public interface ClientIDStore {
    	String getClientId();
	    
    	void saveClientId(String clientId);
    }
}
