package ctrip.android.basebusiness.sotp;

import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;

/** Runs business requests for the base layer and keeps their results until the page reads them. */
public interface ISOTPSenderBusiness {
    BusinessResponseEntity excuteData(BusinessRequestEntity entity);

    void putResponseModel(String id, ResponseModel model);
}
