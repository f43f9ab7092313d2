package ctrip.android.sephone.api;

/**
 * Android 服务回调接口
 */
public interface SephoneServiceCallBack {

    /**
     * 返回结果
     * @param result
     */
    public abstract void onResult(SophoneCallBackModel result);
}
