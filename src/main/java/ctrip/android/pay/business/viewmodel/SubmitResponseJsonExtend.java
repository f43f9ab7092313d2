/*
 * Holds the extend object of a submit response: trade info text, outer order ID, a dialog title
 * and content with its buttons. getNewPayToken pulls a new pay token out of the trade info.
 */
package ctrip.android.pay.business.viewmodel;

import ctrip.android.pay.foundation.util.PayLogUtil;
import ctrip.business.ViewModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 解析提交接口中的 extend json 对象
 */
public class SubmitResponseJsonExtend extends ViewModel {
    public String newTradeInfo = "";
    public String outOrderId = "";
    public String title = "";
    public String content = "";
    public List<ButtonInfo> buttonInfo = new ArrayList<>();

    public static class ButtonInfo extends ViewModel {
        public static final String CONFIRM = "confirm";
        public static final String CANCEL = "cancel";
        public static final String CONTINUE_PAY = "continuePay";

        public String buttonContent = "";
        public String buttonAction = "";
    }

    public String getNewPayToken(){
        try {
            // Parses newTradeInfo as JSON and returns its payToken, or an empty string when the
            // key is absent or parsing throws. Failures are also logged, but the caller cannot
            // tell them apart from a missing token.
            return (new JSONObject(newTradeInfo)).optString("payToken", "");
        } catch (Exception e) {
            e.printStackTrace();
            PayLogUtil.logExceptionWithDevTrace(e, "o_pay_parse_newTradeInfo_fail");
        }
        return "";
    }
}
