/*
 * Routes business requests to a transport and tracks their cancellation state. excuteData wraps
 * execCommand, turning a cancellation into response state "2" and any other exception into state
 * "1" with error 90004. execCommand checks the token's thread state and sends JSON-encoded
 * requests through Executors. It dispatches all other requests over Bus by the two-digit prefix of
 * the formatted service code, then checks cancellation again and marks the token finished.
 * formatServiceCode and getBusinessTypeOfBusinessCode share a lazily filled code table, and a
 * static map holds ResponseModels that are handed out once per key.
 */
package ctrip.common.sotp;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.bus.Bus;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusinessBean;
import ctrip.business.ServerExceptionDefine;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.comm.Executors;
import ctrip.business.handle.ObjectSerializer;
import ctrip.business.util.CommEncodingType;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;

public class SOTPBusinessHandler {
    /**
     * Filled on the first formatServiceCode call, and only while it is still empty, so any entry
     * already present stops the defaults from loading.
     */
    public static HashMap<String, String> codeMap = new HashMap<>();
    private static HashMap<String, ResponseModel> responseMap = new HashMap<>();

    public enum BusinessTypeEnum {
        BusinessType_None,
        BusinessType_Common,
        BusinessType_Hotel,
        BusinessType_Flight,
        BusinessType_Payment,
        BusinessType_Train,
        BusinessType_Destination,
        BusinessType_Schedule
    }

    /**
     * Synchronized, so the table is filled once even if several threads call it first. Known codes
     * gain a two-digit prefix and an underscore: "95000501" becomes "80_95000501". Unknown codes
     * come back unchanged, so their own first two digits act as the prefix.
     */
    public static synchronized String formatServiceCode(String businessCode) {
        String serviceCode;
        if (codeMap.isEmpty()) {
            codeMap.put("90200401", "31_90200401");
            codeMap.put("30100101", "25_30100101");
            codeMap.put("95000000", "80_95000000");
            codeMap.put("95000501", "80_95000501");
            codeMap.put("95002001", "80_95002001");
            codeMap.put("95004301", "80_95004301");
            codeMap.put("95100304", "80_95100304");
            codeMap.put("95100307", "80_95100307");
            codeMap.put("90100001", "80_90100001");
            codeMap.put("95007701", "80_95007701");
            codeMap.put("30200101", "81_30200101");
            codeMap.put("95001201", "16_95001201");
            codeMap.put("95001301", "16_95001301");
            codeMap.put("95001401", "16_95001401");
            codeMap.put("95001701", "16_95001701");
            codeMap.put("95002101", "16_95002101");
            codeMap.put("95007101", "55_95007101");
            codeMap.put("95007301", "55_95007301");
            codeMap.put("95007401", "55_95007401");
            codeMap.put("95007404", "55_95007404");
            codeMap.put("95007405", "55_95007405");
            codeMap.put("95003201", "55_95003201");
            codeMap.put("95003301", "55_95003301");
            codeMap.put("95004501", "56_95004501");
            codeMap.put("95004601", "56_95004601");
            codeMap.put("90000201", "56_90000201");
            codeMap.put("90000301", "56_90000301");
            codeMap.put("90000401", "56_90000401");
            codeMap.put("90000501", "56_90000501");
            codeMap.put("90000601", "56_90000601");
            codeMap.put("90000701", "56_90000701");
            codeMap.put("90000801", "56_90000801");
        }
        String mappedCode = codeMap.get(businessCode);
        if (mappedCode != null) {
            serviceCode = mappedCode;
        } else {
            serviceCode = businessCode;
        }
        return serviceCode;
    }

    public static BusinessTypeEnum getBusinessTypeOfBusinessCode(String businessCode) {
        String serviceCode = formatServiceCode(businessCode);
        BusinessTypeEnum businessTypeEnum = BusinessTypeEnum.BusinessType_None;
        // Reads the first two characters. "90200401" maps to "31_90200401", giving 31 and Payment,
        // while an unmapped "95123456" gives 95 and Common. Input shorter than two characters, or
        // with a non-digit prefix, makes substring or parseInt throw.
        switch (Integer.parseInt(serviceCode.substring(0, 2))) {
            case 31:
            case 32:
                return BusinessTypeEnum.BusinessType_Payment;
            case 80:
            case 90:
            case 95:
                return BusinessTypeEnum.BusinessType_Common;
            default:
                return businessTypeEnum;
        }
    }

    /**
     * Every exception from execCommand is caught and turned into a response entity, so callers
     * always get a result back.
     */
    public static BusinessResponseEntity excuteData(BusinessRequestEntity entity) {
        BusinessResponseEntity businessResponseEntity;
        try {
            return execCommand(entity);
        } catch (CtripException e) {
            LogUtil.d("CtripException", e);
            businessResponseEntity = BusinessResponseEntity.getInstance();
            // Code 1 is what execCommand throws for a cancelled token; its thread state is removed
            // and the response gets state "2" without error fields.
            if (e.getExceptionCode() == 1) {
                ThreadStateManager.removeThreadState(entity.getToken());
                businessResponseEntity.setResponseState("2");
            } else {
                businessResponseEntity.setResponseState("1");
                businessResponseEntity.setErrorCode(90004);
                businessResponseEntity.setErrorInfo(ServerExceptionDefine.getExceptionMsg(90004));
            }
            return businessResponseEntity;
        } catch (Exception e2) {
            LogUtil.d("Exception", e2);
            businessResponseEntity = BusinessResponseEntity.getInstance();
            businessResponseEntity.setResponseState("1");
            businessResponseEntity.setErrorCode(90004);
            businessResponseEntity.setErrorInfo(ServerExceptionDefine.getExceptionMsg(90004));
            return businessResponseEntity;
        }
    }

    /**
     * Throws CtripException with code 1 if the token is cancelled, either before sending or after
     * the response comes back.
     */
    public static BusinessResponseEntity execCommand(BusinessRequestEntity entity) {
        BusinessResponseEntity businessResponseEntity;
        String realServiceCode = entity.getRequestBean().getRealServiceCode();
        if (ThreadStateManager.isThreadStateCancel(entity.getToken())) {
            throw new CtripException(1, "Thread of token:" + entity.getToken() + " has canceled");
        }
        CommEncodingType commEncodingType = entity.getCommEncodingType();
        // JSON encodings go straight to the server through sendServer; all others are dispatched
        // over Bus by service-code prefix.
        if (commEncodingType == CommEncodingType.PBJson || commEncodingType == CommEncodingType.SotpJson
                || commEncodingType == CommEncodingType.Json) {
            businessResponseEntity = sendServer(entity, CtripBusinessBean.class);
        } else {
            // The real service code is formatted first, so "30200101" becomes "81_30200101" with
            // prefix 81. That matches no branch and yields error 91002.
            int codePrefix = Integer.parseInt(formatServiceCode(realServiceCode).substring(0, 2));
            if (codePrefix == 31) {
                businessResponseEntity = (BusinessResponseEntity) Bus.callData(null, "payment/ExecCommand", entity);
            } else if (codePrefix == 32) {
                businessResponseEntity = (BusinessResponseEntity) Bus.callData(null, "payment/walletExecCommand", entity);
            } else if (codePrefix == 80) {
                businessResponseEntity = (BusinessResponseEntity) Bus.callData(null, "common/ExecCommand", entity);
            } else if (codePrefix != 95) {
                businessResponseEntity = BusinessResponseEntity.getInstance();
                businessResponseEntity.setResponseState("1");
                businessResponseEntity.setErrorCode(91002);
                businessResponseEntity.setErrorInfo(ServerExceptionDefine.getExceptionMsg(91002));
            } else {
                businessResponseEntity = (BusinessResponseEntity) Bus.callData(null, "login/ExecCommand", entity);
            }
        }
        String token = entity.getToken();
        // Second check: a response that comes back after cancellation is thrown away instead of
        // returned, and the token is not marked finished.
        if (ThreadStateManager.isThreadStateCancel(token)) {
            throw new CtripException(1, "Thread of token:" + token + " has canceled");
        }
        ThreadStateManager.setThreadState(token, ThreadStateEnum.finish);
        // Outside the production environment, the request bean and response are passed to
        // ObjectSerializer before returning.
        if (!Env.isProductEnv()) {
            ObjectSerializer.serialize(entity.getRequestBean(), businessResponseEntity);
        }
        return businessResponseEntity;
    }

    public static BusinessResponseEntity sendServer(BusinessRequestEntity requestEntity, Class<?> serializedType) {
        // Runs before every doService call.
        Executors.refreshClientIDIfNeed();
        return Executors.doService(requestEntity, serializedType);
    }

    public static ResponseModel getResponseModel(String key) {
        // Removes on read, so each stored model is returned once; a second call with the same key,
        // or an unknown key, returns null.
        ResponseModel model = responseMap.get(key);
        responseMap.remove(key);
        return model;
    }

    public static void putResponseModel(String key, ResponseModel responseModel) {
        // A later put for the same key replaces a model that has not yet been read.
        responseMap.put(key, responseModel);
    }
}
