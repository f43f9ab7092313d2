/*
 * Converts a KeyValueStringItemModel to and from a JSONObject with two string entries, written
 * under the keys "key" and "value".
 */
package ctrip.android.login.base.util.json.Converter;

import ctrip.android.login.businessBean.KeyValueStringItemModel;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyValueStringItemModelConverter extends
		SimpleConverter<KeyValueStringItemModel> {
	private static final String ITEM_TYPE = "key";
	private static final String ITEM_VALUE = "value";

	@Override
	public void putData(JSONObject json, KeyValueStringItemModel data)
			throws JSONException {
		json.put(ITEM_TYPE, data.key);
		json.put(ITEM_VALUE, data.value);
	}

	@Override
	public KeyValueStringItemModel newObject(JSONObject json) throws JSONException {
		KeyValueStringItemModel model = new KeyValueStringItemModel();
		// Both keys are required: getString throws JSONException if either is absent, rather than
		// leaving the field null.
		model.key = json.getString(ITEM_TYPE);
		model.value = json.getString(ITEM_VALUE);
		return model;
	}
}
