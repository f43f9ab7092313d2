/*
 * Serializable holder for a slider verification result: rid, token, a param model and a risk-info
 * model.
 */
package ctrip.android.view.slideviewlib.model;

import java.io.Serializable;

public class VerifySliderResultModel implements Serializable {

    public String rid;

    public String token;

    public VerifySliderResultParamModel param;

    public VerifySliderResultRiskInfoModel risk_info;

}
