package ctrip.business.model;

import ctrip.business.CtripBusinessBean;
import ctrip.foundation.ProguardKeep;

/** SOTP request for a client id, service 95000001. */
@ProguardKeep
public class ClientIDRequest extends CtripBusinessBean {
    public String deviceID = "";
    public String ubtVID = "";

    public ClientIDRequest() {
        this.realServiceCode = "95000001";
    }
}
