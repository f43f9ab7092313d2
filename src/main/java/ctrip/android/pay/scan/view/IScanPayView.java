package ctrip.android.pay.scan.view;

import androidx.fragment.app.FragmentActivity;

/**
 * A scan-pay view a presenter reports to: the result, an error, and the activity it runs in.
 */
public interface IScanPayView<ResultData, ErrorData> {
    void handleResult(ResultData result);

    void handleError(ErrorData error);

    FragmentActivity getContextActivity();

    default void finishCurrentActivity() {
    }
}
