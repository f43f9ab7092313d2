/*
 * Converts a BasicItemSettingModel to and from a JSONObject through the SimpleConverter hooks,
 * using an int itemType and a string itemValue.
 */
package ctrip.android.login.base.util.json.Converter;

import ctrip.android.basebusiness.sotp.models.BasicItemSettingModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicItemSettingModelConverter extends
		SimpleConverter<BasicItemSettingModel> {
	private static final String ITEM_TYPE = "itemType";
	private static final String ITEM_VALUE = "itemValue";

	@Override
	public void putData(JSONObject json, BasicItemSettingModel data)
			throws JSONException {
		json.put(ITEM_TYPE, data.itemType);
		json.put(ITEM_VALUE, data.itemValue);
	}

	@Override
	public BasicItemSettingModel newObject(JSONObject json) throws JSONException {
		BasicItemSettingModel model = new BasicItemSettingModel();
		// getInt and getString throw JSONException when a key is absent or cannot be coerced, so
		// both fields are required on read.
		model.itemType = json.getInt(ITEM_TYPE);
		model.itemValue = json.getString(ITEM_VALUE);
		return model;
	}
}
