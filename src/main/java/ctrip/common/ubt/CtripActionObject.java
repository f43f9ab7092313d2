/*
 * Wraps an optional UBTObject. attachData adds fields and sendData submits them. Each call does
 * nothing when the wrapped object is null.
 */
package ctrip.common.ubt;

import com.ctrip.ubt.mobile.common.UBTObject;

import java.util.Map;

public class CtripActionObject {
    private UBTObject ubtObject;

    public CtripActionObject(UBTObject uBTObject) {
        this.ubtObject = uBTObject;
    }

    public void attachData(Map<String, String> data) {
        if (ubtObject != null) {
            ubtObject.attach(data);
        }

    }

    public void sendData() {
        if (ubtObject != null) {
            ubtObject.send();
        }
    }

}
