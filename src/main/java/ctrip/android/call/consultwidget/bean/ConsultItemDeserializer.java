/*
 * Deserializes one consult item for fastjson. It reads the whole JSON object, picks a concrete
 * ConsultItemParam subclass from its itemType field regardless of case, and parses the object
 * again into that class. It then stores the upper-cased type on the result.
 */
package ctrip.android.call.consultwidget.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import ctrip.foundation.ProguardKeep;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * 接线bean文件解析器
 */

@ProguardKeep
public class ConsultItemDeserializer implements ObjectDeserializer {

    @SuppressWarnings("unchecked")
    @Override
    public <T> T deserialze(DefaultJSONParser parser, Type type, Object o) {
        // The object is parsed once here and turned back into a string for the chosen subclass, so
        // each item is parsed twice.
        JSONObject object = parser.parseObject();
        String connectorType = object.getString("itemType");

        // A missing or empty itemType gives null rather than an error, while a non-empty type that
        // matches no case throws below.
        if (TextUtils.isEmpty(connectorType))
            return null;

        ConsultItemParam result;
        // Locale.ROOT keeps the upper-casing independent of the device locale, so "Im" becomes
        // "IM" on any device and still matches.
        switch (connectorType.toUpperCase(Locale.ROOT)) {
            case "CTPSTN":
                result = JSON.parseObject(object.toJSONString(), CTPstnConsultItemParam.class);
                break;
            case "PSTN":
                result = JSON.parseObject(object.toJSONString(), PstnConsultItemParam.class);
                break;
            case "APPOINTMENT":
                result = JSON.parseObject(object.toJSONString(), AppointmentConsultItemParam.class);
                break;
            case "VOIP":
                result = JSON.parseObject(object.toJSONString(), VoIPConsultItemParam.class);
                break;
            case "IM":
                result = JSON.parseObject(object.toJSONString(), IMConsultItemParam.class);
                break;
            case "EMAIL":
                result = JSON.parseObject(object.toJSONString(), EmailConsultItemParam.class);
                break;
            default:
                throw new IllegalArgumentException("not support connector type found");
        }

        // The rows are told apart by the upper-case type from here on ("voip" is a VOIP row).
        result.itemType = connectorType.toUpperCase(Locale.ROOT);
        return (T) result;
    }

    @Override
    public int getFastMatchToken() {
        return 2;
    }
}
