/*
 * Chooses how request bodies are turned into bytes and how response bytes are turned back into
 * objects, deciding by the runtime type of the request model and by the requested response class.
 * Raw byte arrays pass through unchanged, org.json objects are handled with org.json, and
 * everything else goes through fastjson. Each response deserializer returns a pair of the body and
 * the ResponseStatus bean; the bean is null when the status is absent or the response is raw
 * bytes. A single shared instance is created lazily on the first getInstance call.
 */
package ctrip.android.httpv2.converter;

import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;

import ctrip.android.httpv2.CTSOAReponseBean;
import ctrip.foundation.ProguardKeep;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import okhttp3.MediaType;

import org.json.JSONObject;

@ProguardKeep
public class DefaultCTHTTPConvertProvider implements ICTHTTPConvertProvider {

    public static DefaultCTHTTPConvertProvider getInstance() {
        return InstanceHolder.instance;
    }

    public ICTHTTPRequestSerializePolicy fastJSONRequestSerializer = new ICTHTTPRequestSerializePolicy() {
            @Override
            public byte[] serializeRequest(Object requestBody, MediaType mediaType) {
                return JSON.toJSONBytes(requestBody);
            }
        };

    public ICTHTTPRequestSerializePolicy orgJSONRequestSerializer = new ICTHTTPRequestSerializePolicy() {
            @Override
            public byte[] serializeRequest(Object requestBody, MediaType mediaType) {
                try {
                    // Encodes as UTF-8 whatever the media type says. The cast relies on serializer
                    // having routed only org.json JSONObject models here.
                    return ((JSONObject) requestBody).toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalArgumentException("Error when serialize request for org json:" + e.getMessage(), e);
                }
            }
        };

        public ICTHTTPRequestSerializePolicy byteRequestSerializer = new ICTHTTPRequestSerializePolicy() {
            @Override
            public byte[] serializeRequest(Object requestBody, MediaType mediaType) {
                return (byte[]) requestBody;
            }
        };

        public ICTHTTPResponseDeserializePolicy byteResponseDeserializer = new ICTHTTPResponseDeserializePolicy() {
            @Override
            public Pair<Object, CTSOAReponseBean> deserializeResponse(byte[] bytes, Map<String, String> headers,
                    Class clazz)
                    throws Exception {
                return new Pair<Object, CTSOAReponseBean>(bytes, null);
            }
        };

        public ICTHTTPResponseDeserializePolicy fastJSONResponseDeserializer = new ICTHTTPResponseDeserializePolicy() {

            @Override
            public Pair<Object, CTSOAReponseBean> deserializeResponse(byte[] bytes, Map<String, String> responseHeaders,
                    Class responseBodyClazz)
                    throws Exception {
                // The bytes are decoded with the platform default charset. A null parse result is
                // replaced by an empty object, so the status lookup below still runs.
                com.alibaba.fastjson.JSONObject fastJSONObject = JSON.parseObject(new String(bytes));
                if (fastJSONObject == null) {
                    fastJSONObject = new com.alibaba.fastjson.JSONObject();
                }
                CTSOAReponseBean reponseBean = fastJSONObject.getObject("ResponseStatus", CTSOAReponseBean.class);
                Object body = fastJSONObject;
                // The parsed object is returned as it is when the caller asks for a fastjson
                // JSONObject or passes no class. Otherwise it is written back to text and bound to
                // the requested class.
                if (responseBodyClazz != com.alibaba.fastjson.JSONObject.class && responseBodyClazz != null) {
                    body = JSON.parseObject(fastJSONObject.toJSONString(), responseBodyClazz);
                }
                return new Pair<Object, CTSOAReponseBean>(body, reponseBean);
            }
        };

        public ICTHTTPResponseDeserializePolicy orgJSONResponseDeserializer = new ICTHTTPResponseDeserializePolicy() {
            @Override public Pair<Object, CTSOAReponseBean> deserializeResponse(byte[] bytes,
                    Map<String, String> responseHeaders, Class responseBodyClazz) throws Exception {
                String content = new String(bytes);
                JSONObject orgJSONObject = new JSONObject(content);
                // An absent or empty ResponseStatus leaves the bean null instead of failing.
                String respoStatusJson = orgJSONObject.optString("ResponseStatus", "");
                CTSOAReponseBean reponseBean = null;
                if (!TextUtils.isEmpty(respoStatusJson)) {
                    reponseBean = JSON.parseObject(respoStatusJson, CTSOAReponseBean.class);
                }
                return new Pair<Object, CTSOAReponseBean>(orgJSONObject, reponseBean);
            }
        };

    @Override
    public ICTHTTPRequestSerializePolicy serializer(Object model, MediaType mediaType) {
        // This is an exact class check for byte arrays. A null model skips both checks and goes to
        // fastjson.
        if (model != null && model.getClass() == byte[].class) {
            return byteRequestSerializer;
        }
        if (model instanceof JSONObject) {
            return orgJSONRequestSerializer;
        }
        return fastJSONRequestSerializer;
    }

    @Override
    public ICTHTTPResponseDeserializePolicy deserializer(byte[] bytes, Map<String, String> headers,
            Class responseClazz) {
        if (responseClazz == byte[].class) {
            return byteResponseDeserializer;
        }
        // Only the org.json JSONObject class selects the org.json path. The fastjson JSONObject
        // and every other class, including null, use fastjson.
        if (responseClazz == JSONObject.class) {
            return orgJSONResponseDeserializer;
        }
        return fastJSONResponseDeserializer;
    }

    private static class InstanceHolder {

        public static final DefaultCTHTTPConvertProvider instance = new DefaultCTHTTPConvertProvider();
    }
}
