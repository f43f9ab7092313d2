/*
 * Holds a stage-info query reply: a result code and message, two toast strings and a list of
 * StageInformationModel entries, all printed by toString.
 */
package ctrip.android.pay.foundation.server.service;

import ctrip.android.pay.foundation.util.MoreObjects;
import ctrip.android.pay.foundation.server.model.StageInformationModel;
import ctrip.business.CtripBusinessBean;
import java.util.ArrayList;

/**
 * StageInfoQueryServiceResponse as the pay services send it; the fields are those the pay code reads and writes.
 */
public class StageInfoQueryServiceResponse extends CtripBusinessBean {
    private static final long serialVersionUID = 1L;

    public String changeToast = "";
    public String fundChangeToast = "";
    /**
     * Starts at 0, so an unset result reads the same as a result explicitly set to 0.
     */
    public Integer result = 0;
    public String resultMessage = "";
    /**
     * Starts as an empty ArrayList, so a reply without entries has size 0 rather than null unless
     * something assigns null.
     */
    public ArrayList<StageInformationModel> stageInfoList = new ArrayList<>();

    @Override
    public String toString() {
        // Labels each of the five fields with its name, in declaration order.
        return MoreObjects.toStringHelper(this)
                .add("changeToast", changeToast)
                .add("fundChangeToast", fundChangeToast)
                .add("result", result)
                .add("resultMessage", resultMessage)
                .add("stageInfoList", stageInfoList)
                .toString();
    }
}
