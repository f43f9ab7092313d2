package ctrip.business.model;

import ctrip.business.CtripBusinessBean;
import ctrip.foundation.ProguardKeep;

/** The client id the gateway gave, and whether it was new. */
@ProguardKeep
public class ClientIDResponse extends CtripBusinessBean {
    public String clientID = "";
    public boolean isNew;
}
