/*
 * Static helpers that turn plugin inputs into org.json results. One reads a file and wraps its
 * Base64 text under the key "base64"; the other parses a JSON string into PreviewImageParam, asks
 * CtripFileUploader for preview URLs and returns them as a JSONArray. Failures are printed and
 * turn into an empty string or an empty array, never an exception to the caller.
 */
package ctrip.business.plugin.task;

import android.text.TextUtils;
import android.util.Base64;

import ctrip.business.pic.picupload.CtripFileUploader;
import ctrip.business.pic.picupload.PreviewImageParam;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.JsonUtils;

import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ProguardKeep
public class BaseImagePluginTask {
	public static JSONObject getImageToBase64JSONObject(String filePath) {
		JSONObject ret = new JSONObject();
		try {
			// Any read failure below yields "" here, so the key is present even when the file
			// could not be encoded.
			ret.put("base64", imageToBase64(filePath));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	private static String imageToBase64(String filePath) {
		// An empty or null path returns "" without touching the file system.
		if (TextUtils.isEmpty(filePath))
			return "";
		String imgBase64 = null;
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(filePath);
			// The buffer is sized from available() and filled by a single read call.
			byte[] data = new byte[inputStream.available()];
			inputStream.read(data);
			// NO_WRAP keeps the Base64 text on one line with no line breaks inserted.
			imgBase64 = Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Covers every path where encoding did not finish, so callers get "" instead of null.
		if (imgBase64 == null) return "";
		return imgBase64;
	}

	public static JSONArray combinePreviewImageUrl(String json) {
		PreviewImageParam param = null;
		JSONArray arr = null;
		try {
			// Parsed with fastjson into the typed param; a parse failure leaves param null and
			// skips the URL step.
			param = com.alibaba.fastjson.JSONObject.parseObject(json,
					PreviewImageParam.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ArrayList<String> list = null;
		if (param != null)
			list = CtripFileUploader.combinePreviewImageUrl(param);
		if (list != null) {
			try {
				// The list is serialized to a JSON string and reparsed so the result is an
				// org.json array.
				arr = new JSONArray(JsonUtils.toJson(list));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null == arr ? new JSONArray() : arr;
	}

}
