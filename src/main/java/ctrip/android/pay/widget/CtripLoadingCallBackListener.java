/*
 * Callbacks for a loading service request that report success, failure or cancellation by business
 * type and response; success and failure also say whether the data came from cache.
 */
package ctrip.android.pay.widget;

import ctrip.android.basebusiness.sotp.models.ResponseModel;

public interface CtripLoadingCallBackListener {

    void businessSuccess(String businessType, ResponseModel responseModel, boolean isGetDataFromCache);

    void businessFail(String businessType, ResponseModel responseModel, boolean isGetDataFromCache);

    void businessCancel(String businessType, ResponseModel responseModel);

}
