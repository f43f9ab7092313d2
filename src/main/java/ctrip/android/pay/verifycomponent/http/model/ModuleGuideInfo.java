package ctrip.android.pay.verifycomponent.http.model;

import java.io.Serializable;

/**
 * A guide initPwdAuth returns; guideType 1 carries the guide data the verify page shows.
 */
public class ModuleGuideInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public Integer guideType;
    public String guideData;
}
