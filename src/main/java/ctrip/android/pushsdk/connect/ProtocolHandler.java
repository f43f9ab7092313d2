/*
 * Builds the JSON strings the client sends over the push connection and turns server bytes back
 * into package objects. Every outgoing message starts from newPushJson, which sets ver to 1, and
 * then adds an svc code that names the request: 1 for login, 4 for heartbeat and 7 for a message
 * acknowledgement. decodePackage reads svc from the reply and picks the response class from it.
 */
package ctrip.android.pushsdk.connect;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送协议解析器
 *
 */
public final class ProtocolHandler {

	public static final String KEY_VERSION = "ver";
	public static final String KEY_SERVICE = "svc";
	public static final String KEY_ACID = "acid";
	public static final String KEY_KEEP_ALIVE = "alive";

	public static final String KEY_MESSAGEID = "mid";

	public static final String KEY_EXPIRED_TIME = "expired";
	public static final String KEY_CACHE_BODY_EXPIRE = "cacheBodyExpire";
	public static final String KEY_CACHE_ID_EXPIRE = "cacheIdExpire";

	public static final String KEY_TITLE = "title";
	public static final String KEY_BODY = "body";
	public static final String KEY_EXTENSION = "ext";

	/**
	 * Shared base for every request; put with an int is not expected to throw here, so the
	 * exception is only printed.
	 */
	private static JSONObject newPushJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(KEY_VERSION, 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 编码登录请求
	 */
	static String encodeLoginRequest(String acid) {
		JSONObject json = null;
		try {
			json = newPushJson();
			json.put(KEY_SERVICE, 1);
			// For acid "abc" the result carries ver 1, svc 1 and acid "abc".
			json.put(KEY_ACID, acid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 编码心跳请求
	 */
	static String encodeHeartBeatRequest() {
		JSONObject json = null;
		try {
			json = newPushJson();
			json.put(KEY_SERVICE, 4);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 编码推送确认请求
	 */
	static String encodePushMsgAct(String acid, String messageId) {
		JSONObject json = null;
		try {
			json = newPushJson();
			json.put(KEY_SERVICE, 7);
			json.put(KEY_ACID, acid);
			// Carries both the client acid and the message id of the push being acknowledged.
			json.put(KEY_MESSAGEID, messageId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * 解析服务端数据包
	 *
	 * @throws ProtocolException
	 */
	static BasePackage decodePackage(byte[] data) throws ProtocolException {
		String jsonStr = null;
		try {
			// Java guarantees UTF-8 support, so the fallback to the platform default charset is
			// not expected to run.
			jsonStr = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			jsonStr = new String(data);
		}
		Log.d("Protocol", "jsonStr = " + jsonStr);
		try {
			JSONObject json = new JSONObject(jsonStr);

			BasePackage target = null;
			// getInt throws JSONException when svc is missing or not a number, and that ends in
			// the ProtocolException below.
			int serv = json.getInt(KEY_SERVICE);
			// Code 4 is the same one the heartbeat request uses; any code other than 2, 3, 4 or 6
			// leaves target null, and the caller gets null.
			switch (serv) {
				case 2:
					target = new LoginResponse(json);
					break;
				case 6:
					target = new PushMessage(json);
					break;
				case 3:
					target = new NoMessageResponse(json);
					break;
				case 4:
					target = new HeartbeatResponse();
					break;
			}
			return target;
		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON becomes a ProtocolException, so callers handle a single checked type.
			throw new ProtocolException(e);
		}
	}
}
