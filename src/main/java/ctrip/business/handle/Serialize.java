package ctrip.business.handle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.Charset;

import ctrip.business.CtripBusinessBean;

/**
 * Body codec of SOTP beans: the bean's fields as a JSON object in the given charset. The binary
 * (SerializeField) and protobuf (ProtoBufferField) flavours use the same encoding here, so the
 * stand-in gateway reads and answers one format.
 */
public class Serialize {

    public static byte[] serialize(Object bean, String charset) {
        return JSON.toJSONString(bean, SerializerFeature.DisableCircularReferenceDetect).getBytes(Charset.forName(charset == null ? "UTF-8" : charset));
    }

    public static Object deserialize(byte[] data, Class<?> clazz, String charset) {
        if (data == null) return null;
        return JSON.parseObject(new String(data, Charset.forName(charset == null ? "UTF-8" : charset)), clazz);
    }

    public static byte[] writeMessage(Object bean) {
        return serialize(bean, "UTF-8");
    }

    public static CtripBusinessBean readMessage(byte[] data, Class<?> clazz) {
        return (CtripBusinessBean) deserialize(data, clazz, "UTF-8");
    }
}
