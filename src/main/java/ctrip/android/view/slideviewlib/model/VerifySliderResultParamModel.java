package ctrip.android.view.slideviewlib.model;

import java.io.Serializable;

public class VerifySliderResultParamModel implements Serializable {
    /** encrypted count of characters to pick */
    public String auto;
}
