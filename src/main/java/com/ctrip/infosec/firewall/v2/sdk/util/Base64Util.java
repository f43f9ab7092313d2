/*
 * Converts an object to a Base64 string through Java serialization, and converts such a string
 * back. encodeObject and decodeObject wrap the byte-array helpers with Android Base64 in DEFAULT
 * mode, whose line breaks decode accepts.
 */
package com.ctrip.infosec.firewall.v2.sdk.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Base64Util {

    public static String encodeObject(Object obj) throws Exception {
        String base64Str = Base64.encodeToString(object2ByteArray(obj),Base64.DEFAULT);
        return base64Str;
    }

    public static Object decodeObject(String objStr) throws Exception {
        Object obj = byteArray2Object(Base64.decode(objStr,Base64.DEFAULT));
        return obj;
    }

    /**
     * obj must be Serializable; otherwise writeObject throws NotSerializableException.
     */
    public static byte[] object2ByteArray(Object obj) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(obj);
        // ObjectOutputStream buffers block data, so it is flushed before the byte array is taken.
        // Without the flush, trailing bytes could be missing.
        oos.flush();
        byte[] bArray = baos.toByteArray();
        baos.close();
        oos.close();
        return bArray;
    }

    public static Object byteArray2Object(byte[] bArray) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(bArray);
        ObjectInputStream ois = new ObjectInputStream(bais);
        Object obj = ois.readObject();
        bais.close();
        ois.close();
        return obj;
    }
}
