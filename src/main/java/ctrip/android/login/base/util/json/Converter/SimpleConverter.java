/*
 * Base class for JSON converters: subclasses implement newObject and putData, and the final toJson
 * and toObject wrap them, rethrowing JSONException unchecked.
 */
package ctrip.android.login.base.util.json.Converter;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SimpleConverter<T> implements Converter<T> {

    @Override
    public final JSONObject toJson(T obj) {
        // A fresh object is created on each call, so putData always writes into an empty
        // JSONObject.
        JSONObject ja = new JSONObject();
        try {
            putData(ja, obj);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return ja;
    }

    @Override
    public final T toObject(JSONObject json) {
        try {
            return newObject(json);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public abstract T newObject(JSONObject json) throws JSONException;

    public abstract void putData(JSONObject json, T obj) throws JSONException;

}
