/*
 * Adapter whose excute makes no payment; it only writes a full-link log entry marking
 * excutePayTransaction as deprecated and ignores its parameter.
 */
package ctrip.android.pay.common.hybird.h5v2;

import ctrip.android.pay.foundation.util.PayFullLinkLogKt;
import ctrip.android.view.h5v2.view.H5Fragment;

public class H5PayAdapterV2 extends H5PayBaseAdapterV2 {
    public H5PayAdapterV2(H5Fragment h5Fragment) {
        super(h5Fragment);
    }

    @Override
    public void excute(String param) {
        PayFullLinkLogKt.payFullLinkLog("o_pay_deprecated_method", "excutePayTransaction", null, 2);
    }
}
