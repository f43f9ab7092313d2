package ctrip.android.httpv2.converter;

import java.util.Map;

import okhttp3.MediaType;

/** Chooses the serializer of a request body and the deserializer of an answer. */
public interface ICTHTTPConvertProvider {

    ICTHTTPRequestSerializePolicy serializer(Object model, MediaType mediaType);

    ICTHTTPResponseDeserializePolicy deserializer(byte[] bytes, Map<String, String> headers, Class responseClazz);
}
