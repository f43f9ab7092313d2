package ctrip.android.basebusiness.sotp;

import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;

/** Told how a business request it waits for goes: started, succeeded, failed or cancelled. */
public interface BaseServerInterface {
    void bussinessStar(SenderResultModel resultModel);

    void bussinessSuccess(String businessType, ResponseModel responseModel, boolean isValid);

    void bussinessFail(String businessType, ResponseModel responseModel, boolean isValid);

    void bussinessCancel(String businessType, ResponseModel responseModel);
}
