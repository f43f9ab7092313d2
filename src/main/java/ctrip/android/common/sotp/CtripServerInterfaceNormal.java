/*
 * Implements the four business callback hooks (start, success, cancel and fail) with empty bodies,
 * so registering it turns each request lifecycle event into a no-op.
 */
package ctrip.android.common.sotp;

import ctrip.android.basebusiness.sotp.BaseServerInterface;
import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;

public class CtripServerInterfaceNormal implements BaseServerInterface {

    @Override
    public void bussinessStar(SenderResultModel paramSenderResultModel) {

    }

    /**
     * The response and the boolean flag are ignored here; a subclass can override this to act on
     * success.
     */
    @Override
    public void bussinessSuccess(String paramString, ResponseModel paramResponseModel,
            boolean paramBoolean) {

    }

    @Override
    public void bussinessCancel(String paramString, ResponseModel paramResponseModel) {

    }

    @Override
    public void bussinessFail(String paramString, ResponseModel paramResponseModel,
            boolean paramBoolean) {

    }

}
