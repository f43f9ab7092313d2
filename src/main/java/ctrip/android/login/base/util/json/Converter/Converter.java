package ctrip.android.login.base.util.json.Converter;

import org.json.JSONObject;

/**
 * Turns one model type into JSON and back; JsonUtil keeps one per type.
 */
public interface Converter<T> {
    JSONObject toJson(T obj);

    T toObject(JSONObject json);
}
