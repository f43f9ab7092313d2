/*
 * Three network outcome callbacks, each passed a business type and ResponseModel; success adds a
 * sharkData flag and failure an inBackEnd flag.
 */
package ctrip.android.view.loading;

import ctrip.android.basebusiness.sotp.models.ResponseModel;

/**
 * 对所有的baseloading进行一次抽象 <br/>
 * 对外部提供一个网络回调接口 <br/>
 *
 */
public interface CtripLoadingCallBackListener {
	void businessSuccess(String businessType, ResponseModel responseModel , boolean sharkData);
	void businessFail(String businessType, ResponseModel responseModel, boolean inBackEnd);
	void businessCancel(String businessType, ResponseModel responseModel);
}
